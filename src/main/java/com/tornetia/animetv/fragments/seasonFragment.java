/*
 * Shows the current season's series in a grid, scraped from the site's season page, and fetches
 * them again on the activity's swipe-down gesture. onViewCreated sets up the grid and a Runnable.
 * The Runnable downloads the page on a new thread, selects every ".holder" element and posts them
 * to the UI thread. There the shared list is cleared and refilled, and the adapter is notified.
 * That Runnable is started once at creation and again on each refresh.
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

public class seasonFragment extends Fragment {
        private RecyclerView rv;
        private TextView waitText;
        private RelativeLayout waitLayout;

        @Override
        public void onDetach() {
            super.onDetach();
            Thread.interrupted();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.season_tab,container,false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            rv = view.findViewById(R.id.rv);
            waitLayout = view.findViewById(R.id.waitlayout);
            waitText = view.findViewById(R.id.waittext);
            // Looked up in the host activity rather than this fragment's view, so the activity's
            // layout must contain a SwipeRefreshLayout with this id.
            final SwipeRefreshLayout sw = getActivity().findViewById(R.id.swipedown);
            // Shared between the task and the adapter; it is only cleared and filled on the UI
            // thread inside runOnUiThread.
            final List<anime> a = new ArrayList<>();
            int columnWidth;
            // Above 720 px the column width is a fifth of the screen width, else a third; 1080 px
            // gives 216 px.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            if(width>720){
                columnWidth = width/5;
            }
            else{
                columnWidth = width/3;
            }
            // The width picked above is passed on to compute the grid's span count.
            GridLayoutManager g = new GridLayoutManager(getContext(), Utility.calculateNoOfColumns(getContext(),columnWidth));
            rv.setLayoutManager(g);
            final animeAdapter adapter = new animeAdapter(a,getContext());
            rv.setAdapter(adapter);
            // Every run gets a new thread, so refreshes close together can overlap; each posts its
            // own result, and the last one to reach the UI thread fills the list.
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    Elements items = null;
                    try {
                        // Any exception from connecting or parsing leaves items null, which the UI
                        // step treats as a failed download.
                        Document doc = Jsoup.connect("https://www.nwanime.tv/season/").get();

                        items = doc.select(".holder");

                    } catch (Exception e) {
                    }
                    // If no activity is attached when the download ends, the result is dropped and
                    // no view is touched.
                    if(getActivity()!=null) {
                        final Elements finalItems = items;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sw.setRefreshing(false);
                                if(finalItems!=null){
                                    // The wait layout is shown here and hidden at the end of the
                                    // same UI pass, so after a successful load it ends hidden.
                                    showWaitLayout();
                                    String time;
                                    String epnum;
                                    String title;
                                    String img;
                                    String link;
                                    a.clear();
                                    anime b;
                                    for(Element data:finalItems){
                                        // jsoup's :eq(n) matches by 0-based sibling index, so the
                                        // time comes from a .sub-detail that is the third child of
                                        // its parent and the episode text from one that is the
                                        // second.
                                        time = data.select(".sub-detail:eq(2)").text();
                                        epnum = data.select(".sub-detail:eq(1)").text();
                                        // The title joins the text of every matching link with
                                        // spaces, while the attr call below returns the href of
                                        // the first match that has one.
                                        title = data.select(".poster-title a").text();
                                        // A src that already contains the site's host is used
                                        // unchanged; any other src gets the https origin
                                        // prepended.
                                        img = data.select("img").attr(
                                                "src").contains("www.nwanime.tv")?data.select("img").attr("src"):"https://www.nwanime.tv"+data.select("img").attr("src");
                                        link = data.select(".poster-title a").attr("href");
                                        // Unlike the popular and recently tabs, entries here are
                                        // not flagged with isEpisode(true).
                                        b = new anime(title,img,epnum,time,link);
                                        a.add(b);

                                    }
                                    adapter.notifyDataSetChanged();
                                    waitLayout.setVisibility(View.GONE);
                                }
                                else{
                                    // The failure text replaces the wait layout's message only
                                    // when nothing has loaded yet; earlier entries stay visible
                                    // and only a toast appears.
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
                    new Thread(task).start();
                }
            });
        }

        /**
         * Resets the wait layout to "Loading..." with a visible progress bar, undoing
         * faildLoading.
         */
        private void showWaitLayout(){
            waitLayout.setVisibility(View.VISIBLE);
            ((TextView)waitLayout.findViewById(R.id.waittext)).setText("Loading...");
            ProgressBar pb = waitLayout.findViewById(R.id.progress);
            pb.setVisibility(View.VISIBLE);
        }
        /**
         * Leaves the wait layout visible but swaps in the failure message and hides the progress
         * bar.
         */
        private void faildLoading(){
            ((TextView)waitLayout.findViewById(R.id.waittext)).setText("Failed to download.\nPlease swipe down to refresh");
            ProgressBar pb = waitLayout.findViewById(R.id.progress);
            pb.setVisibility(View.GONE);
        }
    }
