/*
 * Drives the review list that Test opens. It checks which status each question row shows and which
 * rows jump back to their question. It also checks the pause and submit buttons that end the
 * attempt from the list.
 */
package com.beldelor.activities;

import static com.beldelor.activities.TestScreenTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.AppTest;
import com.beldelor.BeldeLor;
import com.beldelor.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ReviewTest extends AppTest {

    private static View row(Review r, int i) {
        // Rows are read as the list's laid-out children, so i is the i-th visible row.
        return ((RecyclerView) r.findViewById(R.id.reviewQuestionsRecyclerView)).getChildAt(i);
    }

    private static String status(Review r, int i) {
        return ((TextView) row(r, i).findViewById(R.id.questionStatus)).getText()
                + (shown(row(r, i).findViewById(R.id.markedImage)) ? " marked" : "");
    }

    /** Clicks a row of a new Review; the Test screen then comes back. */
    private static Review clickRow(ActivityController<Test> c, Intent intent, int i) {
        Review r = start(Review.class, intent);
        row(r, i).performClick();
        // Pausing and resuming Test brings it back to the front, after which its counter shows the
        // question for the clicked row.
        c.pause().resume();
        return r;
    }

    @org.junit.Test
    public void reviewGoesBackPausesAndEnds() {
        signIn(PAT);
        ActivityController<Test> c = open();
        Test t = c.get();
        // Answers B on question 1, moves on and marks question 2, then opens review, leaving 1
        // attempted, 2 marked but not attempted, and 3 untouched.
        clicks(t, R.id.bButton, R.id.nextButton, R.id.markButton, R.id.reviewButton);
        Intent intent = next(t);
        Review r = clickRow(c, intent, 2);
        assertEquals("Attempted", status(r, 0));
        assertEquals("Not Attempted marked", status(r, 1));
        assertEquals("Not Attempted", status(r, 2));
        // An untouched, unmarked row only toasts and keeps the list open; rows 0 and 1 close it,
        // and Test shows that question.
        assertEquals("Question not attempted or marked for review!", ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
        assertTrue(clickRow(c, intent, 0).isFinishing());
        assertEquals("1 of 4", text(t, R.id.progress));
        assertTrue(clickRow(c, intent, 1).isFinishing());
        assertEquals("2 of 4", text(t, R.id.progress));

        r = start(Review.class, intent);
        click(r, R.id.pauseButton);
        yes(false);
        assertEquals(BeldeLor.getTotalTime(), (int) held(server).getTimeLeft());
        assertEquals(Base.class.getName(), next(r).getComponent().getClassName());
        assertTrue(r.isFinishing());
        click(r, R.id.submitButton);
        yes(true);
        assertEquals(Scorecard.class.getName(), next(r).getComponent().getClassName());
        // Only question 1's B is right, so 1 of 4 gives 25.
        assertEquals(25, held(server).getScore().intValue());
    }
}
