/*
 * Checks the counts UserProgressDTO derives: all zero on a new object, chapter tests passed and
 * total from the tests map, and videos watched and total from the per-chapter videos map.
 */
package com.beldelor.beans;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Map;

public class UserProgressDTOTest {

    @Test
    public void countsChapterTestsPassedFrom65AndVideosWatched() {
        UserProgressDTO p = new UserProgressDTO();
        assertEquals(0, p.numberOfChapterTestsPassed());
        assertEquals(0, p.totalNumberOfChapterTests());
        assertEquals(0, p.numberOfVideosWatched());
        assertEquals(0, p.totalNumberOfVideos());

        // Chapter tests: ids below 12 and 16 to 18; 12 to 15 and 19 on are not.
        p.setTestsProgress(Map.of(1, 65, 2, 64, 11, 90, 12, 100, 15, 70, 16, 70, 17, 0, 18, 80, 19, 99));
        // Six ids here are chapter tests: 1, 2, 11, 16, 17 and 18. Of these, 1 (65), 11 (90), 16
        // (70) and 18 (80) pass, while 2 (64) and 17 (0) do not, so 65 is the lowest passing
        // score.
        assertEquals(4, p.numberOfChapterTestsPassed());
        assertEquals(6, p.totalNumberOfChapterTests());

        p.setVideosProgress(Map.of(1, Map.of(11, true, 12, false), 2, Map.of(21, true), 3, Map.of()));
        // Watched counts only the true entries (videos 11 and 21), while the total counts every
        // entry, false ones included.
        assertEquals(2, p.numberOfVideosWatched());
        assertEquals(3, p.totalNumberOfVideos());
        assertEquals(1, p.numberOfVideosWatched(1));
        // A chapter with an empty map and a chapter that is absent both give 0.
        assertEquals(0, p.numberOfVideosWatched(3));
        assertEquals(0, p.numberOfVideosWatched(4));
    }
}
