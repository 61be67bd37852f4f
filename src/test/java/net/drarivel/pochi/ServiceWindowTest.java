/*
 * Tests the floating-button window service under Robolectric. Each test stores slot 0 through
 * TestSupport.storeUrl, starts ServiceWindow0 with start(), and then inspects the views held by
 * the window manager's shadow for placement, text, background and touch behaviour. Because
 * params() and button() read the most recently added view, a second start() in one test addresses
 * the newest window. Activities the service opens are taken one at a time from its shadow's
 * started-activity queue. Overlay permission is granted before every test and is revoked only
 * where a test checks that case.
 */
package net.drarivel.pochi;

import static net.drarivel.pochi.TestSupport.app;
import static net.drarivel.pochi.TestSupport.idle;
import static net.drarivel.pochi.TestSupport.idleUntil;
import static net.drarivel.pochi.TestSupport.installApp;
import static net.drarivel.pochi.TestSupport.running;
import static net.drarivel.pochi.TestSupport.storeUrl;
import static net.drarivel.pochi.TestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import net.drarivel.pochi.services.ServiceWindow0;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ServiceWindowTest {
    /**
     * Holds the service from the latest start(), so nextOpened() and isStoppedBySelf() report only
     * on the newest instance when a test starts more than once.
     */
    private ServiceWindow0 service;

    @Before
    public void grantOverlay() {
        // Robolectric keeps this setting as static state, so it is set again before every test to
        // ensure the service is allowed to add its window.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Stores slot 0 with a URI and title, changed as given, then starts its window service. */
    private ServiceWindow0 start(Consumer<ServiceWindowContext> change) {
        storeUrl(change);
        // Runs onCreate and then onStartCommand with flags 0 and start id 1; the idle that follows
        // runs posted work before any assertion.
        service = Robolectric.buildService(ServiceWindow0.class).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private WindowManager.LayoutParams params() {
        // The last view is the newest window; this throws IndexOutOfBoundsException when no window
        // is shown, so tests check emptiness with windows() instead.
        return (WindowManager.LayoutParams) windows().get(windows().size() - 1).getLayoutParams();
    }

    private Button button() {
        return windows().get(windows().size() - 1).findViewById(R.id.actionButton);
    }

    private Intent nextOpened() {
        return shadowOf(service).getNextStartedActivity();
    }

    private void touch(int action, float x, float y, long time) {
        // Down time is 0 and the event time is given, so events in one gesture differ only by the
        // passed times; recycling after dispatch returns the event to the pool.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        button().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Sends a four-event gesture 10 ms apart with a midpoint move. For example, fling(100, 150,
     * 100, -100) moves 250 px straight up in 30 ms via (100, 25). The final idle lets any close
     * work posted by the gesture run.
     */
    private void fling(float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, fromX, fromY, now);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, now + 10);
        touch(MotionEvent.ACTION_MOVE, toX, toY, now + 20);
        touch(MotionEvent.ACTION_UP, toX, toY, now + 30);
        idle();
    }

    @Test
    public void showsTheButtonAtTheSavedPlaceAndSize() {
        start(slot -> {
            slot.setLastPositionX(30);
            slot.setButtonSize(128);
        });
        assertEquals(1, windows().size());
        assertEquals(30, params().x);
        // y is not set by this test, so 100 is what the stored slot and service give by default.
        assertEquals(100, params().y);
        assertEquals(128, params().width);
        assertEquals("One", button().getText().toString());
    }

    @Test
    public void showsTheIconOrTheTitleWithTheRunMark() {
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        String icon = Utils.encodeToBase64(image, Bitmap.CompressFormat.PNG, 100);
        start(slot -> {
            slot.setIcon(icon);
            slot.setIcon(true);
        });
        assertEquals("", button().getText().toString());
        assertTrue(button().getBackground() instanceof BitmapDrawable);

        Bitmap loop = ((BitmapDrawable) app().getDrawable(R.drawable.ic_loop_black_24dp)).getBitmap();
        Bitmap play = ((BitmapDrawable) app().getDrawable(R.drawable.ic_play_circle_outline_black_24dp)).getBitmap();
        // store() loads the saved slot before changing it, so the icon from the previous start and
        // the auto-run flag set here stay in effect. With auto-run the background becomes a layer
        // list whose second layer is the loop mark; adding a limit switches that mark to the play
        // image.
        start(slot -> slot.setAutoRun(true));
        LayerDrawable marked = (LayerDrawable) button().getBackground();
        assertTrue(((BitmapDrawable) marked.getDrawable(1)).getBitmap().sameAs(loop));
        start(slot -> slot.setAutoLimit(3));
        marked = (LayerDrawable) button().getBackground();
        assertTrue(((BitmapDrawable) marked.getDrawable(1)).getBitmap().sameAs(play));
    }

    @Test
    public void showsNoWindowWithoutPermissionOrUri() {
        ShadowSettings.setCanDrawOverlays(false);
        start(slot -> { });
        assertTrue(windows().isEmpty());
        assertEquals(app().getString(R.string.permition_alert_message), ShadowToast.getTextOfLatestToast());
        Intent settings = nextOpened();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings screen is opened from the service's context, which needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ShadowSettings.setCanDrawOverlays(true);
        start(slot -> slot.setUri(""));
        assertTrue(windows().isEmpty());

        // A window whose URI is then cleared closes on the next start, and a further start
        // still runs.
        start(slot -> { });
        // The window from the previous line is shown; with the stored URI now empty, start id 2
        // removes it, and start id 3 must run without a window to act on.
        storeUrl(slot -> slot.setUri(""));
        service.onStartCommand(null, 0, 2);
        idle();
        assertTrue(windows().isEmpty());
        service.onStartCommand(null, 0, 3);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void clickOpensEachLineInTurnAndWraps() {
        start(slot -> slot.setUri("http://127.0.0.1/1\nhttp://127.0.0.1/2"));
        // The two URI lines are opened in order and the third click wraps back to the first line.
        for (String expected : new String[]{"/1", "/2", "/1"}) {
            button().performClick();
            assertEquals(Uri.parse("http://127.0.0.1" + expected), nextOpened().getData());
        }
    }

    @Test
    public void clickOpensInTheChosenAppOrLaunchesAPackage() {
        start(slot -> {
            slot.setMyPackageName("com.example.browser");
            slot.setClassName("com.example.browser.Main");
        });
        button().performClick();
        assertEquals("com.example.browser.Main", nextOpened().getComponent().getClassName());

        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter lets a "package:" URI resolve to this app's activity; a package
        // with no such entry opens nothing and shows a toast with the package name in corner
        // brackets.
        installApp("com.example.game", "Game", launcher);
        start(slot -> slot.setUri("package:com.example.game"));
        button().performClick();
        assertEquals("com.example.game", nextOpened().getComponent().getPackageName());

        start(slot -> slot.setUri("package:com.example.missing"));
        button().performClick();
        assertNull(nextOpened());
        assertEquals("「com.example.missing」" + app().getString(R.string.service_err_message_launch_exceptoin),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoRunCountsDownTheRunsThenStops() throws Exception {
        // Makes the activity manager list ServiceWindow0 as running, in case the auto-run code
        // checks for it.
        running(ServiceWindow0.class);
        start(slot -> {
            slot.setAutoRun(true);
            slot.setAutoLimit(3);
            // A short interval lets all three runs finish well within idleUntil's limit of 200
            // polls of 25 ms.
            slot.setAutoInterval(0.05);
        });
        List<String> shown = new ArrayList<>();
        // Records every text the button shows, so the countdown "3", "2", "1" and the restored
        // title "One" can be checked in order.
        button().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        button().performClick();
        idleUntil(() -> shown.contains("One"));
        assertEquals(List.of("3", "2", "1", "One"), shown.subList(0, 4));
        int runs = 0;
        while (nextOpened() != null) runs++;
        assertEquals(3, runs);
    }

    @Test
    public void endlessAutoRunShowsTimeLeftUntilClickedAgain() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Pins the default time zone so the formatted time left does not depend on the host; the
        // finally block restores it for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            running(ServiceWindow0.class);
            start(slot -> {
                slot.setAutoRun(true);
                slot.setAutoInterval(5);
            });
            int color = button().getCurrentTextColor();
            button().performClick();
            // With no limit and an interval of 5, the button shows a mm:ss time left from 00:05
            // down to 00:00 in magenta. A second click stops the run and restores both the title
            // and the original text colour.
            idleUntil(() -> button().getText().toString().matches("00:0[0-5]"));
            assertEquals(Color.MAGENTA, button().getCurrentTextColor());
            assertEquals(Uri.parse("http://127.0.0.1/one"), nextOpened().getData());

            button().performClick();
            assertEquals("One", button().getText().toString());
            assertEquals(color, button().getCurrentTextColor());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void longPressMovesTheWindowAndSavesWhereItIsLifted() {
        start(slot -> slot.setButtonSize(200));
        // True means the long press was consumed, which puts the window into move mode and shows
        // the flick hint.
        assertTrue(button().performLongClick());
        assertEquals(app().getString(R.string.service_hint_flick), ShadowToast.getTextOfLatestToast());
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_MOVE, 500, 800, now);
        // The window is centred on the touch point: with a button size of 200, 500 − 100 = 400 and
        // 800 − 100 = 700.
        assertEquals(400, params().x);
        assertEquals(700, params().y);
        touch(MotionEvent.ACTION_UP, 500, 800, now + 10);
        // Lifting the finger saves the position into slot 0, so the next start reads it back.
        assertEquals(400, stored(0).getLastPositionX());
        assertEquals(700, stored(0).getLastPositionY());

        start(slot -> { });
        assertEquals(400, params().x);
        assertEquals(700, params().y);
    }

    @Test
    public void fixedWindowAndHiddenHintsRules() {
        start(slot -> slot.setFix(true));
        // A fixed window does not consume the long press, so it cannot be moved.
        assertFalse(button().performLongClick());

        // With NO_ASSIST set, neither the long-press hint nor the upward-fling hint is shown, so
        // the toast count stays at zero.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("NO_ASSIST", true).commit();
        start(slot -> slot.setFix(false));
        assertTrue(button().performLongClick());
        fling(100, 150, 100, -100);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void upwardFlingClosesTheWindow() {
        start(slot -> { });
        // A 250 px upward fling closes the window, stops the service and shows the notification
        // hint.
        fling(100, 150, 100, -100);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(app().getString(R.string.service_hint_notification), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherFlingsOrADisabledSwipeLeaveTheWindow() {
        start(slot -> { });
        // A fling 300 px right and 250 px up, and a straight downward fling, both leave the first
        // window open. With swipe disabled, the second start's window also survives an upward
        // fling, which leaves two windows.
        fling(100, 150, 400, -100);
        fling(100, 0, 100, 300);
        start(slot -> slot.setDisabeSwipe(true));
        fling(100, 150, 100, -100);
        assertEquals(2, windows().size());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
