/*
 * One lesson video as the server sends it. Jackson fills it through the setters, and JSON
 * properties the class does not declare are skipped. The class has no behaviour of its own, so
 * screens read the title, length, text and links straight from the getters.
 */
package com.beldelor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Without ignoreUnknown, Jackson would fail the whole parse on any field the server adds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoDTO implements Serializable {

    /**
     * This is the key that UserDTO.hasWatchedVideo looks up inside a chapter's map of watched
     * videos.
     */
    private Integer videoId;
    private Integer videoNumber;
    private String videoTitle;
    /**
     * Kept as the server's text and never parsed into a number here.
     */
    private String duration;
    private String description;
    /**
     * There is one link for each video host, and the class does not choose between them.
     */
    private String vimeoVideoUrl;
    private String youtubeVideoUrl;

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public Integer getVideoNumber() {
        return videoNumber;
    }

    public void setVideoNumber(Integer videoNumber) {
        this.videoNumber = videoNumber;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVimeoVideoUrl() {
        return vimeoVideoUrl;
    }

    public void setVimeoVideoUrl(String vimeoVideoUrl) {
        this.vimeoVideoUrl = vimeoVideoUrl;
    }

    public String getYoutubeVideoUrl() {
        return youtubeVideoUrl;
    }

    public void setYoutubeVideoUrl(String youtubeVideoUrl) {
        this.youtubeVideoUrl = youtubeVideoUrl;
    }
}
