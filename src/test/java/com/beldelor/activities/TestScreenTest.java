/*
 * Takes chapter tests on the Test screen against the test server: opening them from TestHome,
 * answering, marking, pausing and resuming, and ending by save or timeout. Each answer is checked
 * twice, by the highlighted option cards and by the response the server holds for the signed-in
 * user. The timer counts down ten minutes, as 9m 55s after five ticks shows, and tick advances it
 * once open has made the timer's window visible. ReviewTest reuses the static helpers.
 */
package com.beldelor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.beldelor.AppTest;
import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.TestResultDTO;
import com.beldelor.persistence.Globals;
import com.beldelor.server.StubServer;
import com.beldelor.utils.JsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class TestScreenTest extends AppTest {

    static final String PAT = "pat@example.com";

    /** The chapter at the given place in the tests list, as it gets it from meta/chapters. */
    static ChapterDTO chapter(int i) {
        // Index into the chapter list the server returns for the tests screen; in these tests
        // index 0 has four questions and index 1 has three.
        return JsonUtil.deserialize(call("meta/chapters?from=TESTS&subject=pmp"), new TypeReference<List<ChapterDTO>>() {}).get(i);
    }

    static ChapterDTO chapter1() {
        return chapter(0);
    }

    static ActivityController<Test> open() {
        return open(chapter1());
    }

    /** Opens the chapter's test from TestHome's begin button. */
    static ActivityController<Test> open(ChapterDTO chapter) {
        TestHome home = start(TestHome.class, new Intent(RuntimeEnvironment.getApplication(), TestHome.class)
                .putExtra("chapterDTO", chapter));
        click(home, R.id.beginButton);
        // Builds Test from the intent TestHome started and runs setup, so the screen is created,
        // started and resumed before use.
        ActivityController<Test> c = Robolectric.buildActivity(Test.class, next(home)).setup();
        // Robolectric keeps the window hidden, and a Chronometer ticks only in a shown one.
        c.get().findViewById(R.id.timer).dispatchWindowVisibilityChanged(View.VISIBLE);
        idle();
        return c;
    }

    static TestResultDTO held(StubServer s) {
        // First stored result for the signed-in user.
        return s.results(PAT).get(0);
    }

    static String response(StubServer s, int i) {
        return held(s).getResponses().get(i).getResponse();
    }

    /** Letters of the highlighted options. */
    static String chosen(Activity t) {
        String s = "";
        int[] ids = {R.id.aButton, R.id.bButton, R.id.cButton, R.id.dButton, R.id.eButton};
        for (int i = 0; i < ids.length; i++)
            if (shadowOf(t.findViewById(ids[i]).getBackground()).getCreatedFromResId() == R.drawable.skipped_card)
                s += (char) ('A' + i);
        return s;
    }

    static int color(Activity t) {
        return ((TextView) t.findViewById(R.id.timer)).getCurrentTextColor();
    }

    static void clicks(Activity t, int... ids) {
        for (int id : ids)
            click(t, id);
    }

    @org.junit.Test
    public void takeTest() {
        signIn(PAT);
        Test t = open().get();
        assertEquals("1 of 4", text(t, R.id.progress));
        assertEquals("select 1 option", text(t, R.id.text));
        // A then B leaves only B, since question 1 takes one option, and the pick is held by the
        // server right away.
        clicks(t, R.id.aButton, R.id.bButton, R.id.markButton);
        assertEquals("Marked", text(t, R.id.markButton));
        assertEquals("B", chosen(t));
        assertEquals("B", response(server, 0));
        assertTrue(held(server).getResponses().get(0).isMarked());
        // Question 2 takes two options, so A and C are both kept and stored as "A,C".
        clicks(t, R.id.nextButton, R.id.aButton, R.id.cButton);
        assertEquals("2 of 4", text(t, R.id.progress));
        assertEquals("A,C", response(server, 1));
        click(t, R.id.nextButton);
        // Question 3 shows the see-website view and is left unanswered.
        assertTrue(shown(t.findViewById(R.id.seeWebsite)));
        assertFalse(shown(t.findViewById(R.id.questionView)));
        clicks(t, R.id.nextButton, R.id.cButton);
        tick(5);
        // Five ticks off ten minutes leave 9m 55s.
        assertEquals("9m 55s left", text(t, R.id.timer));
        click(t, R.id.pauseButton);
        yes(false);
        assertTrue(t.isFinishing());
        assertEquals(BeldeLor.getTotalTime(), (int) held(server).getTimeLeft());
        assertTrue(chapter1().getPaused());

        t = open().get();
        // Reopened, the test starts on question 3, the one left unanswered, not on question 4
        // where it was paused.
        assertEquals("3 of 4", text(t, R.id.progress));
        click(t, R.id.nextButton);
        // On the last question, save replaces next.
        assertTrue(shown(t.findViewById(R.id.saveButton)));
        assertFalse(shown(t.findViewById(R.id.nextButton)));
        click(t, R.id.saveButton);
        yes(true);
        assertEquals(Scorecard.class.getName(), next(t).getComponent().getClassName());
        // Questions 1, 2 and 4 are right out of 4, which gives 75.
        assertEquals(75, held(server).getScore().intValue());
    }

    @org.junit.Test
    public void fullyAnsweredTestResumedAfterALongerOneOpensOnItsFirstQuestion() {
        signIn(PAT);
        Test t = open(chapter(1)).get();
        // The three-question chapter is answered in full and paused on its third question; the
        // four-question chapter is then paused on question 4.
        clicks(t, R.id.bButton, R.id.nextButton, R.id.bButton, R.id.nextButton, R.id.bButton, R.id.pauseButton);
        yes(false);
        t = open().get();
        clicks(t, R.id.nextButton, R.id.nextButton, R.id.nextButton, R.id.cButton, R.id.pauseButton);
        yes(false);
        t = open(chapter(1)).get();
        // Reopening the three-question test starts at 1 of 3, not at the longer test's fourth
        // position.
        assertEquals("1 of 3", text(t, R.id.progress));
    }

    @org.junit.Test
    public void answerQueuedWhenServerDown() {
        signIn(PAT);
        Test t = open().get();
        serverDown();
        click(t, R.id.bButton);
        // With the server down, the answer waits among the pending responses in Globals.
        assertEquals("B", Globals.getInstance().getAllResponses().values().iterator().next().getResponse());
    }

    @org.junit.Test
    public void multipleChoiceTakesUpToMaxAndTogglesShownChoices() {
        signIn(PAT);
        Test t = open().get();
        // The third pick, D, is refused because question 2 allows two, so the cards stay A and C.
        clicks(t, R.id.bButton, R.id.nextButton, R.id.aButton, R.id.cButton, R.id.dButton);
        assertEquals("AC", chosen(t));
        // Taking C back sends "A" right away.
        click(t, R.id.cButton);
        assertEquals("A", response(server, 1));
        // Picking C again, then leaving and coming back, restores both highlights from the stored
        // answer.
        clicks(t, R.id.cButton, R.id.nextButton, R.id.previousButton);
        assertEquals("AC", chosen(t));
        click(t, R.id.cButton);
        assertEquals("A", chosen(t));
        click(t, R.id.dButton);
        assertEquals("A,D", response(server, 1));
    }

    @org.junit.Test
    public void countdownTurnsRedAtAQuarterAndEndsTestOnce() {
        signIn(PAT);
        Test t = open().get();
        // 450 of 600 seconds leaves 2m 30s, exactly a quarter, and the timer is still green; one
        // more second turns it red.
        tick(450);
        assertEquals("2m 30s left", text(t, R.id.timer));
        assertEquals(Color.parseColor("#00A63F"), color(t));
        tick(1);
        assertEquals(Color.parseColor("#DB1802"), color(t));
        List<Runnable> pending = new ArrayList<>();
        // AsyncTasks now collect in pending instead of running, so the timeout's end-test stays
        // unfinished while 160 more seconds pass the zero mark.
        ShadowPausedAsyncTask.overrideExecutor(pending::add); // end-test still on its way
        tick(160);
        pending.forEach(Runnable::run);
        idle();
        assertEquals(Scorecard.class.getName(), next(t).getComponent().getClassName());
        // After the collected tasks run, one Scorecard was started and no second one, and the held
        // result now has a score.
        assertNull(next(t));
        assertNotNull(held(server).getScore());
    }
}
