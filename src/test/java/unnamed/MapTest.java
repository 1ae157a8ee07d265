/*
 * Starts on the map, waits for the centre tile and compares screen pixels with tile and icon
 * pixels. Then it checks that the right key pans 64 pixels and that # and * double and halve the
 * absolute pixel x.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 3: the map draws the fetched tiles and the loading icon; arrow keys pan, # and * zoom.
 */
public class MapTest
{
    @Test
    public void drawsTilesAndFollowsKeys() throws Exception
    {
        MapCanvas map = Phone.startOnMap();
        TileCache cache = MyConstants.cache;
        Viewport center = cache.center;
        Image tile = null;
        for (int i = 0; i < 100 && tile == null; i++) {
            Thread.sleep(100);
            tile = cache.getImage(center.tileX, center.tileY, 10, 0);
        }
        assertNotNull(tile);
        
        Image screen = Image.createImage(map.getWidth(), map.getHeight());
        map.paint(screen.getGraphics());
        // The screen's centre shows the centre tile at the centre's offset.
        assertEquals(Phone.pixel(tile, center.offsetX, center.offsetY),
            Phone.pixel(screen, MyConstants.screenWidth / 2, MyConstants.screenHeight / 2));
        // onRequest(3) makes the map draw onlineIcons[3]; screen pixel 7,7 matching icon pixel 5,5
        // places the icon 2 pixels in from the top left.
        map.onRequest(3);
        map.paint(screen.getGraphics());
        assertEquals(Phone.pixel(MyConstants.onlineIcons[3], 5, 5), Phone.pixel(screen, 7, 7));
        
        // Absolute pixel x across the zoom-10 map: tile times 256 plus offset.
        int x = center.tileX * 256 + center.offsetX;
        map.keyPressed(map.getKeyCode(Canvas.RIGHT));
        Thread.sleep(500);
        assertEquals(x + 64, center.tileX * 256 + center.offsetX);
        map.keyPressed(Canvas.KEY_POUND);
        Thread.sleep(500);
        assertEquals(11, cache.zoom);
        // Zooming in doubles the pan result: with x = 1000 the pan gives 1064 and the zoom 2128.
        assertEquals(2 * (x + 64), center.tileX * 256 + center.offsetX);
        map.keyPressed(Canvas.KEY_STAR);
        Thread.sleep(500);
        assertEquals(10, cache.zoom);
        assertEquals(x + 64, center.tileX * 256 + center.offsetX);
    }
}
