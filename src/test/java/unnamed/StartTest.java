package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        assertEquals("English", Labels.layerNames[0]);
        assertNotNull(MyConstants.cache.center);
        assertEquals(10, MyConstants.cache.zoom);
        assertNotNull(MyConstants.gpsOkIcon);
    }
}
