/*
 * Posts one notification per slot whose stored URI is not empty, titled with the slot's title;
 * tapping it opens BlankActivity with the slot index as serviceIndex. Each startService call runs
 * onStartCommand again, which reloads every slot through AppContext and replaces earlier
 * notifications by id, so restarting the service refreshes the titles. Destroying the service
 * cancels every notification the app has posted.
 */
package net.drarivel.pochi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * While running, keeps one notification for each slot that has a URI. Tapping it starts
 * BlankActivity, which reopens that slot's window. Notification ids are the slot index plus 1.
 */
public class MotherService extends Service {
    /**
     * Channel used on Android 8 and later, created with low importance.
     */
    private static final String CHANNEL_ID = "pochi_windows";

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from Android 8 on; creating one with an id that already exists doesn't
        // add a second, so repeating it on every start keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // The application object must be an AppContext, which holds the slot settings; the cast
        // throws otherwise.
        AppContext appContext = (AppContext) getApplication();
        for (int i = 0; i < Utils.getTabCount(this); i++) {
            ServiceWindowContext serviceWindowContext = appContext.loadServiceWindowContext(this, i);
            // A slot with an empty URI has no window to reopen, so it gets no notification.
            if (serviceWindowContext.getUri().length() <= 0) continue;
            Intent blankIntent = new Intent(this, BlankActivity.class);
            blankIntent.putExtra("serviceIndex", i);
            // Request code i keeps one PendingIntent per slot. Intents that differ only in extras
            // count as equal, so with a shared code FLAG_UPDATE_CURRENT would make every
            // notification open the last slot. Android 12 and later require an explicit mutability
            // flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, i, blankIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
            // The id is i + 1, so slot 0 uses 1 and slot 1 uses 2; posting again with the same id
            // replaces the old notification.
            notificationManager.notify(i + 1, builder
                    .setSmallIcon(R.drawable.ic_action_android)
                    .setContentTitle(serviceWindowContext.getTitle())
                    .setContentIntent(pendingIntent)
                    .build());
        }
        // If the system kills the service it recreates it and calls onStartCommand with a null
        // intent, which works here because the intent is never read.
        return START_STICKY;
    }

    /**
     * cancelAll removes every notification this app posted, so the slot notifications disappear
     * with the service.
     */
    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        super.onDestroy();
    }
}
