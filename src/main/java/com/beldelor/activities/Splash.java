/*
 * Shows a full-screen splash for four seconds, then opens Home when Globals has no stored token,
 * or Base's dashboard fragment when it has one, and finishes itself. The delayed runnable is
 * posted on a Handler made in onCreate and removed in onDestroy.
 */
package com.beldelor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import com.beldelor.R;
import com.beldelor.persistence.Globals;

public class Splash extends Activity {

    /**
     * Delay in milliseconds before the next screen opens.
     */
    private static int SPLASH_TIME_OUT = 4000;

    SharedPreferences preferences;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The token alone decides the route; the user record is not consulted here.
                if (Globals.getInstance().fetchToken() == null) {
                    Intent i = new Intent(Splash.this, Home.class);
                    startActivity(i);
                } else {
                    Intent intent = new Intent(Splash.this, Base.class);
                    intent.putExtra("fragmentName", "dashboard");
                    startActivity(intent);
                }

                // Finishing keeps the splash out of the back stack, so back from the next screen
                // does not return to it.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // A splash left or recreated before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on each resume, since hidden bars come back after user interaction, and with
        // them the full-screen look would be lost on return.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
    }
}
