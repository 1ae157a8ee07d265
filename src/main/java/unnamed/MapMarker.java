package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something placed on the map at a latitude and longitude.
 */
public interface MapMarker
{
    double getLongitude();
    
    double getLatitude();
    
    /**
     * Recomputes the position for zoom level z.
     */
    void setZoom(int z) throws Exception;
    
    /**
     * The point on the map as last recomputed by setZoom.
     */
    Viewport getPosition();
    
    /**
     * Paints the marker's box at x, y, width pixels wide.
     */
    void paint(Graphics g, int x, int y, int width);
    
    void showDetails();
}
