/*
 * Checks that AppContext stores each slot's settings as JSON under a key ending in the slot index
 * and reads them back. Also checks that a slot with nothing stored keeps its in-memory object.
 */
package net.drarivel.pochi;

import static net.drarivel.pochi.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    @Test
    public void savesEachSlotUnderItsOwnKeyAndLoadsItBack() {
        ServiceWindowContext slot = new ServiceWindowContext();
        slot.setTitle("Third");
        slot.setLastPositionX(-30);
        slot.setLastPositionY(40);
        // Saving changes the object passed in: the X of -30 reads as 0 afterwards, while Y keeps
        // 40.
        app().saveServiceWindowContext(app(), 2, slot);
        assertEquals(0, slot.getLastPositionX());
        // Slot 2 is stored under serviceWindowContextJson2 as JSON text.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app())
                .getString("serviceWindowContextJson2", "").contains("\"title\":\"Third\""));

        // A fresh AppContext shows that the values come from the preferences, not from memory.
        ServiceWindowContext loaded = new AppContext().loadServiceWindowContext(app(), 2);
        assertEquals("Third", loaded.getTitle());
        assertEquals(0, loaded.getLastPositionX());
        assertEquals(40, loaded.getLastPositionY());
    }

    @Test
    public void nothingStoredKeepsTheSlotsCurrentSettings() {
        AppContext appContext = new AppContext();
        ServiceWindowContext current = appContext.getServiceWindowContexts()[3];
        current.setTitle("in memory");
        // The very same instance comes back, not a new object with defaults.
        assertSame(current, appContext.loadServiceWindowContext(app(), 3));
    }
}
