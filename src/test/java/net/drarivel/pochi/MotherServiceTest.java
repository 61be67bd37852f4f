/*
 * Follows a slot's notification from end to end. Turning the switch on starts MotherServiceFree,
 * which the test then runs itself, and the test checks the single notification, the BlankActivity
 * it opens and the window service that activity starts. Renaming the slot and pressing show stops
 * the service. After the service is destroyed and started again, the notification carries the new
 * title.
 */
package net.drarivel.pochi;

import static net.drarivel.pochi.TestSupport.app;
import static net.drarivel.pochi.TestSupport.launchMain;
import static net.drarivel.pochi.TestSupport.running;
import static net.drarivel.pochi.TestSupport.storeUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import net.drarivel.pochi.services.ServiceWindow0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MotherServiceTest {

    /** Does the host's part: runs the service that the switch asked to start. */
    private static ServiceController<?> runStarted(MainActivity activity) {
        // Started services queue in order; earlier ones, such as a window service, are skipped
        // until the mother service's intent is reached.
        Intent intent = shadowOf(activity).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(MotherServiceFree.class.getName())) {
            intent = shadowOf(activity).getNextStartedService();
        }
        // create and startCommand run onCreate and onStartCommand, which post the notifications.
        return Robolectric.buildService(MotherServiceFree.class, intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        // Every notification the shadow manager holds for the app.
        ShadowNotificationManager manager = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        return manager.getAllNotifications();
    }

    @Test
    public void notificationReopensTheSlotsWindowAndFollowsTheSwitch() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // storeUrl gives slot 0 a URI, and the empty lambda changes nothing more, so only slot 0
        // can get a notification.
        storeUrl(slot -> { });
        MainActivity activity = launchMain();
        activity.setSwitchOn();
        ServiceController<?> service = runStarted(activity);

        // Only slot 0 has a URI, so there is exactly one notification.
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("One", notification.extras.getString(Notification.EXTRA_TITLE));
        // The intent saved inside the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BlankActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(0, tap.getIntExtra("serviceIndex", -1));

        Activity blank = Robolectric.buildActivity(BlankActivity.class, tap).create().get();
        // BlankActivity finishes at once after starting ServiceWindow0, the window service for
        // index 0.
        assertTrue(blank.isFinishing());
        assertEquals(ServiceWindow0.class.getName(), shadowOf(blank).getNextStartedService().getComponent().getClassName());
        running(ServiceWindow0.class);
        blank = Robolectric.buildActivity(BlankActivity.class, tap).create().get();
        // With that window already running, opening the notification again starts nothing.
        assertNull(shadowOf(blank).getNextStartedService());

        ((EditText) activity.findViewById(R.id.inputTitle)).setText("Renamed");
        // Pressing show with a new title stops the mother service and starts it again; runStarted
        // below picks up that new start.
        activity.findViewById(R.id.showWindowButton).performClick();
        assertEquals(MotherServiceFree.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // Destroying the service cancels all of its notifications.
        service.destroy();
        assertTrue(notifications().isEmpty());
        runStarted(activity);
        // The restarted service reads the renamed slot.
        assertEquals("Renamed", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
