package com.beldelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldelor.persistence.Globals;
import com.beldelor.utils.NetworkUtil;
import com.beldelor.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Base of the app's tests: the stand-in server on a free port of 127.0.0.1 with Globals pointed at
 * it, Globals and BeldeLor's static state reset, and AsyncTasks run in the calling thread so that
 * idling the main looper brings each screen to rest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Drops the Globals singleton so no state from a previous test carries over.
        Field instance = Globals.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // BeldeLor keeps the running test in static fields, which outlive a test, so they are
        // reset to their starting values.
        BeldeLor.setTempResponses(null);
        BeldeLor.setChapterDTO(null);
        BeldeLor.setCurrentIndex(0);
        BeldeLor.setTotalTime(0);
        BeldeLor.setTime(0);
        BeldeLor.setTestResultId(null);
        // AsyncTask work runs inline, so its results are posted to the looper before idle() runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The server starts first and then Globals gets its endpoints. Both must be in place
        // before any screen starts.
        server = StubServer.start();
        Globals.getInstance().REST_ENDPOINT = server.restEndpoint();
        Globals.getInstance().BASE_ENDPOINT = server.baseEndpoint();
    }

    @After
    public void stopServer() {
        // serverDown may already have stopped and cleared it.
        if (server != null)
            server.stop();
    }

    /** Runs what the main looper holds now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the user in as Login does: the server's token, then the user as Base stores it. */
    protected void signIn(String email) {
        Globals.getInstance().saveToken(server.signIn(email));
        Globals.getInstance().saveUser(server.user(email));
    }

    /** Takes the server away, as when it can't be reached; Globals keeps its closed port. */
    protected void serverDown() {
        server.stop();
        // Cleared so stopServer doesn't stop it a second time.
        server = null;
    }

    /** Lets the given seconds pass on the main looper. */
    protected static void tick(int seconds) {
        // Delayed posts run only once the looper clock passes them, and idle() alone does not
        // advance it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Posts the form fields (name, value, ...) to the server with the stored token, as the app does. */
    protected static String call(String path, Object... kv) {
        LinkedMultiValueMap<String, String> m = new LinkedMultiValueMap<>();
        // kv holds name, value pairs, and an odd count throws. String.valueOf turns a null value
        // into "null".
        for (int i = 0; i < kv.length; i += 2)
            m.add((String) kv[i], String.valueOf(kv[i + 1]));
        // Callers may also put fields in the query string of path, as HistoryTest does.
        return Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + path,
                HttpMethod.POST, NetworkUtil.getEntity(m), String.class).getBody();
    }

    /** Confirms the latest dialog: the platform's AlertDialog or AppCompat's. */
    protected static void yes(boolean platform) {
        (platform ? ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible. idle() then lets
        // posted work finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The activity that the given one started last. */
    protected static Intent next(Activity activity) {
        // Consumes the intent, so each one is returned once. Null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static boolean shown(View view) {
        // Only VISIBLE counts. INVISIBLE and GONE are both not shown, and parents are not checked.
        return view.getVisibility() == View.VISIBLE;
    }
}
