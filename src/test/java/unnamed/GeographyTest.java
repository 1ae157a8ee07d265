/*
 * Checks TileCoord's Web Mercator conversion against the formula written out in the test,
 * MathUtil's pow, exp, log and atan against java.lang.Math near the ends of the ranges the map
 * needs, and Viewport's pan, zoom and stored form. A tile number is the integer part of the
 * position times 2 to the zoom, and its offset is that fraction times 256 pixels. The viewport
 * test fixes a 240 by 320 screen first, because the start tile and offset are derived from the
 * centre minus half the screen width.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * Job 10: latitude and longitude to tiles and back, the viewport's pan, zoom, save and load, and
 * the arithmetic beneath them.
 */
public class GeographyTest
{
    @Test
    public void positionToTileAndBack() throws Exception
    {
        TileCoord nyc = new TileCoord(40.763191, -73.983070, 10);
        // At zoom 10 there are 1024 tiles across; x is counted in tiles, so its integer part is
        // the tile and 256 times its fraction is the pixel offset.
        double x = (-73.983070 + 180) / 360 * 1024;
        double rad = Math.toRadians(40.763191);
        double y = (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * 1024;
        assertEquals((int)x, nyc.tileX);
        assertEquals((int)(256 * (x - (int)x)), nyc.offsetX);
        assertEquals((int)y, nyc.tileY);
        assertEquals((int)(256 * (y - (int)y)), nyc.offsetY);
        
        // One pixel's width in degrees at zoom 10 is the tolerance for the round trip, since
        // offsets are cut to whole pixels.
        double pixel = 360.0 / (1024 * 256);
        assertEquals(-73.983070, TileCoord.tileXToLongitude(nyc.tileX, nyc.offsetX, 10), pixel);
        assertEquals(40.763191, TileCoord.tileYToLatitude(nyc.tileY, nyc.offsetY, 10), pixel);
        // The top edge of the map at zoom 0 is the Mercator limit.
        assertEquals(85.0511287798, TileCoord.tileYToLatitude(0, 0, 0), 1e-9);
        // Zoom 0 has a single tile, so tile 1 at offset 0 is the bottom edge.
        assertEquals(-85.0511287798, TileCoord.tileYToLatitude(1, 0, 0), 1e-9);
    }
    
    
    @Test
    public void mathUtilMatchesJavaAtTheEndsOfTheRanges()
    {
        assertEquals(131072.0, MathUtil.pow(2, 17), 0);
        // Tolerances are one part in 10^9 of the expected value, with exp taken out to plus and
        // minus 2π and the log ratio built from 85 degrees.
        assertEquals(Math.exp(2 * Math.PI), MathUtil.exp(2 * Math.PI), Math.exp(2 * Math.PI) * 1e-9);
        assertEquals(Math.exp(-2 * Math.PI), MathUtil.exp(-2 * Math.PI), Math.exp(-2 * Math.PI) * 1e-9);
        double sin = Math.sin(Math.toRadians(85));
        double ratio = (1 + sin) / (1 - sin);
        assertEquals(Math.log(ratio), MathUtil.log(ratio), Math.log(ratio) * 1e-9);
        assertEquals(Math.log(1 / ratio), MathUtil.log(1 / ratio), Math.log(ratio) * 1e-9);
        assertEquals(Math.log(1.001), MathUtil.log(1.001), Math.log(1.001) * 1e-9);
        double sinhPi = (Math.exp(Math.PI) - Math.exp(-Math.PI)) / 2;
        // sinh(π) is the largest argument atan gets, since the top map edge gives latitude
        // atan(sinh(π)).
        assertEquals(Math.atan(sinhPi), MathUtil.atan(sinhPi), 1e-9);
        assertEquals(Math.atan(-0.3), MathUtil.atan(-0.3), 0.3 * 1e-9);
    }
    
    
    @Test
    public void viewportPansZoomsAndIsStored() throws Exception
    {
        MyConstants.screenWidth = 240;
        MyConstants.screenHeight = 320;
        // Centre 0,0 at zoom 2 is x = 0.5 × 4 = 2 tiles exactly, so tile 2 at offset 0; the left
        // edge is 512 − 120 = 392 pixels, inside tile 1 at 136, kept as startTileX 1 and
        // startOffsetX −136.
        Viewport v = new Viewport(0.0, 0.0, 2);
        assertEquals(2, v.tileX);
        assertEquals(0, v.offsetX);
        assertEquals(1, v.startTileX);
        assertEquals(-136, v.startOffsetX);
        
        // The screen's left edge crosses into the next tile, then the centre back into the last.
        v.pan(130, 0);
        // After +130 the centre is at 642 pixels, tile 2 offset 130; the left edge at 522 is tile
        // 2 offset 10, so startOffsetX is −10.
        assertEquals(2, v.startTileX);
        assertEquals(-10, v.startOffsetX);
        assertEquals(2, v.tileX);
        assertEquals(130, v.offsetX);
        // Panning −140, 20: x is 642 − 140 = 502, tile 1 offset 246; y starts at 512 (latitude 0)
        // and becomes 532, tile 2 offset 20.
        v.pan(-140, 20);
        assertEquals(1, v.tileX);
        assertEquals(246, v.offsetX);
        assertEquals(2, v.tileY);
        assertEquals(20, v.offsetY);
        
        // Zooming in doubles the pixel positions: 502 × 2 = 1004 is tile 3 offset 236, and 532 × 2
        // = 1064 is tile 4 offset 40; zooming out halves them back exactly.
        v.zoomIn();
        assertEquals(3, v.tileX);
        assertEquals(236, v.offsetX);
        assertEquals(4, v.tileY);
        assertEquals(40, v.offsetY);
        v.zoomOut();
        assertEquals(1, v.tileX);
        assertEquals(246, v.offsetX);
        assertEquals(2, v.tileY);
        assertEquals(20, v.offsetY);
        
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        v.save(new DataOutputStream(bytes));
        Viewport loaded = new Viewport(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // The start fields are compared too, because loading must also rebuild the values derived
        // from the centre.
        assertEquals(v.toString(), loaded.toString());
        assertEquals(v.startTileX, loaded.startTileX);
        assertEquals(v.startOffsetY, loaded.startOffsetY);
    }
}
