/*
 * Checks that ItemDialogUtility.show lists the given items by their text, and that a click passes
 * the clicked index to the callback and dismisses the dialog.
 */
package net.drarivel.pochi;

import static net.drarivel.pochi.TestSupport.idle;
import static net.drarivel.pochi.TestSupport.latestDialog;
import static net.drarivel.pochi.TestSupport.launchMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemDialogUtilityTest {
    @Test
    public void choosingAnItemClosesTheDialogAndReportsItsIndex() {
        List<Integer> chosen = new ArrayList<>();
        // chosen::add is the callback; it receives the index of the clicked item.
        ItemDialogUtility.show(launchMain(), chosen::add, "Pick", new ItemDialogUtility.ListItem[]{
                new ItemDialogUtility.ListItem("first", "1", R.drawable.ic_action_android),
                new ItemDialogUtility.ListItem("second", "2", R.drawable.ic_launcher_disabled)});
        AlertDialog dialog = latestDialog();
        // Adapter items print as the first constructor argument.
        assertEquals("first", dialog.getListView().getAdapter().getItem(0).toString());

        shadowOf(dialog).clickOnItem(1);
        // Runs the work the click posted to the main looper before anything is checked.
        idle();
        assertArrayEquals(new Integer[]{1}, chosen.toArray());
        assertFalse(dialog.isShowing());
    }
}
