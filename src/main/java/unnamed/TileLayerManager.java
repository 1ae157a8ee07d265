package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of layers with one selected, centred in the given height.
 */
public final class TileLayerManager
{
    /**
     * The selected layer, starting at the first.
     */
    public int selectedIndex = 0;
    
    private final Vector layers = new Vector();
    
    private final boolean wrap;
    
    private final int height;
    
    
    /**
     * wrap lets the selection run past either end to the other one.
     */
    public TileLayerManager(boolean wrap, int height)
    {
        this.wrap = wrap;
        this.height = height;
    }
    
    
    public void addLayer(TileLayer layer)
    {
        layers.addElement(layer);
    }
    
    
    /**
     * Paints one row per layer, the selected one on a box.
     */
    public void paint(Graphics g)
    {
        // Two pixels of padding above and below the text, which is drawn at y + 2.
        int rowHeight = g.getFont().getHeight() + 4;
        // Top of the first row, so the rows sit centred. Example: height 320, four rows of 20 give
        // 120. Rows taller than height start above the top.
        int y = (height - layers.size() * rowHeight) / 2;
        for (int i = 0; i < layers.size(); i++) {
            if (i == selectedIndex) {
                g.setColor(0x759B);
                // Inset four pixels from each side of the screen.
                MyConstants.drawBox(g, 4, y, MyConstants.screenWidth - 8, rowHeight);
                g.setColor(0xFFFFFF);
            }
            else {
                g.setColor(0x000000);
            }
            g.drawString(((TileLayer)layers.elementAt(i)).name, MyConstants.screenWidth / 2, y + 2,
                Graphics.HCENTER | Graphics.TOP);
            y += rowHeight;
        }
    }
    
    
    public void selectPrevious()
    {
        // Without wrap the selection stays at either end.
        if (selectedIndex > 0) {
            selectedIndex--;
        }
        else if (wrap) {
            selectedIndex = layers.size() - 1;
        }
    }
    
    
    public void selectNext()
    {
        if (selectedIndex < layers.size() - 1) {
            selectedIndex++;
        }
        else if (wrap) {
            selectedIndex = 0;
        }
    }
}
