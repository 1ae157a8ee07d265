/*
 * Covers two ways a position arrives. The first test turns on the Location API through a system
 * property and feeds positions through the stub.location property, then compares the GPS icon
 * pixel before and after a position comes. The second serves NMEA text over a local socket to
 * RemoteTileSource, whose fetch must return null for a sentence without a fix and a TileData with
 * the coordinates for a full sentence.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import standin.GpsReceiver;

/**
 * Job 7: with the phone's Location API as source the map recentres on each position and shows the
 * GPS icon, red until a position comes; a GPS sentence without fix gives no position.
 */
public class FollowTest
{
    @Test
    public void mapFollowsLocationApi() throws Exception
    {
        // The version property makes the Location API available as a source; clearing
        // stub.location means no position yet, so the off icon must show.
        System.setProperty("microedition.location.version", "1.0");
        System.clearProperty("stub.location");
        Phone.startOnMap();
        Phone.press(Labels.settings);
        SettingsForm form = (SettingsForm)Phone.await(SettingsForm.class);
        form.sourceChoice.setSelectedIndex(1, true);
        Phone.press(Labels.save);
        MapCanvas map = (MapCanvas)Phone.await(MapCanvas.class);
        // Gives the source time to report that it has no position before the icon is sampled.
        Thread.sleep(1500);
        assertEquals(Phone.pixel(MyConstants.gpsOffIcon, 6, 6), iconPixel(map));
        
        // Setting the property while the MIDlet runs delivers the position; the loop then waits up
        // to three seconds for the centre to reach its tile.
        System.setProperty("stub.location", "48.8584,2.2945");
        TileCoord paris = new TileCoord(48.8584, 2.2945, 10);
        for (int i = 0; i < 30 && MyConstants.cache.center.tileX != paris.tileX; i++) {
            Thread.sleep(100);
        }
        assertEquals(paris.tileX, MyConstants.cache.center.tileX);
        assertEquals(paris.tileY, MyConstants.cache.center.tileY);
        assertEquals(Phone.pixel(MyConstants.gpsOkIcon, 6, 6), iconPixel(map));
    }
    
    
    @Test
    public void sentenceWithoutFixGivesNoPosition() throws Exception
    {
        // Port 0 takes any free port, which is read back into the socket URL below.
        final ServerSocket server = new ServerSocket(0);
        new Thread() {
            public void run()
            {
                try {
                    Socket socket = server.accept();
                    OutputStream out = socket.getOutputStream();
                    // A satellite sentence and a GGA sentence with fix quality 0 and empty fields
                    // come before the full sentence, so the first fetch must skip the former and
                    // reject the unfixed one.
                    out.write(("$GPGSV,1,1,00*79\r\n$GPGGA,120000.00,,,,,0,00,,,M,,M,,*66\r\n"
                        + GpsReceiver.sentence(-33.8688, 151.2093) + "\r\n").getBytes("US-ASCII"));
                    out.flush();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        RemoteTileSource source = new RemoteTileSource("socket://127.0.0.1:" + server.getLocalPort());
        assertNull(source.fetch());
        TileData position = source.fetch();
        assertEquals(-33.8688, position.latitude, 1e-6);
        assertEquals(151.2093, position.longitude, 1e-6);
        source.close();
        server.close();
    }
    
    
    /**
     * Renders the map into an off-screen image and samples the pixel 8 from the right edge and 8
     * from the top, which is compared with pixel 6,6 of the icon images.
     */
    private static int iconPixel(MapCanvas map)
    {
        Image screen = Image.createImage(map.getWidth(), map.getHeight());
        map.paint(screen.getGraphics());
        return Phone.pixel(screen, map.getWidth() - 8, 8);
    }
}
