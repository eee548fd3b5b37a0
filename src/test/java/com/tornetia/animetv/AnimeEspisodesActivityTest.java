package com.tornetia.animetv;

import static com.tornetia.animetv.Screen.cells;
import static com.tornetia.animetv.Screen.gone;
import static com.tornetia.animetv.Screen.text;
import static com.tornetia.animetv.Screen.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.tornetia.animetv.site.SiteStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimeEspisodesActivityTest {
    /**
     * Builds the URL in the series form, so slug must name a series the local server knows;
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private AnimeEspisodesActivity open(String slug) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimeEspisodesActivity.class)
                .putExtra("link", "https://www.nwanime.tv/anime/" + slug + "/");
        return Robolectric.buildActivity(AnimeEspisodesActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheSeriesAndItsEpisodesAndGoesBack() throws Exception {
        SiteStandIn.use();
        AnimeEspisodesActivity activity = open("star-march");
        // Waiting for the wait layout to go keeps the assertions from reading the views before the
        // background load has bound them.
        waitUntil(() -> gone(activity.getWindow().getDecorView(), R.id.waitlayout));
        View header = activity.findViewById(R.id.animeinfos);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The year, type, episode count and rating texts each start with a space, so the expected
        // strings include it.
        assertEquals(asList("Star March", " 2021", " TV", " 3", " 7.2"), asList(text(header, R.id.title),
                text(header, R.id.year), text(header, R.id.type), text(header, R.id.eps), text(header, R.id.rating)));
        // Episodes are expected newest first, each cell reading title|episode|length.
        assertEquals(asList("Star March|Ep 3|24:10", "Star March|Ep 2|24:10", "Star March|Ep 1|24:10"),
                cells(activity.findViewById(R.id.rv)));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicking each ImageButton child of the toolbar reaches its navigation button without
        // needing an id.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsQuestionMarkForNoEpisodes() throws Exception {
        SiteStandIn.use();
        AnimeEspisodesActivity activity = open("quiet-star");
        waitUntil(() -> gone(activity.getWindow().getDecorView(), R.id.waitlayout));
        // A series with no episodes shows "?" in the episode count, not 0.
        assertEquals("?", text(activity.getWindow().getDecorView(), R.id.eps));
    }

    @Test
    public void keepsTheFailureTextWhenTheSiteIsUnreachable() throws Exception {
        SiteStandIn.unreachable();
        AnimeEspisodesActivity activity = open("star-march");
        View screen = activity.getWindow().getDecorView();
        // On failure the wait layout stays visible and only the progress spinner hides, so the
        // wait is on the spinner instead.
        waitUntil(() -> gone(screen, R.id.progress));
        // The text is matched exactly, spelling included, so any change to the activity's message
        // breaks this test.
        assertEquals("Faild to download.\nPlease swipe down to refresh", text(screen, R.id.waittext));
        // The series header stays hidden when nothing was loaded.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.animeinfos).getVisibility());
    }
}
