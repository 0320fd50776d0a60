package com.beldelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldelor.activities.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The README's start: Splash as the phone launches it, the screen it opens, then the guest's dashboard. */
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        // Splash is built directly, and 4 seconds of looper time let its delayed work run before
        // its next activity is read.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity home = follow(splash);
        click(home, R.id.guestButton);
        follow(home);
    }

    /** Opens the screen the activity started last and prints what a user sees on it. */
    private static Activity follow(Activity from) throws Exception {
        Intent intent = next(from);
        // The intent names the class, which must be an Activity subclass or asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = start(type, intent);
        System.out.println("== " + type.getSimpleName());
        print(screen.getWindow().getDecorView());
        return screen;
    }

    private static void print(View view) {
        // isShown also checks parents, so texts inside hidden groups are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        // Depth-first, so texts print in layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
