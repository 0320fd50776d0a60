/*
 * Shows the outcome of a finished test: counts of correct, wrong and skipped answers, a percentage
 * score, and entries that open each group in Explanation. onCreate sets up the drawer, toolbar and
 * login button, reads the chapter from the intent, and takes the responses from BeldeLor's
 * temporary store. Only when none are there does TestQuestionsTasks fetch the result by
 * BeldeLor.getTestResultId() before initialize() runs. initialize() binds the views, tallies the
 * responses and wires click handlers that filter the full list afresh on each click. Back and the
 * dashboard button both lead to Base's dashboard fragment, behind a confirm dialog on back and for
 * a guest.
 */
package com.beldelor.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.TestResponseDTO;
import com.beldelor.beans.TestResultDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.persistence.Globals;
import com.beldelor.utils.JsonUtil;
import com.beldelor.utils.NetworkUtil;
import com.beldelor.utils.UIUtil;
import com.beldelor.utils.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.springframework.http.HttpMethod;

public class Scorecard extends AppCompatActivity {

    private TextView correctNumber;

    private TextView wrongNumber;

    private TextView skippedNumber;

    private RelativeLayout reviewCorrect;

    private RelativeLayout reviewWrong;

    private RelativeLayout reviewSkipped;

    private TextView chapterName;

    private TextView score;

    private TextView dashboardButton;

    /**
     * Read from the intent in onCreate; supplies the title, the question count used for the score,
     * and the chapter handed to Explanation.
     */
    ChapterDTO chapterDTO;

    private Context context;

    /**
     * Full response list shared by initialize() and the review handlers. TestQuestionsTasks writes
     * it on a background thread and reads it back in onPostExecute, and initialize() runs only
     * after that.
     */
    ArrayList<TestResponseDTO> testResponseDTOS;

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private Toolbar toolbar;

    private TextView loginButton;

    private UserDTO userDTO;

