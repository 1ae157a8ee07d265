/*
 * Global application state and helpers, held as static members. init wires up the display, labels,
 * settings, tile cache and icons in a fixed order. The other methods switch screens, show alerts,
 * split words, pull tag contents out of simple XML text, URL-encode strings and draw a box. Fields
 * set in init, such as settings, cache and language, are read by other classes; the markers, for
 * example, read language and call drawBox. So init has to run before them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import ui.DisplayManager;

/** 
 * Starting point for entire application.
 */
public final class MyConstants
{
    public static final String[] tileServers = new String[] {"mt0.google.com", "mt1.google.com", "mt2.google.com"};
    public static final String[] satelliteServers = new String[] {"kh0.google.com", "kh1.google.com", "kh2.google.com"};
    public static final String[] terrainServers = new String[] {"tiles3.example", "tiles1.example"};
    public static final String[] localServers = new String[]{"local.yahooapis.com"};
        
    public static int language = 0;
    public static Display display;
    public static MapSettings settings;    
    public static TileCache cache;
    public static TileSourceManager tileSources;
    public static StateHolder status;    
    public static MIDlet midlet;
    public static AppRunner runner;
    public static int screenWidth;
    public static int screenHeight;
        
    // Phone resources
    public static Image[] onlineIcons = new Image[7];
    public static Image[] folderIcons = new Image[2];
    public static Image gpsOffIcon;
    public static Image gpsOkIcon;
    public static Image flagIcon;
    

    private static long t0; 
    public static boolean trace = false;
        
    /**
     * 61440 bytes. TileCache stops loading stored tiles and evicts cached ones while free memory
     * is below this.
     */
    public static int lowMemoryThreshold = 60 * 1024;    // 60kb
    
    public static Object lock;  
    
    
    /**
     * Initializes the application state.
     */
    public static void init(MIDlet m, Display d, StateHolder handler, AppRunner p) throws Exception
    {
        // Recorded first so that elapsedMillis measures time from the start of initialisation.
        markStart();
        
        // A canvas is created only to learn the usable screen size.
        Displayable c = new MapCanvas();
        screenWidth = c.getWidth();
        screenHeight = c.getHeight();
        
        status = handler;
        midlet = m;
        runner = p;
        display = d;
        
        // Labels have to be loaded before Labels.loading is read below.
        Labels.load();

        // settings
        settings = new MapSettings();
        // Settings are loaded before initLanguage copies settings.language. The loading form is
        // created before that copy, so it is labelled in the language held at this point, which is
        // 0 unless it was set earlier.
        settings.load();
      
        // ui
        LoadingForm loadingForm = new LoadingForm(Labels.loading[language], 0, null);
        
        // cache
        cache = new TileCache();
        // Creating the cache starts its fetch thread. Stored tiles are read before the saved
        // state, and each of these calls holds the cache's tile lock.
        cache.loadAllTiles();
        cache.loadState();
                        
        lock = new Object();
        
        initLanguage();
                                    
        loadImages();
        
        // Waits on the loading form; the tile source manager is created only after this returns.
        loadingForm.waitForProgress();    
        
        tileSources = new TileSourceManager();        
    }
    
    
    private static void initLanguage()
    {
        language = settings.language;
    }
    
    
    private static void markStart()
    {
        t0 = System.currentTimeMillis();
    }
    
    
    public static int elapsedMillis()
    {
        // The cast to int wraps after 2^31 ms, about 24.8 days of run time.
        return (int)(System.currentTimeMillis() - t0);
    }
    
        
    public synchronized static void showScreen(Displayable d)
    {                
        // Polls every 100 ms until the display reports d as current, so the caller returns only
        // after the switch. Because the method is synchronized, concurrent calls switch screens
        // one at a time.
        DisplayManager.show(display, d);
        while (DisplayManager.current(display) != d) {
            try {
                Thread.sleep(100);
            }
            catch (Exception e) {
            }
        }        
    }
    
    
    public static void showMessage(String s)
    {
        showAlert(s, -1);
    }
    
    
    private static void showAlert(String s, int type)
    {
        new Alert(s, type, null);
    }
    
    
    public static boolean confirm(String text, boolean async) throws Exception
    {
        // The answer is whatever UrlChecker.check returns for the given text.
        UrlChecker checker = new UrlChecker(text);
        return checker.check();        
    }
    

