/*
 * Checks the helpers in MyConstants: word splitting, tag parsing, URL encoding, the drawn box and
 * the message alert. The drawing test starts the MIDlet and waits for its first screen first, so
 * that showMessage has a running display to put its Alert on.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 12: the helpers of MyConstants.
 */
public class HelpersTest
{
    @Test
    public void splitWordsKeepsEmptyWordsBetweenRepeatedSpaces() throws Exception
    {
        // Two spaces give an empty word between a and b, while the trailing space adds no word.
        assertArrayEquals(new String[] {"a", "", "b"}, MyConstants.splitWords("a  b "));
    }
    
    
    @Test
    public void parseTagsReadsSelfClosingAndStopsAtUnclosedTags()
    {
        // The self-closing name gives an empty value, other tags are skipped and the unclosed C is
        // dropped, which leaves three values.
        Vector names = MyConstants.parseTags("name", "<name>A</name><name /><x/><name>B</name><name>C");
        assertEquals(3, names.size());
        assertEquals("A", names.elementAt(0));
        assertEquals("", names.elementAt(1));
        assertEquals("B", names.elementAt(2));
    }
    
    
    @Test
    public void urlEncodeWritesUtf8BytesOfNonAscii()
    {
        // é becomes its two UTF-8 bytes in lowercase hex, and the space and the plus are encoded
        // as well.
        assertEquals("caf%c3%a9%20a%2bb", MyConstants.urlEncode("café a+b"));
    }
    
    
    @Test
    public void drawBoxLeavesCornersAndShowMessageAlerts() throws Exception
    {
        Phone.start();
        Phone.await(MapCanvas2.class);
        Image image = Image.createImage(10, 10);
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        g.setColor(0x0000FF);
        MyConstants.drawBox(g, 0, 0, 10, 10);
        int[] rgb = new int[100];
        image.getRGB(rgb, 0, 10, 0, 0, 10, 10);
        // The corner pixels stay white, while the pixels beside a corner take the box colour.
        assertEquals(0xFFFFFF, rgb[0] & 0xFFFFFF);
        assertEquals(0x0000FF, rgb[1] & 0xFFFFFF);
        assertEquals(0x0000FF, rgb[10] & 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb[99] & 0xFFFFFF);
        
        MyConstants.showMessage("Hello");
        javax.microedition.lcdui.Alert alert = (javax.microedition.lcdui.Alert)Phone.await(
            javax.microedition.lcdui.Alert.class);
        assertEquals("Hello", alert.getString());
    }
}
