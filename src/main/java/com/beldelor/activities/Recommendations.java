/*
 * Lists recommendations in a scrolling view, loading them on a background task from the REST
 * endpoint. If anything in the request or parsing throws, it falls back to the locally saved list.
 * When neither source yields a list it shows a service error. Otherwise it builds the list view
 * and saves the list locally, so the fallback has data next time. The drawer toggle, menu button
 * and login label are set up as on the other screens.
 */
package com.beldelor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.adapters.RecommendationsListAdapter;
import com.beldelor.beans.RecommendationDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.persistence.Globals;
import com.beldelor.utils.JsonUtil;
import com.beldelor.utils.NetworkUtil;
import com.beldelor.utils.UIUtil;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class Recommendations extends AppCompatActivity {
    Context context;

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private Toolbar toolbar;
    private TextView loginButton;
    private UserDTO userDTO;

    /**
     * Written on the background thread in doInBackground and read in onPostExecute. AsyncTask runs
     * onPostExecute on the main thread only after doInBackground returns.
     */
    List<RecommendationDTO> recommendationDTOS;
    private RecyclerView recommendationsScroll;
    private RecyclerView.Adapter recommendationsScrollAdapter;
    private RecyclerView.LayoutManager recommendationsScrollLayoutManager;
    /**
     * Static, so it is shared by every instance; onCreate reassigns it each time before onResume
     * logs to it.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommendations);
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

        setSupportActionBar(toolbar);
        DrawerActions da = new DrawerActions(this, drawer);
        da.actions();

        loginButton = findViewById(R.id.loginButton);
        userDTO = Globals.getInstance().fetchUser();
        if (userDTO != null) {
            loginButton.setText(userDTO.getName());

        } else {
            loginButton.setText("Log in");

        }


        // Only the exact "Log in" label opens Home; when a user's name is shown, tapping the
        // button does nothing.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginButton.getText().equals("Log in")) {
                    Intent intent = new Intent(context, Home.class);
                    startActivity(intent);
                }

            }
        });

        recommendationsScroll = findViewById(R.id.recommendationsRecyclerView);

        // A new task is started on every onCreate, so recreating the activity fetches the list
        // again.
        new RecommendationsTasks().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Recommendation");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The result string is always null; the loaded list travels through the recommendationDTOS
     * field instead.
     */
    private class RecommendationsTasks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // Requests every recommendation for the fixed subject "pmp" and reads the response
                // body as a raw string for manual deserialization.
                ResponseEntity<String> res = Globals.getInstance().getRestTemplate().
                        exchange(Globals.getInstance().REST_ENDPOINT + "recommendations/get-all?subject=pmp",
                                HttpMethod.GET, NetworkUtil.getEntity(null), String.class);

                // A Jackson collection type is built so the body becomes a List of
                // RecommendationDTO rather than generic maps.
                recommendationDTOS = JsonUtil.deserialize(res.getBody(), TypeFactory.defaultInstance().constructCollectionType(List.class, RecommendationDTO.class));
            } catch (Exception e) {
                // fall back to the locally saved recommendations
                recommendationDTOS = Globals.getInstance().fetchRecommendations();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null list means both the network request and the local fallback failed to produce
            // one.
            if (recommendationDTOS == null) {
                UIUtil.showServiceError(context);
            }
            if (recommendationDTOS != null) {
                // The layout manager and adapter are created only once data exists, so the list
                // stays empty in the error case.
                recommendationsScrollLayoutManager = new LinearLayoutManager(context);
                recommendationsScroll.setLayoutManager(recommendationsScrollLayoutManager);
                recommendationsScrollAdapter = new RecommendationsListAdapter(recommendationDTOS);
                recommendationsScroll.setAdapter(recommendationsScrollAdapter);
            }

            if (recommendationDTOS != null) {
                // Whichever list was shown is saved, so a list taken from the local fallback is
                // written back as it was loaded.
                Globals.getInstance().saveRecommendations(recommendationDTOS);
            }

        }
    }
}
