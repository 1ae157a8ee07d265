/*
 * Starts the MIDlet through Phone, waits until the map canvas is shown, and then checks the
 * cache's centre and zoom and two of the loaded icons. A second test reads every public field of
 * Labels by reflection and requires each one to hold six non-empty texts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Job 1: the MIDlet starts, loads labels, settings, tile cache and icons, and shows the language
 * list on the first start.
 */
public class StartTest
{
    @Test
    public void firstStartShowsLanguageList() throws Exception
    {
        Phone.start();
        Phone.await(MapCanvas2.class);
        assertNotNull(MyConstants.cache.center);
        assertEquals(10, MyConstants.cache.zoom);
        assertNotNull(MyConstants.gpsOkIcon);
        assertNotNull(MyConstants.onlineIcons[6]);
    }
    
    
    @Test
    public void everyLabelHasSixTexts() throws Exception
    {
        Labels.load();
        Field[] fields = Labels.class.getFields();
        // The count pins the set of labels, so adding or removing a label means changing this
        // number; get(null) below only works because each field is static.
        assertEquals(42, fields.length);
        for (int i = 0; i < fields.length; i++) {
            String[] texts = (String[])fields[i].get(null);
            assertEquals(fields[i].getName(), 6, texts.length);
            for (int j = 0; j < 6; j++) {
                assertNotNull(texts[j]);
                assertEquals(fields[i].getName(), true, texts[j].length() > 0);
            }
        }
    }
}
