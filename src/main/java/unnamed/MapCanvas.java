/*
 * Runs the map screen as a polling loop on the thread that calls showAndWait. Key events only
 * record the last key; every 200 ms the loop reads that key, changes the shared cache's zoom or
 * center, and asks for a repaint, which paint then draws from the same cache. The tile cache
 * reports requests through onRequest and onComplete, which show or hide the loading icon. lastKey
 * and request are volatile because other threads write them while this loop and paint read them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main screen: the map tiles around the cache's center, panned with the arrow keys and zoomed
 * with # and *, following the position source when one is set.
 */
public final class MapCanvas extends Canvas implements ProgressListener
{
    private Command exitCommand;
    
    private Command settingsCommand;
    
    private AppRunner runner;
    
    /**
     * The last key pressed, 0 when none is pending.
     */
    private volatile int lastKey = 0;
    
    /**
     * The number of the running tile request, -1 when none runs.
     */
    private volatile int request = -1;
    
    private boolean hasPosition = false;
    
    
    /**
     * A bare canvas, used only to read the screen size.
     */
    public MapCanvas()
    {
    }
    
    
    /**
     * The map screen, sending its commands to runner.
     */
    public MapCanvas(AppRunner runner)
    {
        this.runner = runner;
        exitCommand = new Command(Labels.exit[MyConstants.language], Command.EXIT, 2);
        settingsCommand = new Command(Labels.settings[MyConstants.language], Command.SCREEN, 1);
        addCommand(exitCommand);
        addCommand(settingsCommand);
        setCommandListener(runner);
    }
    
    
    /**
     * Shows the map until the user leaves it.
     * 
     * @return false to stop the application, true to show the map again
     */
    public final boolean showAndWait() throws Exception
    {
        TileCache cache = MyConstants.cache;
        // Only this canvas then receives the cache's progress calls, replacing any listener set
        // earlier.
        cache.listener = this;
        MyConstants.showScreen(this);
        long nextPosition = 0;
        while (true) {
            Command pending = runner.takePendingCommand();
            // destroyApp sets state 0, so destroying the MIDlet also ends this loop.
            if (pending == exitCommand || MyConstants.status.state == 0) {
                return false;
            }
            if (pending == settingsCommand) {
                // The settings form runs inside this call, so the map loop stops until it returns;
                // any result but 0 means the map is shown again.
                return new SettingsForm(runner).awaitResult() != 0;
            }
            
            // The key is read and then cleared, so only the last key pressed during each 200 ms
            // sleep is handled.
            int key = lastKey;
            lastKey = 0;
            // The pan step is a quarter tile: for tiles 256 pixels wide it is 64 pixels.
            int step = TileCoord.tileWidth() / 4;
            // Zoom stays within 0 to 17, and the center is changed together with the zoom level.
            if (key == KEY_POUND && cache.zoom < 17) {
                cache.zoom++;
                cache.center.zoomIn();
                repaint();
            }
            else if (key == KEY_STAR && cache.zoom > 0) {
                cache.zoom--;
                cache.center.zoomOut();
                repaint();
            }
            else if (key != 0) {
                int action = 0;
                try {
                    // getGameAction throws for a key code with no mapping; action then stays 0 and
                    // the key only triggers a repaint.
                    action = getGameAction(key);
                }
                catch (Exception e) {
                }
                if (action == UP) {
                    cache.center.pan(0, -step);
                }
                else if (action == DOWN) {
                    cache.center.pan(0, step);
                }
                else if (action == LEFT) {
                    cache.center.pan(-step, 0);
                }
                else if (action == RIGHT) {
                    cache.center.pan(step, 0);
                }
                repaint();
            }
            
            // With a source set, the position is polled at most once a second; nextPosition starts
            // at 0, so the first poll comes at once.
            if (cache.source != 0 && System.currentTimeMillis() >= nextPosition) {
                nextPosition = System.currentTimeMillis() + 1000;
                TileData position = MyConstants.tileSources.fetchPosition();
                if (position != null) {
                    // A fix replaces the whole center, so any manual panning is undone at the next
                    // fix. hasPosition is never reset, so the GPS icon stays green after the first
                    // fix.
                    cache.center = new Viewport(position.latitude, position.longitude, cache.zoom);
                    hasPosition = true;
                    repaint();
                }
            }
            
            Thread.sleep(200);
        }
    }
    
    
    /**
     * Paints the tiles covering the screen, then the loading and GPS icons.
     */
    public final void paint(Graphics g)
    {
        TileCache cache = MyConstants.cache;
        Viewport center = cache.center;
        int width = getWidth();
        int height = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        
        // Columns and rows outside 0 to tiles - 1 are skipped, which leaves the white background
        // showing there.
        int tiles = TileCoord.tilesPerSide(cache.zoom);
        int tileY = center.startTileY;
        // Walks from the viewport's first tile and pixel offset one tile at a time until the next
        // position lies past the screen edge.
        for (int y = center.startOffsetY; y < height; y += TileCoord.tileHeight()) {
            int tileX = center.startTileX;
            for (int x = center.startOffsetX; x < width; x += TileCoord.tileWidth()) {
                if (tileX >= 0 && tileX < tiles && tileY >= 0 && tileY < tiles) {
                    Image image = cache.getImage(tileX, tileY, cache.zoom, cache.mapType);
                    // A tile whose image is not loaded yet is left blank and appears on a later
                    // repaint.
                    if (image != null) {
                        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
                tileX++;
            }
            tileY++;
        }
        
        // The volatile field is read once, so the test and the icon choice use the same number; n
        // % 7 cycles through seven frames, e.g. request 9 shows frame 2.
        int n = request;
        if (n >= 0) {
            drawIcon(g, MyConstants.onlineIcons[n % 7], 2, Graphics.LEFT);
        }
        if (cache.source != 0) {
            drawIcon(g, hasPosition ? MyConstants.gpsOkIcon : MyConstants.gpsOffIcon, width - 2, Graphics.RIGHT);
        }
    }
    
    
    private static void drawIcon(Graphics g, Image icon, int x, int anchor)
    {
        // A missing icon resource is simply not drawn.
        if (icon != null) {
            g.drawImage(icon, x, 2, Graphics.TOP | anchor);
        }
    }
    
    
    public final void keyPressed(int keyCode)
    {
        lastKey = keyCode;
    }
    
    
    /**
     * Repeats are recorded like presses, so holding an arrow key keeps panning.
     */
    public final void keyRepeated(int keyCode)
    {
        lastKey = keyCode;
    }
    
    
    public final void onRequest(int n)
    {
        request = n;
        repaint();
    }
    
    
    public final void onComplete()
    {
        // -1 tells paint that no request is running, which hides the loading icon.
        request = -1;
        repaint();
    }
}
