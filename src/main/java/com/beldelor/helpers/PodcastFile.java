/*
 * Display model for one podcast, copying number, title, url and duration from a PodcastDTO; its
 * setters allow each field to be changed afterwards.
 */
package com.beldelor.helpers;

import android.content.Context;

import com.beldelor.beans.PodcastDTO;

public class PodcastFile {

    private int podcastNumber;
    private String podcastName;
    private String podcastUrl;
    /**
     * Duration stays the string the DTO supplies; no parsing into a number takes place.
     */
    private String podcastDuration;

    /**
     * The DTO's title is stored as podcastName; the four values are read once and are not kept in
     * sync with the DTO.
     */
    public PodcastFile(PodcastDTO podcastDTO, Context context, String chapterUrl) {
        this.podcastNumber = podcastDTO.getPodcastNumber();
        this.podcastName = podcastDTO.getPodcastTitle();
        this.podcastUrl = podcastDTO.getUrl();
        this.podcastDuration = podcastDTO.getDuration();
    }

    public int getPodcastNumber() {
        return podcastNumber;
    }

    public void setPodcastNumber(int podcastNumber) {
        this.podcastNumber = podcastNumber;
    }

    public String getPodcastName() {
        return podcastName;
    }

    public void setPodcastName(String podcastName) {
        this.podcastName = podcastName;
    }

    public String getPodcastUrl() {
        return podcastUrl;
    }

    public void setPodcastUrl(String podcastUrl) {
        this.podcastUrl = podcastUrl;
    }

    public String getPodcastDuration() {
        return podcastDuration;
    }

    public void setPodcastDuration(String podcastDuration) {
        this.podcastDuration = podcastDuration;
    }

}