    public static String[] splitWords(String s) throws Exception
    {
        String[] result = null;
        
        Vector v = new Vector(10, 10);
        int i = 0;
        int j = 0;
        String word;
        // Each single space ends a word, so runs of spaces yield empty strings: "a  b" gives "a",
        // "", "b", and " a" gives "", "a". A trailing space adds nothing because i reaches the
        // length, and an empty string gives an empty array.
        while(i < s.length()) {
            j = s.indexOf(" ", i);
            if (j == -1) {
                word = s.substring(i, s.length());
                i = s.length();
            }
            else {
                word = s.substring(i, j);
                i = j + 1;
            }            
            v.addElement(word);
            j++;
        }
        
        result = new String[v.size()];
        for (i = 0;i < result.length;i++) {
            result[i] = (String)v.elementAt(i);
        }
        
        return result;
    }
    
    
    private static void loadImages() throws Exception
    {
        // Give up if can't fetch resources.
        try {           
            String path, fileName;                
            // Loads /icons/online0.png through /icons/online6.png, one per array slot.
            for (int j = 0;j < onlineIcons.length;j++) {
                path = "/icons/online";
                fileName = path + j + ".png";
                onlineIcons[j] = Image.createImage(fileName);
            }
            int i = 0;
            folderIcons[i++] = Image.createImage("/icons/g_open.png");
            folderIcons[i++] = Image.createImage("/icons/g_closed.png");            
        
            gpsOffIcon = Image.createImage("/icons/gps_red.png");            
            gpsOkIcon = Image.createImage("/icons/gps_ok.png");   
            
            Image.createImage("/icons/globe.png");                
            flagIcon = Image.createImage("/icons/flag.png");
        }
        catch (Exception e) {            
            // A missing image stops loading at that point. Icons loaded earlier stay set, later
            // ones stay null, and init carries on.
            Logger.log(false, "Failed to load resources");
        }
    }

    
    public static void drawBox(Graphics g, int x, int y, int width, int height)
    {
        // The fill skips the top and bottom rows. Those rows are then drawn as lines inset one
        // pixel at each end, leaving the four corner pixels unpainted. For width 10 and height 6,
        // the fill covers rows y+1 to y+4, and the lines run from x+1 to x+8 on rows y and y+5.
        g.fillRect(x, y + 1, width, height - 2);
        g.drawLine(x + 1, y, x + width - 2, y);
        g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);		
    }
    
    
    /**
     * Collects the contents of every element with the given tag name;
     * empty elements add an empty string.
     */
    public static Vector parseTags(String tagName, String xml)
    {
        Vector result = new Vector();
        
        int pos = 0;
        String tagOpen, tagClose;
        // Each pass finds the next open tag and the next self-closing form "<name />" at or after
        // pos, and handles whichever comes first. For tag "a" and "<a>x</a><a />", the result is
        // "x" then "". Content is cut at the first matching close tag without regard to nesting.
        // An open tag with no close tag ends the scan without adding anything.
        while(pos < xml.length()) {
            
            // find next tag
            tagOpen = "<" + tagName + ">";
            tagClose = "<" + tagName + " />";
            
            int openFound = xml.indexOf(tagOpen, pos);
            int closeFound = xml.indexOf(tagClose, pos);
            if (openFound == -1 && closeFound == -1) {
               pos = xml.length();   
               continue;
            }
            if (openFound != -1 && closeFound == -1) {
               pos = findTagEnd(xml, openFound + tagOpen.length(), result, tagName);   
               continue;              
            }   
            else if (openFound == -1 && closeFound != -1) {            
                System.out.println("skip1 " + tagName);
                result.addElement("");    
                pos = closeFound + tagClose.length();
                continue;
            }
            if (openFound < closeFound) {
                pos = findTagEnd(xml, openFound + tagOpen.length(), result, tagName);   
                continue;                
            }
            else {
                System.out.println("skip2 " + tagName);
                result.addElement("");    
                pos = closeFound + tagClose.length();
                continue;                
            }
        }
        
        return result;
    }
    
    
    private static int findTagEnd(String xml, int pos, Vector result, String tagName)
    {
        int newPos = pos;
        int endPos;
        String tagClose = "</" + tagName + ">";
        // Returns the index of the close tag itself, not past it. The close tag at that position
        // matches neither opening form, so the next search moves beyond it.
        endPos = xml.indexOf(tagClose, newPos);
        
        if (endPos == -1) {
            return xml.length();
        }
        
        result.addElement(xml.substring(newPos, endPos));
        
        return endPos;
    }
    
    
    public static String urlEncode(String s) 
    {
        StringBuffer sbuf = new StringBuffer();
        int ch;
        byte[] bytes;
        try {
            // Only ASCII letters and digits pass through; every other UTF-8 byte becomes %xx in
            // lower-case hex. A space gives "%20". The character é (bytes 0xC3 0xA9, read as -61
            // and -87) gives "%c3%a9" after 256 is added to each negative byte.
            bytes = s.getBytes("UTF-8");
        }
        catch (Exception e) {
            // Returned in place of an encoding when the UTF-8 conversion throws.
            return "coding_error";
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i];
            if ( (b >= '0' && b <= '9') || 
                 (b >= 'A' && b <= 'Z') || 
                 (b >= 'a' && b <= 'z')) {
                sbuf.append( (char)b);
            }
            else  {
                ch = b;
                if (ch < 0) {
                    ch += 256;
                }
                String hex = Integer.toHexString(ch);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                sbuf.append("%" + hex);
            }
        }
        return sbuf.toString();
    }    
    
} // ::MyConstants
