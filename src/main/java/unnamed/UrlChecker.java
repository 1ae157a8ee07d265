package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import ui.DisplayManager;

/**
 * Asks the user to confirm a text with OK or back.
 */
public final class UrlChecker extends Form
{
    private final Command okCommand = new Command(Labels.select[MyConstants.language], Command.OK, 1);
    
    private final Command backCommand = new Command(Labels.back[MyConstants.language], Command.BACK, 2);
    
    private Displayable previous;
    
    
    /**
     * Shows text in place of the current screen.
     */
    public UrlChecker(String text)
    {
        super("navfun");
        // Taken before showScreen replaces it, so check can go back to it.
        previous = DisplayManager.current(MyConstants.display);
        append(new StringItem("", text));
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(MyConstants.runner);
        MyConstants.showScreen(this);
    }
    
    
    /**
     * Waits for the answer, then shows the previous screen again.
     * 
     * @return true for OK, false for back or when the application is closing
     */
    public boolean check() throws Exception
    {
        Command pressed = null;
        // Polls every 200 ms. Any other command keeps it waiting. State 0 ends the wait, and the
        // result is false.
        while (MyConstants.status.state != 0 && pressed != okCommand && pressed != backCommand) {
            Thread.sleep(200);
            pressed = MyConstants.runner.takePendingCommand();
        }
        // The previous screen comes back on every exit from the loop.
        DisplayManager.show(MyConstants.display, previous);
        return pressed == okCommand;
    }
}
