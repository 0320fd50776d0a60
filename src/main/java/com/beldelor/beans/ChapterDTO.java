/*
 * Bean filled from JSON by Jackson, which skips properties it does not know. It is Serializable,
 * so a chapter can travel between screens. The getters and setters store and return fields as
 * given, with no checks.
 */
package com.beldelor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A chapter as the meta endpoints send it. duration is the test time in seconds; paid is true when
 * the signed-in user may open the chapter (free or bought), paused when the user has a paused test.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChapterDTO implements Serializable {

    /**
     * Boxed types throughout, so a property missing from the JSON stays null, and unboxing it, for
     * example in an if on getPaid(), throws.
     */
    private Integer chapterId;
    private String name;
    private String url;
    private String description;
    /**
     * No setter checks range or null, so any value the JSON carries is kept.
     */
    private Integer duration;
    /**
     * Counts are their own fields, not derived from the sizes of the lists below.
     */
    private Integer numberOfQuestions;
    private Integer numberOfVideos;
    private Integer numberOfPodcasts;
    private Integer numberOfSlides;
    /**
     * Set independently of paid; nothing here keeps the two in step.
     */
    private Boolean free;
    private Boolean paid;
    private Boolean paused;
    /**
     * Lists are stored as the same objects passed in, not copied.
     */
    private List<VideoDTO> videos;
    private List<PodcastDTO> podcasts;

    public Integer getChapterId() {
        return chapterId;
    }

    public void setChapterId(Integer chapterId) {
        this.chapterId = chapterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public void setNumberOfQuestions(Integer numberOfQuestions) {
        this.numberOfQuestions = numberOfQuestions;
    }

    public Integer getNumberOfVideos() {
        return numberOfVideos;
    }

    public void setNumberOfVideos(Integer numberOfVideos) {
        this.numberOfVideos = numberOfVideos;
    }

    public Integer getNumberOfPodcasts() {
        return numberOfPodcasts;
    }

    public void setNumberOfPodcasts(Integer numberOfPodcasts) {
        this.numberOfPodcasts = numberOfPodcasts;
    }

    public Integer getNumberOfSlides() {
        return numberOfSlides;
    }

    public void setNumberOfSlides(Integer numberOfSlides) {
        this.numberOfSlides = numberOfSlides;
    }

    public Boolean getFree() {
        return free;
    }

    public void setFree(Boolean free) {
        this.free = free;
    }

    public Boolean getPaid() {
        return paid;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public Boolean getPaused() {
        return paused;
    }

    public void setPaused(Boolean paused) {
        this.paused = paused;
    }

    public List<VideoDTO> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoDTO> videos) {
        this.videos = videos;
    }

    public List<PodcastDTO> getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(List<PodcastDTO> podcasts) {
        this.podcasts = podcasts;
    }
}
