/*
 * Drives the video and slide screens through Robolectric, opening each the way a user reaches it:
 * from a drawer entry's chapter list in Base. The video tests read the URL the WebView last
 * loaded. They call the page's JavaScript bridge by reflection, then check the server's watch log
 * and the row statuses. The slide test feeds down/up touch pairs and reads slideNumber.
 * PodcastsTest reuses the static chapter and row helpers.
 */
package com.beldelor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.AppTest;
import com.beldelor.R;
import com.beldelor.persistence.Globals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class MediaScreensTest extends AppTest {
    private static final String PAT = "pat@example.com";

    /** Base's chapter list for the given drawer entry; a click on the row opens its screen. */
    static Intent chapter(String fragmentName, int row) {
        Base base = start(Base.class, new Intent(RuntimeEnvironment.getApplication(), Base.class).putExtra("fragmentName", fragmentName));
        row(base.findViewById(R.id.freeChaptersRecyclerView), row).performClick();
        idle();
        return next(base);
    }

    /** The row, laid out in a tall list so that every row is bound. */
    static View row(RecyclerView list, int position) {
        // Without a measure and layout pass the list has no view holders.
        // findViewHolderForAdapterPosition gives null for any row that is not bound, and reading
        // itemView on that null would throw.
        int spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 4000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String status(Activity a, int position) {
        return ((TextView) row(a.findViewById(R.id.videosRecyclerView), position).findViewById(R.id.videoStatus)).getText().toString();
    }

    /**
     * Prefix shared by every player URL; the tests compare the query parameters that follow it.
     */
    private String page() {
        return Globals.getInstance().BASE_ENDPOINT + "/assets/static/video.html?source=android&";
    }

    @Test
    public void freeChapterVideoSwitchesByRowAndFinishedVideoIsLoggedAsWatched() throws Exception {
        signIn(PAT);
        Videos videos = start(Videos.class, chapter("videos", 0));
        WebView web = videos.findViewById(R.id.webview);
        // The first row plays on opening, and its URL carries only video_url, with no subject or
        // video_id.
        assertEquals(page() + "video_url=https://www.youtube.com/embed/pmpInt0001", shadowOf(web).getLastLoadedUrl());
        assertEquals("Project charter", text(videos, R.id.videoTitle));
        assertEquals("not watched", status(videos, 1));
        // Clicking row 1 reloads the player; its URL adds subject and video_id 12, the id that the
        // finish event later logs.
        row(videos.findViewById(R.id.videosRecyclerView), 1).performClick();
        idle();
        assertEquals(page() + "subject=pmp&video_url=https://www.youtube.com/embed/pmpInt0002&video_id=12", shadowOf(web).getLastLoadedUrl());
        assertEquals("Change control", text(videos, R.id.videoTitle));
        // The page's script interface is registered under the name Android. Invoking
        // sendVideoFinishedEvent on it by reflection makes the same call the page makes when
        // playback ends.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("sendVideoFinishedEvent").invoke(bridge);
        idle();
        // Only video 12 is logged, and only its row turns to watched; row 0 keeps its status.
        assertEquals(List.of(12), server.videoLogs(PAT));
        assertEquals("watched", status(videos, 1));
        assertEquals("not watched", status(videos, 0));
    }

    @Test
    public void paidChapterVideoGoesThroughTheAccessCheckWithTheToken() {
        signIn(PAT);
        Videos videos = start(Videos.class, chapter("videos", 1));
        String rest = Globals.getInstance().REST_ENDPOINT;
        // For the paid chapter the expected URL also carries the REST users/has-video address and
        // the stored token after the video URL.
        assertEquals(page() + "subject=pmp&video_url=https://player.vimeo.com/video/2001&access_url=" + rest
                + "users/has-video&token=" + Globals.getInstance().fetchToken(), shadowOf((WebView) videos.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void slideViewerSwipesWithinTheChaptersSlides() {
        signIn(PAT);
        Slide slide = start(Slide.class, chapter("slides", 0));
        assertEquals(1, slide.slideNumber);
        // Three left swipes (dx -200) and then three right ones. The number goes 1 to 2 to 3, and
        // a third left swipe keeps 3. It then goes back 2 to 1, and a further right swipe keeps 1,
        // so the chapter's slides run from 1 to 3.
        int[] expected = {2, 3, 3, 2, 1, 1};
        for (int i = 0; i < expected.length; i++) {
            swipe(slide, i < 3 ? -200 : 200);
            assertEquals(expected[i], slide.slideNumber);
        }
    }

    /**
     * A down at x 300 and an up at 300 + dx, with the same y and time; a negative dx is a leftward
     * swipe.
     */
    private static void swipe(Slide slide, float dx) {
        slide.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        slide.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300 + dx, 100, 0));
    }
}
