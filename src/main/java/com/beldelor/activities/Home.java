/*
 * Shows three buttons that start Login, Register, or Base on the dashboard without signing in, and
 * records a screen view each time the screen comes to the front.
 */
package com.beldelor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Signed-out landing: log in, register, or go on to the dashboard as a guest.
 */
public class Home extends Activity {

    private TextView loginButton;
    private TextView registerButton;
    private TextView guestButton;
    /**
     * Static and shared by every Home, set again in each onCreate.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();

        loginButton = findViewById(R.id.loginButton);
        registerButton = findViewById(R.id.registerButton);
        guestButton = findViewById(R.id.guestButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Login.class));
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Register.class));
            }
        });

        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, Base.class);
                // Base maps this name to the dashboard; with no stored token it shows it without a
                // server call first.
                intent.putExtra("fragmentName", "dashboard");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Sent in onResume rather than onCreate, so each return to this screen counts as another
        // view.
        super.onResume();
        mTracker.setScreenName("Home");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
