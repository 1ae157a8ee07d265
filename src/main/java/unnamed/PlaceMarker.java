/*
 * Map marker for a place with address, phone, fax and website. It stores a coordinate and a
 * Viewport at a given zoom, and it paints a two-row label holding the title and the type label.
 * showDetails opens an Alert with every detail and passes the phone number reduced to digits.
 * setZoom rebuilds the Viewport from the stored coordinate.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A map marker for a place with contact details. Labels are taken from the tables at
 * MyConstants.language.
 */
public final class PlaceMarker implements MapMarker
{   
    private String street;
    private String city;
    private String region;
    private String phone;
    private String fax;
    private String website;
    private String title;
    private Viewport position;
    private double latitude;
    private double longitude;
        
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);       
    
    public PlaceMarker(double latitude, double longitude, int zoom, String title, 
        String street, String city, String region, String phone, String fax, String website) throws Exception        
    {
        this.latitude = latitude;
        this.longitude = longitude;
        position = new Viewport(latitude, longitude, zoom);
        this.title = title;
        this.street = street;
        this.city = city;
        this.region = region;
        this.phone = phone;
        this.fax = fax;
        this.website = website;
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
        // The filled box is two font rows high, for the title and the type label. The clip allows
        // three rows and stops two pixels short of the right edge.
        MyConstants.drawBox(g, x, y, width, font.getHeight() * 2);
        
        g.setClip(x, y, width - 2, font.getHeight() * 3);
        g.setFont(font);
        g.setColor(0xFFFFFF);       
        g.drawString(title, x + 2, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(Labels.typeLabels[MyConstants.language], x + 2, y + font.getHeight(), Graphics.LEFT | Graphics.TOP);            
    }
    
    public final void showDetails()
    {
        // Null fields appear as "null" through string concatenation. Each label comes from its
        // table at the current language index.
        String string = title + "\n\n" + 
            Labels.addressLabels[MyConstants.language] + street + ", " + city + ", " + region + "\n" +
            Labels.phoneLabels[MyConstants.language] + phone + "\n" + 
            Labels.faxLabels[MyConstants.language] + fax + "\n" + 
            Labels.websiteLabels[MyConstants.language] + website;        
        // The third argument is the phone number stripped to digits, or null when the phone is
        // null or empty.
        new Alert(string, -1, digitsOnly(phone));                
    }
    
    private static String digitsOnly(String s)
    {
        String result = null;
        if (s == null) {
            return result;
        }
        
        if (s.length() < 1) {
            return result;
        }
        
        // Anything but an ASCII digit is dropped, so "(02) 1234-567" gives "021234567". A
        // non-empty string with no digits gives an empty string, not null.
        StringBuffer buff = new StringBuffer();
        for (int i = 0;i < s.length();i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                buff.append(c);
            }
        }
              
        return buff.toString();
    }
    
}
