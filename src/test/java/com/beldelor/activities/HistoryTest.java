/*
 * These tests cover the History and Recommendations screens. History shows only ended sittings
 * with their score, and a row opens that sitting's Scorecard. Both screens keep showing their last
 * list once the server is stopped, which the second start after serverDown() checks. With no
 * server and nothing loaded before, each screen shows the service-error dialog and never sets an
 * adapter. Answers and the end of a test are posted straight to the server through call(), so no
 * test screen is involved.
 */
package com.beldelor.activities;

import static com.beldelor.activities.ScorecardTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.AppTest;
import com.beldelor.R;
import com.beldelor.beans.TestResultDTO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HistoryTest extends AppTest {

    /** Each row's texts, rows joined by "|". */
    private static String rows(Activity a, int id) {
        // Only rows the RecyclerView has laid out are children, so the string covers what is on
        // screen.
        RecyclerView rv = a.findViewById(id);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rv.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++)
                b.append(((TextView) row.getChildAt(j)).getText()).append(j + 1 < row.getChildCount() ? " " : "|");
        }
        return b.toString();
    }

    /**
     * The dialog is dismissed before its message is returned, so a following check starts from a
     * closed dialog.
     */
    private static String serviceError() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.dismiss();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void historyListsFinishedTestsAndOpensTheirScorecard() {
        signIn("pat@example.com");
        TestResultDTO r = result(1);
        // The third question is left unanswered. That gives the scorecard counts of 3, 0 and 1 and
        // a score of 75%.
        String[] answers = {"B", "A,C", null, "C"};
        for (int i = 0; i < 4; i++)
            if (answers[i] != null)
                call("responses/response?testResultId=" + r.getTestResultId() + "&questionNumber=" + (i + 1) + "&response=" + answers[i] + "&marked=false&timeLeft=300");
        // Ending the test finishes this sitting. The sitting from result(2) is never ended, which
        // is why History shows a single row.
        call("responses/end-test?testResultId=" + r.getTestResultId() + "&timeLeft=200");
        result(2);
        History h = start(History.class);
        assertEquals("Integration Management 75.0%|", rows(h, R.id.historyRecyclerView));
        // A score of 75 is at or above the 65 needed to pass, so it shows in green.
        assertEquals(GREEN, color(h, R.id.chapterScore));
        ((RecyclerView) h.findViewById(R.id.historyRecyclerView)).getChildAt(0).performClick();
        Scorecard s = start(Scorecard.class, next(h));
        assertEquals("Integration Management Scorecard", text(s, R.id.chapterName));
        assertEquals("3 Questions|0 Question|1 Question|Your score: 75%", counts(s));
        // The same row must still appear from what the first History start loaded.
        serverDown();
        h = start(History.class);
        assertEquals("Integration Management 75.0%|", rows(h, R.id.historyRecyclerView));
    }

    @Test
    public void recommendationsListedAndCached() {
        String all = "Take one chapter test a day and review every wrong answer.|Watch the Integration Management videos before Practice Test 1.|"
                + "Aim for 65% or more in each chapter before the full practice tests.|";
        assertEquals(all, rows(start(Recommendations.class), R.id.recommendationsRecyclerView));
        serverDown();
        assertEquals(all, rows(start(Recommendations.class), R.id.recommendationsRecyclerView));
    }

    /** Server down and nothing cached: a service error and no list. */
    @Test
    public void serviceErrorWithoutServerOrCache() {
        serverDown();
        String error = "Could not reach the LearnPortal servers. Please check your connection and try again.";
        History h = start(History.class);
        assertEquals(error, serviceError());
        // A null adapter shows that no list, not even an empty one, was put in place.
        assertNull(((RecyclerView) h.findViewById(R.id.historyRecyclerView)).getAdapter());
        Recommendations r = start(Recommendations.class);
        assertEquals(error, serviceError());
        assertNull(((RecyclerView) r.findViewById(R.id.recommendationsRecyclerView)).getAdapter());
    }
}
