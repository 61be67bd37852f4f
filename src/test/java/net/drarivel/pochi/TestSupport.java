/*
 * Static helpers shared by the Robolectric tests. Slots are read and written through the
 * application's load and save methods, so each change is a load, modify and save round trip, and
 * values from earlier calls in the same test persist. idle runs queued main-looper work, while
 * idleUntil adds sleeps for work done on other threads. installApp and running fill the
 * package-manager and activity-manager shadows so the code under test finds those apps and
 * services.
 */
package net.drarivel.pochi;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** What the tests share: the stored slots, the host's packages and services, and waiting. */
final class TestSupport {
    private TestSupport() {
    }

    static AppContext app() {
        // Assumes the test application is an AppContext; any other application class fails with
        // ClassCastException.
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    static ServiceWindowContext stored(int index) {
        return app().loadServiceWindowContext(app(), index);
    }

    static void store(int index, Consumer<ServiceWindowContext> change) {
        // The change sees the values already saved, so calls on one slot accumulate.
        ServiceWindowContext context = stored(index);
        change.accept(context);
        app().saveServiceWindowContext(app(), index, context);
    }

    /** Stores slot 0 with a URI and the title "One", then changed as given. */
    static void storeUrl(Consumer<ServiceWindowContext> change) {
        // URI and title are set before the change so the change can override them, for example
        // setUri("") to empty the URI.
        store(0, slot -> {
            slot.setUri("http://127.0.0.1/one");
            slot.setTitle("One");
            change.accept(slot);
        });
    }

    static MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks before each sleep, so it returns at once if the condition already holds;
        // otherwise it tries at most 200 times at 25 ms, about 5 seconds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // A final check separates success on the last pass from a timeout.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The colour at the centre of a slot's stored icon. */
    static int iconColor(int index) {
        // Reads pixel (24, 24), so the stored icon must be at least 25 by 25 pixels or getPixel
        // throws.
        return Utils.decodeBase64(stored(index).getIcon()).getPixel(24, 24);
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after the click so work the dialog's handler posts has run before the caller
        // asserts.
        idle();
    }

    /** Installs an app with one activity that answers the filter, as a device would list it. */
    static ComponentName installApp(String packageName, String label, IntentFilter filter) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.installPackage(packageInfo);
        // The component is named after the package with ".Main" appended, and it is the component
        // returned.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
        // A solid blue 32 by 32 icon gives the app a recognisable picture in any list that shows
        // it.
        Bitmap icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        packageManager.setApplicationIcon(packageName, new BitmapDrawable(app().getResources(), icon));
        return component;
    }

    /** Makes the activity manager report these services as running. */
    static void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), service);
            infos.add(info);
        }
        // Replaces the reported list, so calling running() with no classes leaves no services
        // listed.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }
}
