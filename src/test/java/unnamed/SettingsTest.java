/*
 * Checks the settings form. Save stores the unit in MapSettings and the map type, colour mode and
 * source in the TileCache state, then opens the chosen source; back discards changes and exit ends
 * the MIDlet. The zoom item is on the form only while a source is chosen, and the place of a
 * stored Bluetooth source in the choice depends on whether the Location API is listed. Stored
 * values are read back through new MapSettings and TileCache objects, not the running ones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 4: the settings form saves, goes back and leaves; its zoom choice follows the source.
 */
public class SettingsTest
{
    @Test
    public void saveStoresChoicesAndOpensSource() throws Exception
    {
        // With this property set, source index 1 is the Location API, and hasSource after saving
        // shows that it was opened.
        System.setProperty("microedition.location.version", "1.0");
        Phone.startOnMap();
        Phone.press(Labels.settings);
        SettingsForm form = (SettingsForm)Phone.await(SettingsForm.class);
        form.unitChoice.setSelectedIndex(1, true);
        form.tileChoice.setSelectedIndex(1, true);
        form.colorChoice.setSelectedIndex(1, true);
        form.sourceChoice.setSelectedIndex(1, true);
        Phone.press(Labels.save);
        Phone.await(MapCanvas.class);
        assertTrue(MyConstants.tileSources.hasSource());
        
        MapSettings settings = new MapSettings();
        settings.load();
        assertEquals(1, settings.unit);
        TileCache cache = new TileCache();
        cache.loadState();
        assertEquals(1, cache.mapType);
        assertEquals(1, cache.colorMode);
        assertEquals(1, cache.source);
    }
    
    
    @Test
    public void backKeepsSettings() throws Exception
    {
        Phone.startOnMap();
        Phone.press(Labels.settings);
        SettingsForm form = (SettingsForm)Phone.await(SettingsForm.class);
        form.tileChoice.setSelectedIndex(1, true);
        Phone.press(Labels.back);
        Phone.await(MapCanvas.class);
        assertEquals(0, MyConstants.cache.mapType);
    }
    
    
    @Test
    public void exitLeavesTheProgram() throws Exception
    {
        Phone.startOnMap();
        Phone.press(Labels.settings);
        Phone.await(SettingsForm.class);
        Phone.press(Labels.exit);
        Phone.awaitEnd();
    }
    
    
    @Test
    public void zoomChoiceShowsOnlyWithASource() throws Exception
    {
        Phone.startOnMap();
        Phone.press(Labels.settings);
        SettingsForm form = (SettingsForm)Phone.await(SettingsForm.class);
        // zoomItemIndex is −1 while the item is absent; choosing a source inserts it at position
        // 5, and choosing index 0 removes it again.
        assertEquals(-1, form.zoomItemIndex);
        form.sourceChoice.setSelectedIndex(1, true);
        // Gives the form time to react to the changed choice before the index is read.
        Thread.sleep(500);
        assertEquals(5, form.zoomItemIndex);
        form.sourceChoice.setSelectedIndex(0, true);
        Thread.sleep(500);
        assertEquals(-1, form.zoomItemIndex);
    }
    
    
    @Test
    public void storedBluetoothSourceShowsAfterLocationOnlyWhereListed() throws Exception
    {
        Phone.startOnMap();
        // Source 2 is set directly, as the Bluetooth pick stores it: without the Location API the
        // choice shows it at index 1, with the API at index 2.
        MyConstants.cache.source = 2;
        System.clearProperty("microedition.location.version");
        Phone.press(Labels.settings);
        SettingsForm form = (SettingsForm)Phone.await(SettingsForm.class);
        assertEquals(1, form.sourceChoice.getSelectedIndex());
        Phone.press(Labels.back);
        Phone.await(MapCanvas.class);
        System.setProperty("microedition.location.version", "1.0");
        Phone.press(Labels.settings);
        form = (SettingsForm)Phone.await(SettingsForm.class);
        assertEquals(2, form.sourceChoice.getSelectedIndex());
    }
}
