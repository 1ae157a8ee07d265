/*
 * Changes the map type and the unit, zooms in with #, waits for the zoom-11 tile of type 1, then
 * exits and restarts with the tile server stopped, so the restored tile can only come from what
 * exit stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 8: exit saves settings, map state and tiles; the next start restores them without fetching.
 */
public class LeaveTest
{
    @Test
    public void nextStartRestoresWhatExitSaved() throws Exception
    {
        MapCanvas map = Phone.startOnMap();
        Phone.press(Labels.settings);
        SettingsForm form = (SettingsForm)Phone.await(SettingsForm.class);
        form.tileChoice.setSelectedIndex(1, true);
        form.unitChoice.setSelectedIndex(1, true);
        Phone.press(Labels.save);
        map = (MapCanvas)Phone.await(MapCanvas.class);
        map.keyPressed(Canvas.KEY_POUND);
        Thread.sleep(500);
        TileCache cache = MyConstants.cache;
        int tileX = cache.center.tileX;
        int offsetX = cache.center.offsetX;
        int tileY = cache.center.tileY;
        // Waits until the centre tile for the new zoom and map type is cached, so exit has a tile
        // to save.
        for (int i = 0; i < 100 && cache.getImage(tileX, tileY, 11, 1) == null; i++) {
            Thread.sleep(100);
        }
        Phone.press(Labels.exit);
        Phone.awaitEnd();
        
        // With the tile server stopped before the restart, no tile can be fetched again.
        Phone.tiles.stop(0);
        Phone.restart();
        Phone.await(MapCanvas.class);
        cache = MyConstants.cache;
        assertEquals(11, cache.zoom);
        assertEquals(1, cache.mapType);
        assertEquals(tileX, cache.center.tileX);
        assertEquals(offsetX, cache.center.offsetX);
        assertEquals(1, MyConstants.settings.unit);
        assertNotNull(cache.getImage(tileX, tileY, 11, 1));
    }
}
