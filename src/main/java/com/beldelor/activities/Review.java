/*
 * Shows a test's recorded answers for a last look before it ends, counts down the remaining time,
 * and pauses or ends the test on the server. onCreate reads the chapter and result id from the
 * intent and the responses from BeldeLor's temporary store, then wires the list, a
 * confirm-before-submit dialog and a once-a-second countdown that decrements BeldeLor's total
 * time. Pausing posts the result id and time left, then returns to the dashboard. Submitting posts
 * the same pair, hands a BackgroundSubmit to Globals if the request throws, and opens the
 * scorecard. Both tasks make their request off the main thread and touch the UI only in
 * onPostExecute.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.adapters.ReviewQuestionsListAdapter;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.TestResponseDTO;
import com.beldelor.helpers.BackgroundSubmit;
import com.beldelor.persistence.Globals;
import com.beldelor.utils.NetworkUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class Review extends AppCompatActivity {

    private RecyclerView reviewQuestionsScroll;

    private RecyclerView.LayoutManager reviewQuestionsLayoutManager;

    private RecyclerView.Adapter reviewQuestionsScrollAdapter;
    /**
     * Holds this activity so the anonymous listeners and inner tasks can build dialogs and intents
     * from it.
     */
    Context context;

    private TextView submitButton;

    private Chronometer timer;

    private ArrayList<TestResponseDTO> testResponseDTOS;

    private ChapterDTO chapterDTO;

    /**
     * Sent as testResultId to both pause-test and end-test; it stays 0 when the intent carries no
     * such extra, because the field's own value is the default.
     */
    private int testResultId;

    /**
     * Static, but reassigned from the application on each onCreate before onResume uses it.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.review);

        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();

        context = this;

        submitButton = findViewById(R.id.submitButton);

        timer = findViewById(R.id.timer);

        TextView pauseButton = findViewById(R.id.pauseButton);

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request runs on a background thread, and navigation to the
                                // dashboard happens only after it returns or fails.
                                new PauseTasks().execute();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                // This dialog uses the androidx builder, while the submit dialog below uses the
                // platform one; both route Yes and No through the same listener.
                builder.setMessage("This will pause the test, you can resume it only if you are logged in to your account. Do you want to continue?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        reviewQuestionsScroll = findViewById(R.id.reviewQuestionsRecyclerView);

        // The extra is cast straight to ChapterDTO; SubmitTasks later needs it for its chapter id
        // and passes it on to the scorecard.
        chapterDTO = (ChapterDTO) getIntent().getExtras().get("chapterDTO");

        testResultId = getIntent().getIntExtra("testResultId", testResultId);

        // Responses are handed over through BeldeLor rather than the intent. When none are
        // present, the list, submit button and countdown are never set up.
        testResponseDTOS = BeldeLor.getTempResponses();

        if (testResponseDTOS != null) {
            reviewQuestionsLayoutManager = new LinearLayoutManager(this);
            reviewQuestionsScroll.setLayoutManager(reviewQuestionsLayoutManager);

            // The adapter gets the same list that SubmitTasks later puts back into BeldeLor for
            // the scorecard.
            reviewQuestionsScrollAdapter = new ReviewQuestionsListAdapter(testResponseDTOS, context);
            reviewQuestionsScroll.setAdapter(reviewQuestionsScrollAdapter);

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Starting the submit from here does not stop the chronometer,
                                    // so the countdown keeps ticking while the request is in
                                    // flight.
                                    new SubmitTasks().execute();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };

                    builder.setMessage("This will end the test. Do you want to continue?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            });

            // The chronometer is only a one-second tick source. Its text is overwritten on every
            // tick with the remaining time kept in BeldeLor.
            timer.start();

            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // Worked example: with 3725 seconds left, hours = 1, minutes = 62 % 60 = 2,
                    // seconds = 5, giving "1h 2m 5s left". The text is green while the remaining
                    // time is at least a quarter of BeldeLor.getTime() (integer division), so with
                    // 1200 it stays green down to 300 and turns red at 299.
                    if (BeldeLor.getTotalTime() >= 0) {
                        int hours = BeldeLor.getTotalTime() / 3600;
                        int minutes = (BeldeLor.getTotalTime() / 60) % 60;
                        int seconds = BeldeLor.getTotalTime() % 60;
                        if (BeldeLor.getTotalTime() >= (BeldeLor.getTime() / 4))
                            timer.setTextColor(Color.parseColor("#00A63F"));
                        else
                            timer.setTextColor(Color.parseColor("#DB1802"));
                        if (hours > 0)
                            timer.setText(hours + "h " + minutes + "m " + seconds + "s left");
                        else
                            timer.setText(minutes + "m " + seconds + "s left");
                        timer.setVisibility(View.VISIBLE);
                        // The decrement comes after the display, so "0m 0s left" is shown for one
                        // tick, and the following tick sees -1 and submits.
                        BeldeLor.setTotalTime(BeldeLor.getTotalTime() - 1);
                    } else {
                        // Time is up: stop ticking so the test is submitted only once
                        timer.stop();
                        new SubmitTasks().execute();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Review");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Records the time left on the server under the result id; the outcome is ignored, and the
     * user is sent to the dashboard either way.
     */
    private class PauseTasks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
                parameters.add("testResultId", String.valueOf(testResultId));
                // The remaining time counted down by the tick listener, in seconds since it drops
                // by one per chronometer tick.
                parameters.add("timeLeft", String.valueOf(BeldeLor.getTotalTime()));
                Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + "responses/pause-test", HttpMethod.POST, NetworkUtil.getEntity(parameters), String.class);
            } catch (Exception e) {
                // A failure is only logged; onPostExecute still leaves the test as if the pause
                // succeeded.
                Log.e("Error", "doInBackground: ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Base is asked to show its dashboard fragment through the fragmentName extra.
            Intent intent = new Intent(Review.this, Base.class);
            intent.putExtra("fragmentName", "dashboard");
            startActivity(intent);
            // The paused test is left, so its countdown can't run on behind the dashboard.
            finish();
        }
    }

    /**
     * Ends the test on the server only when Globals returns a user; for a guest, no request is
     * made, but the scorecard still opens.
     */
    private class SubmitTasks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            if (Globals.getInstance().fetchUser() != null) {
                try {
                    MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
                    parameters.add("testResultId", String.valueOf(testResultId));
                    parameters.add("timeLeft", String.valueOf(BeldeLor.getTotalTime()));

                    Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + "responses/end-test", HttpMethod.POST, NetworkUtil.getEntity(parameters), String.class);
                } catch (Exception e) {
                    // On any exception, the same result id and time left are wrapped in a
                    // BackgroundSubmit and handed to Globals.addSubmit.
                    Globals.getInstance().addSubmit(new BackgroundSubmit(testResultId, BeldeLor.getTotalTime()));
                    Log.e("Error", "doInBackground: ", e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs for guests and logged-in users alike, and whether or not the request succeeded.
            Globals.getInstance().saveTestResult(null, chapterDTO.getChapterId());
            timer.setVisibility(View.GONE);

            Intent intent = new Intent(context, Scorecard.class);
            intent.putExtra("chapterDTO", chapterDTO);
            // Putting the responses back in BeldeLor lets Scorecard.onCreate find them and skip
            // fetching the result from the server.
            BeldeLor.setTempResponses(testResponseDTOS);
            context.startActivity(intent);
        }
    }
}
