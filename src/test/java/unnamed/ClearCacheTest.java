/*
 * Checks that the clear-cache command of the settings form asks first through a UrlChecker screen:
 * back returns to the settings form with the centre tile still cached, and select returns there
 * with the tile gone.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

import org.junit.Test;

/**
 * Job 5: the settings item that clears the tile cache asks first; back keeps the tiles.
 */
public class ClearCacheTest
{
    @Test
    public void confirmEmptiesCacheAndBackKeepsIt() throws Exception
    {
        Phone.startOnMap();
        TileCache cache = MyConstants.cache;
        Viewport center = cache.center;
        // Waits up to ten seconds for the centre tile at zoom 10 and map type 0, so the later
        // assertNotNull tests a kept tile and not one that was never fetched.
        for (int i = 0; i < 100 && cache.getImage(center.tileX, center.tileY, 10, 0) == null; i++) {
            Thread.sleep(100);
        }
        Phone.press(Labels.settings);
        SettingsForm form = (SettingsForm)Phone.await(SettingsForm.class);
        // The command is private, so it is read by reflection and handed straight to the runner,
        // which handles the settings commands.
        Field field = SettingsForm.class.getDeclaredField("clearCacheCommand");
        field.setAccessible(true);
        Command clear = (Command)field.get(form);
        
        MyConstants.runner.commandAction(clear, (Item)null);
        Phone.await(UrlChecker.class);
        Phone.press(Labels.back);
        Phone.await(SettingsForm.class);
        assertNotNull(cache.getImage(center.tileX, center.tileY, 10, 0));
        
        MyConstants.runner.commandAction(clear, (Item)null);
        Phone.await(UrlChecker.class);
        Phone.press(Labels.select);
        Phone.await(SettingsForm.class);
        assertNull(cache.getImage(center.tileX, center.tileY, 10, 0));
    }
}
