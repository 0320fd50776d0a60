/*
 * Holds a user's video and test progress as bound from JSON, and derives counts from it.
 * videosProgress maps a chapter id to per-video watched flags, and testsProgress maps a test key
 * to its score. The counting methods only read these two maps and return 0 when a map is null, so
 * they can run in any order once the setters or Jackson have filled the fields.
 */
package com.beldelor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProgressDTO implements Serializable {

    /**
     * Outer key is a chapter id, as numberOfVideosWatched(int) looks it up; each inner entry is
     * one video, and a true flag is what the counters treat as watched.
     */
    private Map<Integer, Map<Integer, Boolean>> videosProgress;
    private Map<Integer, Integer> testsProgress;
    /**
     * Primitive, so it reads 0 until set, while the other scalar fields read null.
     */
    private int lastScoreDifference;
    private Integer lastTestScore;
    private String lastTestName;

    public Map<Integer, Map<Integer, Boolean>> getVideosProgress() {
        return videosProgress;
    }

    public void setVideosProgress(Map<Integer, Map<Integer, Boolean>> videosProgress) {
        this.videosProgress = videosProgress;
    }

    public Map<Integer, Integer> getTestsProgress() {
        return testsProgress;
    }

    public void setTestsProgress(Map<Integer, Integer> testsProgress) {
        this.testsProgress = testsProgress;
    }


    public int getLastScoreDifference() {
        return lastScoreDifference;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException; the int
     * overload below stores directly.
     */
    public void setLastScoreDifference(Integer lastScoreDifference) {
        this.lastScoreDifference = lastScoreDifference;
    }

    public Integer getLastTestScore() {
        return lastTestScore;
    }

    public void setLastTestScore(Integer lastTestScore) {
        this.lastTestScore = lastTestScore;
    }

    public String getLastTestName() {
        return lastTestName;
    }

    public void setLastTestName(String lastTestName) {
        this.lastTestName = lastTestName;
    }

    public void setLastScoreDifference(int lastScoreDifference) {
        this.lastScoreDifference = lastScoreDifference;
    }

    /**
     * Counts chapter tests passed, that is scored 65 or more.
     */
    public int numberOfChapterTestsPassed() {
        int numberOfChapterTestsPassed = 0;
        if (testsProgress != null) {
            for (Map.Entry<Integer, Integer> mapElement : testsProgress.entrySet()) {
                Integer key = mapElement.getKey();
                Integer value = mapElement.getValue();

                // Unboxing a null score here throws NullPointerException, as does a null key on
                // the next line.
                if(value >= 65) {
                    // Chapter tests are keys below 12 plus 16, 17 and 18, so keys 12 to 15 and 19
                    // upward are never counted; e.g. {3:70, 13:90, 17:64} gives 1, since 13 is not
                    // a chapter test and 17 is under 65.
                    if(key < 12 || key == 16 || key == 17 || key == 18) {
                        numberOfChapterTestsPassed++;
                    }
                }
            }
        }

        return numberOfChapterTestsPassed;
    }

    public int totalNumberOfChapterTests() {
        int totalNumberOfChapterTests = 0;
        if (testsProgress != null) {
            for (Map.Entry<Integer, Integer> mapElement : testsProgress.entrySet()) {
                Integer key = mapElement.getKey();

                // Same key set as numberOfChapterTestsPassed but ignores the score, so it counts
                // only tests present in the map; {3:70, 13:90, 17:64} gives 2.
                if(key < 12 || key == 16 || key == 17 || key == 18) {
                    totalNumberOfChapterTests++;
                }

            }
        }

        return totalNumberOfChapterTests;
    }

    public int numberOfVideosWatched() {
        int totalNumberOfVideosWatched = 0;
        if (videosProgress != null) {

            for (Map.Entry<Integer, Map<Integer, Boolean>> videoMapElement : videosProgress.entrySet()) {
                Map<Integer, Boolean> videoMap = videoMapElement.getValue();

                // A null inner map, or a null flag at the next line, throws NullPointerException.
                for(Map.Entry<Integer, Boolean> v : videoMap.entrySet()) {
                    if(v.getValue()) {
                        totalNumberOfVideosWatched++;
                    }
                }
            }
        }

        return totalNumberOfVideosWatched;
    }

    /**
     * An unknown chapterId, with no inner map yet, counts 0.
     */
    public int numberOfVideosWatched(int chapterId) {
        int totalNumberOfVideosWatched = 0;
        // A chapter id absent from the outer map returns 0 rather than throwing.
        if (videosProgress != null && videosProgress.get(chapterId) != null) {

            Map<Integer, Boolean> videoMap = videosProgress.get(chapterId);

            for(Map.Entry<Integer, Boolean> v : videoMap.entrySet()) {
                if(v.getValue()) {
                    totalNumberOfVideosWatched++;
                }
            }
        }

        return totalNumberOfVideosWatched;
    }

    public int totalNumberOfVideos() {
        int totalNumberOfVideos = 0;
        if (videosProgress != null) {

            for (Map.Entry<Integer, Map<Integer, Boolean>> videoMapElement : videosProgress.entrySet()) {
                Map<Integer, Boolean> videoMap = videoMapElement.getValue();

                for(Map.Entry<Integer, Boolean> v : videoMap.entrySet()) {
                    // Counts every inner entry whatever its flag, so numberOfVideosWatched() never
                    // exceeds this; e.g. {1:{1:true, 2:false}} gives 2 here and 1 there.
                    totalNumberOfVideos++;
                }
            }
        }

        return totalNumberOfVideos;
    }

    /**
     * Returns the value of the first entry the map's iterator yields, which is a score and not a
     * key, or null when the map is null or empty; which entry comes first depends on the Map
     * implementation.
     */
    public Integer lastUnattemptedTest() {
        if (testsProgress != null) {
            for (Map.Entry<Integer, Integer> mapElement : testsProgress.entrySet()) {
                return mapElement.getValue();
            }
        }

        return null;
    }

}
