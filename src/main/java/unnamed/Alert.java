package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import ui.DisplayManager;

/**
 * Shows a text over the current screen until it is dismissed. With a phone number it also offers
 * to call that number.
 */
public final class Alert implements CommandListener
{
    private Command callCommand;
    
    private Command backCommand;
    
    /**
     * The screen under the alert when it was made. Both commands return to it.
     */
    private Displayable previous;
    
    private String number;
    
    
    /**
     * Shows text at once; type -1 is a plain message, and number (or null) is offered for a call.
     */
    public Alert(String text, int type, String number)
    {
        this.number = number;
        previous = DisplayManager.current(MyConstants.display);
        // The FOREVER timeout keeps the alert up. Without added commands, the platform supplies
        // its own dismiss command.
        javax.microedition.lcdui.Alert alert = new javax.microedition.lcdui.Alert("navfun", text, null, null);
        alert.setTimeout(javax.microedition.lcdui.Alert.FOREVER);
        if (number != null) {
            callCommand = new Command(Labels.call[MyConstants.language], Command.OK, 1);
            backCommand = new Command(Labels.back[MyConstants.language], Command.BACK, 2);
            alert.addCommand(callCommand);
            alert.addCommand(backCommand);
            // Setting a listener replaces the default dismiss, so commandAction must switch
            // screens itself.
            alert.setCommandListener(this);
        }
        DisplayManager.show(MyConstants.display, alert);
    }
    
    
    /**
     * Dials the number for the call command, then goes back to the screen underneath (straight
     * there: DisplayManager.show would keep the alert in front).
     */
    public void commandAction(Command c, Displayable d)
    {
        if (c == callCommand) {
            try {
                // If the request fails, the failure is only logged and the screen underneath still
                // comes back.
                MyConstants.midlet.platformRequest("tel:" + number);
            }
            catch (Exception e) {
                Logger.log(true, "Call failed: " + e.getMessage());
            }
        }
        // Runs for back and after every call attempt, even a failed one.
        MyConstants.display.setCurrent(previous);
    }
}
