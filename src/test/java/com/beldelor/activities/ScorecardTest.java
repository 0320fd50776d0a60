/*
 * Checks the scorecard and the explanation pages behind it, built from responses placed in
 * BeldeLor's temporary store. The scorecard counts correct, wrong and skipped answers and colours
 * the score. Each group button is checked by the Explanation intent it starts: its correctOnly
 * flag and the question numbers it carries. Other tests reuse the static helpers result, answer,
 * counts and color, and answer has to score a response the same way the Test screen does.
 */
package com.beldelor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.beldelor.AppTest;
import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.beans.TestResponseDTO;
import com.beldelor.beans.TestResultDTO;
import com.beldelor.utils.JsonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ScorecardTest extends AppTest {

    /**
     * ARGB colours of the score text: green at a passing score, red below it.
     */
    static final int GREEN = 0xFF00A63F, RED = 0xFFDB1802;

    static TestResultDTO result(int chapterId) {
        // The chapter's questions as the server returns them, with one unanswered response per
        // question.
        return JsonUtil.deserialize(call("questions/by-chapter?chapterId=" + chapterId), TestResultDTO.class);
    }

    /** Answers as Test.saveResponse does. */
    static void answer(TestResponseDTO t, String response) {
        t.setResponse(response);
        // Null or empty counts as not attempted, and correctness is an exact match with the
        // question's answer string, so a null or empty response is never correct.
        t.setAttempted(response != null && !response.isEmpty());
        t.setCorrect(t.getTestQuestionDTONoChapterDTO().getCorrectResponse().equals(response));
    }

    static String counts(Activity s) {
        // Correct, wrong, skipped and score texts joined with |, so all four are compared as one
        // string.
        return text(s, R.id.correctNumber) + "|" + text(s, R.id.wrongNumber) + "|" + text(s, R.id.skippedNumber) + "|" + text(s, R.id.score);
    }

    static int color(Activity a, int id) {
        Spanned s = (Spanned) ((TextView) a.findViewById(id)).getText();
        // First foreground span over the whole text; the score text is expected to carry one.
        return s.getSpans(0, s.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    /** Chapter 1 ended from Test: 1 correct, 2 wrong (questions 2 and 4), question 3 skipped. */
    private Scorecard scorecard() {
        signIn("pat@example.com");
        TestResultDTO r = result(1);
        // Question 1's B is right, question 2 (right: A and C) gets B, question 3 is skipped, and
        // question 4 (right: C) gets A, so 1 of 4 gives 25%.
        String[] answers = {"B", "B", null, "A"};
        for (int i = 0; i < 4; i++)
            answer(r.getResponses().get(i), answers[i]);
        return open(r, new ArrayList<>(r.getResponses()));
    }

    private static Scorecard open(TestResultDTO r, ArrayList<TestResponseDTO> responses) {
        // The responses pass through a static store rather than the intent; only the chapter
        // travels as an extra.
        BeldeLor.setTempResponses(responses);
        return start(Scorecard.class, new Intent(RuntimeEnvironment.getApplication(), Scorecard.class)
                .putExtra("chapterDTO", r.getChapterDTO()));
    }

    private static void assertGroup(Scorecard s, int id, boolean correctOnly, String numbers) {
        click(s, id);
        Intent i = next(s);
        assertEquals(Explanation.class.getName(), i.getComponent().getClassName());
        // The default is the opposite value, so a missing extra fails the check.
        assertEquals(correctOnly, i.getBooleanExtra("correctOnly", !correctOnly));
        List<Integer> got = new ArrayList<>();
        for (TestResponseDTO t : (List<TestResponseDTO>) i.getSerializableExtra("testResponseDTOS"))
            got.add(t.getQuestionNumber());
        assertEquals(numbers, got.toString());
    }

    private static void assertDashboard(Activity a) {
        Intent i = next(a);
        assertEquals(Base.class.getName(), i.getComponent().getClassName());
        assertEquals("dashboard", i.getStringExtra("fragmentName"));
    }

    @Test
    public void scorecardCountsScoresAndOpensEachGroup() {
        Scorecard s = scorecard();
        assertEquals("Integration Management Scorecard", text(s, R.id.chapterName));
        assertEquals("1 Questions|2 Question|1 Question|Your score: 25%", counts(s));
        // 25% is below the passing mark, so the score is red.
        assertEquals(RED, color(s, R.id.score));
        assertGroup(s, R.id.reviewCorrect, true, "[1]");
        assertGroup(s, R.id.reviewWrong, false, "[2, 4]");
        // The skipped group opens with correctOnly true, the same as the correct group.
        assertGroup(s, R.id.reviewSkipped, true, "[3]");
        // A fresh Scorecard from the same intent shows the same counts, because the responses come
        // from the static store.
        assertEquals(counts(s), counts(start(Scorecard.class, s.getIntent())));
        click(s, R.id.dashboardButton);
        assertDashboard(s);
        // Back does not leave at once: nothing opens until the confirm dialog gets a yes, and then
        // the dashboard opens.
        s.onBackPressed();
        idle();
        assertNull(next(s));
        yes(true);
        assertDashboard(s);
    }

    /** Green from 65 of the chapter's count; "" (a choice taken back) is skipped; empty group; guest confirms. */
    @Test
    public void scoreBoundarySkippedRuleAndGuestConfirm() {
        TestResultDTO r = result(1);
        // Twenty questions with no sign-in: 13 answered right and 7 answered "" give 13/20 = 65%,
        // which is already green, and "" counts as skipped, not wrong.
        r.getChapterDTO().setNumberOfQuestions(20);
        ArrayList<TestResponseDTO> list = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            TestResponseDTO t = new TestResponseDTO();
            t.setQuestionNumber(i + 1);
            t.setTestQuestionDTONoChapterDTO(r.getResponses().get(0).getTestQuestionDTONoChapterDTO());
            answer(t, i < 13 ? "B" : "");
            list.add(t);
        }
        Scorecard s = open(r, list);
        assertEquals("13 Questions|0 Question|7 Question|Your score: 65%", counts(s));
        assertEquals(GREEN, color(s, R.id.score));
        click(s, R.id.reviewWrong);
        // An empty wrong group opens nothing.
        assertNull(next(s));
        assertGroup(s, R.id.reviewSkipped, true, "[14, 15, 16, 17, 18, 19, 20]");
        click(s, R.id.dashboardButton);
        // As a guest, the dashboard button asks for confirmation before opening anything.
        assertNull(next(s));
        yes(true);
        assertDashboard(s);
    }

    /** A result that could not be loaded: no group opens. */
    @Test
    public void unloadedResultOpensNoGroup() {
        TestResultDTO r = result(1);
        serverDown();
        // With null responses, none of the three group buttons opens anything.
        Scorecard s = open(r, null);
        for (int id : new int[]{R.id.reviewCorrect, R.id.reviewWrong, R.id.reviewSkipped}) {
            click(s, id);
            assertNull(next(s));
        }
    }

    private static String cards(Explanation e) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.aButton, R.id.bButton, R.id.cButton, R.id.dButton, R.id.eButton}) {
            View v = e.findViewById(id);
            // Each option button's background resource name, or gone when the button is hidden.
            b.append(shown(v) ? e.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId()) : "gone").append(' ');
        }
        // Stripping _card leaves correct, wrong or white.
        return b.toString().replace("_card", "").trim();
    }

    private static String page(Explanation e) {
        // Counter, previous and next visibility, question, cards and explanation, joined by |.
        return text(e, R.id.progress) + "|" + shown(e.findViewById(R.id.previousButton)) + "|" + shown(e.findViewById(R.id.nextButton))
                + "|" + text(e, R.id.question) + "|" + cards(e) + "|" + text(e, R.id.explanation);
    }

    @Test
    public void explanationMarksCorrectAndWrongAnswers() {
        Scorecard s = scorecard();
        click(s, R.id.reviewWrong);
        Explanation e = start(Explanation.class, next(s));
        assertEquals("Integration Management", text(e, R.id.chapterName));
        // Question 2 was answered B where A and C are right, so A and C read correct, B wrong, and
        // D and E white; the first page hides previous.
        String first = "1 of 2|false|true|Which two are outputs of Perform Integrated Change Control? (Choose 2)|correct wrong correct white white"
                + "|Approved change requests and the updated change log come out of the process.";
        assertEquals(first, page(e));
        click(e, R.id.nextButton);
        // Question 4 has four options, so E is gone; it was answered A where C is right.
        assertEquals("2 of 2|true|false|Who approves changes when a change control board exists?|wrong white correct white gone"
                + "|The change control board reviews and approves or rejects changes.", page(e));
        click(e, R.id.previousButton);
        assertEquals(first, page(e));
        click(s, R.id.reviewCorrect);
        e = start(Explanation.class, next(s));
        // The correct group holds question 1, answered B, so only B shows correct.
        assertEquals("white correct white white gone", cards(e));
        click(s, R.id.reviewSkipped);
        e = start(Explanation.class, next(s));
        // The skipped question 3 shows the see-website view instead of a question.
        assertTrue(shown(e.findViewById(R.id.seeWebsite)));
        assertFalse(shown(e.findViewById(R.id.questionView)));
    }
}
