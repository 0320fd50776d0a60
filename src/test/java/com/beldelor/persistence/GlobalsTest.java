/*
 * Checks the Globals instance: the chapters cache, the queues of answers and test ends waiting to
 * be sent, and podcast downloads looked up both by path and by download id.
 */
package com.beldelor.persistence;

import static org.junit.Assert.*;

import com.beldelor.AppTest;
import com.beldelor.helpers.BackgroundResponse;
import com.beldelor.helpers.BackgroundSubmit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Map;

public class GlobalsTest extends AppTest {

    private static BackgroundResponse response(String testResultId, int questionNumber, String answer) {
        BackgroundResponse r = new BackgroundResponse();
        r.setTestResultId(testResultId);
        r.setQuestionNumber(questionNumber);
        r.setResponse(answer);
        return r;
    }

    @Test
    public void cachesTellNothingStoredFromAnEmptyList() {
        Globals g = Globals.getInstance();
        assertNull(g.fetchAllChapters());
        // A saved empty list reads back as empty, not null, so null alone means that nothing was
        // stored.
        g.saveAllChapters(new ArrayList<>());
        assertEquals(0, g.fetchAllChapters().size());
    }

    @Test
    public void queuesKeepOneAnswerPerQuestionAndOneEndPerTest() {
        Globals g = Globals.getInstance();
        assertTrue(g.getAllResponses().isEmpty());
        g.addResponse(response("7", 1, "A"));
        g.addResponse(response("7", 1, "B"));
        g.addResponse(response("7", 2, "C"));
        g.addResponse(response("8", 1, "D"));
        Map<String, BackgroundResponse> responses = g.getAllResponses();
        assertEquals(3, responses.size());
        // Answers are keyed "testResultId:questionNumber". A second answer to question 1 of test 7
        // replaced the first, which leaves three keys.
        assertEquals("B", responses.get("7:1").getResponse());
        // Removal goes by key, so a response with a null answer still removes "7:1".
        g.removeResponse(response("7", 1, null));
        assertEquals(2, g.getAllResponses().size());
        assertFalse(g.getAllResponses().containsKey("7:1"));

        assertTrue(g.getAllSubmits().isEmpty());
        g.addSubmit(new BackgroundSubmit(7, 100));
        g.addSubmit(new BackgroundSubmit(7, 40));
        g.addSubmit(new BackgroundSubmit(8, 10));
        assertEquals(2, g.getAllSubmits().size());
        // Test ends are keyed by test id, and the later timeLeft of 40 replaced the earlier 100.
        assertEquals(40, g.getAllSubmits().get(7).getTimeLeft());
        // Only the test id is matched, so a timeLeft of 0 still removes the end queued for test 7.
        g.removeSubmit(new BackgroundSubmit(7, 0));
        assertEquals(1, g.getAllSubmits().size());
    }

    @Test
    public void podcastDownloadsMapBothWays() {
        Globals g = Globals.getInstance();
        // An unknown path gives 0, and an unknown download id gives an empty path.
        assertEquals(0, g.getPodcastDownloadId("a.mp3"));
        assertEquals("", g.getFilepathByDownloadId(5));
        g.addPodcastDownload("a.mp3", 5);
        g.addPodcastDownload("b.mp3", 6);
        assertEquals(5, g.getPodcastDownloadId("a.mp3"));
        assertEquals(0, g.getPodcastDownloadId("c.mp3"));
        assertEquals("b.mp3", g.getFilepathByDownloadId(6));
        assertEquals("", g.getFilepathByDownloadId(9));
    }
}
