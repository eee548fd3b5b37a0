package com.tornetia.animetv.classes;

/**
 * One grid item: a series (season, search) or an episode (trending, recently, popular, a series'
 * episodes). isEpisode decides what a tap on its cell opens.
 */
public class anime {
    private String title, img, episode, time, link;
    private boolean episodeItem;

    public anime(String title, String img, String episode, String time, String link) {
        this.title = title;
        this.img = img;
        this.episode = episode;
        this.time = time;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getEpisode() {
        return episode;
    }

    public String getTime() {
        return time;
    }

    public String getLink() {
        return link;
    }

    public void isEpisode(boolean episodeItem) {
        this.episodeItem = episodeItem;
    }

    public boolean isEpisode() {
        return episodeItem;
    }
}
