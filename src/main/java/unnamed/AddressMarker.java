/*
 * Map marker for a postal address. It keeps a coordinate, a Viewport built from that coordinate at
 * a given zoom, and four text fields, and it paints them as a three-row label box. setZoom
 * rebuilds the Viewport from the stored coordinate, so getPosition reflects the last zoom given.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AddressMarker implements MapMarker
{   
    private String title;    
    private String street;
    private String city;
    private String zip;
    private String state;
    private Viewport position;
    private double latitude;
    private double longitude;
        
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);       
    
    public AddressMarker(double latitude, double longitude, int zoom, String title,
        String street, String city, String state, String zip) throws Exception        
    {
        this.latitude = latitude;
        this.longitude = longitude;
        // Built here and again on every setZoom. The raw latitude and longitude are kept
        // separately so the Viewport can be rebuilt from the same coordinate at another zoom.
        position = new Viewport(latitude, longitude, zoom);
        this.title = title;        
        this.street = street;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }
    
    public final double getLongitude()
    {
        return longitude;
    }
    
    public final double getLatitude()
    {
        return latitude;
    }
    
    public final void setZoom(int z) throws Exception
    {
        position = new Viewport(latitude, longitude, z);
    }
    
    public final Viewport getPosition()
    {
        return position;
    }
    
    public final void paint(Graphics g, int x, int y, int width)
    {        
        g.setColor(0x759B);
        // The box is three font rows high: one for the title, one for street and city, and one for
        // state and zip. The clip below uses the same height and stops two pixels short of the
        // right edge, so text stays inside the box. A null field prints as "null" through string
        // concatenation.
        MyConstants.drawBox(g, x, y, width, font.getHeight() * 3);
        
        g.setClip(x, y, width - 2, font.getHeight() * 3);
        g.setFont(font);
        g.setColor(0xFFFFFF);       
        g.drawString(title, x + 2, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(street + "," + city, x + 2, y + font.getHeight(), Graphics.LEFT | Graphics.TOP);  
        g.drawString(state + "," + zip, x + 2, y + 2 * font.getHeight(), Graphics.LEFT | Graphics.TOP);          
    }
    
    public final void showDetails()
    {
    }    
}
