/*
 * Exercises the podcast player end to end: downloads go through Robolectric's DownloadManager
 * shadow and playback through ShadowMediaPlayer. The player is controlled either by the screen's
 * buttons or, once the screen is stopped, by notification broadcasts. downloaded() builds the
 * shared starting state in controller, p and list, and both tests call it first. Time moves only
 * through tick, so each position check is a count of ticked seconds plus any seek jumps, matched
 * within 1.5 seconds.
 */
package com.beldelor.activities;

import static com.beldelor.activities.MediaScreensTest.chapter;
import static com.beldelor.activities.MediaScreensTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.AppTest;
import com.beldelor.R;
import com.beldelor.helpers.NotificationGenerator;
import com.beldelor.persistence.Globals;
import com.beldelor.services.DownloadService;
import com.beldelor.services.NotificaitonService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class PodcastsTest extends AppTest {
    /**
     * Base names of the two podcast files; path(i) turns them into the .m4a paths under the files
     * dir, and those paths key the download ids.
     */
    private static final String[] FILES = {"integration-1", "integration-2"};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Podcasts> controller;
    private Podcasts p;
    private RecyclerView list;

    /**
     * Chapter 1's podcasts as Pat opens them from the podcasts list; both files are downloaded by
     * their rows, the screen picks the first as it arrives, and next follows the second.
     */
    private void downloaded() throws Exception {
        signIn("pat@example.com");
        // Registers the real service's binder for that component, so the screen's bindService call
        // connects under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificaitonService.class),
                Robolectric.setupService(NotificaitonService.class).onBind(null));
        controller = Robolectric.buildActivity(Podcasts.class, chapter("podcasts", 0)).setup();
        idle();
        p = controller.get();
        list = p.findViewById(R.id.podcastsRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Play stays unclickable until a file has arrived.
        assertFalse(p.findViewById(R.id.play).isClickable());
        row(list, 0).performClick();
        row(list, 1).performClick();
        // 50 of 200 bytes makes the first row read 25% once four seconds have been ticked.
        request(0).setTotalSize(200);
        request(0).setBytesSoFar(50);
        tick(4);
        assertEquals("progress... 25%", rowText(0, R.id.progress));
        for (int i = 0; i < 2; i++) {
            ShadowDownloadManager.ShadowRequest r = request(i);
            File f = new File(r.getDestination().getPath());
            f.getParentFile().mkdirs();
            // A one-byte file at the request's destination lets DownloadService find it, and the
            // 60 000 ms media entry for the same path gives ShadowMediaPlayer a duration to play.
            Files.write(f.toPath(), new byte[]{1});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(i)), new ShadowMediaPlayer.MediaInfo(60000, 0));
            r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The completion broadcast carries the id recorded in Globals for this path, the same
            // id that request(i) looks up.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id(i)));
            idle();
            assertTrue(DownloadService.isDownloaded(app, FILES[i]));
            tick(4);
        }
        // With the first file selected after both downloads, previous is off and next is on.
        assertTrue(shown(row(list, 0).findViewById(R.id.deleteButton)));
        assertTrue(p.findViewById(R.id.play).isClickable());
        assertButtons(false, true);
    }

    private String path(int i) {
        return app.getFilesDir().getPath() + "/" + FILES[i] + ".m4a";
    }

    /**
     * Download id stored in Globals for the file's path; request and the completion broadcast both
     * go through it.
     */
    private long id(int i) {
        return Globals.getInstance().getPodcastDownloadId(path(i));
    }

    /**
     * Robolectric's record of the queued request; the tests use it to set sizes and status and to
     * find the destination path.
     */
    private ShadowDownloadManager.ShadowRequest request(int i) {
        return shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id(i)));
    }

    private String rowText(int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Clicks, then lets the given seconds pass, so later position checks include them.
     */
    private void press(int id, int seconds) {
        p.findViewById(id).performClick();
        tick(seconds);
    }

    private void send(String action, int seconds) {
        app.sendBroadcast(new Intent(action));
        tick(seconds);
    }

    private int position() {
        return ((SeekBar) p.findViewById(R.id.seekbar)).getProgress();
    }

    private void assertButtons(boolean previous, boolean next) {
        assertEquals(previous, p.findViewById(R.id.previousButton).isClickable());
        assertEquals(next, p.findViewById(R.id.nextButton).isClickable());
    }

    /** The seekbar follows the player once a second, and the looper's clock drifts a little per tick. */
    private void assertAt(int ms) {
        // Tolerance of 1500 ms around the expected position.
        assertEquals(ms, position(), 1500);
    }

    /** Paused: the seekbar stands still. */
    private void assertHolds() {
        int at = position();
        tick(3);
        assertEquals(at, position());
    }

    @Test
    public void downloadedFilesPlaySeekSkipAndDelete() throws Exception {
        downloaded();
        // Ten ticked seconds of play put the seekbar near 10 000 ms.
        press(R.id.play, 10);
        assertAt(10000);
        // The 60 000 ms media entry shows as a total of 1:00.
        assertTrue(text(p, R.id.progressTextView).endsWith(" / 1:00"));
        // The expected values imply a 5-second jump each way: 10 + 5 + 1 = 16 s, then 16 - 5 + 1 =
        // 12 s.
        press(R.id.seekForward, 1);
        assertAt(16000);
        press(R.id.seekBack, 1);
        assertAt(12000);
        // A second click on play pauses, so the position holds.
        press(R.id.play, 1);
        assertHolds();
        // Next starts the second file from zero, so 4 ticked seconds read 4 s; on the last file
        // next is off and previous is on.
        press(R.id.nextButton, 4);
        assertAt(4000);
        assertButtons(true, false);
        // Previous returns to the first file from zero, so one second reads 1 s.
        press(R.id.previousButton, 1);
        assertAt(1000);
        assertButtons(false, true);
        // Deleting the second row's file removes the download and brings back its download button.
        row(list, 1).findViewById(R.id.deleteButton).performClick();
        assertFalse(DownloadService.isDownloaded(app, FILES[1]));
        assertTrue(shown(row(list, 1).findViewById(R.id.downloadButton)));
        // mediaPlayer is private, so it is read by reflection before destroy; the test can then
        // see that the player reached END, that is, was released.
        Field player = Podcasts.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        MediaPlayer mp = (MediaPlayer) player.get(p);
        controller.pause().stop().destroy();
        tick(2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }

    @Test
    public void notificationButtonsDriveThePlayerOnceTheScreenIsLeft() throws Exception {
        downloaded();
        // Stopping the screen leaves one notification; from here on each control is a broadcast of
        // a NotificationGenerator action.
        controller.pause().stop();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The same arithmetic as the button test: play gives 3 s, forward gives 3 + 5 + 1 = 9,
        // back gives 9 - 5 + 1 = 5, next gives 0 + 4, and previous gives 0 + 1.
        send(NotificationGenerator.NOTIFY_PLAY, 3);
        assertAt(3000);
        send(NotificationGenerator.NOTIFY_SEEK_FORWARD, 1);
        assertAt(9000);
        send(NotificationGenerator.NOTIFY_SEEK_BACK, 1);
        assertAt(5000);
        send(NotificationGenerator.NOTIFY_NEXT, 4);
        assertAt(4000);
        assertButtons(true, false);
        send(NotificationGenerator.NOTIFY_PAUSE, 1);
        assertHolds();
        send(NotificationGenerator.NOTIFY_PREVIOUS, 1);
        assertAt(1000);
        assertButtons(false, true);
        // Bringing the screen back to the front removes the notification.
        controller.restart().resume();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
