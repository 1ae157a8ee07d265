package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas listing the six languages; up and down move the selection, and fire or save stores it as
 * the language.
 */
public final class MapCanvas2 extends Canvas {

    // ==== Fields ====
    
    /**
     * Width of the canvas (which is the width of the screen).
     */
    private int width;
    
    /**
     * Height of the canvas (which is the height of the screen).
     */
    private int height;

    /**
     * The layer manager painting the selectable entries.
     */
    private TileLayerManager list;
    
    /**
     * Close command which leaves the canvas and stops.
     */
    private final Command closeCommand = new Command(Labels.exit[MyConstants.language], Command.EXIT, 3);
    
    /**
     * Back command which leaves the canvas without saving.
     */
    private final Command backCommand = new Command(Labels.back[MyConstants.language], Command.CANCEL, 2);
    
    /**
     * Save command which stores the selection.
     */
    private final Command saveCommand = new Command(Labels.select[MyConstants.language], Command.OK, 1);
    
    /**
     * The Application runner containing the event listener which we want to bind to.
     */
    private AppRunner runner;
    
    /**
     * The MapSettings that we use to reflect our GUI-modifications into.
     */
    private MapSettings settings;
    
    /**
     * The key that was pressed. The value 9999 means that no key is pending.
     */
    private volatile int lastKey = 9999;
 
    // ==== General methods ====
    
    /**
     * Constructs a MapCanvas2 with the given commandSource and settings.
     * @param commandSource The listener we want to register.
     * @param settings The settings that receive the selection.
     * @throws Exception If anything bad would happen.
     */
    public MapCanvas2(AppRunner commandSource, MapSettings settings) throws Exception {
        super();
        
        this.settings = settings;
        
        // Save commandSource for run-loop processing
        this.runner = commandSource;
        
        // Set canvas dimensions
        this.width = MyConstants.screenWidth;
        this.height = MyConstants.screenHeight;
        
        // Register "mid-level" listener
        setCommandListener(commandSource);
        
        // Build the layers and stuff
        buildLayers();
        
        // Show the screen to the user
        MyConstants.showScreen(this);
    }
    
    /**
     * Builds layers from scratch. Will set list so that it points to the
     * newly created TileLayerManager.
     */
    private void buildLayers() {
        list = new TileLayerManager(false, height);
        
        // Add layers 
        for (int i = 0; i < 6; i++) {
            TileLayer layer = new TileLayer(Labels.languageNames[i]);
            list.addLayer(layer);
        }
        
        // Setup LCDUI
        addCommand(saveCommand);
        addCommand(backCommand);
        addCommand(closeCommand);
    }
    
    /**
     * Paints the canvas.
     */
    public final void paint(Graphics g) {
        // Reset background
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);

        // Paint the layers
        list.paint(g);
    }

    public final void keyPressed(int keyCode) {
        lastKey = keyCode;
    }

    public final void keyRepeated(int keyCode) {
        lastKey = keyCode;
    }

    private int toGameAction(int keyCode) {
        int result = 0;
        
        // getGameAction throws for key codes that are not valid, and these are treated as no
        // action (0).
        try {
            result = this.getGameAction(keyCode);
        } catch (Exception e) {
        }
        
        return result;
    }
    
    private int consumeKey() {
        // 9999 marks an empty slot; a key pressed during consumption can be overwritten and lost.
        if (lastKey == 9999) {
            return 9999;
        }

        int result = toGameAction(lastKey);

        // Reset last key (after reading it)
        lastKey = 9999;

        // Return the consumed key
        return result;
    }
    
    /**
     * Returns false to stop the application, true to carry on; only fire or save persists the
     * selection.
     */
    public final boolean runLoop() throws Exception {
        while (true) {
            // Check for pending command events
            Command pending = runner.takePendingCommand();
            
            // Check for a pressed game-key
            int ga = consumeKey();
            
            if (pending == closeCommand || MyConstants.status.state == 0) {
                // Exit!
                return false;
            }

            if (pending == saveCommand || ga == Canvas.FIRE) {
                // Save the selection
                break;
            }

            if (pending == backCommand) {
                return true;
            }
            
            if (ga == Canvas.UP) {
                // Move selection up
                list.selectPrevious();
                repaint();
            }
            
            if (ga == Canvas.DOWN) {
                // Move selection down
                list.selectNext();
                repaint();
            }
            
            // Poll every 200 milliseconds
            Thread.sleep(200);
        }
        
        // Store the selected index
        MyConstants.language = list.selectedIndex;
        // MyConstants.language picks the label language used by every Labels lookup.
        settings.language = list.selectedIndex;
        settings.save();
        
        return true;
    }
}
