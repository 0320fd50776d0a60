/*
 * Sets up the drawer, menu button and toolbar, then either shows a fragment at once or, when
 * Globals holds a token, first runs BaseTasks off the main thread. BaseTasks refreshes the stored
 * user, then posts every queued answer and then every queued test end. It drops each item from
 * Globals only after its request returns without an exception; failures are logged and stay queued
 * for the next run. Its onPostExecute calls showFragment on the main thread whether or not the
 * calls worked, so the screen appears offline too, with the label showing whichever user Globals
 * holds by then.
 */
package com.beldelor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.beldelor.R;
import com.beldelor.beans.UserDTO;
import com.beldelor.fragments.ChaptersPodcastsFragment;
import com.beldelor.fragments.ChaptersSlidesFragment;
import com.beldelor.fragments.ChaptersTestsFragment;
import com.beldelor.fragments.ChaptersVideosFragment;
import com.beldelor.fragments.DashboardFragment;
import com.beldelor.helpers.BackgroundResponse;
import com.beldelor.helpers.BackgroundSubmit;
import com.beldelor.persistence.Globals;
import com.beldelor.utils.JsonUtil;
import com.beldelor.utils.NetworkUtil;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Drawer screen that shows the fragment named by the "fragmentName" extra. With a stored token it
 * first refreshes the user and sends the answers and test ends queued while the server was down.
 */
public class Base extends AppCompatActivity {
    /**
     * The activity itself, kept for building intents inside the click listeners.
     */
    private Context context;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private Toolbar toolbar;
    private TextView loginButton;
    private UserDTO userDTO;
    /**
     * Read once in onCreate; showFragment maps it to a fragment.
     */
    private String fragmentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);
        context = this;

        drawer = findViewById(R.id.drawer);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
        toolbar = findViewById(R.id.action_bar);
        drawer.addDrawerListener(toggle);
        // Draws the toggle icon to match whether the drawer starts open or closed.
        toggle.syncState();

        ImageView menuButton = findViewById(R.id.menubutton);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the left-edge drawer to the opposite of its current state.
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

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact text "Log in", which showFragment sets when no user is stored,
                // opens Home; once a name is shown the tap does nothing.
                if (loginButton.getText().equals("Log in")) {
                    startActivity(new Intent(context, Home.class));
                }
            }
        });

        fragmentName = getIntent().getStringExtra("fragmentName");

        // With a token the user is refreshed first, so the dashboard opened right after Register
        // or Login already shows the signed-in state.
        if (Globals.getInstance().fetchToken() != null) {
            // A fresh task each time, since an AsyncTask instance can run only once.
            new BaseTasks().execute();
        } else {
            showFragment();
        }
    }

    private void showFragment() {
        // Read after BaseTasks has finished, so a refreshed user is the one shown.
        userDTO = Globals.getInstance().fetchUser();
        if (userDTO != null) {
            loginButton.setText(userDTO.getName());
        } else {
            loginButton.setText("Log in");
        }

        Fragment fragment;
        // Constant first, so a missing extra (null) falls through to the dashboard instead of
        // throwing; any other unknown name also ends there.
        if ("videos".equals(fragmentName)) {
            fragment = new ChaptersVideosFragment();
        } else if ("podcasts".equals(fragmentName)) {
            fragment = new ChaptersPodcastsFragment();
        } else if ("tests".equals(fragmentName)) {
            fragment = new ChaptersTestsFragment();
        } else if ("slides".equals(fragmentName)) {
            fragment = new ChaptersSlidesFragment();
        } else {
            fragment = new DashboardFragment();
        }
        // replace drops whatever fragment the container held, so only one is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private class BaseTasks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The body is mapped to UserDTO. When that gives null, the stored user stays as it
                // was. An exception here is logged and does not stop the queue uploads below.
                ResponseEntity<String> response = Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + "users/user?subject=pmp",
                        HttpMethod.GET, NetworkUtil.getEntity(null), String.class);
                UserDTO user = JsonUtil.deserialize(response.getBody(), UserDTO.class);
                if (user != null) {
                    Globals.getInstance().saveUser(user);
                }
            } catch (Exception e) {
                Log.e("Error", "doInBackground: ", e);
            }

            // Answers go before test ends, since the server scores a test from its stored answers.
            // Each item leaves the queue only once the server has taken it.
            for (BackgroundResponse backgroundResponse : Globals.getInstance().getAllResponses().values()) {
                // One try per item, so a failing post leaves that item queued and the loop goes on
                // with the rest.
                try {
                    MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
                    parameters.add("timeLeft", backgroundResponse.getTimeLeft());
                    parameters.add("testResultId", backgroundResponse.getTestResultId());
                    parameters.add("response", backgroundResponse.getResponse());
                    parameters.add("testQuestionId", String.valueOf(backgroundResponse.getTestQuestionId()));
                    parameters.add("questionNumber", String.valueOf(backgroundResponse.getQuestionNumber()));
                    // Numbers and flags are sent as text through String.valueOf; timeLeft,
                    // testResultId and response are added as the queue item already holds them.
                    parameters.add("correct", String.valueOf(backgroundResponse.isCorrect()));
                    parameters.add("marked", String.valueOf(backgroundResponse.isMarked()));
                    Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + "responses/response",
                            HttpMethod.POST, NetworkUtil.getEntity(parameters), String.class);
                    // Reached only when exchange returned without throwing.
                    Globals.getInstance().removeResponse(backgroundResponse);
                } catch (Exception e) {
                    Log.e("Error", "doInBackground: ", e);
                }
            }

            for (BackgroundSubmit backgroundSubmit : Globals.getInstance().getAllSubmits().values()) {
                try {
                    MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
                    // Each queued end sends just the result id and the seconds left.
                    parameters.add("testResultId", String.valueOf(backgroundSubmit.getTestResultId()));
                    parameters.add("timeLeft", String.valueOf(backgroundSubmit.getTimeLeft()));
                    Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + "responses/end-test",
                            HttpMethod.POST, NetworkUtil.getEntity(parameters), String.class);
                    Globals.getInstance().removeSubmit(backgroundSubmit);
                } catch (Exception e) {
                    Log.e("Error", "doInBackground: ", e);
                }
            }
            // The result is unused; onPostExecute ignores it.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after the uploads, whatever their outcome.
            showFragment();
        }
    }
}
