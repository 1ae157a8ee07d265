/*
 * Loads every text the screens show from a bundled resource into the static arrays below, one line
 * of the resource per array. load must run before any screen reads a field, since each array is
 * null until its line is read. readLine splits a line on '|' and drops carriage returns, so files
 * with LF or CRLF line ends read the same.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Every text the screens show, one per language, indexed by MyConstants.language.
 * languageNames holds the language names, each in its own language.
 */
public final class Labels
{
    public static String[] languageNames;
    public static String[] loading;
    public static String[] errorPrefix;
    public static String[] exit;
    public static String[] back;
    public static String[] select;
    public static String[] save;
    public static String[] settings;
    public static String[] call;
    public static String[] clearCache;
    public static String[] clearCacheConfirm;
    public static String[] messageTitle;
    public static String[] splashTitle;
    public static String[] unitTitle;
    public static String[] unitOption1;
    public static String[] unitOption2;
    public static String[] tileTitle;
    public static String[] tileOption1;
    public static String[] tileOption2;
    public static String[] colorTitle;
    public static String[] colorOption1;
    public static String[] colorOption2;
    public static String[] sourceTitle;
    public static String[] sourceOption;
    public static String[] sourceLocation;
    public static String[] sourceBluetooth;
    public static String[] zoomTitle;
    public static String[] zoomOption1;
    public static String[] zoomOption2;
    public static String[] zoomOption3;
    public static String[] startScan;
    public static String[] scanPrompt;
    public static String[] scanning;
    public static String[] deviceList;
    public static String[] searchingServices;
    public static String[] noDevices;
    public static String[] noService;
    public static String[] typeLabels;
    public static String[] addressLabels;
    public static String[] phoneLabels;
    public static String[] faxLabels;
    public static String[] websiteLabels;
    
    
    /**
     * Reads the texts from /labels.txt: one line per array, in the order below, its texts
     * separated by '|'.
     */
    public static void load() throws IOException
    {
        // The resource is decoded as UTF-8 and read one character at a time, so a language name in
        // any script counts as one text however many bytes it takes.
        InputStreamReader in = new InputStreamReader(Labels.class.getResourceAsStream("/labels.txt"), "UTF-8");
        // Each call consumes exactly one line, so adding, removing or moving a line in the
        // resource shifts every later array; the resource and this sequence must change together.
        languageNames = readLine(in);
        loading = readLine(in);
        errorPrefix = readLine(in);
        exit = readLine(in);
        back = readLine(in);
        select = readLine(in);
        save = readLine(in);
        settings = readLine(in);
        call = readLine(in);
        clearCache = readLine(in);
        clearCacheConfirm = readLine(in);
        messageTitle = readLine(in);
        splashTitle = readLine(in);
        unitTitle = readLine(in);
        unitOption1 = readLine(in);
        unitOption2 = readLine(in);
        tileTitle = readLine(in);
        tileOption1 = readLine(in);
        tileOption2 = readLine(in);
        colorTitle = readLine(in);
        colorOption1 = readLine(in);
        colorOption2 = readLine(in);
        sourceTitle = readLine(in);
        sourceOption = readLine(in);
        sourceLocation = readLine(in);
        sourceBluetooth = readLine(in);
        zoomTitle = readLine(in);
        zoomOption1 = readLine(in);
        zoomOption2 = readLine(in);
        zoomOption3 = readLine(in);
        startScan = readLine(in);
        scanPrompt = readLine(in);
        scanning = readLine(in);
        deviceList = readLine(in);
        searchingServices = readLine(in);
        noDevices = readLine(in);
        noService = readLine(in);
        typeLabels = readLine(in);
        addressLabels = readLine(in);
        phoneLabels = readLine(in);
        faxLabels = readLine(in);
        websiteLabels = readLine(in);
        // Closing the reader also closes the resource stream beneath it.
        in.close();
    }
    
    
    /**
     * Reads characters up to the next '\n' or the end of the stream and splits them on '|'. The
     * result always has at least one element: an empty line, or a read past the end of the
     * resource, gives an array holding one empty text rather than null.
     */
    private static String[] readLine(InputStreamReader in) throws IOException
    {
        Vector texts = new Vector();
        StringBuffer text = new StringBuffer();
        int c;
        // The '\n' ends the line and is consumed; -1 ends it too, so the last line needs no
        // newline.
        while ((c = in.read()) != -1 && c != '\n') {
            // Example: "Exit|Ende" gives {"Exit", "Ende"}; "a||b" gives {"a", "", "b"}; a trailing
            // '|' adds an empty last text.
            if (c == '|') {
                texts.addElement(text.toString());
                text.setLength(0);
            }
            else if (c != '\r') {
                text.append((char)c);
            }
        }
        // The text after the last separator is always added, so a line with n separators gives n +
        // 1 texts.
        texts.addElement(text.toString());
        String[] result = new String[texts.size()];
        texts.copyInto(result);
        return result;
    }
}
