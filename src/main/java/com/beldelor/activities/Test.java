/*
 * Runs one timed chapter test: it loads the chapter's questions and saved answers, shows one
 * question at a time, records the user's choices and keeps a countdown. The index of the shown
 * question and the remaining seconds live in static state on BeldeLor, and every view method reads
 * the question at that shared index. Each changed answer or mark is written to local storage
 * through Globals and, when a token is stored, posted to the server in the background; failed
 * posts are queued as background responses. Pausing posts the time left before closing the screen.
 * Submitting, or the countdown passing zero, ends the test and opens the scorecard.
 */
package com.beldelor.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.TestResponseDTO;
import com.beldelor.beans.TestResultDTO;
import com.beldelor.helpers.BackgroundResponse;
import com.beldelor.helpers.BackgroundSubmit;
import com.beldelor.persistence.Globals;
import com.beldelor.utils.JsonUtil;
import com.beldelor.utils.NetworkUtil;
import com.beldelor.utils.UIUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Set;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;

public class Test extends AppCompatActivity {

    private TextView progress;
    private TextView markButton;
    private TextView reviewButton;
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
    private TextView text;
    private LinearLayout buttons;
    private TextView previousButton;
    private TextView nextButton;
    private Chronometer timer;
    /**
     * Letters chosen for the shown question, joined with commas in the order they were picked,
     * such as "A,C"; an empty string means nothing is chosen.
     */
    String currentResponse = "";
    private LinearLayout questionView;
    private RelativeLayout seeWebsite;
    private TextView saveButton;

    /**
     * Static, so it is replaced by the application's default tracker each time a Test screen is
     * created.
     */
    private static Tracker mTracker;

    ChapterDTO chapterDTO;
    TestResultDTO testResultDTO;
    /**
     * Holds the same response objects as testResultDTO.getResponses(), so changes made through
     * this list also reach the result that is saved locally.
     */
    ArrayList<TestResponseDTO> testResponseDTOS;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();
        context = this;

        timer = findViewById(R.id.timer);

        TextView pauseButton = findViewById(R.id.pauseButton);

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progress = findViewById(R.id.progress);
        markButton = findViewById(R.id.markButton);
        reviewButton = findViewById(R.id.reviewButton);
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
        text = findViewById(R.id.text);
        buttons = findViewById(R.id.buttons);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        questionView = findViewById(R.id.questionView);
        seeWebsite = findViewById(R.id.seeWebsite);
        saveButton = findViewById(R.id.saveButton);

        // The caller must put a ChapterDTO under "chapterDTO"; without extras getExtras() returns
        // null and creation fails.
        chapterDTO = (ChapterDTO) getIntent().getExtras().get("chapterDTO");

