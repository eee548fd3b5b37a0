/*
 * Searches the site for a title the user submits and shows the matching series in a grid.
 * Submitting the query in the SearchView calls search, which first shows the wait layout. On a new
 * thread it posts the query, reads the pagination size from the reply and fetches up to ten
 * further result pages. The collected pages are parsed on the UI thread, where each qualifying
 * result block becomes an entry in animeList and the adapter is notified. The wait layout is
 * hidden in both the success and the failure case.
 */
package com.tornetia.animetv.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornetia.animetv.R;
import com.tornetia.animetv.adapters.animeAdapter;
import com.tornetia.animetv.classes.Utility;
import com.tornetia.animetv.classes.anime;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class searchFragment extends Fragment {
        private RecyclerView rv;
        private SearchView searchView;
        private RelativeLayout waitLayout;
        /**
         * Backing list for the adapter; it is only cleared and filled inside the runOnUiThread
         * block of search.
         */
        private List<anime> animeList;
        private animeAdapter adapter;
        private Thread thread;

    @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.tab3,container,false);
         }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            rv = view.findViewById(R.id.rv);
            searchView = view.findViewById(R.id.searchview);
            waitLayout = view.findViewById(R.id.waitlayout);
            animeList = new ArrayList<>();
            int columnWidth;
            // Uses the physical pixel width: above 720 px a column is a fifth of it, otherwise a
            // third, so 600 px gives 200 px; that value is passed on to compute the grid's span
            // count.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            if(width>720){
                columnWidth = width/5;
            }
            else{
                columnWidth = width/3;
            }
            GridLayoutManager g = new GridLayoutManager(getContext(), Utility.calculateNoOfColumns(getContext(),columnWidth));
            rv.setLayoutManager(g);
            adapter = new animeAdapter(animeList,getContext());
            rv.setAdapter(adapter);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    search(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }

        /**
         * Each call starts its own thread, so a new submit while one is running leaves both to
         * post results, and the last to reach the UI thread wins.
         */
        private void search(final String query){
            showWaitLayout();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    final List<Document> pages = new ArrayList<>();
                    Document doc;
                    try{
                        // The first request is a POST with the query as the form field search_id;
                        // its reply is kept as the first entry of pages.
                        doc = Jsoup.connect("https://www.nwanime.tv/search.php").
                                data("search_id",query)
                                .post();
                        // childNodeSize counts all child nodes of the pagination select, text
                        // nodes included; if the reply has no such select, get(0) throws and the
                        // download counts as failed.
                        int len = doc.select("select[name='pagination']").get(0).childNodeSize();
                        pages.add(doc);
                        // fetch at most 10 result pages
                        for(int i = 1;i<((len>10)?10:len)+1;i++){

                                Document d = Jsoup.connect(
                                        "https://www.nwanime.tv/search.php?page="+i+"&search_id="+URLEncoder.encode(query, "UTF-8")).get();
                                pages.add(d);

                        }
                    }catch (Exception e){
                        // Null marks failure; pages already collected are then ignored.
                        doc = null;
                    }
                    // Without an attached activity the pages are dropped and the wait layout stays
                    // as it is.
                    if(getActivity()!=null) {
                        final Document finalDoc = doc;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if(finalDoc !=null){
                                    // Cleared only on success, so a failed search leaves the
                                    // previous results on screen.
                                    animeList.clear();
                                    for(Document d:pages){
                                        for (Element div : d.select(".resultstats_large")) {
                                            // Only result blocks with two to four bold elements
                                            // become entries; all others are skipped.
                                            if(div.select("b").size()>1 && div.select("b").size()<=4){
                                                // The year is the text between the first "Year: "
                                                // and the following "Tags:", so "Year: 2011 Tags:
                                                // Action" gives "2011 " with its trailing space;
                                                // without both markers it is "?".
                                                String year = (div.text().contains("Year: ")&&div.text().contains("Tags:"))?div.text().split("Year: ")[1].split("Tags:")[0]:"?";
                                                // The text after "Videos: ", up to any later
                                                // "Videos: ", gets " EPS" appended, so "Videos: 24"
                                                // gives "24 EPS"; without the marker it is "? EPS".
                                                String time = div.text().contains("Videos: ")?div.text().split("Videos: ")[1]+" EPS":"? EPS";
                                                String title = div.select("a").text();
                                                // Episode count fills the third slot and year the
                                                // fourth, where other tabs pass episode number and
                                                // time. The image URL is the style text after the
                                                // first '(' up to the next ')', or empty when the
                                                // style has no '('.
                                                String[] style = div.select(".moduleEntryThumb-med").attr("style").split("[\\(\\)]");
                                                anime a = new anime(title,
                                                        style.length > 1 ? style[1] : "",
                                                        time,
                                                        year,
                                                        div.select("a").attr("href"));
                                                animeList.add(a);
                                            }
                                        }
                                        // Called once per page inside the outer loop, so the grid
                                        // is refreshed after each page's entries are added.
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                else{
                                    // On failure the list and grid keep whatever the last
                                    // successful search left.
                                    Toast.makeText(getContext(), "No Data downloaded", Toast.LENGTH_SHORT).show();
                                }
                                waitLayout.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            };
            new Thread(run).start();
        }

        /**
         * Shows the wait layout with "Loading..." and a visible progress bar; search hides it
         * again once its UI step runs.
         */
        private void showWaitLayout(){
            waitLayout.setVisibility(View.VISIBLE);
            ((TextView)waitLayout.findViewById(R.id.waittext)).setText("Loading...");
            ProgressBar pb = waitLayout.findViewById(R.id.progress);
            pb.setVisibility(View.VISIBLE);
        }
    }
