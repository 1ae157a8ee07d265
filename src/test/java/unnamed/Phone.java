package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Config;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import standin.TileServer;
import ui.DisplayManager;

/**
 * Runs the MIDlet in MicroEmulator's Headless, sharing its statics, against the tile server
 * stand-in, with record stores in files under a temporary home, and drives it as a user would.
 */
final class Phone
{
    /**
     * Started once per JVM and kept: Headless shares the test's statics, so every run uses this
     * server.
     */
    static HttpServer tiles;
    
    
    /**
     * Starts the MIDlet as on a new phone: no stored records.
     */
    static void start() throws Exception
    {
        stop();
        // Only on the first start: stores go under a fresh temporary home, and all HTTP goes
        // through the tile server as proxy, on a free port.
        if (tiles == null) {
            System.setProperty("user.home", Files.createTempDirectory("phone").toString());
            tiles = TileServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + tiles.getAddress().getPort());
        }
        // Deleting each suite's store files gives a new phone; listFiles gives null where a folder
        // is missing.
        File[] suites = Config.getConfigPath().listFiles();
        for (int i = 0; suites != null && i < suites.length; i++) {
            File[] stores = suites[i].listFiles();
            for (int j = 0; stores != null && j < stores.length; j++) {
                stores[j].delete();
            }
        }
        restart();
    }
    
    
    /**
     * Starts the MIDlet again, keeping what the last run stored.
     */
    static void restart() throws Exception
    {
        stop();
        // Cleared so that await sees only screens of the new run.
        MyConstants.display = null;
        Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "unnamed.AppMidlet"});
    }
    
    
    /**
     * Asks a running MIDlet to close and waits until it has saved.
     */
    static void stop() throws Exception
    {
        // State 4 is what awaitEnd waits for; setting 0 asks the runner to close and save.
        if (MyConstants.status != null && MyConstants.status.state != 4) {
            MyConstants.status.state = 0;
            awaitEnd();
        }
    }
    
    
    /**
     * Waits until the MIDlet's runner has finished.
     */
    static void awaitEnd() throws Exception
    {
        // Up to 400 × 50 ms = 20 s.
        for (int i = 0; i < 400 && MyConstants.status.state != 4; i++) {
            Thread.sleep(50);
        }
        if (MyConstants.status.state != 4) {
            fail("the MIDlet did not end");
        }
    }
    
    
    /**
     * Waits until a screen of the given class shows, and returns it.
     */
    static Displayable await(Class type) throws Exception
    {
        Displayable d = null;
        // Up to 600 × 50 ms = 30 s.
        for (int i = 0; i < 600; i++) {
            d = MyConstants.display == null ? null : DisplayManager.current(MyConstants.display);
            if (type.isInstance(d)) {
                // Lets MyConstants.showScreen, which polls every 100 ms, see the screen too.
                Thread.sleep(150);
                return d;
            }
            Thread.sleep(50);
        }
        fail("expected " + type.getName() + ", showing " + d);
        return null;
    }
    
    
    /**
     * Presses the command labelled labels[language] on the current screen: its listener gets it.
     */
    static void press(String[] labels) throws Exception
    {
        Displayable d = DisplayManager.current(MyConstants.display);
        Vector commands = (Vector)call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command)commands.elementAt(i);
            // Each label has one text per language, picked by MyConstants.language.
            if (c.getLabel().equals(labels[MyConstants.language])) {
                ((CommandListener)call(d, "getCommandListener")).commandAction(c, d);
                return;
            }
        }
        fail("no command " + labels[MyConstants.language] + " on " + d);
    }
    
    
    /**
     * Presses the dismiss command of the alert on screen, as the user's OK would.
     */
    static void dismiss() throws Exception
    {
        Displayable alert = await(javax.microedition.lcdui.Alert.class);
        // The alert's first command is taken as its dismiss command.
        Command ok = (Command)((Vector)call(alert, "getCommands")).elementAt(0);
        ((CommandListener)call(alert, "getCommandListener")).commandAction(ok, alert);
    }
    
    
    /**
     * The colour of one pixel of an image.
     */
    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops alpha so that results compare with 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }
    
    
    /**
     * Looked up on Displayable itself, so it works for any screen; setAccessible allows methods
     * that are not public.
     */
    private static Object call(Displayable d, String name) throws Exception
    {
        Method method = Displayable.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(d);
    }
    
    
    /**
     * Starts the MIDlet, picks the first language and returns the map screen.
     */
    static MapCanvas startOnMap() throws Exception
    {
        start();
        await(MapCanvas2.class);
        // On the first start the language list shows; Select takes its first entry.
        press(Labels.select);
        return (MapCanvas)await(MapCanvas.class);
    }
}
