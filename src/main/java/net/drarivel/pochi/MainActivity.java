/*
 * Hosts the settings screen: one tab per window slot, and each tab swaps a PochiConfigFragment for
 * that slot index into the container. A switch starts or stops the notification service class
 * returned by Utils.getMotherClass. The switch opens in the service's current running state, and
 * its public setters go through the same listener, so callers can start or stop the service by
 * flipping it. Resume and pause report visibility to AppContext, and a checkable menu item stores
 * the NO_ASSIST preference. checkPermission sends the user to the overlay settings screen when
 * drawing over other apps isn't allowed.
 */
package net.drarivel.pochi;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

/**
 * Main screen: one tab per window slot, each showing that slot's PochiConfigFragment, and the
 * master switch that starts and stops the mother service.
 */
public class MainActivity extends Activity {
    /**
     * Item id of the only menu entry; onOptionsItemSelected matches on it and passes every other
     * id to the superclass.
     */
    private static final int MENU_NO_ASSIST = Menu.FIRST;

    /**
     * Set in onCreate; isSwitchChecked, setSwitchOn and setSwitchOff read and change it, and any
     * change of its state runs the listener that starts or stops the service.
     */
    private Switch motherSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        motherSwitch = findViewById(R.id.motherSwitch);
        // The checked state comes from the service's real state and is set before the listener is
        // attached, so opening the screen never starts or stops the service.
        motherSwitch.setChecked(Utils.isServiceRunning(this, Utils.getMotherClass(this)));
        motherSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Built from the same class that the initial check used, so starting and stopping
                // address the service whose state the switch shows.
                Intent intent = new Intent(MainActivity.this, Utils.getMotherClass(MainActivity.this));
                // Unchecking only stops the service; the notification permission matters only when
                // starting.
                if (!isChecked) {
                    stopService(intent);
                    return;
                }
                // From Android 13 on, posting notifications needs a runtime grant;
                // requestPermissions returns at once, so the service is started without waiting
                // for the user's answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
                }
                startService(intent);
            }
        });

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // One tab per slot; the title counts from 1 while position counts from 0, so the tab
        // labelled 2 edits slot 1.
        for (int i = 0; i < Utils.getTabCount(this); i++) {
            // Final copy so each listener keeps its own tab's index rather than the loop variable.
            final int position = i;
            actionBar.addTab(actionBar.newTab()
                    .setText(getString(R.string.tab_title, i + 1))
                    .setTabListener(new ActionBar.TabListener() {
                        @Override
                        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                            // Each selection builds a new fragment for the slot, so the shown
                            // settings always belong to the selected slot; adding the first tab
                            // selects it, which is why slot 0 is shown at start.
                            ft.replace(R.id.container, PochiConfigFragment.newInstance(position));
                        }

                        // Nothing to undo here: the replace in onTabSelected already swaps the old
                        // fragment out.
                        @Override
                        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                        }

                        @Override
                        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                        }
                    }));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as visible in a static flag held by AppContext; onPause clears it
        // again.
        AppContext.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppContext.activityPaused();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The check mark is read from the NO_ASSIST preference, false when unset, each time the
        // menu is built.
        menu.add(Menu.NONE, MENU_NO_ASSIST, Menu.NONE, R.string.menu_no_assist)
                .setCheckable(true)
                .setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NO_ASSIST", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_NO_ASSIST) {
            return super.onOptionsItemSelected(item);
        }
        // Flip first, then store the new state, so the saved value always matches the check mark;
        // apply updates the in-memory preferences at once and writes to disk later.
        item.setChecked(!item.isChecked());
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("NO_ASSIST", item.isChecked()).apply();
        return true;
    }

    /**
     * Without the draw-over-apps permission, tells the user and opens the screen that grants it.
     */
    public void checkPermission() {
        // Below Android 6 the overlay permission is granted at install and canDrawOverlays doesn't
        // exist, so nothing is checked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, getText(R.string.permition_alert_message), Toast.LENGTH_LONG).show();
            // The package: URI opens this app's own entry in the settings screen; for the free
            // build it is package:net.drarivel.pochifree.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        }
    }

    public boolean isSwitchChecked() {
        return motherSwitch.isChecked();
    }

    /**
     * Acts like a user tap through the listener: switching on from off starts the service, while
     * calling it when already on does nothing, because CompoundButton only notifies on a real
     * change.
     */
    public void setSwitchOn() {
        motherSwitch.setChecked(true);
    }

    /**
     * Stops the service through the same listener, but only when the switch was on.
     */
    public void setSwitchOff() {
        motherSwitch.setChecked(false);
    }
}
