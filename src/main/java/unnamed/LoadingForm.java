package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import ui.DisplayManager;

/**
 * This class handles showing a form with a loading-bar on it
 * 
 */
public final class LoadingForm extends Form {

    // ======= Fields =====
    
    /**
     * Commands rendered on the form.
     */
    private final Command backCommand = new Command(Labels.back[MyConstants.language], Command.CANCEL, 1);
    
    private final Command exitCommand = new Command(Labels.exit[MyConstants.language], Command.EXIT, 2);
    
    
    
    /**
     * The gauge which shows progress on our loading-form.
     */
    private ProgressGauge progressGauge;
    
    /**
     * Next screen that will be shown when progress has finished.
     */
    public Displayable nextScreen;
    
    // ===== Methods =====
    
    /**
     * Constructs a form containing loading-bar and optional wait-time.
     * 
     * @param statusText Text to be shown as label of the loading-bar.
     *
     * @param waitTime  The minimum time where we should at least wait
     *                  before progressing to next form. When positive,
     *                  a splash image or text is shown above the bar.
     * @param progressText The text that we should show above the progress
     *                     if the splash image could not be loaded.
     */
    public LoadingForm(String statusText, int waitTime, String progressText) {
        super("navfun");

        // Splash content is only added when a positive wait time is given.
        if (waitTime > 0) {
            // We should show a loading image
            byte splashData[] = MyConstants.settings.splashImage();
            if (splashData != null) {
                // Image creation here throws if the bytes are not a decodable image, and the
                // constructor does not catch that.
                Image img = Image.createImage(splashData, 0, splashData.length);
                Item imgItem = new ImageItem(Labels.splashTitle[MyConstants.language], img,
                                             Item.LAYOUT_CENTER,
                                             "loading...");
                append(imgItem);
            } else {
                String newProgressText = "";
                String newProgressTitle = "";
                if (progressText != null) {
                    newProgressText = progressText;
                    newProgressTitle = Labels.messageTitle[MyConstants.language];
                } else {
                    // Show the splash text from the settings
                    newProgressText = MyConstants.settings.splashText();
                    newProgressTitle = Labels.splashTitle[MyConstants.language];
                }

                // The settings splash text may be null, in which case no text item is added.
                if (newProgressText != null) {
                    Item textItem = new StringItem(newProgressTitle, newProgressText);
                    append(textItem);
                }
            }
            
            // Add a spacer for rendering text further down
            StringItem spacerItem = new StringItem("", " ");
            append(spacerItem);
        }
        
        // Add the progressbar
        this.progressGauge = new ProgressGauge(statusText, waitTime);
        this.append(progressGauge);

        // Commands
        addCommand(backCommand);
        addCommand(exitCommand);

        // Save the displayable that we want to show next when finished
        this.nextScreen = DisplayManager.current(MyConstants.display);
        
        MyConstants.showScreen(this);
        this.setCommandListener(MyConstants.runner);
    }
    
    /**
     * Waits until the task has taken its time and is completed,
     * then navigates to the nextScreen.
     */
    public final void finishAndNavigate() {
        progressGauge.awaitCompletion();
        
        MyConstants.showScreen(nextScreen);
    }
    
    /**
     * Waits like finishAndNavigate but leaves the current screen in place.
     */
    public final void waitForProgress() {
        // Wait until our underlying progress-gauge is finished
        progressGauge.awaitCompletion();
    }
}
