/*
 * Shows one anime's details and its episode grid, scraped from the web page whose address arrives
 * in the "link" intent extra. onCreate sets up the views, banner ad and toolbar, and sizes the
 * grid. It then fetches and parses the page on a background thread, because Jsoup's blocking
 * network call is not allowed on Android's main thread. The parsed page comes back through
 * runOnUiThread, which fills the info panel and rebuilds the animes list that the adapter reads. A
 * failed fetch puts a failure message in the wait layout or, if items are already listed, shows a
 * toast.
 */
package com.tornetia.animetv;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tornetia.animetv.adapters.animeAdapter;
import com.tornetia.animetv.classes.Utility;
import com.tornetia.animetv.classes.anime;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AnimeEspisodesActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private RecyclerView rv;
    private RelativeLayout animeinfos, waitLayout;
    /**
     * eps here is the TextView; the UI step declares a local String of the same name, so it
     * reaches this field through AnimeEspisodesActivity.this.eps.
     */
    private TextView waitText, year, eps, type, title, rating;
    private ImageView img;
    private Toolbar toolbar;
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_espisodes);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //admob
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        rv = findViewById(R.id.rv);
        waitLayout = findViewById(R.id.waitlayout);
        animeinfos = findViewById(R.id.animeinfos);
        waitText = findViewById(R.id.waittext);
        year = findViewById(R.id.year);
        title = findViewById(R.id.title);
        type = findViewById(R.id.type);
        eps = findViewById(R.id.eps);
        rating = findViewById(R.id.rating);
        img = findViewById(R.id.img);
        // The info panel stays hidden until a page has been parsed, so empty labels never show
        // while loading.
        animeinfos.setVisibility(RelativeLayout.GONE);
        toolbar = findViewById(R.id.toolbar);
        Intent i = getIntent();
        String link = i.getStringExtra("link");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation icon exists only once the up button is enabled above; it is tinted white
        // in place.
        final Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapter holds this same list object, so changes made to it here appear after
        // notifyDataSetChanged.
        final List<anime> animes = new ArrayList<>();

        // Cell width is a share of the screen width: a 1080-pixel screen is over 720 and gives
        // 1080/5 = 216, while a 720-pixel screen gives 720/3 = 240. Utility.calculateNoOfColumns
        // turns that width into the grid's span count.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (width > 720)
            width/=5;
        else
            width/=3;
        rv.setLayoutManager(new GridLayoutManager(getApplicationContext(), Utility.calculateNoOfColumns(getApplicationContext(), width)));
        final animeAdapter adapter = new animeAdapter(animes, this);
        rv.setAdapter(adapter);

        Runnable r = new Runnable() {
            @Override
            public void run() {

                Document doc = null;
                Elements items = null;
                // Any exception leaves doc and items null, which the UI step treats as a failed load.
                try {
                    // get() blocks on the network; a missing or bad link, an HTTP error or a
                    // timeout all throw and land in the catch.
                    doc = Jsoup.connect(link).get();
                    items = doc.select(".video-item");
                } catch (Exception ignored) {
                    doc = null;
                }
                final Elements finalItems = items;
                final Document finalDoc = doc;
                AnimeEspisodesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalDoc != null) {
                            //animeinfos
                            animeinfos.setVisibility(View.VISIBLE);
                            // The poster is the img right after the .poster-overlay element; attr
                            // gives an empty string when nothing matches.
                            String src = finalDoc.select(".poster-overlay + img").attr("src");
                            // Each .line holds a labelled value, and removing its span's text
                            // leaves only the value: "Episodes 12" with span "Episodes" becomes "
                            // 12". This local shadows the eps field.
                            String eps = finalDoc.select(".line:eq(2)").text().replace(finalDoc.select(".line:eq(2) span").text(), "");
                            String raw;
                            // A relative path gets the site root prefixed, so "/p.jpg" becomes the
                            // root plus "/p.jpg"; a URL already on that host is kept as is.
                            if (!src.contains("www.nwanime.tv"))
                                raw = "https://www.nwanime.tv" + src;
                            else
                                raw = src;
                            year.setText(finalDoc.select(".line:eq(0)").text().replace(finalDoc.select(".line:eq(0) span").text(), ""));
                            type.setText(finalDoc.select(".line:eq(1)").text().replace(finalDoc.select(".line:eq(1) span").text(), "").toUpperCase());
                            // A value containing " 0", such as " 0", is shown as "?" instead of a
                            // count.
                            AnimeEspisodesActivity.this.eps.setText(eps.contains(" 0") ? "?" : eps);
                            rating.setText(finalDoc.select(".line:eq(3)").text().replace(finalDoc.select(".line:eq(3) span").text(), "").toUpperCase());
                            title.setText(finalDoc.select(".row > h1").text());
                            Glide.with(getApplicationContext())
                                    .load(raw)
                                    .into(AnimeEspisodesActivity.this.img);

                        }
                        else {
                            // INVISIBLE hides the panel but keeps its space in the layout.
                            animeinfos.setVisibility(RelativeLayout.INVISIBLE);
                        }
                        // items is non-null only when the fetch succeeded. A page with no
                        // .video-item elements still clears the list and hides the wait layout,
                        // leaving an empty grid.
                        if (finalItems != null) {
                            animes.clear();
                            for (Element item : finalItems) {
                                String time = item.select(".time").text();
                                // Dots in the episode label become spaces, so "Ep.5" shows as "Ep
                                // 5".
                                String episode = item.select(".ep").text().replace(".", " ");
                                String title = item.select(".video-title-left").text();
                                String img;
                                if (item.select("img").attr("src").contains("www.nwanime.tv"))
                                    img = item.select("img").attr("src");
                                else
                                    img = "https://www.nwanime.tv" + item.select("img").attr("src");
                                String link = item.select(".video-title a").attr("href");
                                // Marking the item as an episode makes the adapter's click open a
                                // video link rather than another episode list.
                                anime Anime = new anime(title, img, episode, time, link);
                                Anime.isEpisode(true);
                                animes.add(Anime);
                            }
                            adapter.notifyDataSetChanged();
                            waitLayout.setVisibility(View.GONE);
                        } else {
                            // With nothing listed, the failure text goes into the wait layout;
                            // otherwise the current items stay and only a toast reports it.
                            if (animes.size() == 0) {
                                faildLoading();
                            } else
                                Toast.makeText(getApplicationContext(), "Faild to download.\nPlease swipe down to refresh", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        Thread t = new Thread(r);
        t.start();

    }


    private void showWaitLayout(){
        waitLayout.setVisibility(View.VISIBLE);
        ((TextView)waitLayout.findViewById(R.id.waittext)).setText("Loading...");
        waitLayout.findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }
    /**
     * Keeps the wait layout visible but swaps the spinner for the failure message.
     */
    private void faildLoading(){
        ((TextView)waitLayout.findViewById(R.id.waittext)).setText("Faild to download.\nPlease swipe down to refresh");
        waitLayout.findViewById(R.id.progress).setVisibility(View.GONE);
    }
}
