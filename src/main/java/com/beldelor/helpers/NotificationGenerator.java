/*
 * Builds, posts and cancels the single media-player notification, which uses a custom expanded
 * layout. showPlayerNotification fills the layout's title and progress text and sets button
 * visibility from its flags. It wires every button to a broadcast carrying one of the public
 * action strings, then posts under a fixed id, so each call replaces the previous notification.
 * The NotificationManager it obtains is kept in a static field that removePlayerNotification
 * relies on, so removal only works after at least one show.
 */
package com.beldelor.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.beldelor.R;
import com.beldelor.activities.Podcasts;

public class NotificationGenerator {

    /**
     * Intent actions sent as broadcasts when the notification's buttons are tapped; a receiver
     * must filter on these exact strings to react.
     */
    public static final String NOTIFY_PREVIOUS = "com.beldelor.helpers.previous";
    public static final String NOTIFY_NEXT = "com.beldelor.helpers.next";
    public static final String NOTIFY_SEEK_FORWARD = "com.beldelor.helpers.forward";
    public static final String NOTIFY_SEEK_BACK = "com.beldelor.helpers.back";
    public static final String NOTIFY_PLAY = "com.beldelor.helpers.play";
    public static final String NOTIFY_PAUSE = "com.beldelor.helpers.pause";
    /**
     * Shared by notify and cancel, so showing again updates the same notification and removal
     * targets it.
     */
    private static final int PLAYER_NOTIFICATION_ID = 1001;
    private static final String channelId = "com.beldelor.helpers.notification_channel";

    /**
     * Set on each show; stays null until the first one.
     */
    private static NotificationManager notificationManager;

    public static void showPlayerNotification(Context context, String title, boolean previous, boolean isPause, boolean next, String timeLeft) {
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.player_notification);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification needs its channel to exist. The channel is rebuilt with
        // no sound on every call, which keeps frequent progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.setSound(null, null);

            notificationManager.createNotificationChannel(mChannel);
        }

        // Tapping the notification body opens the Podcasts activity; FLAG_UPDATE_CURRENT lets this
        // intent refresh any earlier one with request code 0.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, new Intent(context, Podcasts.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        builder.setSmallIcon(R.drawable.playcircle);
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        notificationLayout.setTextViewText(R.id.podcastName, title);
        // timeLeft is shown exactly as given; no formatting happens here.
        notificationLayout.setTextViewText(R.id.progressTextView, timeLeft);

        if (previous)
            notificationLayout.setViewVisibility(R.id.previousButton, View.VISIBLE);
        else
            notificationLayout.setViewVisibility(R.id.previousButton, View.GONE);

        // Exactly one of play and pause is visible: isPause true shows the pause button, false
        // shows play.
        if (isPause) {
            notificationLayout.setViewVisibility(R.id.play, View.GONE);
            notificationLayout.setViewVisibility(R.id.pause, View.VISIBLE);
        } else {
            notificationLayout.setViewVisibility(R.id.play, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.pause, View.GONE);
        }

        if (next)
            notificationLayout.setViewVisibility(R.id.nextButton, View.VISIBLE);
        else
            notificationLayout.setViewVisibility(R.id.nextButton, View.GONE);

        // Only the expanded view is set to the custom layout.
        builder.setCustomBigContentView(notificationLayout);

        // Listeners go on the same layout object before the notification is built and posted.
        setListeners(notificationLayout, context);

        notificationManager.notify(PLAYER_NOTIFICATION_ID, builder.build());
    }

    public static void removePlayerNotification() {
        if (notificationManager != null)
            notificationManager.cancel(PLAYER_NOTIFICATION_ID);
    }

    /**
     * Every button gets a broadcast PendingIntent with request code 0; they stay distinct because
     * each Intent has a different action. The seek buttons are wired here even though
     * showPlayerNotification never changes their visibility.
     */
    private static void setListeners(RemoteViews view, Context context) {
        Intent previous = new Intent(NOTIFY_PREVIOUS);
        Intent next = new Intent(NOTIFY_NEXT);
        Intent forward = new Intent(NOTIFY_SEEK_FORWARD);
        Intent back = new Intent(NOTIFY_SEEK_BACK);
        Intent play = new Intent(NOTIFY_PLAY);
        Intent pause = new Intent(NOTIFY_PAUSE);

        PendingIntent pendingIntentPrevious = PendingIntent.getBroadcast(context, 0, previous, 0);
        view.setOnClickPendingIntent(R.id.previousButton, pendingIntentPrevious);

        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 0, next, 0);
        view.setOnClickPendingIntent(R.id.nextButton, pendingIntentNext);

        PendingIntent pendingIntentForward = PendingIntent.getBroadcast(context, 0, forward, 0);
        view.setOnClickPendingIntent(R.id.seekForward, pendingIntentForward);

        PendingIntent pendingIntentBack = PendingIntent.getBroadcast(context, 0, back, 0);
        view.setOnClickPendingIntent(R.id.seekBack, pendingIntentBack);

        PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(context, 0, play, 0);
        view.setOnClickPendingIntent(R.id.play, pendingIntentPlay);

        PendingIntent pendingIntentPause = PendingIntent.getBroadcast(context, 0, pause, 0);
        view.setOnClickPendingIntent(R.id.pause, pendingIntentPause);
    }

}
