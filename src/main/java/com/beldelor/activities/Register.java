/*
 * Collects a name, email and password, and when they pass a basic check, posts them with a fixed
 * interest and the device's country to the registration endpoint on a background task. The
 * response is parsed into a token object with one of three outcomes: a service error on failure,
 * the server's status text as an error when the status is not "success", or the token saved and
 * Base opened on the dashboard. A separate button switches to the login screen.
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

public class Register extends Activity {
    private Context context;

    private TextView registerButton;
    private EditText name, email, password;
    private String nameString, emailString, passwordString;
    private TextView loginButton;
    private TokenDTO tokenDTO;
    /**
     * Static, so it is shared by every instance; onCreate reassigns it each time before onResume
     * logs to it.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();

        context = this;

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);



        registerButton = findViewById(R.id.registerButton);
        loginButton = findViewById(R.id.loginButton);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field values are captured on the UI thread at click time, and the background
                // task later reads these strings instead of the views.
                nameString = name.getText().toString();
                emailString = email.getText().toString();
                passwordString = password.getText().toString();

                // All three fields must be non-empty and the password must be at least 7
                // characters, since the check is length > 6. For example, "secret1" submits but
                // "secret" does not. A failed check does nothing, with no message.
                if(!nameString.equals("") && !emailString.equals("") && !passwordString.equals("") && passwordString.length() > 6) {
                    new RegisterTasks().execute();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Register.this, Login.class);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Register");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The result string is always null; the outcome travels through the tokenDTO field instead.
     */
    private class RegisterTasks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            try {
                MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();

                map.add("name", nameString);
                map.add("email", emailString);
                map.add("password", passwordString);
                map.add("interest", "pmp");
                // The country is the country code of the device's current locale, for example
                // "US". It is an empty string when the locale names no country.
                map.add("country", context.getResources().getConfiguration().locale.getCountry());

                ResponseEntity<String> res = Globals.getInstance().getRestTemplate().
                        exchange(Globals.getInstance().REST_ENDPOINT + "auth/register", HttpMethod.POST, NetworkUtil.getEntity(map), String.class);
                tokenDTO = JsonUtil.deserialize(res.getBody(), TokenDTO.class);


            } catch (Exception e) {
                // Any exception, from the network or from parsing, leaves tokenDTO null, which
                // onPostExecute reports as a service error.
                tokenDTO = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if(tokenDTO == null) {
                UIUtil.showServiceError(Register.this.context);
            } else if(!tokenDTO.getStatus().equals("success")) {
                UIUtil.showError(Register.this.context, tokenDTO.getStatus());
            } else {
                // The token is saved before Base starts, and the "dashboard" value under
                // fragmentName is passed along to Base.
                Globals.getInstance().saveToken(tokenDTO.getToken());
                Intent intent = new Intent(context, Base.class);
                intent.putExtra("fragmentName", "dashboard");

                startActivity(intent);

            }
        }
    }
}
