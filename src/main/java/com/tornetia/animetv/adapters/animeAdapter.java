/*
 * Binds anime items to grid cells that show the title, episode, time and a Glide-loaded image, and
 * routes clicks by each item's isEpisode flag. An episode click fetches the item's page on a new
 * thread, takes the first .video-link address and hands it to the system with ACTION_VIEW. Any
 * other click opens AnimeEspisodesActivity with the item's link, after an interstitial if one is
 * loaded. The list is the caller's own object, so callers change it and then notify, as addAnimes
 * does. The context must be an Activity, since the episode path casts it to reach runOnUiThread.
 */
package com.tornetia.animetv.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tornetia.animetv.AnimeEspisodesActivity;
import com.tornetia.animetv.R;
import com.tornetia.animetv.classes.anime;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class animeAdapter extends RecyclerView.Adapter<animeAdapter.ViewHolder> {
    /**
     * Held by reference to the caller's list; the adapter only adds to it through addAnimes.
     */
    private List<anime> animeList;
    private Context context;
    /**
     * One interstitial serves every cell: binds load it and clicks show it.
     */
    private InterstitialAd mInterstitialAd;

    public animeAdapter(List<anime> animeList, Context context) {
        this.animeList = animeList;
        this.context = context;
        //ad
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.interstitialID));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.anime_cell_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.title.setText(animeList.get(position).getTitle());
        holder.episode.setText(animeList.get(position).getEpisode());
        holder.time.setText(animeList.get(position).getTime());
        Glide.with(holder.itemView)
                .load(animeList.get(position).getImg())
                .into(holder.img);

        //interstitial
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(animeList.get(position).isEpisode()){
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            String link = null;
                            try {
                                // This runs off the main thread because the page fetch blocks; any
                                // exception leaves link null.
                                Document doc = Jsoup.connect(animeList.get(position).getLink()).get();
                                // attr returns an empty string rather than null when nothing
                                // matches; that counts as a failure, as a thrown exception does.
                                link = doc.select(".video-link:eq(0)").attr("href");
                            } catch (Exception ignore) {
                            }
                            final String link1 = link;
                            // The cast to Activity needs the adapter to have been built with an
                            // activity context, as the episodes screen passes.
                            if (context != null) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (link1 != null && !link1.isEmpty()) {
                                            String rawLink = link1;
                                            //remove "https://www.mp4upload.com/"" because we weill add it to embed
                                            if (link1.contains("www.mp4upload.com"))
                                                rawLink = "https://www.mp4upload.com/embed-" + link1.split("/")[link1.split("/").length - 1] + ".html";
                                            // ACTION_VIEW lets the system pick an app for the URL;
                                            // startActivity throws ActivityNotFoundException if
                                            // none can handle it.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawLink));
                                            context.startActivity(intent);
                                        } else {
                                            Toast.makeText(context, "Failed to download! please check the connection is active.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                        }
                    };
                    Thread t = new Thread(r);
                    t.start();
                }
                else {
                    if (mInterstitialAd.isLoaded()) {
                        // open the clicked item once the ad is closed
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {

                                Intent i = new Intent(context, AnimeEspisodesActivity.class);
                                i.putExtra("link", animeList.get(position).getLink());
                                context.startActivity(i);
                            }
                        });
                        mInterstitialAd.show();
                    } else {
                        // With no ad ready, the item opens at once.
                        Intent i = new Intent(context, AnimeEspisodesActivity.class);
                        i.putExtra("link", animeList.get(position).getLink());
                        context.startActivity(i);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return animeList.size();
    }

    /**
     * Appends to the shared list and redraws every cell.
     */
    public void addAnimes(List<anime> a){
        animeList.addAll(a);
        notifyDataSetChanged();
    }

    /**
     * Caches the cell's views so that binding does not repeat findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, episode, time;
        ImageView img;
        RelativeLayout parentLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            episode = itemView.findViewById(R.id.episode);
            time = itemView.findViewById(R.id.time);
            img = itemView.findViewById(R.id.img);
            parentLayout = itemView.findViewById(R.id.parentlayout);
        }
    }
}
