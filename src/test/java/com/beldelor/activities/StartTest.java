/*
 * Checks the launch path and Home's three buttons. Splash waits four seconds and then opens Home,
 * or the dashboard when a sign-in is stored. RegisterLoginTest reuses dashboard and opens.
 */
package com.beldelor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.beldelor.AppTest;
import com.beldelor.R;
import com.beldelor.persistence.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTest {

    /** Asserts the intent opens the dashboard, then shows it: the login button reads who is in. */
    static Base dashboard(Intent intent, String who) {
        assertEquals(Base.class.getName(), intent.getComponent().getClassName());
        assertEquals("dashboard", intent.getStringExtra("fragmentName"));
        Base base = start(Base.class, intent);
        assertEquals(who, text(base, R.id.loginButton));
        // The overlay shows only for a guest, whose login button reads Log in.
        assertEquals(who.equals("Log in"), shown(base.findViewById(R.id.overlay)));
        return base;
    }

    static void opens(Activity from, Class<?> to) {
        assertEquals(to.getName(), next(from).getComponent().getClassName());
    }

    private static Splash splashAfter(long millis) {
        Splash splash = start(Splash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return splash;
    }

    @Test
    public void splashWaitsThenOpensHomeOrTheSignedInDashboard() {
        // At 3900 ms nothing has opened; 100 ms more reaches 4000, Home opens and Splash finishes.
        Splash splash = splashAfter(3900);
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        opens(splash, Home.class);
        assertTrue(splash.isFinishing());

        signIn("pat@example.com");
        dashboard(next(splashAfter(4000)), "Pat Morgan");

        // Leaving Splash with back and destroying it before the delay means that four more seconds
        // later it has opened nothing.
        ActivityController<Splash> left = Robolectric.buildActivity(Splash.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        tick(4);
        assertNull(next(left.get()));
    }

    @Test
    public void homeOffersLoginRegisterAndGuest() {
        Home home = start(Home.class);
        click(home, R.id.loginButton);
        opens(home, Login.class);
        click(home, R.id.registerButton);
        opens(home, Register.class);
        click(home, R.id.guestButton);
        dashboard(next(home), "Log in");
        // A guest reaches the dashboard with no token stored.
        assertNull(Globals.getInstance().fetchToken());
    }
}
