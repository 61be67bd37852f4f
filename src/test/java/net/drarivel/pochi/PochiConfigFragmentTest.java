/*
 * Drives PochiConfigFragment through the main screen with Robolectric. It covers choosing a URL or
 * a launcher app for a slot, fetching a page title and favicon from a local HTTP server, and the
 * show, clear and upgrade buttons. It also covers the size, transparency, interval and run-count
 * choices, the fix and swipe toggles of the limited build, and a branded build with preset slots.
 * Most tests launch MainActivity, act on the first tab and read slot 0 back from storage.
 */
package net.drarivel.pochi;

import static net.drarivel.pochi.TestSupport.clickPositive;
import static net.drarivel.pochi.TestSupport.idle;
import static net.drarivel.pochi.TestSupport.iconColor;
import static net.drarivel.pochi.TestSupport.idleUntil;
import static net.drarivel.pochi.TestSupport.installApp;
import static net.drarivel.pochi.TestSupport.latestDialog;
import static net.drarivel.pochi.TestSupport.launchMain;
import static net.drarivel.pochi.TestSupport.store;
import static net.drarivel.pochi.TestSupport.storeUrl;
import static net.drarivel.pochi.TestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class PochiConfigFragmentTest {
    /**
     * Local server for the title and favicon tests; it stays null in tests that serve no pages.
     */
    private HttpServer server;

    @Before
    public void grantOverlay() {
        // The overlay permission is granted by default so the show button isn't sent to settings;
        // one test revokes it.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopServer() {
        // Stops the server with no delay, and skips the stop when the test served nothing.
        if (server != null) server.stop(0);
    }

    /** Serves a page at /page (with the given title, or none) and, when given, /favicon.ico, in place of any earlier one. */
    private String serve(String title, byte[] favicon) throws Exception {
        // A second call replaces the first server, so one test can serve two different pages.
        stopServer();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /favicon.ico returns the icon bytes; every other path, /page included, returns
            // the HTML, which has a title element only when title isn't null.
            byte[] body = exchange.getRequestURI().getPath().equals("/favicon.ico") ? favicon
                    : ("<html><head>" + (title == null ? "" : "<title>" + title + "</title>") + "</head></html>").getBytes("UTF-8");
            // A null favicon becomes a 404, and the length -1 tells HttpServer that no body
            // follows.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // Every pixel is red, so an icon taken from this favicon reads as Color.RED through
        // iconColor.
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Registers an app that handles VIEW for http URLs, so URL mode has an app to pick; its
     * component is returned for the asserts.
     */
    private static ComponentName installBrowser() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        return installApp("com.example.browser", "Browser", filter);
    }

    /** Opens the URL/app dialog, fills it in and presses OK. */
    private AlertDialog chooseInDialog(MainActivity activity, boolean appMode, String text) {
        activity.findViewById(R.id.appUrlButton).performClick();
        AlertDialog dialog = latestDialog();
        ((RadioButton) dialog.findViewById(appMode ? R.id.appRadioButton : R.id.urlRadioButton)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.urlEditText)).setText(text);
        clickPositive(dialog);
        // Returned so a test can check that the dialog is still the latest one after a refused
        // input.
        return dialog;
    }

    private String title(MainActivity activity) {
        return ((EditText) activity.findViewById(R.id.inputTitle)).getText().toString();
    }

    private static String nextService(MainActivity activity) {
        // Each call consumes the next queued start and returns null once none is left.
        Intent intent = shadowOf(activity).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void urlModeFetchesTitleAndFaviconAndShowsTheWindow() throws Exception {
        String base = serve("Example page", png());
        ComponentName browser = installBrowser();
        MainActivity activity = launchMain();

        // Two URLs separated by a newline, stored together as one string.
        chooseInDialog(activity, false, base + "/page\n" + base + "/second");
        AlertDialog apps = latestDialog();
        // The app list appears after OK, and item 0 is the installed browser.
        shadowOf(apps).clickOnItem(0);
        // The title and favicon are fetched in the background, so the looper runs until the title
        // field changes.
        idleUntil(() -> title(activity).equals("Example page"));

        ServiceWindowContext slot = stored(0);
        assertEquals(base + "/page\n" + base + "/second", slot.getUri());
        assertEquals("Example page", slot.getTitle());
        // Red comes from the served favicon.
        assertEquals(Color.RED, iconColor(0));
        assertTrue(slot.isIcon());
        assertEquals(browser.getPackageName(), slot.getMyPackageName());
        assertEquals(browser.getClassName(), slot.getClassName());
        // After the app is chosen, the slot's window service is started.
        assertEquals("net.drarivel.pochi.services.ServiceWindow0", nextService(activity));
    }

    @Test
    public void urlModeFallsBackToTheAppAndRefusesAnUnopenableUrl() throws Exception {
        installBrowser();
        MainActivity activity = launchMain();
        chooseInDialog(activity, false, serve("Example page", png()) + "/page");
        shadowOf(latestDialog()).clickOnItem(0);
        idleUntil(() -> title(activity).equals("Example page"));

        // With no title and a 404 favicon, the slot falls back to the app's label, Browser, and to
        // the app's icon, which reads as Color.BLUE instead of the favicon's red.
        String base = serve(null, null);
        chooseInDialog(activity, false, base + "/page");
        shadowOf(latestDialog()).clickOnItem(0);
        idleUntil(() -> title(activity).equals("Browser"));
        assertEquals(base + "/page", stored(0).getUri());
        assertTrue(stored(0).isIcon());
        assertEquals(Color.BLUE, iconColor(0));

        // No installed app opens this scheme, so a toast names the URI in brackets, the URL dialog
        // stays open and the stored URI is unchanged.
        AlertDialog urlDialog = chooseInDialog(activity, false, "nothing-opens-this:x");
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.dialog_app_no_app_err_message) + "[nothing-opens-this:x]"));
        assertEquals(urlDialog, latestDialog());
        assertEquals(base + "/page", stored(0).getUri());
    }

    @Test
    public void appModePicksALauncherApp() throws Exception {
        // A MAIN/LAUNCHER filter puts the app in the app list.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        installApp("com.example.game", "Game", launcher);
        MainActivity activity = launchMain();

        AlertDialog urlDialog = chooseInDialog(activity, true, "");
        // The app list loads in the background, so the test waits for a new dialog that has a
        // list.
        idleUntil(() -> latestDialog() != urlDialog && latestDialog().getListView() != null);
        AlertDialog apps = latestDialog();
        // Other launcher apps may be listed too, so Game is found by the label its item prints as.
        int index = 0;
        while (!apps.getListView().getAdapter().getItem(index).toString().equals("Game")) index++;
        shadowOf(apps).clickOnItem(index);
        idle();

        // App mode stores package: plus the package name, with the app's label as the title.
        assertEquals("package:com.example.game", stored(0).getUri());
        assertEquals("Game", stored(0).getTitle());
        assertEquals(Color.BLUE, iconColor(0));
        assertEquals("net.drarivel.pochi.services.ServiceWindow0", nextService(activity));
    }

    private static void chooseItem(MainActivity activity, int button, int item) {
        // Opens the list dialog behind the button and clicks the item at the given index.
        activity.findViewById(button).performClick();
        shadowOf(latestDialog()).clickOnItem(item);
        idle();
    }

    /** Opens the dialog behind the button, types the text into its field and presses OK. */
    private static void enter(MainActivity activity, int button, String text) {
        activity.findViewById(button).performClick();
        // The dialog's view is its single text field.
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        clickPositive(dialog);
    }

    @Test
    public void titleIsSavedOnLeavingTheFieldAndTheScreen() {
        MainActivity activity = launchMain();
        EditText title = activity.findViewById(R.id.inputTitle);
        title.requestFocus();
        title.setText("Renamed");
        // Losing focus saves the title.
        title.clearFocus();
        assertEquals("Renamed", stored(0).getTitle());

        title.setText("Renamed again");
        // Pausing the fragment saves text that never lost focus.
        activity.getFragmentManager().findFragmentById(R.id.container).onPause();
        assertEquals("Renamed again", stored(0).getTitle());
    }

    @Test
    public void showButtonStartsTheWindowAndRestartsTheSwitch() {
        MainActivity activity = launchMain();
        activity.findViewById(R.id.showWindowButton).performClick();
        // With no URI, the show button starts nothing.
        assertNull(nextService(activity));

        storeUrl(slot -> { });
        // A new launch, so the fragment reads the URI stored just before.
        activity = launchMain();
        activity.findViewById(R.id.showWindowButton).performClick();
        // The slot's window service starts first, then the mother service, and the switch ends up
        // on.
        assertEquals("net.drarivel.pochi.services.ServiceWindow0", nextService(activity));
        assertEquals(MotherServiceFree.class.getName(), nextService(activity));
        assertTrue(activity.isSwitchChecked());
    }

    @Test
    public void showButtonWithoutOverlayPermissionAsksForItAndStartsNothing() {
        storeUrl(slot -> { });
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = launchMain();
        // Without the overlay permission the settings screen opens, no service starts and the
        // switch stays off.
        activity.findViewById(R.id.showWindowButton).performClick();
        assertNull(nextService(activity));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isSwitchChecked());
    }

    @Test
    public void clearEmptiesTheSlotAndStopsItsWindow() {
        // An 8x8 icon stored as Base64, so clearing has an icon to drop.
        storeUrl(slot -> slot.setIcon(
                Utils.encodeToBase64(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, 100)));
        MainActivity activity = launchMain();
        activity.findViewById(R.id.clearButton).performClick();
        clickPositive(latestDialog());

        // Clear empties the URI, title and icon, blanks the title field and stops slot 0's window.
        assertEquals("", stored(0).getUri());
        assertEquals("", stored(0).getTitle());
        assertNull(stored(0).getIcon());
        assertEquals("", title(activity));
        assertEquals("net.drarivel.pochi.services.ServiceWindow0",
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void upgradeOpensTheStorePageOfThePaidPackage() {
        MainActivity activity = launchMain();
        activity.findViewById(R.id.proCmButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=" + Utils.PAY_APP_PACKAGE_NAME), intent.getData());
    }

    @Test
    public void sizeAndTransparencyAreSavedShownAgainAndRestartTheWindow() {
        storeUrl(slot -> { });
        MainActivity activity = launchMain();
        // Item 4 of the size list stores a button size of 320 and a text size of 32, and restarts
        // the window.
        chooseItem(activity, R.id.sizeButton, 4);
        assertEquals(320, stored(0).getButtonSize());
        assertEquals(32, stored(0).getButtonTextSize());
        assertEquals("net.drarivel.pochi.services.ServiceWindow0", nextService(activity));
        chooseItem(activity, R.id.colorAlphButton, 4);
        // Item 4 of the transparency list stores 204, which is 80% of 255.
        assertEquals(204, stored(0).getButtonAlpha());

        activity = launchMain();
        // A new launch shows the stored choices again as button labels.
        assertEquals("特大", ((Button) activity.findViewById(R.id.sizeButton)).getText().toString());
        assertEquals("80%", ((Button) activity.findViewById(R.id.colorAlphButton)).getText().toString());
        activity.findViewById(R.id.showWindowButton).performClick();
        // Showing the window again keeps the stored alpha.
        assertEquals(204, stored(0).getButtonAlpha());
    }

    @Test
    public void fixAndUpSwipeTogglesAreRefusedInTheLimitedBuild() {
        storeUrl(slot -> { });
        MainActivity activity = launchMain();
        ToggleButton fix = activity.findViewById(R.id.positionFixButtonButton);
        // The limited build refuses fixing the position: the toggle stays off, a toast explains
        // and nothing is stored.
        fix.performClick();
        assertFalse(fix.isChecked());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.dialog_fix_free_message)));
        assertFalse(stored(0).isFix());

        ToggleButton swipe = activity.findViewById(R.id.upSwipeDisableButton);
        // Checked means swiping is allowed; the toggle starts checked, and a tap is refused in the
        // same way.
        assertTrue(swipe.isChecked());
        swipe.performClick();
        assertTrue(swipe.isChecked());
        assertEquals(activity.getString(R.string.dialog_disable_upswipe_free_message), ShadowToast.getTextOfLatestToast());
        assertFalse(stored(0).isDisabeSwipe());
    }

    @Test
    public void storedFixAndSwipeFlagsSurviveTheNextSave() {
        store(0, slot -> {
            slot.setFix(true);
            slot.setDisabeSwipe(true);
        });
        MainActivity activity = launchMain();
        assertTrue(((ToggleButton) activity.findViewById(R.id.positionFixButtonButton)).isChecked());
        // Stored true flags are shown, with the swipe toggle inverted: a disabled swipe shows as
        // unchecked.
        assertFalse(((ToggleButton) activity.findViewById(R.id.upSwipeDisableButton)).isChecked());
        // Any save, here one caused by the style radio, keeps both flags true even in the limited
        // build.
        activity.findViewById(R.id.iconRadioButton).performClick();
        assertTrue(stored(0).isFix());
        assertTrue(stored(0).isDisabeSwipe());
    }

    @Test
    public void intervalIsTruncatedAndRefusedOrRaisedByTheRules() {
        storeUrl(slot -> { });
        MainActivity activity = launchMain();
        Button interval = activity.findViewById(R.id.intervalButton);
        // 2.3 is kept as typed and shown on the button.
        enter(activity, R.id.intervalButton, "2.3");
        assertEquals(2.3, stored(0).getAutoInterval(), 0);
        assertEquals("2.3[秒]", interval.getText().toString());
        enter(activity, R.id.intervalButton, "2.349");
        // Digits past the second decimal are cut, not rounded: 2.349 becomes 2.34, where rounding
        // would give 2.35.
        assertEquals(2.34, stored(0).getAutoInterval(), 0);

        // A non-number and a too-small value each show the input followed by the error message,
        // and 2.34 stays stored.
        for (String refused : new String[]{"abc", "0.099"}) {
            enter(activity, R.id.intervalButton, refused);
            assertEquals(refused + activity.getString(R.string.dialog_interval_err_message), ShadowToast.getTextOfLatestToast());
            assertEquals(2.34, stored(0).getAutoInterval(), 0);
        }

        enter(activity, R.id.intervalButton, "0.5");
        assertEquals(activity.getString(R.string.dialog_interval_cm_message), ShadowToast.getTextOfLatestToast());
        // 0.5 is accepted but raised to 1.0, with a notice.
        assertEquals(1.0, stored(0).getAutoInterval(), 0);
    }

    @Test
    public void runCountSetsSingleCountedOrEndlessRuns() {
        storeUrl(slot -> { });
        MainActivity activity = launchMain();
        Button count = activity.findViewById(R.id.autoLimitNumButton);
        // Three runs store a limit of 3 with auto run on, and the button shows the count.
        enter(activity, R.id.autoLimitNumButton, "3");
        assertEquals(3, stored(0).getAutoLimit());
        assertTrue(stored(0).isAutoRun());
        assertEquals("3回", count.getText().toString());

        enter(activity, R.id.autoLimitNumButton, "1");
        // A single run turns auto run off.
        assertFalse(stored(0).isAutoRun());

        // Empty input means no limit: the limit is 0, auto run is on and the label is no_limit.
        enter(activity, R.id.autoLimitNumButton, "");
        assertEquals(0, stored(0).getAutoLimit());
        assertTrue(stored(0).isAutoRun());
        assertEquals(activity.getString(R.string.no_limit), count.getText().toString());
    }

    @Test
    public void styleRadioChoosesIconOrTitle() {
        storeUrl(slot -> { });
        MainActivity activity = launchMain();
        // Each radio saves at once: icon sets isIcon and text clears it.
        activity.findViewById(R.id.iconRadioButton).performClick();
        assertTrue(stored(0).isIcon());
        activity.findViewById(R.id.textRadioButton).performClick();
        assertFalse(stored(0).isIcon());
    }

    /** The branded package's application: it reports that package, as that build would. */
    public static class IrohaApp extends AppContext {
        /**
         * Reports Utils.IROHA_APP_PACKAGE_NAME in place of the test package's own name.
         */
        @Override
        public String getPackageName() {
            return Utils.IROHA_APP_PACKAGE_NAME;
        }
    }

    /**
     * Runs with IrohaApp as the application, so getPackageName reports the branded package.
     */
    @Test
    @Config(application = IrohaApp.class)
    public void brandedBuildFixesEachSlotsUrlAndTitle() {
        MainActivity activity = launchMain();
        // Slot 0's title is preset, the URL/app button is disabled and that build's ad view is
        // shown.
        assertEquals(activity.getString(R.string.name_iroha_koudou), title(activity));
        assertFalse(activity.findViewById(R.id.appUrlButton).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewIroha).getVisibility());

        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
        idle();
        // Slot 0's preset URL is in storage once its tab has been left, and the second tab shows
        // its own preset title.
        assertEquals(activity.getString(R.string.url_iroha_koudou), stored(0).getUri());
        assertEquals(activity.getString(R.string.name_iroha_kassen), title(activity));
    }
}
