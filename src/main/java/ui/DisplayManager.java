package ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.MyConstants;

/**
 * The one place that switches screens and ends the MIDlet.
 */
public final class DisplayManager
{
    /**
     * Makes d the current screen of the display.
     */
    public static void show(Display display, Displayable d)
    {
        display.setCurrent(d);
    }
    
    
    /**
     * Returns the screen the display shows now.
     */
    public static Displayable current(Display display)
    {
        return display.getCurrent();
    }
    
    
    /**
     * Ends the MIDlet; state is the runner's final state.
     */
    public static void shutdown(int state)
    {
        MyConstants.midlet.notifyDestroyed();
    }
}
