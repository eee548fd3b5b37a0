package com.tornetia.animetv;

import static com.tornetia.animetv.Screen.cells;
import static com.tornetia.animetv.Screen.gone;
import static com.tornetia.animetv.Screen.text;
import static com.tornetia.animetv.Screen.waitUntil;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.tornetia.animetv.site.SiteStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the host's part only. Starts the site stand-in, launches MainActivity, lets
 * the Home lists load and prints what the screen shows. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        SiteStandIn.use();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println("Tab: " + Screen.tabLabel(tabs, i).getText());
        for (int id : Screen.HOME_LISTS) {
            View list = activity.findViewById(id);
            waitUntil(() -> gone(list, R.id.waitlayout) || !text(list, R.id.waittext).startsWith("Loading"));
            System.out.println("\n" + activity.getResources().getResourceEntryName(id) + (gone(list, R.id.waitlayout) ? "" : ": " + text(list, R.id.waittext)));
            for (String cell : cells(list.findViewById(R.id.rv)))
                System.out.println("  " + cell.replace("|", "  |  "));
        }
    }
}
