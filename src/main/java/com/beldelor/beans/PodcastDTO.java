/*
 * Jackson-filled, Serializable podcast entry whose setters store values unchanged and whose
 * getters return them.
 */
package com.beldelor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * url names the podcast file; a finished download is kept as <filesDir>/<url>.m4a.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PodcastDTO implements Serializable {

    /**
     * Boxed, so null when the JSON omits it.
     */
    private Integer podcastNumber;
    private String podcastTitle;
    private String url;
    /**
     * Kept as text exactly as sent; nothing here parses it into a time.
     */
    private String duration;

    public Integer getPodcastNumber() {
        return podcastNumber;
    }

    public void setPodcastNumber(Integer podcastNumber) {
        this.podcastNumber = podcastNumber;
    }

    public String getPodcastTitle() {
        return podcastTitle;
    }

    public void setPodcastTitle(String podcastTitle) {
        this.podcastTitle = podcastTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
