package com.beldelor.activities;

import static com.beldelor.activities.ScorecardTest.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.beldelor.AppTest;
import com.beldelor.beans.TestResponseDTO;
import com.beldelor.beans.TestResultDTO;
import com.beldelor.helpers.BackgroundResponse;
import com.beldelor.helpers.BackgroundSubmit;
import com.beldelor.persistence.Globals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class QueuedWorkTest extends AppTest {

    /** Queues what Test queues when the server is down: answers (the later one replaces the earlier) and the end. */
    private static TestResultDTO queue() {
        TestResultDTO r = result(1);
        TestResponseDTO t = r.getResponses().get(0);
        for (String response : new String[]{"A", "B"}) {
            answer(t, response);
            // Both answers go to the same result and question, so only the later one, B, should be
            // sent.
            Globals.getInstance().addResponse(new BackgroundResponse(String.valueOf(r.getTestResultId()), t, "500"));
        }
        // 400 is the time left checked at the end.
        Globals.getInstance().addSubmit(new BackgroundSubmit(r.getTestResultId(), 400));
        return r;
    }

    /** Runs the app again as Splash does, then the queue sizes. */
    private static String restart() {
        start(Base.class, new Intent(RuntimeEnvironment.getApplication(), Base.class).putExtra("fragmentName", "dashboard"));
        // The result reads "responses submits"; "0 0" means both queues were sent and emptied.
        return Globals.getInstance().getAllResponses().size() + " " + Globals.getInstance().getAllSubmits().size();
    }

    @Test
    public void baseSendsQueuedAnswersThenEnds() {
        signIn("pat@example.com");
        queue();
        assertEquals("0 0", restart());
        TestResultDTO held = server.results("pat@example.com").get(0);
        assertEquals("B", held.getResponses().get(0).getResponse());
        // B on question 1 is the only right answer of four, which gives 25.
        assertEquals(25.0, held.getScore(), 0);
        assertEquals(400, (int) held.getTimeLeft());
    }

    /** Nothing is sent without a token; a failed send stays queued. */
    @Test
    public void queueKeptWithoutTokenOrServer() {
        queue();
        assertEquals("1 1", restart());
        // Without a token the stored result is never ended, so it has no score.
        assertNull(server.results(null).get(0).getScore());
        signIn("pat@example.com");
        serverDown();
        // With a token but the server down, both queues keep their entries.
        assertEquals("1 1", restart());
    }
}
