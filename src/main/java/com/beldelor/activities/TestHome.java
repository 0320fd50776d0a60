/*
 * Shows one chapter's test summary (name, time allowed, question count and formatted description)
 * and launches the Test activity with the same chapter. The chapter arrives as the "chapterDTO"
 * intent extra. Shared navigation is set up first: a drawer toggled by the menu image, handlers
 * from DrawerActions, and a login label that shows the stored user's name or a log-in prompt
 * leading to Home. Each resume sends a "Test Home" screen view through the application's analytics
 * tracker.
 */
package com.beldelor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.persistence.Globals;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TestHome extends AppCompatActivity {
    private Context context;
    private TextView name;
    private TextView duration;
    private TextView description;
    private LinearLayout beginButton;
    private TextView beginText;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private Toolbar toolbar;
    private TextView loginButton;
    private UserDTO userDTO;
    private ChapterDTO chapterDTO;
    /**
     * Static, so it holds the tracker set by the latest onCreate of any instance; onResume relies
     * on onCreate having assigned it first.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.testhome);
        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();

        this.context = this;

        drawer = findViewById(R.id.drawer);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
        toolbar = findViewById(R.id.action_bar);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        ImageView menuButton = findViewById(R.id.menubutton);
        menuButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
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

        // LOGIN
        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates to Home only while the label reads "Log in", the text set below when
                // no user is stored; once a name is shown, clicks do nothing.
                if (loginButton.getText().equals("Log in"))
                    startActivity(new Intent(context, Home.class));
            }
        });
        // The label reflects the user held in Globals at creation time and is not changed again on
        // resume.
        this.userDTO = Globals.getInstance().fetchUser();
        if (userDTO != null) {
            loginButton.setText(userDTO.getName());
        } else {
            loginButton.setText("Log in");
        }

        this.name = findViewById(R.id.name);
        this.duration = findViewById(R.id.duration);
        this.description = findViewById(R.id.description);
        this.beginButton = findViewById(R.id.beginButton);
        this.beginText = findViewById(R.id.beginText);


        // Precondition: the launching intent must carry a "chapterDTO" extra; with no extras or no
        // such key the reads below fail on a null reference.
        this.chapterDTO = (ChapterDTO) getIntent().getExtras().get("chapterDTO");

        this.name.setText(chapterDTO.getName());

        // Integer division drops the remainder, so a duration of 5400 shows "90 minutes" and 119
        // shows "1 minutes".
        this.duration.setText(""+(chapterDTO.getDuration()/60)+" minutes for "+chapterDTO.getNumberOfQuestions()+" questions.");
        String descriptionText = chapterDTO.getDescription();
        // Only the exact spaced form of the registered mark is rewritten; the entity becomes
        // &#174; wrapped in one more small tag. Any other spelling passes through unchanged.
        descriptionText = descriptionText.replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>");
        // FROM_HTML_MODE_LEGACY renders the markup as styled text, so the rewritten mark appears
        // as a small raised ® symbol.
        this.description.setText(HtmlCompat.fromHtml(descriptionText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // A paused chapter offers Resume on a yellow background with partly transparent dark text
        // (the 8-digit colour carries alpha first); otherwise Start on green with opaque white
        // text.
        if (chapterDTO.getPaused()) {
            beginText.setText("Resume " + chapterDTO.getName());
            beginText.setBackgroundResource(R.drawable.yellow_button);
            beginText.setTextColor(Color.parseColor("#D8273D52"));
        } else {
            beginText.setText("Start " + chapterDTO.getName());
            beginText.setBackgroundResource(R.drawable.green_button);
            beginText.setTextColor(Color.parseColor("#FFFFFF"));
        }
        this.beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Test.class);
                // Forwarded under the same "chapterDTO" key this activity reads, so Test receives
                // the chapter shown here.
                intent.putExtra("chapterDTO", chapterDTO);
                context.startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Test Home");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
