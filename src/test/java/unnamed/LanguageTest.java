/*
 * Drives the language list, a MapCanvas2, on a fresh start: moving down once and selecting stores
 * language 1 and stops the list from showing on later starts, back keeps language 0 and the list,
 * and exit ends the MIDlet. Stored values are checked by loading a new MapSettings from the record
 * store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 2: the language list on the first start.
 */
public class LanguageTest
{
    @Test
    public void selectStoresLanguageAndSwitchesLabels() throws Exception
    {
        Phone.start();
        MapCanvas2 list = (MapCanvas2)Phone.await(MapCanvas2.class);
        list.keyPressed(list.getKeyCode(Canvas.DOWN));
        // Gives the list time to move its selection before the command is pressed.
        Thread.sleep(500);
        Phone.press(Labels.select);
        Phone.await(MapCanvas.class);
        assertEquals(1, MyConstants.language);
        // The map's commands now carry the German labels.
        Phone.press(Labels.settings);
        Phone.await(SettingsForm.class);
        assertEquals("Einstellungen", Labels.settings[MyConstants.language]);
        MapSettings stored = new MapSettings();
        stored.load();
        assertEquals(1, stored.language);
        // Once a language is chosen the list is no longer shown on start; the next test shows that
        // back leaves this flag on.
        assertFalse(stored.showLanguagesOnStart);
    }
    
    
    @Test
    public void backLeavesWithoutStoring() throws Exception
    {
        Phone.start();
        MapCanvas2 list = (MapCanvas2)Phone.await(MapCanvas2.class);
        list.keyPressed(list.getKeyCode(Canvas.DOWN));
        Thread.sleep(500);
        Phone.press(Labels.back);
        Phone.await(MapCanvas.class);
        assertEquals(0, MyConstants.language);
        MapSettings stored = new MapSettings();
        stored.load();
        assertTrue(stored.showLanguagesOnStart);
    }
    
    
    @Test
    public void exitLeavesTheProgram() throws Exception
    {
        Phone.start();
        Phone.await(MapCanvas2.class);
        Phone.press(Labels.exit);
        Phone.awaitEnd();
    }
}
