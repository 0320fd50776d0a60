package com.beldelor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.beldelor.AppTest;
import com.beldelor.R;
import org.junit.Test;
import java.time.Duration;

public class SmokeTest extends AppTest {
    @Test
    public void splashToHomeThenGuestDashboard() {
        Splash splash = start(Splash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        android.content.Intent i = next(splash);
        assertEquals(Home.class.getName(), i.getComponent().getClassName());
        Home home = start(Home.class, i);
        click(home, R.id.guestButton);
        android.content.Intent d = next(home);
        Base base = start(Base.class, d);
        System.out.println(text(base, R.id.chaptersButton) + " | " + text(base, R.id.videosButton));
    }
}
