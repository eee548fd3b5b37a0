/*
 * Shows a grid of the newest episodes, scraped from the first nine pages of the site's latest
 * listing, and fetches them again on the activity's swipe-down gesture. A Runnable built in
 * onViewCreated downloads the pages on a new thread. It hands the merged item elements to the UI
 * thread, which clears and refills the shared list and notifies the adapter. The same Runnable
 * runs once at creation and again on each refresh. Only the UI-thread block touches the list or
 * any view.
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class recentlyFragment extends Fragment {
        private RecyclerView rv;
        private TextView waitText;
        private RelativeLayout waitLayout;


        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.recently_tab,container,false);
        }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv = view.findViewById(R.id.rv);
        waitLayout = view.findViewById(R.id.waitlayout);
        waitText = view.findViewById(R.id.waittext);
        // Found through the host activity, not this fragment's view, so the activity's layout must
        // hold a SwipeRefreshLayout with this id.
        final SwipeRefreshLayout sw = getActivity().findViewById(R.id.swipedown);
        // Shared by the task and the adapter; it is only cleared and filled on the UI thread
        // inside runOnUiThread.
        final List<anime> a = new ArrayList<>();
        int columnWidth;
        // Uses the physical pixel width: above 720 px each column is a fifth of it, otherwise a
        // third, so 720 px gives 240 px and 1080 px gives 216 px.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        if(width>720){
            columnWidth = width/5;
        }
        else{
            columnWidth = width/3;
        }
        // That column width is passed on to compute the grid's span count.
        GridLayoutManager g = new GridLayoutManager(getContext(), Utility.calculateNoOfColumns(getContext(),columnWidth));
        rv.setLayoutManager(g);
        final animeAdapter adapter = new animeAdapter(a,getContext());
        rv.setAdapter(adapter);
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                Elements items;
                try {
                    Document doc = Jsoup.connect("https://www.nwanime.tv/latest/").get();
                    // The first page is fetched over https, and its items start the merged list.
                    items = doc.select(".video-item").select(".video-item");
                    // Pages 2 through 9 are fetched one after another over http and appended in
                    // page order, so a full run makes nine requests.
                    for(int i =2;i<10;i++) {

                            doc = Jsoup.connect(
                                    "http://www.nwanime.tv/latest/&page=" + i).get();
                            items.addAll(doc.select(".video-item").select(".video-item"));
                    }
                } catch (Exception e) {
                    // any failed page discards the whole download
                    items = null;
                }
                // If no activity is attached when downloading ends, the merged items are dropped
                // and no view is touched.
                if(getActivity()!=null) {
                    final Elements finalItems = items;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sw.setRefreshing(false);
                            if(finalItems!=null){
                                // The wait layout is shown here and hidden again at the end of the
                                // same UI pass, so after a successful load it is hidden.
                                showWaitLayout();
                                String time;
                                String epnum;
                                String title;
                                String img;
                                String link;
                                a.clear();
                                anime b;
                                for(Element data:finalItems){
                                    // Unlike the popular tab, '#' is kept in the time text; in the
                                    // episode text each '.' becomes a space, so "Ep.3" turns into
                                    // "Ep 3".
                                    time = data.select(".time").text();
                                    epnum = data.select(".ep").text().replace(".",
                                            " ");
                                    title = data.select("a[title]").text();
                                    // A src that already contains the site's host is used as is;
                                    // any other src, such as "/t/a.jpg", gets the https origin
                                    // prepended.
                                    img = data.select("img").attr(
                                            "src").contains("www.nwanime.tv")?data.select("img").attr("src"):"https://www.nwanime.tv"+data.select("img").attr("src");
                                    link = data.select("a[title]").attr("href");
                                    b = new anime(title,img,epnum,time,link);
                                    // Flagged with isEpisode(true), as in the popular tab; the
                                    // season tab skips this call.
                                    b.isEpisode(true);
                                    a.add(b);

                                }
                                adapter.notifyDataSetChanged();
                                waitLayout.setVisibility(View.GONE);
                            }
                            else{
                                // An empty list gets the failure message in the wait layout; a
                                // list from an earlier load stays on screen and only a toast is
                                // shown.
                                if(a.size()==0){
                                    faildLoading();
                                }
                                else {
                                    Toast.makeText(getContext(), "Failed to download.\nPlease " +
                                            "swipe down to refresh", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        };
        new Thread(task).start();
        sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts another thread on the same Runnable, so a refresh during a running
                // download lets both post, and the last one to reach the UI thread fills the list.
                new Thread(task).start();
            }
        });
    }

    /**
     * Puts the wait layout back to its loading look, "Loading..." with a visible progress bar,
     * undoing faildLoading.
     */
    private void showWaitLayout(){
        waitLayout.setVisibility(View.VISIBLE);
        ((TextView)waitLayout.findViewById(R.id.waittext)).setText("Loading...");
        ProgressBar pb = waitLayout.findViewById(R.id.progress);
        pb.setVisibility(View.VISIBLE);
    }
    /**
     * Keeps the wait layout visible but shows the failure text and hides the progress bar.
     */
    private void faildLoading(){
        ((TextView)waitLayout.findViewById(R.id.waittext)).setText("Failed to download.\nPlease swipe down to refresh");
        ProgressBar pb = waitLayout.findViewById(R.id.progress);
        pb.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Thread.interrupted();
    }
}
