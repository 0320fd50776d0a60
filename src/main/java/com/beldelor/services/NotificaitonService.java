package com.beldelor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.beldelor.helpers.NotificationGenerator;

/**
 * Started and bound by Podcasts, which shows the player notification through it while the screen
 * is in the background.
 */
public class NotificaitonService extends Service {

    /**
     * One binder for all clients.
     */
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public NotificaitonService getService() {
            return NotificaitonService.this;
        }
    }

    /**
     * In-process binding only: the binder hands back this service object, so Podcasts calls its
     * methods directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void showNotificaiton(Context context, String title, boolean previous, boolean isPause, boolean next, String progress) {
        NotificationGenerator.showPlayerNotification(context, title, previous, isPause, next, progress);
    }
}
