/*
 * Robolectric tests of MainActivity in the free build. They cover the tab count and slot
 * switching, the master switch starting and stopping MotherServiceFree and asking for the
 * notification permission, and the switch's starting state. They also cover the overlay permission
 * check, the NO_ASSIST menu item and which ad view gets loaded.
 */
package net.drarivel.pochi;

import static net.drarivel.pochi.TestSupport.idle;
import static net.drarivel.pochi.TestSupport.launchMain;
import static net.drarivel.pochi.TestSupport.running;
import static net.drarivel.pochi.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The fragment currently in the container, which belongs to the selected tab's slot.
     */
    private PochiConfigFragment shownFragment(MainActivity activity) {
        return (PochiConfigFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startShowsOneTabPerSlotAndSwitchesSlots() {
        // Stored before launch so the second tab's fragment has a title to show.
        store(1, slot -> slot.setTitle("second slot"));

        MainActivity activity = launchMain();
        ActionBar actionBar = activity.getActionBar();
        // This build has two slots.
        assertEquals(2, actionBar.getTabCount());
        assertEquals(0, shownFragment(activity).getArguments().getInt("position"));

        actionBar.selectTab(actionBar.getTabAt(1));
        // The tab change commits a fragment transaction, which only runs once the looper is idled.
        idle();
        assertEquals(1, shownFragment(activity).getArguments().getInt("position"));
        assertEquals("second slot", ((EditText) activity.findViewById(R.id.inputTitle)).getText().toString());
    }

    @Test
    public void masterSwitchStartsAndStopsTheMotherService() {
        MainActivity activity = launchMain();
        // No service runs yet, so the switch opens unchecked.
        assertFalse(activity.isSwitchChecked());

        activity.setSwitchOn();
        assertTrue(activity.isSwitchChecked());
        // The runtime notification request shows that the test runs on Android 13 or later.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(MotherServiceFree.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        activity.setSwitchOff();
        assertEquals(MotherServiceFree.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        // Calling the callbacks directly shows that they flip AppContext's static visibility flag.
        activity.onPause();
        assertFalse(AppContext.isActivityVisible());
        activity.onResume();
        assertTrue(AppContext.isActivityVisible());
    }

    @Test
    public void switchOpensCheckedWhileTheMotherServiceRuns() {
        // Marks the service as running before the screen opens.
        running(MotherServiceFree.class);

        assertTrue(launchMain().isSwitchChecked());
    }

    @Test
    public void checkPermissionOpensOverlaySettingsOnlyWithoutThePermission() {
        MainActivity activity = launchMain();
        // With the permission granted, no settings screen is opened.
        ShadowSettings.setCanDrawOverlays(true);
        activity.checkPermission();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowSettings.setCanDrawOverlays(false);
        activity.checkPermission();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The free build's package name.
        assertEquals(Uri.parse("package:net.drarivel.pochifree"), intent.getData());
        assertEquals(activity.getString(R.string.permition_alert_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideHintsMenuItemStoresNoAssist() {
        MainActivity activity = launchMain();
        // RoboMenu lets the test build and inspect the menu without a real action bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.getItem(0);
        assertFalse(item.isChecked());

        activity.onOptionsItemSelected(item);
        assertTrue(item.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("NO_ASSIST", false));
        activity.onOptionsItemSelected(item);
        // The default is true here, so passing proves that false was written, not merely left
        // absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("NO_ASSIST", true));
    }

    @Test
    public void freeBuildShowsOnlyTheFreeAdWithARequest() {
        MainActivity activity = launchMain();
        AdView free = activity.findViewById(R.id.adViewFree);
        assertEquals(View.VISIBLE, free.getVisibility());
        assertNotNull(free.getRequest());
        // The other builds' ad views stay hidden and never get an ad request.
        for (int id : new int[]{R.id.adViewIroha, R.id.adViewPokego}) {
            AdView other = activity.findViewById(id);
            assertEquals(View.GONE, other.getVisibility());
            assertNull(other.getRequest());
        }
    }
}
