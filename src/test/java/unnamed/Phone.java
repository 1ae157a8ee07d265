package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import ui.DisplayManager;

/**
 * Runs the MIDlet in MicroEmulator's Headless, sharing its statics, and drives it as a user would.
 */
final class Phone
{
    /**
     * Starts the MIDlet as the phone does.
     */
    static void start() throws Exception
    {
        Headless.main(new String[] {"--usesystemclassloader", "unnamed.AppMidlet"});
    }
    
    
    /**
     * Waits until a screen of the given class shows, and returns it.
     */
    static Displayable await(Class type) throws Exception
    {
        Displayable d = null;
        for (int i = 0; i < 400; i++) {
            d = MyConstants.display == null ? null : DisplayManager.current(MyConstants.display);
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(50);
        }
        fail("expected " + type.getName() + ", showing " + d);
        return null;
    }
    
    
    /**
     * Presses the command labelled labels[language] on the current screen, through the runner.
     */
    static void press(String[] labels) throws Exception
    {
        Displayable d = DisplayManager.current(MyConstants.display);
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector)getCommands.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command)commands.elementAt(i);
            if (c.getLabel().equals(labels[MyConstants.zoomIndex])) {
                MyConstants.prefs.commandAction(c, d);
                return;
            }
        }
        fail("no command " + labels[MyConstants.zoomIndex] + " on " + d);
    }
}
