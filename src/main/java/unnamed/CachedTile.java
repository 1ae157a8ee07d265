package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * One map tile: its key, when it was last used, and its image once fetched.
 */
public final class CachedTile
{
    /**
     * Public so callers can set it. save and load keep it with the tile.
     */
    public long lastAccess;
    
    private TileKey key;
    
    /**
     * The raw image bytes, kept so save can write them. load and fetch build the image from them.
     */
    private byte[] bytes;
    
    private Image image;
    
    
    /**
     * An empty tile, to be filled by load.
     */
    public CachedTile()
    {
    }
    
    
    /**
     * A tile without image yet.
     */
    public CachedTile(TileKey key)
    {
        this.key = key;
    }
    
    
    public TileKey key()
    {
        return key;
    }
    
    
    /**
     * The tile's image, or null until fetched.
     */
    public Image data()
    {
        return image;
    }
    
    
    /**
     * Tiles are equal when their keys are.
     */
    public boolean equals(Object o)
    {
        // Needs key to be set. A tile made by the empty constructor throws NullPointerException
        // here until load has run.
        return o instanceof CachedTile && key.equals(((CachedTile)o).key);
    }
    
    
    /**
     * Reads a tile written by save.
     */
    public void load(DataInputStream dis) throws IOException
    {
        // Same order as save writes them: x, y, zoom, type, then lastAccess and a length-prefixed
        // byte block.
        key = new TileKey(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
        lastAccess = dis.readLong();
        int length = dis.readInt();
        // A length of 0 leaves bytes and image null, as for a tile saved before its fetch.
        if (length > 0) {
            bytes = new byte[length];
            dis.readFully(bytes);
            image = Image.createImage(bytes, 0, length);
        }
    }
    
    
    /**
     * Writes the key, lastAccess and the image bytes (length 0 without image).
     */
    public void save(DataOutputStream dos) throws IOException
    {
        dos.writeInt(key.x);
        dos.writeInt(key.y);
        dos.writeInt(key.zoom);
        dos.writeInt(key.type);
        dos.writeLong(lastAccess);
        if (bytes == null) {
            dos.writeInt(0);
        }
        else {
            dos.writeInt(bytes.length);
            dos.write(bytes);
        }
    }
    
    
    /**
     * Downloads the image from a server of the tile's type, chosen by (x + y).
     * 
     * @throws IOException for any answer but 200, naming its code
     */
    public void fetch() throws IOException
    {
        String[] hosts = MyConstants.tileServers;
        // Any type other than 1 or 2 uses tileServers.
        if (key.type == 1) {
            hosts = MyConstants.satelliteServers;
        }
        else if (key.type == 2) {
            hosts = MyConstants.terrainServers;
        }
        // (x + y) spreads neighbouring tiles over the hosts. With three hosts, tile (4, 3) uses
        // hosts[7 % 3] = hosts[1].
        String url = "http://" + hosts[(key.x + key.y) % hosts.length] + "/tile?x=" + key.x + "&y=" + key.y
            + "&z=" + key.zoom;
        HttpConnection connection = (HttpConnection)Connector.open(url);
        try {
            int code = connection.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                // The finally block still closes the connection.
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads until the end of the stream, whatever length the server announces.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            bytes = out.toByteArray();
            image = Image.createImage(bytes, 0, bytes.length);
        }
        finally {
            connection.close();
        }
    }
}
