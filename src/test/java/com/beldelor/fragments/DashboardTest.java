/*
 * Checks the dashboard fragment shown inside Base. For a signed-in user it covers per-kind totals,
 * FREE, PAID or UPGRADE badges, progress counts and the last test score. For a guest it covers the
 * overlay and the question of the day, then cached lists once the server is down, and it also
 * checks the drawer links. The static helpers start Base on a named fragment, force full layout of
 * a RecyclerView, read one TextView per row and sit a chapter test through the server API, and
 * ChapterListsTest imports them. Server state is set with call before base(), so the screen loads
 * it.
 */
package com.beldelor.fragments;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.AppTest;
import com.beldelor.R;
import com.beldelor.activities.Base;
import com.beldelor.activities.History;
import com.beldelor.activities.QuestionOfTheDay;
import com.beldelor.activities.Recommendations;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.TestResultDTO;
import com.beldelor.persistence.Globals;
import com.beldelor.utils.JsonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DashboardTest extends AppTest {

    /**
     * The fragmentName extra picks which screen Base shows, for example "dashboard" or "videos".
     */
    static Base base(String fragmentName) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Base.class);
        return start(Base.class, i.putExtra("fragmentName", fragmentName));
    }

    /** The list's rows, all laid out. */
    static List<View> rows(Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        // Measuring and laying out at exactly 5000 by 5000 pixels makes every row a child whatever
        // the screen size, so the returned list holds all rows in order.
        int spec = View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY);
        rv.measure(spec, spec);
        rv.layout(0, 0, 5000, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            rows.add(rv.getChildAt(i));
        return rows;
    }

    /**
     * Returns one string per row, read from the view with the given id, which must be a TextView.
     */
    static List<String> texts(Activity a, int list, int view) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(a, list))
            texts.add(((TextView) row.findViewById(view)).getText().toString());
        return texts;
    }

    /** Starts the chapter's test, answers it and ends or pauses it. */
    static void sit(int chapterId, String end, String... answers) {
        // Asking for a chapter's questions opens a test result, and the answers and the end call
        // both use its id.
        int id = JsonUtil.deserialize(call("questions/by-chapter?chapterId=" + chapterId), TestResultDTO.class).getTestResultId();
        for (int i = 0; i < answers.length; i++)
            call("responses/response", "testResultId", id, "questionNumber", i + 1, "response", answers[i],
                    "timeLeft", 60, "marked", false);
        // end names the responses endpoint to call, either "end-test" or "pause-test".
        call("responses/" + end, "testResultId", id, "timeLeft", 60);
    }

    private static void assertTotals(Base b) {
        // These totals are the same for a signed-in user, for a guest and offline from the caches.
        assertEquals("View all tests (4)", text(b, R.id.chaptersButton));
        assertEquals("View all videos (3)", text(b, R.id.videosButton));
        assertEquals("View all podcasts (3)", text(b, R.id.podcastsButton));
        assertEquals("View all slides (7)", text(b, R.id.slidesButton));
    }

    @Test
    public void signedInShowsTotalsBadgesAndProgress() {
        signIn("pat@example.com");
        sit(2, "end-test", "B", "B,D", "A");
        // Chapter 1 is sat after chapter 2, so it is the one named as the last test.
        sit(1, "end-test", "B", "A,C");
        call("video-logs/save", "videoId", 11);
        Base b = base("dashboard");
        assertTotals(b);
        // The carousel has four chapters and each other list has three, with one free item first
        // in every list.
        assertEquals(Arrays.asList("FREE", "PAID", "PAID", "UPGRADE"), texts(b, R.id.chaptersRecyclerView, R.id.free));
        for (int list : new int[]{R.id.videosRecyclerView, R.id.podcastsRecyclerView, R.id.slidesRecyclerView})
            assertEquals(Arrays.asList("FREE", "PAID", "PAID"), texts(b, list, R.id.free));
        // The overlay shown to guests is hidden once a user is signed in.
        assertFalse(shown(b.findViewById(R.id.overlay)));
        // A count of one uses the singular wording, while the offline test below shows the plural
        // for zero.
        assertEquals("1 chapter test passed", text(b, R.id.chaptersCompleted));
        assertEquals("Only 2 left", text(b, R.id.chaptersLeft));
        assertEquals("1 chapter video watched", text(b, R.id.videosCompleted));
        assertEquals("Only 2 left", text(b, R.id.videosLeft));
        assertEquals("50%", text(b, R.id.lastTestScore));
        assertEquals("Your last test score (Integration Management)", text(b, R.id.lastTestName));
        assertEquals("-16%", text(b, R.id.difference));
        assertTrue(shown(b.findViewById(R.id.upOrDown)));
        click(b, R.id.viewAllScores);
        assertEquals(History.class.getName(), next(b).getComponent().getClassName());
    }

    @Test
    public void guestSeesOverlayAndTeaserThenCachedListsWhenServerDown() {
        Base b = base("dashboard");
        assertTotals(b);
        // A guest sees only the first video as FREE, and the other videos ask for an upgrade.
        assertEquals(Arrays.asList("FREE", "UPGRADE", "UPGRADE"), texts(b, R.id.videosRecyclerView, R.id.free));
        assertTrue(shown(b.findViewById(R.id.overlay)));
        assertEquals("Which document formally authorizes a project?", text(b, R.id.questionOfTheDayButton));
        click(b, R.id.questionOfTheDayButton);
        Intent qotd = next(b);
        assertEquals(QuestionOfTheDay.class.getName(), qotd.getComponent().getClassName());
        assertNotNull(qotd.getSerializableExtra("testQuestionDTO"));

        // The earlier start filled the caches, so after the server goes down the lists still load
        // and no error dialog appears.
        serverDown();
        b = base("dashboard");
        assertTotals(b);
        assertEquals(4, rows(b, R.id.chaptersRecyclerView).size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Offline with only one of the two lists cached: what is there still shows, beside the error. */
    @Test
    public void offlineWithOneCachedListFillsTheRest() {
        signIn("pat@example.com");
        base("dashboard");
        // Keeps the chapters-only cache so it can be put back later, then clears it, leaving only
        // one of the two lists cached.
        List<ChapterDTO> only = Globals.getInstance().fetchAllOnlyChapters();
        serverDown();
        Globals.getInstance().saveAllOnlyChapters(null);
        Base b = base("dashboard");
        // The missing list brings up an error dialog, yet progress still reads zero and the
        // carousel still has four rows.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("0 chapter tests passed", text(b, R.id.chaptersCompleted));
        assertEquals(4, rows(b, R.id.chaptersRecyclerView).size());

        Globals.getInstance().saveAllOnlyChapters(only);
        // Now the other list is the one missing from the cache.
        Globals.getInstance().saveAllChapters(null);
        b = base("dashboard");
        assertEquals("View all videos (3)", text(b, R.id.videosButton));
        assertEquals(3, rows(b, R.id.videosRecyclerView).size());
    }

    @Test
    public void drawerOpensEachScreen() {
        Base b = base("dashboard");
        // ids and names are paired by index, and each drawer item restarts Base on the matching
        // fragment.
        int[] ids = {R.id.dashboard, R.id.videos, R.id.podcasts, R.id.tests, R.id.slides};
        String[] names = {"dashboard", "videos", "podcasts", "tests", "slides"};
        for (int i = 0; i < ids.length; i++) {
            click(b, ids[i]);
            Intent intent = next(b);
            assertEquals(Base.class.getName(), intent.getComponent().getClassName());
            assertEquals(names[i], intent.getStringExtra("fragmentName"));
        }
        click(b, R.id.reviews);
        assertEquals(Recommendations.class.getName(), next(b).getComponent().getClassName());
        click(b, R.id.linkedin);
        Intent web = next(b);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The linkedin item opens an https page through a VIEW intent rather than an app screen.
        assertEquals("https", web.getData().getScheme());
    }
}
