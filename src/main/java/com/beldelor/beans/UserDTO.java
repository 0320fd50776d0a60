package com.beldelor.beans;

import com.beldelor.enums.Purchase;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user with the purchases made and the progress kept by the server. The progress
 * questions the screens ask are answered from userProgressDTO.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDTO implements Serializable {

    private String name;
    private List<Purchase> purchases;
    private UserProgressDTO userProgressDTO;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    public void setPurchases(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public UserProgressDTO getUserProgressDTO() {
        return userProgressDTO;
    }

    public void setUserProgressDTO(UserProgressDTO userProgressDTO) {
        this.userProgressDTO = userProgressDTO;
    }

    public boolean hasPurchase(Purchase purchase) {
        // A null list means nothing was bought.
        return purchases != null && purchases.contains(purchase);
    }

    /**
     * Best score of the chapter's test, 0 when it has none.
     */
    public int testScore(Integer chapterId) {
        // Progress maps are keyed by chapter id. A chapter with no entry in testsProgress scores
        // 0. userProgressDTO must be set.
        Integer score = userProgressDTO.getTestsProgress().get(chapterId);
        return score == null ? 0 : score;
    }

    public boolean hasWatchedVideo(Integer videoId, Integer chapterId) {
        // A missing or null entry for the video gives false. The chapter itself must have an entry
        // in videosProgress.
        return Boolean.TRUE.equals(userProgressDTO.getVideosProgress().get(chapterId).get(videoId));
    }

    /**
     * Chapter tests passed, that is scored 65 or more.
     */
    public int numberOfChapterTestsPassed() {
        return userProgressDTO.numberOfChapterTestsPassed();
    }

    public int totalNumberOfChapterTests() {
        return userProgressDTO.totalNumberOfChapterTests();
    }

    public int numberOfVideosWatched() {
        return userProgressDTO.numberOfVideosWatched();
    }

    public int numberOfVideosWatched(int chapterId) {
        return userProgressDTO.numberOfVideosWatched(chapterId);
    }

    public int totalNumberOfVideos() {
        return userProgressDTO.totalNumberOfVideos();
    }

    public Integer lastTestScore() {
        return userProgressDTO.getLastTestScore();
    }

    public String lastTestName() {
        return userProgressDTO.getLastTestName();
    }

    /**
     * Change of the last score against the one before, in points.
     */
    public int difference() {
        // Example: 60 then 75 gives 15. A drop gives a negative number.
        return userProgressDTO.getLastScoreDifference();
    }
}
