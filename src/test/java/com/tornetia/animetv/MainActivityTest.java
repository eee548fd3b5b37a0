/*
 * Robolectric tests of the main screen: each starts MainActivity with requests routed either to
 * the local site server or to a dead port, runs the main looper until the background loads settle,
 * and checks the tabs, the four Home lists, search, and what a tap on a cell starts. Lists are
 * read through their own adapters with the Screen helpers, so each expected cell is the bound text
 * as title|episode|time.
 */
package com.tornetia.animetv;

import static com.tornetia.animetv.Screen.HOME_LISTS;
import static com.tornetia.animetv.Screen.cell;
import static com.tornetia.animetv.Screen.cells;
import static com.tornetia.animetv.Screen.gone;
import static com.tornetia.animetv.Screen.tabLabel;
import static com.tornetia.animetv.Screen.text;
import static com.tornetia.animetv.Screen.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SearchView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tornetia.animetv.fragments.libraryFragment;
import com.tornetia.animetv.fragments.popularFragment;
import com.tornetia.animetv.fragments.recentlyFragment;
import com.tornetia.animetv.fragments.searchFragment;
import com.tornetia.animetv.fragments.seasonFragment;
import com.tornetia.animetv.fragments.trendingFragment;
import com.tornetia.animetv.site.SiteStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start(); each test chooses where requests go before calling it, because the activity
     * starts loading as soon as it is set up.
     */
    private MainActivity activity;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits until the given Home list's wait layout is gone, meaning its data is bound, then
     * returns its grid; waitUntil fails the test after 30 seconds.
     */
    private RecyclerView homeList(int id) throws InterruptedException {
        View list = activity.findViewById(id);
        waitUntil(() -> gone(list, R.id.waitlayout));
        return list.findViewById(R.id.rv);
    }

    /**
     * Finds the search page by fragment type among the activity's fragments and fails the test if
     * none is attached.
     */
    private View searchPage() {
        for (Fragment page : activity.getSupportFragmentManager().getFragments())
            if (page instanceof searchFragment)
                return page.getView();
        throw new AssertionError("no search page");
    }

    /**
     * Reduces fragments to their classes so pages can be compared, in order, with the expected
     * types.
     */
    private static List<Class<?>> classes(List<Fragment> fragments) {
        List<Class<?>> classes = new ArrayList<>();
        for (Fragment fragment : fragments)
            classes.add(fragment.getClass());
        return classes;
    }

    /**
     * Text colour of a tab's label: the selected tab is expected in colorAccent, the other in
     * colorPrimaryDark.
     */
    private int tabColour(TabLayout tabs, int position) {
        return tabLabel(tabs, position).getCurrentTextColor();
    }

    @Test
    public void startShowsHomeAndSearchTabsAndSwitchesPages() throws Exception {
        SiteStandIn.use();
        start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.pager);
        int accent = ContextCompat.getColor(activity, R.color.colorAccent);
        int dark = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Home", tabLabel(tabs, 0).getText());
        assertEquals("Search", tabLabel(tabs, 1).getText());
        assertEquals(asList(accent, dark), asList(tabColour(tabs, 0), tabColour(tabs, 1)));
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(asList(libraryFragment.class, searchFragment.class), classes(pages));
        // The Home page holds the four lists as child fragments, in this order.
        assertEquals(asList(trendingFragment.class, recentlyFragment.class, popularFragment.class, seasonFragment.class),
                classes(pages.get(0).getChildFragmentManager().getFragments()));

        // Selecting tab 1 must move the pager and swap the two label colours.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(asList(dark, accent), asList(tabColour(tabs, 0), tabColour(tabs, 1)));
    }

    @Test
    public void homeListsFillFromTheSite() throws Exception {
        SiteStandIn.use();
        start();
        // Trending is expected to hold one cell per series.
        assertEquals(asList("Star March|Ep 3|24:10", "Star Crown|Ep 2|30:05", "Iron Garden|Ep 3|23:40",
                "Moon Harbor|Ep 1|1:48:00"), cells(homeList(R.id.trending)));
        // /latest/ holds the newest three, pages 2 and 3 the rest
        assertEquals(asList("Star March|Ep 3|24:10", "Star Crown|Ep 2|30:05", "Iron Garden|Ep 3|23:40",
                "Star March|Ep 2|24:10", "Star Crown|Ep 1|30:05", "Star March|Ep 1|24:10",
                "Iron Garden|Ep 2|23:40", "Moon Harbor|Ep 1|1:48:00", "Iron Garden|Ep 1|23:40"),
                cells(homeList(R.id.recently)));
        // Popular cells carry a rank, 1 to 9, in the time field instead of a length.
        assertEquals(asList("Moon Harbor|Ep 1|1", "Star March|Ep 2|2", "Star March|Ep 3|3", "Star March|Ep 1|4",
                "Iron Garden|Ep 1|5", "Iron Garden|Ep 2|6", "Iron Garden|Ep 3|7", "Star Crown|Ep 1|8",
                "Star Crown|Ep 2|9"), cells(homeList(R.id.popular)));
        // Season cells show an episode count in the episode field and the year in the time field;
        // a series with no episodes is still listed, with 0.
        assertEquals(asList("Star March|3 Episodes|2021", "Star Crown|2 Episodes|2021", "Quiet Star|0 Episodes|2021"),
                cells(homeList(R.id.season)));
    }

    @Test
    public void homeListsShowTheFailureWhenTheSiteIsUnreachable() throws Exception {
        SiteStandIn.unreachable();
        start();
        // Each list must show the failure text with its wait layout still visible; the wait is on
        // the progress spinner because the wait layout never hides here.
        for (int id : HOME_LISTS) {
            View list = activity.findViewById(id);
            waitUntil(() -> gone(list, R.id.progress));
            assertEquals("Failed to download.\nPlease swipe down to refresh", text(list, R.id.waittext));
            assertEquals(View.VISIBLE, list.findViewById(R.id.waitlayout).getVisibility());
        }
    }

    /**
     * Shared setup for the search tests: setQuery with true submits the query, then the wait lasts
     * until the results are bound.
     */
    private View search(String query) throws Exception {
        SiteStandIn.use();
        start();
        View page = searchPage();
        ((SearchView) page.findViewById(R.id.searchview)).setQuery(query, true);
        waitUntil(() -> gone(page, R.id.waitlayout));
        return page;
    }

    @Test
    public void searchShowsTheMatchesOfEveryResultPage() throws Exception {
        // three matches: two on page 0, one on page 1
        View page = search("STAR");
        // Matches from later result pages are appended after earlier ones; the year text keeps a
        // trailing space.
        assertEquals(asList("Star March|3 EPS|2021 ", "Star Crown|2 EPS|2021 ", "Quiet Star|0 EPS|2021 "),
                cells(page.findViewById(R.id.rv)));
    }

    @Test
    public void searchShowsAMatchWithoutAThumbnail() throws Exception {
        View page = search("lantern");
        // The match is listed even though it has no thumbnail.
        assertEquals(asList("Paper Lantern|0 EPS|2018 "), cells(page.findViewById(R.id.rv)));
    }

    @Test
    public void searchWithoutMatchShowsToast() throws Exception {
        View page = search("nothing");
        // An empty result gives a toast and leaves the adapter with no items.
        assertEquals("No Data downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void tappingASeriesOpensItsEpisodesScreen() throws Exception {
        SiteStandIn.use();
        start();
        // Season cells are series, so a tap starts AnimeEspisodesActivity at once with the series
        // URL in the "link" extra; no wait is needed before reading the intent.
        cell(homeList(R.id.season), 0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimeEspisodesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.nwanime.tv/anime/star-march/", started.getStringExtra("link"));
    }

    @Test
    public void tappingAnEpisodeOpensItsVideoElsewhere() throws Exception {
        SiteStandIn.use();
        start();
        // Trending cells are episodes: the ACTION_VIEW intent carries a video URL that differs
        // from the cell's link and arrives only after a background load, so the test waits for it.
        cell(homeList(R.id.trending), 0).itemView.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.mp4upload.com/embed-sm0003.html", started.getDataString());
    }

    @Test
    public void tappingAnEpisodeWithoutAVideoLinkOrWithTheSiteUnreachableShowsToast() throws Exception {
        SiteStandIn.use();
        start();
        String failure = "Failed to download! please check the connection is active.";
        // Iron Garden Ep 1: its page loads, but its video was taken down
        cell(homeList(R.id.recently), 8).itemView.performClick();
        // Both failures show the same text, so the toast count tells the second apart from the
        // first.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        // The trending list must finish loading from the server before requests go to the dead
        // port, so that only the tap's own load fails.
        View episode = cell(homeList(R.id.trending), 0).itemView;
        SiteStandIn.unreachable();
        episode.performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        // Neither failure may start an activity.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
