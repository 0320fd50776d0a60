/*
 * Covers sign-up and sign-in against the test server. Each case fills the form through submit. It
 * then either follows the dashboard intent and reads the signed-in name, or uses stays to check
 * three things: nothing opened, no token was stored, and which error dialog, if any, appeared.
 * Register and Login also link to each other.
 */
package com.beldelor.activities;

import static com.beldelor.activities.StartTest.dashboard;
import static com.beldelor.activities.StartTest.opens;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.beldelor.AppTest;
import com.beldelor.R;
import com.beldelor.persistence.Globals;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterLoginTest extends AppTest {

    /** Types name (Register only), email and password, and clicks the screen's submit button. */
    private static <T extends Activity> T submit(Class<T> type, String... fields) {
        T screen = start(type);
        // Register has a name field first, so fields line up with ids by position; Login takes the
        // email and then the password.
        int[] ids = type == Register.class
                ? new int[] {R.id.name, R.id.email, R.id.password} : new int[] {R.id.email, R.id.password};
        for (int i = 0; i < ids.length; i++)
            ((EditText) screen.findViewById(ids[i])).setText(fields[i]);
        click(screen, type == Register.class ? R.id.registerButton : R.id.loginButton);
        return screen;
    }

    /** Nothing opened, no token stored; the error dialog shows the message (null: no dialog). */
    private static void stays(Activity screen, String message) {
        assertNull(next(screen));
        assertNull(Globals.getInstance().fetchToken());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null message expects no dialog at all, which is how input rejected on the device
        // shows.
        assertEquals(message, dialog == null ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void registerMakesTheAccountAndOpensTheDashboardSignedIn() {
        Register register = submit(Register.class, "Kim Diaz", "kim@example.com", "7chars!");
        assertEquals("Kim Diaz", server.user("kim@example.com").getName());
        dashboard(next(register), "Kim Diaz");
    }

    @Test
    public void registerSendsNothingWithAnEmptyOrShortField() {
        // An empty name or email is refused, and so is a six-character password, while the
        // seven-character one in the first test passes.
        stays(submit(Register.class, "", "kim@example.com", "7chars!"), null);
        stays(submit(Register.class, "Kim Diaz", "", "7chars!"), null);
        stays(submit(Register.class, "Kim Diaz", "kim@example.com", "6chars"), null);
    }

    @Test
    public void refusedRegisterOrLoginShowsTheServersMessage() {
        // An email the server already holds and a wrong password each come back with the server's
        // own text in the dialog.
        stays(submit(Register.class, "Pat", "pat@example.com", "pmpstudy1"), "Email already registered");
        stays(submit(Login.class, "pat@example.com", "pmpstudy2"), "Invalid email or password");
    }

    @Test
    public void loginOpensTheDashboardSignedIn() {
        dashboard(next(submit(Login.class, "sam@example.com", "pmpstudy2")), "Sam Lee");
    }

    @Test
    public void registerAndLoginLinkToEachOther() {
        Register register = start(Register.class);
        click(register, R.id.loginButton);
        opens(register, Login.class);
        Login login = start(Login.class);
        click(login, R.id.registerButton);
        opens(login, Register.class);
    }
}
