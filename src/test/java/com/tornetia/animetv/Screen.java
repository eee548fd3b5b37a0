package com.tornetia.animetv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tornetia.animetv.adapters.animeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the start runner and the tests read off the screen, as the host does it. */
final class Screen {
    /** The four Home lists, in tab2's order. */
    static final int[] HOME_LISTS = {R.id.trending, R.id.recently, R.id.popular, R.id.season};

    /** Runs the main looper, as the host does, until the app's background loads have landed. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
        }
        throw new AssertionError("the screen never got there");
    }

    static boolean gone(View root, int id) {
        return root.findViewById(id).getVisibility() == View.GONE;
    }

    /** The grid cell at position, made and bound by the list's own adapter. */
    static animeAdapter.ViewHolder cell(RecyclerView rv, int position) {
        animeAdapter adapter = (animeAdapter) rv.getAdapter();
        animeAdapter.ViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Each cell as "title|episode|time". */
    static List<String> cells(RecyclerView rv) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View cell = cell(rv, i).itemView;
            cells.add(text(cell, R.id.title) + "|" + text(cell, R.id.episode) + "|" + text(cell, R.id.time));
        }
        return cells;
    }

    /** A tab's label: child 1 of the custom view that MainActivity builds. */
    static TextView tabLabel(TabLayout tabs, int position) {
        return (TextView) ((ViewGroup) tabs.getTabAt(position).getCustomView()).getChildAt(1);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
