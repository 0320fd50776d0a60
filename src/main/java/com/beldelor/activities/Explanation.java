/*
 * Reads one group of responses from the intent and the chapter from BeldeLor, then renders the
 * response at index with changeQuestion; previous and next step index and render again.
 * changeQuestion hides the buttons at either end, so index stays between 0 and the last position.
 * It hands each option to showOption, which picks the card background from the correct letters and
 * the user's letters. Question, options and explanation all go through html, which turns the
 * stored markup into styled text.
 */
package com.beldelor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.TestQuestionDTONoChapterDTO;
import com.beldelor.beans.TestResponseDTO;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Set;

import org.springframework.util.StringUtils;

/**
 * Walks one group of responses from the Scorecard: the question, its options with the correct
 * answer marked (and the user's wrong answer when "correctOnly" is false), and the explanation.
 */
public class Explanation extends AppCompatActivity {

    private TextView chapterName;
    private TextView progress;
    private TextView question;
    private TextView a;
    private TextView b;
    private TextView c;
    private TextView d;
    private TextView e;
    private LinearLayout aButton;
    private LinearLayout bButton;
    private LinearLayout cButton;
    private LinearLayout dButton;
    private LinearLayout eButton;
    private TextView explanation;
    private TextView previousButton;
    private TextView nextButton;
    private LinearLayout questionView;
    private RelativeLayout seeWebsite;

    private ArrayList<TestResponseDTO> testResponseDTOS;
    private ChapterDTO chapterDTO;
    /**
     * True when the extra is absent, so only correct options are coloured unless the caller asks
     * for the user's wrong picks too.
     */
    private boolean correctOnly;
    private int index = 0;

    /**
     * Static and shared by every Explanation, reassigned in each onCreate.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explanation);
        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();

        chapterName = findViewById(R.id.chapterName);
        progress = findViewById(R.id.progress);
        question = findViewById(R.id.question);
        a = findViewById(R.id.a);
        b = findViewById(R.id.b);
        c = findViewById(R.id.c);
        d = findViewById(R.id.d);
        e = findViewById(R.id.e);
        aButton = findViewById(R.id.aButton);
        bButton = findViewById(R.id.bButton);
        cButton = findViewById(R.id.cButton);
        dButton = findViewById(R.id.dButton);
        eButton = findViewById(R.id.eButton);
        explanation = findViewById(R.id.explanation);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        questionView = findViewById(R.id.questionView);
        seeWebsite = findViewById(R.id.seeWebsite);

        // The Scorecard hands the chosen group over in the intent, and the chapter through BeldeLor.
        testResponseDTOS = (ArrayList<TestResponseDTO>) getIntent().getSerializableExtra("testResponseDTOS");
        // Must have been set by an earlier screen; a null chapter throws at the setText below.
        chapterDTO = BeldeLor.getChapterDTO();
        correctOnly = getIntent().getBooleanExtra("correctOnly", true);

        chapterName.setText(chapterDTO.getName());

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index--;
                changeQuestion();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index++;
                changeQuestion();
            }
        });

        // First render at index 0; an empty list would throw here.
        changeQuestion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Explanation");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void changeQuestion() {
        TestResponseDTO testResponseDTO = testResponseDTOS.get(index);
        TestQuestionDTONoChapterDTO testQuestionDTO = testResponseDTO.getTestQuestionDTONoChapterDTO();

        // For example, index 2 in a group of 5 shows "3 of 5"; a group of one hides both buttons.
        progress.setText((index + 1) + " of " + testResponseDTOS.size());
        previousButton.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(index == testResponseDTOS.size() - 1 ? View.GONE : View.VISIBLE);

        // Drag-and-drop questions are not shown in the app, as in the Test screen.
        if (testQuestionDTO.getType().equals("DRAG_AND_DROP")) {
            // The return skips the options and the explanation, leaving only seeWebsite visible.
            questionView.setVisibility(View.GONE);
            seeWebsite.setVisibility(View.VISIBLE);
            return;
        }
        questionView.setVisibility(View.VISIBLE);
        seeWebsite.setVisibility(View.GONE);

        // Spring splits on commas, so "A,C" gives {A, C}; a null value gives an empty set, so an
        // unanswered question marks no card as the user's pick.
        Set<String> correct = StringUtils.commaDelimitedListToSet(testQuestionDTO.getCorrectResponse());
        Set<String> responses = StringUtils.commaDelimitedListToSet(testResponseDTO.getResponse());

        question.setText(html(testQuestionDTO.getQuestion()));
        showOption("A", testQuestionDTO.getResponseA(), a, aButton, correct, responses);
        showOption("B", testQuestionDTO.getResponseB(), b, bButton, correct, responses);
        showOption("C", testQuestionDTO.getResponseC(), c, cButton, correct, responses);
        showOption("D", testQuestionDTO.getResponseD(), d, dButton, correct, responses);
        showOption("E", testQuestionDTO.getResponseE(), e, eButton, correct, responses);
        explanation.setText(html(testQuestionDTO.getExplanation()));
    }

    /**
     * Checks correct first, so an option the user chose that is also right shows as correct. A
     * chosen wrong option gets wrong_card only when correctOnly is false. Every other shown option
     * is reset to white_card, which clears any background left from the previous question.
     */
    private void showOption(String letter, String text, TextView view, LinearLayout card, Set<String> correct, Set<String> responses) {
        // A null or empty option hides its card, so questions with fewer than five options show
        // only the ones they have.
        if (text == null || text.equals("")) {
            card.setVisibility(View.GONE);
            return;
        }
        card.setVisibility(View.VISIBLE);
        view.setText(html(text));
        if (correct.contains(letter)) {
            card.setBackgroundResource(R.drawable.correct_card);
        } else if (!correctOnly && responses.contains(letter)) {
            card.setBackgroundResource(R.drawable.wrong_card);
        } else {
            card.setBackgroundResource(R.drawable.white_card);
        }
    }

    private CharSequence html(String text) {
        // Only that exact registered-mark markup, leading space included, is rewritten to a
        // smaller size; a null text throws here.
        return HtmlCompat.fromHtml(text.replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
