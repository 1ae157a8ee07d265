/*
 * Paints an AddressMarker and a PlaceMarker into a 100 by 60 image and checks a corner, the box
 * colour at the right edge and white text. Then it opens a place's details, presses call and
 * catches the platform request through MicroEmulator's message listener, whose text must end with
 * a tel URL holding only the digits of the phone number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Job 11: the markers paint their box and lines; a place's details offer to call its number.
 */
public class MarkerTest
{
    @Test
    public void markersPaintTheirBox() throws Exception
    {
        Phone.start();
        Phone.await(MapCanvas2.class);
        MapMarker[] markers = {
            new AddressMarker(40.76, -73.98, 10, "Home", "1 Main St", "Springfield", "IL", "62701"),
            new PlaceMarker(40.76, -73.98, 10, "Cafe", "2 Main St", "Springfield", "IL", "555", "556", "w")};
        for (int i = 0; i < markers.length; i++) {
            Image image = Image.createImage(100, 60);
            markers[i].paint(image.getGraphics(), 0, 0, 100);
            // The top left corner stays white and the right edge at row 1 has the box colour, so
            // the box reaches the full width of 100 given to paint.
            assertEquals(0xFFFFFF, Phone.pixel(image, 0, 0));
            assertEquals(0x759B, Phone.pixel(image, 99, 1));
            // Text in white sits on the box.
            boolean text = false;
            // Scans row 6 for any white pixel on the box.
            for (int x = 2; x < 60; x++) {
                text |= Phone.pixel(image, x, 6) == 0xFFFFFF;
            }
            assertTrue(text);
        }
    }
    
    
    @Test
    public void placeDetailsCallTheDigitsOfItsPhone() throws Exception
    {
        Phone.start();
        Phone.await(MapCanvas2.class);
        final Vector messages = new Vector();
        // MicroEmulator reports the platform request as a message, and this listener collects
        // their texts.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable)
            {
                messages.addElement(text);
            }
        });
        new PlaceMarker(40.76, -73.98, 10, "Cafe", "2 Main St", "Springfield", "IL", "(555) 010-2000",
            "", "").showDetails();
        Phone.await(javax.microedition.lcdui.Alert.class);
        Phone.press(Labels.call);
        Phone.await(MapCanvas2.class);
        for (int i = 0; i < 20 && messages.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Only the digits of (555) 010-2000 stay in the tel URL; the whole message list is the
        // failure text.
        assertTrue(messages.toString(), messages.toString().endsWith("tel:5550102000]"));
    }
}
