/*
 * Clicks rows of the dashboard carousel and of the tests, videos and podcasts lists, and checks
 * which screen each click opens for a signed-in user, after logout and for a second user. It
 * reuses DashboardTest's helpers to start Base on a named fragment, lay out and read rows, and sit
 * tests through server calls. Server state is set up before each screen is started. The tests list
 * is also checked for scores, Start or Resume labels, subscription markers and a recycled row, and
 * TestHome for the chapter it shows.
 */
package com.beldelor.fragments;

import static com.beldelor.fragments.DashboardTest.base;
import static com.beldelor.fragments.DashboardTest.rows;
import static com.beldelor.fragments.DashboardTest.sit;
import static com.beldelor.fragments.DashboardTest.texts;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.AppTest;
import com.beldelor.R;
import com.beldelor.activities.Base;
import com.beldelor.activities.Buy;
import com.beldelor.activities.Home;
import com.beldelor.activities.TestHome;
import com.beldelor.activities.Videos;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.persistence.Globals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ChapterListsTest extends AppTest {

    /**
     * The videos, podcasts and tests screens all show their rows in this list.
     */
    private static final int LIST = R.id.freeChaptersRecyclerView;

    /** Clicks the list's row and returns the screen it opened, null for none. */
    private static Intent open(Activity a, int list, int row) {
        // rows() lays out the list first, so the row exists even when it would be off screen.
        rows(a, list).get(row).performClick();
        idle();
        return next(a);
    }

    private static void assertOpens(Class<?> screen, Integer chapterId, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null id checks only the target screen, as is done for Buy and Home.
        if (chapterId != null)
            assertEquals(chapterId, ((ChapterDTO) intent.getSerializableExtra("chapterDTO")).getChapterId());
    }

    @Test
    public void carouselAndListClicks() {
        signIn("pat@example.com");
        Base b = base("dashboard");
        int carousel = R.id.chaptersRecyclerView;
        // This row is taken from before the data change below, so clicking it before a new layout
        // must open nothing.
        View refreshing = rows(b, carousel).get(0);
        ((RecyclerView) b.findViewById(carousel)).getAdapter().notifyDataSetChanged();
        refreshing.performClick();
        assertNull(next(b));
        assertOpens(TestHome.class, 1, open(b, carousel, 0));
        assertOpens(TestHome.class, 2, open(b, carousel, 1));
        // Row 3 is the fourth chapter, shown as UPGRADE on the dashboard, and it leads to Buy.
        assertOpens(Buy.class, null, open(b, carousel, 3));
        Globals.getInstance().logout();
        // Once logged out, a row that opened TestHome before now leads to Home.
        assertOpens(Home.class, null, open(b, carousel, 1));

        signIn("pat@example.com");
        b = base("videos");
        assertOpens(Videos.class, 2, open(b, LIST, 1));
        // The third chapter has no videos yet, so its row shows a toast and opens nothing.
        assertNull(open(b, LIST, 2));
        assertEquals("Videos for Schedule Management COMING SOON.", ShadowToast.getTextOfLatestToast());
        b = base("podcasts");
        assertNull(open(b, LIST, 1));
        assertEquals("Podcasts for Scope Management COMING SOON.", ShadowToast.getTextOfLatestToast());

        signIn("sam@example.com");
        // A second user gets Buy for the same row from which the first user opened Videos.
        assertOpens(Buy.class, null, open(base("videos"), LIST, 1));
    }

    /** Pat's tests list after a 75 on chapter 1 and a paused chapter 2. */
    private Base testsList() {
        signIn("pat@example.com");
        // end-test finishes the chapter 1 test, while pause-test leaves the chapter 2 test open,
        // so the list later shows Resume for it.
        sit(1, "end-test", "B", "A,C", "A,B,C,D");
        sit(2, "pause-test", "B");
        return base("tests");
    }

    @Test
    public void testsListShowsScoresStartResumeAndSubscription() {
        Base b = testsList();
        List<View> rows = rows(b, LIST);
        assertEquals("your best score : 75%", texts(b, LIST, R.id.chaptersCompleted).get(0));
        assertEquals(Arrays.asList("Start", "Resume", "Start"), texts(b, LIST, R.id.startButton).subList(0, 3));
        // Only the fourth row requires a subscription, and in that row the start button is hidden.
        assertFalse(shown(rows.get(2).findViewById(R.id.subscriptionRequired)));
        assertTrue(shown(rows.get(3).findViewById(R.id.subscriptionRequired)));
        assertFalse(shown(rows.get(3).findViewById(R.id.startButton)));
        assertOpens(TestHome.class, 1, open(b, LIST, 0));
        assertOpens(Buy.class, null, open(b, LIST, 3));
        // Row 0 recycled for chapter 3, which has no score yet.
        RecyclerView list = b.findViewById(LIST);
        // Rebinding the first row's holder to position 2 checks that binding a chapter with no
        // score clears the score text left over from chapter 1.
        RecyclerView.ViewHolder recycled = list.getChildViewHolder(rows.get(0));
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(recycled, 2);
        assertEquals("", ((TextView) recycled.itemView.findViewById(R.id.chaptersCompleted)).getText().toString());
    }

    @Test
    public void testHomeShowsTheChapterAndOpensTest() {
        Base b = testsList();
        TestHome home = start(TestHome.class, open(b, LIST, 1));
        assertEquals("Scope Management", text(home, R.id.name));
        assertEquals("15 minutes for 3 questions.", text(home, R.id.duration));
        assertEquals("Requirements, the scope statement and the WBS.", text(home, R.id.description));
        assertEquals("Resume Scope Management", text(home, R.id.beginText));
        click(home, R.id.beginButton);
        // The name is fully qualified because the simple name Test already refers to the JUnit
        // annotation.
        assertOpens(com.beldelor.activities.Test.class, 2, next(home));
    }
}
