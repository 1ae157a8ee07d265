/*
 * Supplies map positions from a Bluetooth receiver that sends NMEA text lines. The constructor
 * opens the connection and its input stream once; each fetch reads lines, skipping other
 * sentences, until a $GPGGA one, then converts its latitude and longitude from degrees and minutes
 * to signed degrees. Reads block the calling thread until a line arrives.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Positions from a Bluetooth GPS receiver's NMEA sentences.
 */
public final class RemoteTileSource implements TileSource
{
    private StreamConnection connection;
    
    private InputStream in;
    
    
    /**
     * Connects to the receiver's serial-port service at url (btspp://...).
     */
    public RemoteTileSource(String url) throws Exception
    {
        connection = (StreamConnection)Connector.open(url);
        in = connection.openInputStream();
    }
    
    
    /**
     * Reads up to the next $GPGGA sentence and returns its position, or null without a fix.
     */
    public TileData fetch()
    {
        try {
            String line;
            while ((line = readLine()) != null) {
                if (line.startsWith("$GPGGA")) {
                    // $GPGGA,time,ddmm.mmmm,N,dddmm.mmmm,E,fix,...
                    String[] fields = MyConstants.splitWords(line.replace(',', ' '));
                    // Field 6 is the fix quality, where "0" means no fix; a sentence with fewer
                    // than seven fields also gives null.
                    if (fields.length < 7 || fields[6].equals("0")) {
                        return null;
                    }
                    TileData data = new TileData();
                    data.latitude = toDegrees(fields[2], fields[3].equals("S"));
                    data.longitude = toDegrees(fields[4], fields[5].equals("W"));
                    return data;
                }
            }
        }
        catch (Exception e) {
            // A read error or an unparsable number is logged and gives null.
            Logger.log(true, "GPS read failed: " + e.getMessage());
        }
        return null;
    }
    
    
    /**
     * Degrees of an NMEA ddmm.mmmm value, negative for S or W.
     */
    private static double toDegrees(String value, boolean negative)
    {
        // Example: "4807.038" gives 48 degrees and 7.038 minutes, so 48 + 7.038 / 60 = 48.1173.
        double v = Double.parseDouble(value);
        int degrees = (int)(v / 100);
        double result = degrees + (v - degrees * 100) / 60.0d;
        return negative ? -result : result;
    }
    
    
    private String readLine() throws IOException
    {
        StringBuffer line = new StringBuffer();
        int c;
        // Bytes are cast straight to characters, which holds for ASCII NMEA text; a partial line
        // at the end of the stream is dropped and null returned.
        while ((c = in.read()) != '\n') {
            if (c == -1) {
                return null;
            }
            if (c != '\r') {
                line.append((char)c);
            }
        }
        return line.toString();
    }
    
    
    public void close()
    {
        try {
            in.close();
            connection.close();
        }
        catch (IOException e) {
            Logger.log(true, "GPS close failed: " + e.getMessage());
        }
    }
}