        // Questions arrive asynchronously, so the answer and navigation listeners are only
        // attached once TestTasks finishes.
        new TestTasks().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs straight after onCreate, before TestTasks has filled the list, so the
        // redraw happens only once data is loaded.
        if (testResponseDTOS != null) {
            changeQuestion();
            changeProgress();
        }
        mTracker.setScreenName("Test");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void addOrRemoveFromCurrentResponse(String response) {
        // Multiple-choice questions toggle letters within a cap; every other type keeps a single
        // letter, so a new click replaces the old one.
        if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getType().equals("FIXED_MULTIPLE_CHOICE")) {
            Set<String> responses = StringUtils.commaDelimitedListToSet(currentResponse);
            // A letter is added only while fewer than the maximum are picked and it is absent;
            // otherwise remove runs, which does nothing for an absent letter. Example with a cap
            // of 2 and "A,B": clicking C leaves "A,B", and clicking A gives "B".
            if (responses.size() < testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getMaxNumberOfChoices() &&
                    !responses.contains(response)) {
                responses.add(response);
            } else {
                responses.remove(response);
            }
            // The set keeps insertion order, so "B" then "A" is stored as "B,A".
            currentResponse = StringUtils.collectionToCommaDelimitedString(responses);
        } else {
            currentResponse = response;
        }
        // The highlight is redrawn before saving, so the views match currentResponse even when
        // saveResponse returns early.
        highlightResponse();
        saveResponse();
    }

    /**
     * Every option is reset to the plain card first, then each letter in currentResponse gets the
     * selected card, so a removed letter loses its highlight.
     */
    private void highlightResponse() {
        aButton.setBackgroundResource(R.drawable.white_card);
        bButton.setBackgroundResource(R.drawable.white_card);
        cButton.setBackgroundResource(R.drawable.white_card);
        dButton.setBackgroundResource(R.drawable.white_card);
        eButton.setBackgroundResource(R.drawable.white_card);
        Set<String> responses = StringUtils.commaDelimitedListToSet(currentResponse);
        if (responses.contains("A")) {
            aButton.setBackgroundResource(R.drawable.skipped_card);
        }
        if (responses.contains("B")) {
            bButton.setBackgroundResource(R.drawable.skipped_card);
        }
        if (responses.contains("C")) {
            cButton.setBackgroundResource(R.drawable.skipped_card);
        }
        if (responses.contains("D")) {
            dButton.setBackgroundResource(R.drawable.skipped_card);
        }
        if (responses.contains("E")) {
            eButton.setBackgroundResource(R.drawable.skipped_card);
        }
    }

    /**
     * Copies currentResponse into the shown question's response, derives the attempted and correct
     * flags, saves locally and posts to the server.
     */
    private void saveResponse() {
        // An unchanged answer skips all saving and the network post; note this also skips
        // showButtonsOrText at the end.
        if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getResponse() != null && testResponseDTOS.get(BeldeLor.getCurrentIndex()).getResponse().equals(currentResponse)) {
            return;
        } else {
            // An empty string, reached by removing every letter, counts as not attempted but is
            // still stored as the response.
            if (currentResponse.equals("")) {
                testResponseDTOS.get(BeldeLor.getCurrentIndex()).setAttempted(false);
            } else {
                testResponseDTOS.get(BeldeLor.getCurrentIndex()).setAttempted(true);
            }
            testResponseDTOS.get(BeldeLor.getCurrentIndex()).setResponse(currentResponse);
            // Correctness is an exact string match against the stored correct response, so "A,B"
            // and "B,A" do not compare equal.
            if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getCorrectResponse().equals(currentResponse)) {
                testResponseDTOS.get(BeldeLor.getCurrentIndex()).setCorrect(true);
            } else {
                testResponseDTOS.get(BeldeLor.getCurrentIndex()).setCorrect(false);
            }
            // The whole result is saved under the chapter id, so a later fetch failure in
            // TestTasks can resume from this copy.
            Globals.getInstance().saveTestResult(testResultDTO, chapterDTO.getChapterId());
            if (Globals.getInstance().fetchToken() != null) {
                // Index and remaining time are captured now, so later navigation cannot change
                // which answer this task posts.
                new ResponseTasks(BeldeLor.getCurrentIndex(), BeldeLor.getTotalTime()).execute();
            }
        }
        // Re-evaluates whether navigation may be shown now that the stored response has changed.
        showButtonsOrText();
    }

    /**
     * Redraws the question at the shared current index; callers reset currentResponse beforehand
     * when moving to another question.
     */
    private void changeQuestion() {
        // Drag-and-drop questions are not answered here: the question view is hidden and the
        // seeWebsite panel shown, and the navigation and mark label are left untouched.
        if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getType().equals("DRAG_AND_DROP")) {
            questionView.setVisibility(View.GONE);
            seeWebsite.setVisibility(View.VISIBLE);
        } else {
            questionView.setVisibility(View.VISIBLE);
            seeWebsite.setVisibility(View.GONE);
            // Before the HTML is parsed, the registered-mark superscript markup is rewritten into
            // a doubly shrunk superscript using the numeric entity; the same rewrite is applied to
            // each option below.
            question.setText(HtmlCompat.fromHtml(testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getQuestion().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            // An option is shown only when its text is non-null and non-empty, so a question with
            // three options hides the D and E cards.
            if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseA() != null &&
                    !testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseA().equals("")) {
                aButton.setVisibility(View.VISIBLE);
                aButton.setBackgroundResource(R.drawable.white_card);
                a.setText(HtmlCompat.fromHtml(testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseA().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                aButton.setVisibility(View.GONE);
            }
            if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseB() != null &&
                    !testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseB().equals("")) {
                bButton.setVisibility(View.VISIBLE);
                bButton.setBackgroundResource(R.drawable.white_card);
                b.setText(HtmlCompat.fromHtml(testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseB().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                bButton.setVisibility(View.GONE);
            }
            if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseC() != null &&
                    !testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseC().equals("")) {
                cButton.setVisibility(View.VISIBLE);
                cButton.setBackgroundResource(R.drawable.white_card);
                c.setText(HtmlCompat.fromHtml(testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseC().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                cButton.setVisibility(View.GONE);
            }
            if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseD() != null &&
                    !testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseD().equals("")) {
                dButton.setVisibility(View.VISIBLE);
                dButton.setBackgroundResource(R.drawable.white_card);
                d.setText(HtmlCompat.fromHtml(testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseD().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                dButton.setVisibility(View.GONE);
            }
            if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseE() != null &&
                    !testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseE().equals("")) {
                eButton.setVisibility(View.VISIBLE);
                eButton.setBackgroundResource(R.drawable.white_card);
                e.setText(HtmlCompat.fromHtml(testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getResponseE().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                eButton.setVisibility(View.GONE);
            }
            System.out.println(BeldeLor.getCurrentIndex());
            // A stored answer replaces currentResponse and is highlighted; with no stored answer
            // the cleared cards from above remain.
            if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getResponse() != null) {
                currentResponse = testResponseDTOS.get(BeldeLor.getCurrentIndex()).getResponse();
                highlightResponse();
            }
            // Must run after currentResponse is restored, since the multiple-choice check counts
            // its letters.
            showButtonsOrText();
            changeMarkedStatus();
        }
    }

    private void changeMarkedStatus() {
        if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).isMarked()) {
            markButton.setText("Marked");
        } else {
            markButton.setText("Mark for review");
        }
    }

    /**
     * Decides whether the bottom strip shows the navigation buttons or a prompt asking for more
     * choices.
     */
    private void showButtonsOrText() {
        if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getType().equals("FIXED_MULTIPLE_CHOICE")) {
            if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getResponse() != null) {
                Set<String> responses = StringUtils.commaDelimitedListToSet(currentResponse);
                // Once a multiple-choice question has a stored response, navigation stays hidden
                // until exactly the maximum number of letters is chosen, unless the question is
                // marked. Example with a cap of 2: "A" shows "select 2 options"; "A,C" shows the
                // buttons.
                if (responses.size() != testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getMaxNumberOfChoices() &&
                        !testResponseDTOS.get(BeldeLor.getCurrentIndex()).isMarked()) {
                    showText("select " + testResponseDTOS.get(BeldeLor.getCurrentIndex()).getTestQuestionDTONoChapterDTO().getMaxNumberOfChoices() + " options");
                } else {
                    showButtons();
                }
            } else {
                // A multiple-choice question that was never answered keeps the buttons visible.
                showButtons();
            }
        } else {
            // A single-answer question blocks navigation until it has a stored response or is
            // marked, so marking lets the user move on without answering.
            if (testResponseDTOS.get(BeldeLor.getCurrentIndex()).getResponse() == null && !testResponseDTOS.get(BeldeLor.getCurrentIndex()).isMarked()) {
                showText("select 1 option");
            } else {
                showButtons();
            }
        }
    }

    private void showText(String s) {
        text.setText(s);
        text.setVisibility(View.VISIBLE);
        buttons.setVisibility(View.GONE);
    }

    /**
     * Fixes which navigation buttons appear for the current position in the test.
     */
    private void showButtons() {
        text.setVisibility(View.GONE);
        buttons.setVisibility(View.VISIBLE);
        if (BeldeLor.getCurrentIndex() == 0) {
            previousButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        // The last question shows only the save button; the previous button is hidden there too,
        // overriding the check above. With 10 questions this happens at index 9.
        if (BeldeLor.getCurrentIndex().equals(chapterDTO.getNumberOfQuestions() - 1)) {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }
    }

    private void changeProgress() {
        // The index is zero-based, so index 2 of a 10-question chapter reads "3 of 10".
        progress.setText((BeldeLor.getCurrentIndex() + 1) + " of " + chapterDTO.getNumberOfQuestions());
    }

    /**
     * Posts one question's response, mark and correctness together with the time left.
     */
    private class ResponseTasks extends AsyncTask<String, Void, String> {

        public ResponseTasks(int currentIndex, int totalTimeLeft) {
            thisThreadIndex = currentIndex;
            thisThreadTotalTime = totalTimeLeft;
        }

        /**
         * Set in the constructor on the UI thread, so they hold the values from when the task was
         * created rather than when it runs.
         */
        int thisThreadIndex;
        int thisThreadTotalTime;

        @Override
        protected String doInBackground(String... params) {
            try {
                MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
                parameters.add("timeLeft", String.valueOf(thisThreadTotalTime));
                parameters.add("testResultId", String.valueOf(testResultDTO.getTestResultId()));
                // Unlike the index, the response, correct and marked values are read when the
                // background thread runs.
                parameters.add("response", testResponseDTOS.get(thisThreadIndex).getResponse());
                parameters.add("testQuestionId", String.valueOf(testResponseDTOS.get(thisThreadIndex).getTestQuestionDTONoChapterDTO().getTestQuestionId()));
                parameters.add("questionNumber", String.valueOf(testResponseDTOS.get(thisThreadIndex).getQuestionNumber()));
                parameters.add("correct", String.valueOf(testResponseDTOS.get(thisThreadIndex).isCorrect()));
                parameters.add("marked", String.valueOf(testResponseDTOS.get(thisThreadIndex).isMarked()));
                Globals.getInstance().getRestTemplate().exchange(
                        Globals.getInstance().REST_ENDPOINT + "responses/response", HttpMethod.POST, NetworkUtil.getEntity(parameters), String.class);
            } catch (Exception e) {
                // Any failure, network or otherwise, queues the same values as a
                // BackgroundResponse in Globals instead of being dropped.
                Globals.getInstance().addResponse(new BackgroundResponse(String.valueOf(testResultDTO.getTestResultId()), testResponseDTOS.get(thisThreadIndex), String.valueOf(thisThreadTotalTime)));
                Log.e("Error", "doInBackground: ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * Back and the pause button both ask for confirmation; the screen closes only after PauseTasks
     * finishes.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Add the buttons
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The pause request runs first so the server receives the time left before
                        // the screen goes away.
                        new PauseTasks().execute();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();
                        break;
                }
            }
        };
        builder.setMessage("Are you sure you want to pause the test?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Posts the time left for this test result so the test can be resumed later; a failure is only
     * logged, not queued.
     */
    private class PauseTasks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
                parameters.add("testResultId", String.valueOf(testResultDTO.getTestResultId()));
                parameters.add("timeLeft", String.valueOf(BeldeLor.getTotalTime()));
                Globals.getInstance().getRestTemplate().exchange(
                        Globals.getInstance().REST_ENDPOINT + "responses/pause-test", HttpMethod.POST, NetworkUtil.getEntity(parameters), String.class);
            } catch (Exception e) {
                Log.e("Error", "doInBackground: ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Calls the superclass directly so the confirmation dialog in this class's override
            // does not appear again.
            Test.super.onBackPressed();
        }
    }

    /**
     * Ends the test on the server and opens the scorecard; used by the save button and by the
     * countdown reaching its end.
     */
    private class SubmitTasks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // With no stored user nothing is posted, but onPostExecute still clears the local copy
            // and opens the scorecard.
            if (Globals.getInstance().fetchUser() != null) {
                try {
                    MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
                    parameters.add("testResultId", String.valueOf(testResultDTO.getTestResultId()));
                    parameters.add("timeLeft", String.valueOf(BeldeLor.getTotalTime()));
                    Globals.getInstance().getRestTemplate().exchange(
                            Globals.getInstance().REST_ENDPOINT + "responses/end-test", HttpMethod.POST, NetworkUtil.getEntity(parameters), String.class);
                } catch (Exception e) {
                    // A failed end-test post is queued as a BackgroundSubmit with the id and time
                    // left.
                    Globals.getInstance().addSubmit(new BackgroundSubmit(testResultDTO.getTestResultId(), BeldeLor.getTotalTime()));
                    Log.e("Error", "doInBackground: ", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Saving null for the chapter removes the in-progress copy, so the next TestTasks
            // fallback finds no result for this chapter.
            Globals.getInstance().saveTestResult(null, chapterDTO.getChapterId());
            timer.setVisibility(View.GONE);
            Intent intent = new Intent(context, Scorecard.class);
            intent.putExtra("chapterDTO", chapterDTO);
            // The responses reach the scorecard through static BeldeLor state rather than the
            // intent; only the chapter travels as an extra.
            BeldeLor.setTempResponses(testResponseDTOS);
            context.startActivity(intent);
        }
    }

    /**
     * Loads the test result for the chapter, picks the starting question and wires every control.
     */
    private class TestTasks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                ResponseEntity<String> response = Globals.getInstance().getRestTemplate().exchange(
                        Globals.getInstance().REST_ENDPOINT + "questions/by-chapter?chapterId=" + chapterDTO.getChapterId(),
                        HttpMethod.GET, NetworkUtil.getEntity(null), String.class);
                // The body is deserialized into a TestResultDTO holding the result id, time left
                // and one response per question.
                testResultDTO = JsonUtil.deserialize(response.getBody(), TestResultDTO.class);
            } catch (Exception e) {
                // On any failure the locally saved result for the chapter is used, which can be
                // null if nothing was saved.
                testResultDTO = Globals.getInstance().fetchTestResult(chapterDTO.getChapterId());
                Log.e("ERROR", "Error getting questions: ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // With no result from either source an error is shown and no listeners or timer are
            // set up.
            if (testResultDTO == null) {
                UIUtil.showServiceError(context);
            }
            if (testResultDTO != null) {
                testResponseDTOS = new ArrayList<TestResponseDTO>();
                // Resumes at the first question without a response; questionNumber is one-based,
                // so question 4 gives index 3. If every question has a response the index keeps
                // its previous value.
                for (TestResponseDTO t : testResultDTO.getResponses()) {
                    if (t.getResponse() == null) {
                        BeldeLor.setCurrentIndex(t.getQuestionNumber() - 1);
                        break;
                    }
                }
                testResponseDTOS.addAll(testResultDTO.getResponses());
                // Guards the carried-over index from a longer chapter: an index at or past the
                // question count is reset to the first question.
                if (BeldeLor.getCurrentIndex() >= chapterDTO.getNumberOfQuestions()) {
                    BeldeLor.setCurrentIndex(0);
                }
                changeProgress();
                changeQuestion();

                // Toggles the mark, refreshes the label and navigation, and posts the change; the
                // mark is not saved locally here, only in the post.
                markButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        testResponseDTOS.get(BeldeLor.getCurrentIndex()).setMarked(!testResponseDTOS.get(BeldeLor.getCurrentIndex()).isMarked());
                        changeMarkedStatus();
                        showButtonsOrText();
                        if (Globals.getInstance().fetchToken() != null) {
                            new ResponseTasks(BeldeLor.getCurrentIndex(), BeldeLor.getTotalTime()).execute();
                        }
                    }
                });

                // Review receives the responses through static BeldeLor state and the result id as
                // an extra.
                reviewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Review.class);
                        intent.putExtra("chapterDTO", chapterDTO);
                        intent.putExtra("testResultId", testResultDTO.getTestResultId());
                        BeldeLor.setTempResponses(testResponseDTOS);
                        context.startActivity(intent);
                    }
                });

                aButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addOrRemoveFromCurrentResponse("A");
                    }
                });
                bButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addOrRemoveFromCurrentResponse("B");
                    }
                });
                cButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addOrRemoveFromCurrentResponse("C");
                    }
                });
                dButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addOrRemoveFromCurrentResponse("D");
                    }
                });
                eButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addOrRemoveFromCurrentResponse("E");
                    }
                });

                // The index moves before currentResponse is cleared and the question redrawn, so
                // the stored answer of the new question, if any, is restored.
                previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BeldeLor.setCurrentIndex(BeldeLor.getCurrentIndex() - 1);
                        currentResponse = "";
                        changeQuestion();
                        changeProgress();
                    }
                });

                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reachable only when the next button is visible, which showButtons hides
                        // on the last question.
                        BeldeLor.setCurrentIndex(BeldeLor.getCurrentIndex() + 1);
                        currentResponse = "";
                        changeQuestion();
                        changeProgress();
                    }
                });

                // Asks for confirmation before ending the test, since SubmitTasks clears the local
                // copy.
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                        // Add the buttons
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        new SubmitTasks().execute();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };
                        builder.setMessage("This will end the test. Do you want to continue?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                });

                // totalTime counts down each tick while time keeps the starting value as the
                // reference for the color change.
                BeldeLor.setTotalTime(testResultDTO.getTimeLeft());
                BeldeLor.setTime(testResultDTO.getTimeLeft());
                // The chronometer is used as a roughly once-per-second tick source; its own text
                // is overwritten by the countdown on every tick.
                timer.start();
                timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        if (BeldeLor.getTotalTime() >= 0) {
                            // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown
                            // as "1h 2m 5s left"; under an hour the hours part is dropped.
                            int hours = BeldeLor.getTotalTime() / 3600;
                            int minutes = (BeldeLor.getTotalTime() / 60) % 60;
                            int seconds = BeldeLor.getTotalTime() % 60;
                            // The color changes once less than a quarter of the starting time
                            // remains. Example: starting at 3600, the second color appears from
                            // 899 seconds.
                            if (BeldeLor.getTotalTime() >= BeldeLor.getTime() / 4) {
                                timer.setTextColor(Color.parseColor("#00A63F"));
                            } else {
                                timer.setTextColor(Color.parseColor("#DB1802"));
                            }
                            if (hours > 0) {
                                timer.setText(hours + "h " + minutes + "m " + seconds + "s left");
                            } else {
                                timer.setText(minutes + "m " + seconds + "s left");
                            }
                            timer.setVisibility(View.VISIBLE);
                            // Zero is still displayed as "0m 0s left"; the count then falls to -1
                            // and the following tick ends the test.
                            BeldeLor.setTotalTime(BeldeLor.getTotalTime() - 1);
                        } else {
                            // Stopping first prevents further ticks from starting another submit.
                            timer.stop();
                            new SubmitTasks().execute();
                        }
                    }
                });
                // Saves the fetched or restored result locally at once, so a test begun online can
                // continue after a later fetch failure.
                Globals.getInstance().saveTestResult(testResultDTO, chapterDTO.getChapterId());
            }
        }
    }
}