    /**
     * Static, but reassigned from the application on each onCreate before onResume uses it.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scorecard);

        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();

        context = this;

        drawer = findViewById(R.id.drawer);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
        toolbar = findViewById(R.id.action_bar);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        ImageView menuButton = findViewById(R.id.menubutton);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The drawer is opened and closed from the left edge only, toggling on each tap of
                // the menu image.
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }

            }
        });

        setSupportActionBar(toolbar);

        DrawerActions drawerActions = new DrawerActions(this, drawer);
        drawerActions.actions();

        loginButton = findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Only the guest label set below opens Home; once the button shows a user's name,
                // taps do nothing.
                if(loginButton.getText().equals("Log in")) {
                    Intent intent = new Intent(context, Home.class);
                    startActivity(intent);
                }
            }
        });

        // A non-null user means someone is logged in, and the button shows their name instead of
        // the prompt.
        userDTO = Globals.getInstance().fetchUser();

        if(userDTO!= null)
            loginButton.setText(userDTO.getName());
        else
            loginButton.setText("Log in");

        // The extra is cast straight to ChapterDTO without a type check.
        chapterDTO = (ChapterDTO) getIntent().getExtras().get("chapterDTO");

        testResponseDTOS = BeldeLor.getTempResponses();

        // Without handed-over responses, initialize() waits for the network task; with them, the
        // screen is filled at once.
        if (testResponseDTOS == null) {
            new TestQuestionsTasks().execute();
        } else {
            initialize();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Scorecard");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is never called, so back alone does not close the scorecard; only
        // Yes leaves, by starting Base on its dashboard fragment.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Scorecard.this, Base.class);
                        intent.putExtra("fragmentName", "dashboard");
                        startActivity(intent);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;

                }
            }
        };

        builder.setMessage("Exit this test?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    //    --------------------------------- INITIALIZATION ----------------------

    void initialize() {
        reviewCorrect = findViewById(R.id.reviewCorrect);

        reviewWrong = findViewById(R.id.reviewWrong);

        reviewSkipped = findViewById(R.id.reviewSkipped);

        chapterName = findViewById(R.id.chapterName);

        score = findViewById(R.id.score);

        correctNumber = findViewById(R.id.correctNumber);

        wrongNumber = findViewById(R.id.wrongNumber);

        skippedNumber = findViewById(R.id.skippedNumber);

        dashboardButton = findViewById(R.id.dashboardButton);

        // Without a chapter, the title keeps its layout text while the rest still fills in.
        if (chapterDTO != null) {
            chapterName.setText(chapterDTO.getName() + " Scorecard");
        }

        if (testResponseDTOS != null) {
            int correct = 0;
            int wrong = 0;
            int skipped = 0;

            // A null or empty response counts as skipped whatever its attempted flag; a non-empty
            // response that is not attempted is counted nowhere. Example: "", correct "B", wrong
            // "C" and unattempted "D" give skipped 1, correct 1, wrong 1, and leave "D" out of all
            // three.
            for (TestResponseDTO testResponseDTO : testResponseDTOS) {
                if (testResponseDTO.getResponse() == null || testResponseDTO.getResponse().equals(""))
                    skipped++;
                else if (testResponseDTO.isAttempted()) {
                    if (testResponseDTO.isCorrect())
                        correct++;
                    else
                        wrong++;
                }
            }

            // The score is taken against the chapter's question count, not the size of the
            // response list, so uncounted or missing responses still lower it.
            int percentage = Util.percentage(correct, chapterDTO.getNumberOfQuestions());

            // This plain text is replaced at once by the coloured version below.
            score.setText(HtmlCompat.fromHtml("Your score: " + percentage + "%", 0));

            // The threshold is inclusive: 65 shows green and 64 shows red.
            if (percentage >= 65)
                score.setText(HtmlCompat.fromHtml("Your score: <font color='#00A63F'>" + percentage + "%</font>", 0));
            else
                score.setText(HtmlCompat.fromHtml("Your score: <font color='#DB1802'>" + percentage + "%</font>", 0));
            correctNumber.setText(correct + " Questions");
            wrongNumber.setText(wrong + " Question");
            skippedNumber.setText(skipped + " Question");
        }

        // Builds the subset to review: answers that are both attempted and correct.
        reviewCorrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the subset to review: attempted and correct. The local list shadows the
                // field, so the full list stays in the field. With no result loaded nothing opens.
                if (Scorecard.this.testResponseDTOS == null) return;
                ArrayList<TestResponseDTO> testResponseDTOS = new ArrayList<>();
                for (TestResponseDTO testResponseDTO : Scorecard.this.testResponseDTOS) {
                    if (testResponseDTO.isAttempted() && testResponseDTO.isCorrect())
                        testResponseDTOS.add(testResponseDTO);
                }

                if (!testResponseDTOS.isEmpty()) {
                    Intent intent = new Intent(context, Explanation.class);
                    // The subset goes in the intent, so the shared full list stays for a
                    // recreated scorecard.
                    intent.putExtra("testResponseDTOS", testResponseDTOS);
                    // The chapter is passed through BeldeLor, not the intent, while the filtered
                    // list travels in the intent.
                    BeldeLor.setChapterDTO(chapterDTO);
                    // The correct list and the skipped list both set correctOnly to true; only the
                    // wrong list sets it to false.
                    intent.putExtra("correctOnly", true);
                    context.startActivity(intent);
                }
            }
        });

        // Picks attempted answers that are not correct; unattempted ones are left out even when
        // they hold a response.
        reviewWrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no result loaded, none of the three review entries opens anything.
                if (Scorecard.this.testResponseDTOS == null) return;
                ArrayList<TestResponseDTO> testResponseDTOS = new ArrayList<>();
                for (TestResponseDTO testResponseDTO : Scorecard.this.testResponseDTOS) {
                    if (testResponseDTO.isAttempted() && !testResponseDTO.isCorrect())
                        testResponseDTOS.add(testResponseDTO);
                }

                // An empty group opens nothing, so tapping a category with zero answers has no
                // effect.
                if (!testResponseDTOS.isEmpty()) {
                    Intent intent = new Intent(context, Explanation.class);
                    intent.putExtra("testResponseDTOS", testResponseDTOS);
                    BeldeLor.setChapterDTO(chapterDTO);
                    intent.putExtra("correctOnly", false);
                    context.startActivity(intent);
                }
            }
        });

        // Uses the same null-or-empty rule as the tally, so this list matches the skipped count
        // shown.
        reviewSkipped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Scorecard.this.testResponseDTOS == null) return;
                ArrayList<TestResponseDTO> testResponseDTOS = new ArrayList<>();
                for (TestResponseDTO testResponseDTO : Scorecard.this.testResponseDTOS) {
                    if (testResponseDTO.getResponse() == null || testResponseDTO.getResponse().equals(""))
                        testResponseDTOS.add(testResponseDTO);
                }

                if (!testResponseDTOS.isEmpty()) {
                    Intent intent = new Intent(context, Explanation.class);
                    intent.putExtra("testResponseDTOS", testResponseDTOS);
                    BeldeLor.setChapterDTO(chapterDTO);
                    intent.putExtra("correctOnly", true);
                    context.startActivity(intent);
                }
            }
        });

        // A logged-in user goes straight to the dashboard; a guest is asked to confirm first.
        dashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Globals.getInstance().fetchUser() != null) {
                    Intent intent = new Intent(Scorecard.this, Base.class);
                    intent.putExtra("fragmentName", "dashboard");
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    Intent intent = new Intent(Scorecard.this, Base.class);
                                    intent.putExtra("fragmentName", "dashboard");
                                    startActivity(intent);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }

                        }
                    };

                    // Yes starts Base's dashboard fragment the same way as the logged-in branch;
                    // No only closes the dialog.
                    builder.setMessage("Are you sure you want to exit this test?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            }
        });
    }

    //    ------------------------------ ASYNC TASKS -----------------

    private class TestQuestionsTasks extends AsyncTask<String, Void, String> {

        /**
         * Loads the result by BeldeLor.getTestResultId() when no responses were handed over.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // Asks for the result by the id kept in BeldeLor, sent as a query parameter, and
                // deserializes the response body into a TestResultDTO.
                TestResultDTO testResultDTO = JsonUtil.deserialize(Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + "results/get-by-id?testResultId=" + BeldeLor.getTestResultId(), HttpMethod.GET, NetworkUtil.getEntity(null), String.class).getBody(), TestResultDTO.class);

                // The field is set before the copy, so a failure in getResponses() or addAll still
                // reaches the catch, which resets it.
                testResponseDTOS = new ArrayList<>();

                // getResponses() is expected to be non-null. Any failure leaves the list null, and
                // the error is shown.
                testResponseDTOS.addAll(testResultDTO.getResponses());
            } catch (Exception e) {
                // Any failure, whether in the request, parsing or copying, leaves the list null so
                // onPostExecute shows the service error.
                testResponseDTOS = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Even after an error, initialize() runs: titles and handlers are set, the counts keep
            // their layout text, and the review entries return early on the null list.
            if (testResponseDTOS == null) {
                UIUtil.showServiceError(context);
            }
            initialize();
        }
    }
}
