/*
 * Shows one multiple-choice question passed in through the launching intent, lets the user pick
 * one of four options, then grades the pick and reveals the explanation plus an optional video.
 * The selected letter lives in `current`, and the submit button's own label acts as a second piece
 * of state: it reads "Submit" before grading and something else after. Option taps call
 * unmarkCards before setting a new selection. The submit path runs submitAnswer, which always
 * leads to markCorrectCards and sometimes markWrongCards, and each of these ends in
 * showExplanation. The video player is set up asynchronously, and its callback cues the question's
 * video when a URL is present.
 */
package com.beldelor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.beans.TestQuestionDTONoChapterDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.persistence.Globals;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * The activity extends YouTubeBaseActivity because the YouTubePlayerView in the layout needs that
 * host. It also serves as the player's initialization listener, so the two callbacks below receive
 * the setup result.
 */
public class QuestionOfTheDay extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private Context context;

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private Toolbar toolbar;
    private TextView loginButton;
    private UserDTO userDTO;

    private TextView question, a, b, c, d, submitButton;
    private TextView explanationString, explanation, aCorrect, bCorrect, cCorrect, dCorrect, aWrong, bWrong, cWrong, dWrong;
    private LinearLayout aCard, bCard, cCard, dCard;
    /**
     * Request code passed to the library's recovery dialog when player setup fails in a way the
     * user can fix.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    /**
     * Holds the selected option as "A", "B", "C" or "D". The empty string means nothing has been
     * picked yet, and the submit handler refuses to grade in that state.
     */
    String current = "";

    YouTubePlayer youTubePlayer;
    /**
     * The tracker is static, so every instance shares it, and each onCreate reassigns it before
     * onResume uses it.
     */
    private static Tracker mTracker;
    YouTubePlayerView playerView;
    /**
     * Filled from the intent extra in onCreate. It is read later by the player callback and by the
     * grading methods, so it must be set before any of them run.
     */
    TestQuestionDTONoChapterDTO testQuestionDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionoftheday);
        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();
        context = this;
        drawer = findViewById(R.id.drawer);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
        toolbar = findViewById(R.id.action_bar);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        ImageView menuImage = findViewById(R.id.menubutton);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });


        DrawerActions da = new DrawerActions(this, drawer);
        da.actions();


        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as login state. Only the exact text "Log in" opens Home; once
                // a user's name is shown, tapping the button does nothing.
                if (loginButton.getText().equals("Log in")) {
                    Intent intent = new Intent(context, Home.class);
                    startActivity(intent);
                }

            }
        });

        userDTO = Globals.getInstance().fetchUser();
        if (userDTO != null) {
            loginButton.setText(userDTO.getName());

        } else {
            loginButton.setText("Log in");

        }




        question = findViewById(R.id.question);
        a = findViewById(R.id.a);
        b = findViewById(R.id.b);
        c = findViewById(R.id.c);
        d = findViewById(R.id.d);
        explanationString = findViewById(R.id.explanationString);
        explanation = findViewById(R.id.explanation);
        aCorrect = findViewById(R.id.aCorrect);
        bCorrect = findViewById(R.id.bCorrect);
        cCorrect = findViewById(R.id.cCorrect);
        dCorrect = findViewById(R.id.dCorrect);
        aWrong = findViewById(R.id.aWrong);
        bWrong = findViewById(R.id.bWrong);
        cWrong = findViewById(R.id.cWrong);
        dWrong = findViewById(R.id.dWrong);
        aCard = findViewById(R.id.aCard);
        bCard = findViewById(R.id.bCard);
        cCard = findViewById(R.id.cCard);
        dCard = findViewById(R.id.dCard);
        submitButton = findViewById(R.id.submitButton);

        playerView = findViewById(R.id.player_view);
        // Initialization is asynchronous and reports back through onInitializationSuccess or
        // onInitializationFailure on this activity.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);


        // Precondition: the launching intent must carry extras that include a "testQuestionDTO"
        // entry of this type, because the value is cast directly.
        testQuestionDTO = (TestQuestionDTONoChapterDTO) getIntent().getExtras().get("testQuestionDTO");

        // Before HTML parsing, each text gets the same replacement, swapping one fixed superscript
        // fragment for a version wrapped in an extra small tag. Flag 0 selects legacy HTML
        // parsing. Only the question text gets the "Question: " prefix.
        question.setText(HtmlCompat.fromHtml("Question: " + testQuestionDTO.getQuestion().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), 0));
        a.setText(HtmlCompat.fromHtml(testQuestionDTO.getResponseA().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), 0));
        b.setText(HtmlCompat.fromHtml(testQuestionDTO.getResponseB().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), 0));
        c.setText(HtmlCompat.fromHtml(testQuestionDTO.getResponseC().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), 0));
        d.setText(HtmlCompat.fromHtml(testQuestionDTO.getResponseD().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), 0));
        explanation.setText(HtmlCompat.fromHtml(testQuestionDTO.getExplanation().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), 0));


        // Each option tap clears every card first, so at most one card stays highlighted. For
        // example, tapping A and then C leaves only C marked, with current set to "C".
        a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unmarkCards();
                current = "A";
                aCard.setBackgroundResource(R.drawable.skipped_card);
            }
        });
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unmarkCards();
                current = "B";
                bCard.setBackgroundResource(R.drawable.skipped_card);

            }
        });
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unmarkCards();
                current = "C";
                cCard.setBackgroundResource(R.drawable.skipped_card);

            }
        });
        d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unmarkCards();
                current = "D";
                dCard.setBackgroundResource(R.drawable.skipped_card);
            }
        });

        // The button works in two phases. First press with a selection: grade the answer and
        // relabel the button. Second press: the label is no longer "Submit", so it falls through
        // to back navigation. For example, pick B, tap once to reveal the result, then tap again
        // to leave the screen.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current.equals("")) {
                    Toast.makeText(context, "No option was selected, please select one option", Toast.LENGTH_SHORT).show();
                } else {
                    if (submitButton.getText().equals("Submit")) {
                        submitAnswer();
                        submitButton.setText("Back to Dashboard");
                        submitButton.setBackgroundResource(R.drawable.blue_button);
                    } else {
                        // The qualified super call is needed because inside the anonymous listener
                        // a bare `super` would refer to OnClickListener rather than the activity.
                        QuestionOfTheDay.super.onBackPressed();
                    }
                }
            }
        });


    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Errors the user can recover from get the library's own dialog; every other failure only
        // shows a toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this, "Error loading video", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;

        // When the player restored its own state, cueing is skipped so the existing video is not
        // reset. When there is no URL, nothing is cued, and showExplanation later hides the view.
        if (!wasRestored && testQuestionDTO.getVideoUrl() != null) {
            String url = testQuestionDTO.getVideoUrl();
            // the video id is the fifth segment of the URL split on "/"
            String id = url.split("/")[4];
            // cueVideo loads the video without starting playback.
            youTubePlayer.cueVideo(id);
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }
    }

    /**
     * The correct card is always highlighted, and the chosen card turns red only when it differs.
     * For example, with correct "C" and current "A", card C goes green with its correct marker and
     * card A goes red with its wrong marker.
     */
    private void submitAnswer() {
        markCorrectCards();
        // The comparison is an exact string match, so the stored answer must use the same
        // uppercase letters that the option taps write.
        if (!testQuestionDTO.getCorrectResponse().equals(current)) {
            markWrongCards();
        }

    }

    /**
     * Resets all four cards to the white background and hides their correct markers, so a previous
     * highlight does not carry over to the new selection.
     */
    private void unmarkCards() {
        aCard.setBackgroundResource(R.drawable.white_card);
        aCorrect.setVisibility(View.GONE);
        bCard.setBackgroundResource(R.drawable.white_card);
        bCorrect.setVisibility(View.GONE);
        cCard.setBackgroundResource(R.drawable.white_card);
        cCorrect.setVisibility(View.GONE);
        dCard.setBackgroundResource(R.drawable.white_card);
        dCorrect.setVisibility(View.GONE);
    }

    /**
     * The correct letter picks one card. A value other than "A" through "D" highlights no card,
     * but the explanation is still revealed.
     */
    private void markCorrectCards() {
        if (testQuestionDTO.getCorrectResponse().equals("A")) {
            aCard.setBackgroundResource(R.drawable.correct_card);
            aCorrect.setVisibility(View.VISIBLE);
        } else if (testQuestionDTO.getCorrectResponse().equals("B")) {
            bCard.setBackgroundResource(R.drawable.correct_card);
            bCorrect.setVisibility(View.VISIBLE);
        } else if (testQuestionDTO.getCorrectResponse().equals("C")) {
            cCard.setBackgroundResource(R.drawable.correct_card);
            cCorrect.setVisibility(View.VISIBLE);
        } else if (testQuestionDTO.getCorrectResponse().equals("D")) {
            dCard.setBackgroundResource(R.drawable.correct_card);
            dCorrect.setVisibility(View.VISIBLE);
        }
        showExplanation();
    }

    /**
     * Works the same way as markCorrectCards, but keys on the user's selection instead of the
     * stored answer.
     */
    private void markWrongCards() {
        if (current.equals("A")) {
            aCard.setBackgroundResource(R.drawable.wrong_card);
            aWrong.setVisibility(View.VISIBLE);
        } else if (current.equals("B")) {
            bCard.setBackgroundResource(R.drawable.wrong_card);
            bWrong.setVisibility(View.VISIBLE);
        } else if (current.equals("C")) {
            cCard.setBackgroundResource(R.drawable.wrong_card);
            cWrong.setVisibility(View.VISIBLE);
        } else if (current.equals("D")) {
            dCard.setBackgroundResource(R.drawable.wrong_card);
            dWrong.setVisibility(View.VISIBLE);
        }
        showExplanation();
    }

    /**
     * The player view is visible only when the question has a video URL.
     */
    private void showExplanation() {
        explanation.setVisibility(View.VISIBLE);
        explanationString.setVisibility(View.VISIBLE);
        if (testQuestionDTO.getVideoUrl() == null) {
            playerView.setVisibility(View.GONE);
        } else {
            playerView.setVisibility(View.VISIBLE);
        }
        // Disabling the options after grading stops any change to `current`, so the second submit
        // press can only navigate back.
        a.setEnabled(false);
        b.setEnabled(false);
        c.setEnabled(false);
        d.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is logged on every resume, so returning to this screen from another one
        // counts again.
        mTracker.setScreenName("Question Of The Day");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
