/*
 * Shows the user's finished test results in a scrolling list, with a side drawer and a sign-in
 * label in the toolbar. onCreate wires the drawer, menu button and label from the stored user,
 * then starts HistoryTasks once. The task fetches finished results for the "pmp" subject from the
 * REST service on a background thread and uses locally stored results if anything throws. It
 * passes the list through the testResultDTOS field, not its return value. Back on the UI thread it
 * either shows a service error or binds the list to the RecyclerView and saves it locally.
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
import com.beldelor.adapters.HistoryListAdapter;
import com.beldelor.beans.TestResultDTO;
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

public class History extends AppCompatActivity {

    private ActionBarDrawerToggle toggle;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private RecyclerView historyScroll;
    private RecyclerView.Adapter historyScrollAdapter;
    private RecyclerView.LayoutManager historyScrollLayoutManager;
    private TextView loginButton;
    Context context;
    private UserDTO userDTO;
    /**
     * Written by doInBackground on a worker thread and read afterwards by onPostExecute on the UI
     * thread.
     */
    List<TestResultDTO> testResultDTOS;
    /**
     * Static, but reassigned in every onCreate, which runs before onResume reads it.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();
        context = this;

        drawer = findViewById(R.id.drawer);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
        toolbar = findViewById(R.id.action_bar);
        drawer.addDrawerListener(toggle);
        // Matches the toggle's indicator to the drawer's current open or closed state.
        toggle.syncState();

        ImageView menu = findViewById(R.id.menubutton);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button toggles the left-hand drawer instead of relying on the toolbar
                // toggle.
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
                // The label holds either the user's name or "Log in", so a tap only opens Home
                // when no user was found.
                if (loginButton.getText().equals("Log in"))
                    startActivity(new Intent(context, Home.class));
            }
        });
        // The label text set here is what the click handler above checks later.
        userDTO = Globals.getInstance().fetchUser();

        if (userDTO != null) {
            loginButton.setText(userDTO.getName());
        } else {
            loginButton.setText("Log in");
        }
        historyScroll = this.findViewById(R.id.historyRecyclerView);

        new HistoryTasks().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so each resume counts as a separate screen view.
        mTracker.setScreenName("History");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private class HistoryTasks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            try{
                // The body is fetched as a raw String and then deserialized with a Jackson
                // collection type into a List of TestResultDTO.
                ResponseEntity<String> applicationResponse = Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + "results/get-all-finished?subject=pmp",
                        HttpMethod.GET, NetworkUtil.getEntity(null), String.class);
                testResultDTOS = JsonUtil.deserialize(applicationResponse.getBody(), TypeFactory.defaultInstance().constructCollectionType(
                        List.class, TestResultDTO.class));
            } catch (Exception e) {
                e.printStackTrace();
                // fall back to locally stored results
                testResultDTOS = Globals.getInstance().fetchTestResults();
            }
            // The result is unused, because onPostExecute reads the shared field.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // A null list from either source shows the error, and the list is left unbound.
            if(testResultDTOS == null){
                UIUtil.showServiceError(context);
            }
            if (testResultDTOS != null) {
                historyScrollLayoutManager = new LinearLayoutManager(context);
                historyScroll.setLayoutManager(historyScrollLayoutManager);
                historyScrollAdapter = new HistoryListAdapter(testResultDTOS,context);
                historyScroll.setAdapter(historyScrollAdapter);
            }

            if(testResultDTOS != null){
                // Saving the server's list keeps it available for the local fallback on a later
                // failed request; a fallback list is written back as it was read.
                Globals.getInstance().saveTestResults(testResultDTOS);
            }

        }
    }
}
