/*
 * Checks the question-of-the-day screen, opened from the dashboard button. Option states are read
 * from the drawable each card was inflated from and from which marks and views are visible. Before
 * submit, the chosen option shows skipped_card. After submit, the right option shows correct_card,
 * a wrong pick shows wrong_card, and the explanation and cued video appear. The first submit
 * grades the answer; the second, relabelled, closes the screen.
 */
package com.beldelor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.beldelor.AppTest;
import com.beldelor.R;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QuestionOfTheDayTest extends AppTest {

    /** The dashboard's teaser opens the server's question (B is right). */
    private QuestionOfTheDay open() {
        Base base = start(Base.class, new Intent(RuntimeEnvironment.getApplication(), Base.class).putExtra("fragmentName", "dashboard"));
        click(base, R.id.questionOfTheDayButton);
        return start(QuestionOfTheDay.class, next(base));
    }

    private static int card(QuestionOfTheDay q, int id) {
        // Resource id the card's background drawable was created from, which is how card states
        // are told apart.
        return shadowOf(q.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static boolean shown(QuestionOfTheDay q, int id) {
        return shown(q.findViewById(id));
    }

    @Test
    public void wrongChoiceIsMarkedBesideTheCorrectOneWithExplanationAndVideo() {
        QuestionOfTheDay q = open();
        assertEquals("Question: Which document formally authorizes a project?", text(q, R.id.question));
        // The explanation is hidden until an answer is graded.
        assertFalse(shown(q, R.id.explanation));
        click(q, R.id.a);
        assertEquals(R.drawable.skipped_card, card(q, R.id.aCard));
        click(q, R.id.submitButton);
        assertEquals(R.drawable.correct_card, card(q, R.id.bCard));
        assertTrue(shown(q, R.id.bCorrect));
        assertEquals(R.drawable.wrong_card, card(q, R.id.aCard));
        assertTrue(shown(q, R.id.aWrong));
        // A wrong pick reveals the explanation and a cued video, and the submit button turns into
        // the way back.
        assertTrue(shown(q, R.id.explanation));
        assertTrue(text(q, R.id.explanation).startsWith("The project charter formally authorizes"));
        YouTubePlayerView player = q.findViewById(R.id.player_view);
        assertTrue(shown(player));
        assertEquals("pmpQotd001", player.getCuedVideo());
        assertEquals("Back to Dashboard", text(q, R.id.submitButton));
        click(q, R.id.submitButton);
        assertTrue(q.isFinishing());
    }

    @Test
    public void submitNeedsAChoiceAndARightChoiceIsNotMarkedWrong() {
        QuestionOfTheDay q = open();
        click(q, R.id.submitButton);
        // Submit with no choice only shows a toast; the button keeps its label and nothing is
        // revealed.
        assertEquals("No option was selected, please select one option", ShadowToast.getTextOfLatestToast());
        assertEquals("Submit", text(q, R.id.submitButton));
        assertFalse(shown(q, R.id.explanation));
        click(q, R.id.a);
        // Picking B after A moves the highlight, so the options are single choice and A goes back
        // to white_card.
        click(q, R.id.b);
        assertEquals(R.drawable.white_card, card(q, R.id.aCard));
        click(q, R.id.submitButton);
        assertEquals(R.drawable.correct_card, card(q, R.id.bCard));
        // A right pick marks no card wrong and leaves the unpicked A white; after grading the
        // options are disabled and the screen stays open.
        assertEquals(R.drawable.white_card, card(q, R.id.aCard));
        for (int id : new int[]{R.id.aWrong, R.id.bWrong, R.id.cWrong, R.id.dWrong})
            assertFalse(shown(q, id));
        assertFalse(q.findViewById(R.id.a).isEnabled());
        assertFalse(q.isFinishing());
    }
}
