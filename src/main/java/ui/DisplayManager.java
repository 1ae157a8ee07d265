package ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.MyConstants;

/**
 * The one place that switches screens and ends the MIDlet.
 */
public final class DisplayManager
{
    /**
     * Makes d the current screen of the display; while an alert shows, d comes after it, so the
     * message stays until it is dismissed.
     */
    public static void show(Display display, Displayable d)
    {
        Displayable current = display.getCurrent();
        // An alert is never queued behind another alert, because setCurrent(Alert, Displayable)
        // rejects an Alert as the next screen. For any other screen, the alert on show stays until
        // it is dismissed.
        if (current instanceof Alert && !(d instanceof Alert)) {
            display.setCurrent((Alert)current, d);
        }
        else {
            display.setCurrent(d);
        }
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
        // notifyDestroyed does not call destroyApp, so anything to be saved must be saved before
        // this.
        MyConstants.midlet.notifyDestroyed();
    }
}
