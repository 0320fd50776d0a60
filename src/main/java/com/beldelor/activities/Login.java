/*
 * Copies the two fields on the main thread, then LoginTasks posts them to auth/login in the
 * background and keeps the parsed TokenDTO in a field. onPostExecute reads that field back on the
 * main thread and takes one of three paths. No token object shows the service error, and a status
 * other than "success" shows that status text. On success it saves the token in Globals and opens
 * Base on the dashboard.
 */
package com.beldelor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.beans.TokenDTO;
import com.beldelor.persistence.Globals;
import com.beldelor.utils.JsonUtil;
import com.beldelor.utils.NetworkUtil;
import com.beldelor.utils.UIUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Collects email and password and logs the user in.
 */
public class Login extends Activity {
    private Context context;

    private TextView loginButton;
    private EditText email, password;
    /**
     * Filled before the task starts, so the background thread never reads the EditText views.
     */
    private String emailString, passwordString;
    private TextView registerButton;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible to
     * the main thread.
     */
    private TokenDTO tokenDTO;
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();

        context = this;

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);

        loginButton = findViewById(R.id.loginButton);
        registerButton = findViewById(R.id.registerButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailString = email.getText().toString();
                passwordString = password.getText().toString();

                // Empty fields are ignored silently, as on the Register screen.
                if (!emailString.equals("") && !passwordString.equals("")) {
                    // Each tap starts its own request, so repeated taps while one is pending send
                    // more logins.
                    new LoginTasks().execute();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, Register.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Login");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private class LoginTasks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
                map.add("email", emailString);
                map.add("password", passwordString);

                ResponseEntity<String> res = Globals.getInstance().getRestTemplate().
                        exchange(Globals.getInstance().REST_ENDPOINT + "auth/login", HttpMethod.POST, NetworkUtil.getEntity(map), String.class);
                tokenDTO = JsonUtil.deserialize(res.getBody(), TokenDTO.class);
            } catch (Exception e) {
                // Any failure, network or parsing, ends as null and so as the service error.
                tokenDTO = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (tokenDTO == null) {
                UIUtil.showServiceError(Login.this.context);
            } else if (!tokenDTO.getStatus().equals("success")) {
                // The server's status text itself becomes the message shown.
                UIUtil.showError(Login.this.context, tokenDTO.getStatus());
            } else {
                // Base refreshes the user with this token before it shows the dashboard.
                Globals.getInstance().saveToken(tokenDTO.getToken());
                Intent intent = new Intent(context, Base.class);
                intent.putExtra("fragmentName", "dashboard");
                // Login is not finished, so pressing back in Base returns here.
                startActivity(intent);
            }
        }
    }
}
