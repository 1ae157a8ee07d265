package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it hands the whole user interface to an AppRunner.
 */
public final class AppMidlet extends MIDlet
{
    /**
     * Null until the first startApp. State 1 is set at start, 0 asks the runner to stop, and 4 is
     * waited for as its end.
     */
    private StateHolder status;
    
    
    /**
     * Starts the runner on the first call; later calls (after a pause) change nothing.
     */
    protected void startApp()
    {
        if (status == null) {
            status = new StateHolder();
            status.state = 1;
            new AppRunner(this, status, Display.getDisplay(this));
        }
    }
    
    
    protected void pauseApp()
    {
    }
    
    
    /**
     * Asks the runner to close (state 0) and waits until it has saved and set state 4.
     */
    protected void destroyApp(boolean unconditional)
    {
        // Never started or already ended: there is nothing to wait for.
        if (status == null || status.state == 4) {
            return;
        }
        status.state = 0;
        // Polls every 100 ms with no time limit, and returns only once the runner has set 4.
        while (status.state != 4) {
            try {
                Thread.sleep(100);
            }
            catch (Exception e) {
            }
        }
    }
}
