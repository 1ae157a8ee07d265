package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import ui.DisplayManager;

/**
 * Routes all LCDUI commands into one pending slot that the forms poll; only the latest unread
 * command is kept.
 */
public class AppRunner implements CommandListener, Runnable, ItemCommandListener {

    /**
     * Lock used for handling events.
     */
    private Object lock = new Object();

    /**
     * Pending command that has not been processed yet.
     * null = no command
     * otherwise contains a command
     */
    private Command pendingCommand = null;

    /**
     * Display used for displaying forms on the screen.
     */
    private Display display;

    /**
     * The MIDlet this runner belongs to.
     */
    private MIDlet midlet;

    /**
     * Shared application state.
     */
    private StateHolder status;

    /**
     * Constructs new AppRunner which controls user-interface.
     * 
     * @param midlet
     * @param status
     * @param display
     */
    public AppRunner(MIDlet midlet, StateHolder status, Display display) {
        this.midlet = midlet;
        this.status = status;
        this.display = display;

        // Start new thread (which will immediately call "run" method)
        Thread t = new Thread(this);
        // The UI flow runs on its own thread so that the blocking form loops do not hold the event
        // thread that delivers commands.
        t.start();
    }

    public void run() {
        try {
            MyConstants.init(midlet, display, status, this);

            // Run the user interface until the user leaves
            showStartup();

            MyConstants.tileSources.releaseSource();

            // Show loading form
            LoadingForm loadingForm = new LoadingForm(Labels.loading[MyConstants.language], 0, null);

            // The record store is deleted before both stores are saved again.
            RecordStore.deleteRecordStore("navfungm");

            // Persist settings
            MyConstants.settings.save();

            // Persist viewport-cache
            MyConstants.cache.saveState();

            MyConstants.cache.saveTiles();

            // Indicate that we have now finished loading
            loadingForm.finishAndNavigate();
        } catch (Exception err) {
            err.printStackTrace();
            MyConstants.showMessage(Labels.errorPrefix[MyConstants.language] + err.getMessage());
        }

        // Runs after both normal completion and an error.
        status.state = 4;

        DisplayManager.shutdown(4);
    }

    /**
     * Shows MapCanvas2 (if set in the settings) when starting the MIDlet,
     * then the main form until it asks to stop.
     */
    private void showStartup() throws Exception {
        if (MyConstants.settings.showLanguagesOnStart) {
            MapCanvas2 languageCanvas = new MapCanvas2(this, MyConstants.settings);

            if (!languageCanvas.runLoop()) {
                // We don't want to continue
                return;
            }
        }

        boolean processResult = true;
        // Keeps showing a new MapCanvas while the previous one returns true.
        while (processResult) {
            MapCanvas mapCanvas = new MapCanvas(this);

            processResult = mapCanvas.showAndWait();
        }
    }


    /**
     * Handles displayable-based commands, such as LCDUI-form commands.
     * 
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.
     *      microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public void commandAction(Command c, Displayable d) {
        synchronized (lock) {
            // Save pending command for processing at other location
            pendingCommand = c;
        }
    }

    /**
     * Handles item-based commands, such as LCDUI-form items commands.
     * 
     * @see javax.microedition.lcdui.ItemCommandListener#commandAction(javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Item)
     */
    public void commandAction(Command c, Item item) {
        synchronized (lock) {
            // Save pending command for processing at other location
            pendingCommand = c;
        }
    }

    /**
     * Retrieves and sets the currently running command to null.
     * 
     * @return the current running command (if any, otherwise null).
     */
    public final Command takePendingCommand() {
        // Reading and clearing under the lock means a command is handed out only once.
        synchronized (lock) {
            Command c = pendingCommand;
            pendingCommand = null;

            return c;
        }
    }
}
