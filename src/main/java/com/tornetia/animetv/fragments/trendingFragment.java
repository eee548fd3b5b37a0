/*
 * Shows a grid of trending episodes scraped from a web page, with a wait panel for loading and
 * failure. onViewCreated binds the views and builds a grid adapter over a list it owns. It runs
 * one Runnable on a new thread at start and again on each swipe-down refresh. That Runnable
 * fetches the page and selects the slider items off the main thread, then posts to the UI thread,
 * where the list is either rebuilt or a failure is shown. showWaitLayout and faildLoading only
 * change the wait panel's text and progress bar.
 */
package com.tornetia.animetv.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tornetia.animetv.R;
import com.tornetia.animetv.adapters.animeAdapter;
import com.tornetia.animetv.classes.Utility;
import com.tornetia.animetv.classes.anime;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class trendingFragment extends Fragment{

    private RecyclerView rv;
    private RelativeLayout waitLayout;
    private TextView waitText;



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv = view.findViewById(R.id.rv);
        waitLayout = view.findViewById(R.id.waitlayout);
        waitText = view.findViewById(R.id.waittext);
        // The refresh layout is looked up in the hosting activity rather than in this fragment's
        // view, so the activity's layout must contain R.id.swipedown.
        final SwipeRefreshLayout swipeRefreshLayout = getActivity().findViewById(R.id.swipedown);
        // The adapter and the task share this list; each successful load clears and refills it in
        // place, so the adapter's reference stays valid and notifyDataSetChanged redraws it.
        final List<anime> animeList = new ArrayList<>();

        // column width: a fifth of the screen on wide displays, a third otherwise
        final int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Example: width = 1080 gives columnWidth = 216; width = 720 gives 240.
        int columnWidth = width > 720 ? width / 5 : width / 3;
        // The column count comes from Utility.calculateNoOfColumns, given the context and the
        // columnWidth above.
        rv.setLayoutManager(new GridLayoutManager
                (getContext(), Utility.calculateNoOfColumns(getContext(), columnWidth)));
        final animeAdapter adapter = new animeAdapter(animeList, getContext());
        rv.setAdapter(adapter);
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // A one-element array lets the inner UI Runnable read a result assigned here,
                // since captured locals must be effectively final; it stays null if the fetch
                // throws.
                final Elements[] elements = {null};
                // Any exception from connect or get is swallowed, so a failure reaches the UI only
                // as a null elements[0].
                try {
                    elements[0] = Jsoup.connect("https://www.nwanime.tv/home/")
                            .get()
                            .select(".slider .video-item")
                            .select(".holder");
                } catch (Exception e) {}
                // When the fragment is no longer attached, getActivity is null and nothing is
                // posted, so the results of a fetch that ends after detach are dropped.
                if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh spinner is stopped on success and on failure alike.
                        swipeRefreshLayout.setRefreshing(false);
                        if (elements[0] !=null) {
                            showWaitLayout();
                            animeList.clear();
                            for (Element element : elements[0]) {
                                String animeTime = element.select(".time").text();
                                // Dots in the episode text become spaces, for example "Ep.12"
                                // becomes "Ep 12".
                                String animeEp = element.select(".ep").text()
                                        .replace(".", " ");
                                String animeName = element.select(".title").text();
                                String imgLink = element.select("img")
                                                    .attr("src");
                                String animeLink = element.select("a").attr("href");

                                anime anime = new anime
                                        (animeName, imgLink, animeEp, animeTime, animeLink);
                                // Every item built from this page is flagged as an episode.
                                anime.isEpisode(true);
                                animeList.add(anime);
                            }
                            adapter.notifyDataSetChanged();
                            waitLayout.setVisibility(View.GONE);
                        } else {
                            // With nothing loaded yet, the wait panel shows the failure text; if
                            // earlier results are listed, they stay and only a short toast reports
                            // the failure.
                            if (animeList.size()== 0){
                                faildLoading();
                            } else {
                                Toast.makeText(getContext(),
                                        "Failed to download.\nPlease swipe down to refresh",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                });
            }
        };
        new Thread(task).start();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh starts a new thread running the same task; the shared list is only
                // changed inside the posted UI Runnable.
                new Thread(task).start();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must provide rv, waitlayout and waittext, which onViewCreated looks
        // up.
        return inflater.inflate(R.layout.trending_tab, container, false);
    }



    private void showWaitLayout(){
        waitLayout.setVisibility(View.VISIBLE);
        TextView textView = waitLayout.findViewById(R.id.waittext);
        textView.setText("Loading...");
        ProgressBar progressBar = waitLayout.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * This does not change waitLayout's visibility, so the message is seen only while the panel is
     * still visible.
     */
    private void faildLoading() {
        TextView textView = waitLayout.findViewById(R.id.waittext);
        textView.setText("Failed to download.\nPlease swipe down to refresh");
        ProgressBar progressBar = waitLayout.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Thread.interrupted();
    }
}
