/*
 * In-memory tile cache with a background fetcher and record-store persistence. getImage looks
 * tiles up in a table keyed by tile coordinates, zoom and type; on a miss or a stale entry it
 * appends a request to a pending queue. The thread started in the constructor takes requests from
 * the head of that queue, fetches each tile that is not fresh, evicts old tiles while memory is
 * low and stores the result. Map settings and contacts are kept in one record of the "navfungmv"
 * store, and tiles are kept one per record in "navfungm". The tiles table's monitor guards the
 * table and the pending vector's monitor guards the queue; the two save methods also lock the
 * instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class TileCache implements Runnable
{
    /**
     * Maps TileKey to CachedTile. Its monitor is the lock for table changes and for the load, save
     * and clear methods.
     */
    private Hashtable tiles = new Hashtable();
    
    // settings 
    public Hashtable contacts = new Hashtable();
    /**
     * These settings are written by saveState and read back by loadState in the order they are
     * declared here.
     */
    public Viewport center;
    public int zoom;    
    public int mapType;
    
    /**
     * First-in, first-out queue of CachedTile requests: getImage appends and run takes from the
     * head.
     */
    private Vector pending = new Vector();
    private int recordId;
    private boolean running = true;
    
    private static int MAX_ERROR_MSGS = 20;
    private int errorCount = MAX_ERROR_MSGS;
    
    public ProgressListener listener = null;
    /**
     * Read by TileSourceManager: 1 opens a local source, 2 a remote one at bluetoothUrl, and any
     * other value opens none.
     */
    public int source;
    public String bluetoothUrl;
    public int zoomLevel;
    public int colorMode;
    private int requestCount = 0;
        
    
    public TileCache() throws Exception
    {   
        // The fetch thread runs from construction on and polls the queue every 300 ms while it is
        // empty.
        new Thread(this).start();
    }
    
    
    /**
     * Reads the settings from the first record of "navfungmv". If anything fails, it falls back to
     * defaults: zoom 10, type 0, source 0, empty Bluetooth URL, zoom level 1, colour mode 0, and a
     * fixed center.
     */
    public final void loadState()
    {
        synchronized(tiles) {
        RecordStore store = null; 
                
        try  {   
            // Open existing record store or create it.
            store = RecordStore.openRecordStore("navfungmv", true);
                
            // read for first record            
            recordId = store.enumerateRecords(null, null, true).nextRecordId();
            // Only the first record is read; saveState recreates the store on each save, so it
            // holds one record. With no record, nextRecordId throws and the defaults apply.
            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(recordId));
            DataInputStream dis = new DataInputStream(bais);
            
            // Field order has to match saveState exactly: viewport, zoom, map type, source,
            // Bluetooth URL, zoom level, colour mode, then a contact count and that many contacts.
            center = new Viewport(dis);
            
            zoom = dis.readInt();
            mapType = dis.readInt();
            source = dis.readInt();
            bluetoothUrl = dis.readUTF();
            zoomLevel = dis.readInt();
            colorMode = dis.readInt();
              
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                Contact contact = new Contact(dis);
                System.out.println("map_contacts.put(" + contact.name + ", ..)");
                // Contacts are keyed by name, so a later contact with the same name replaces an
                // earlier one.
                contacts.put(contact.name, contact);
            }
                                    
            store.closeRecordStore();
            store = null;
        } 
        catch (Exception e) {                        
            e.printStackTrace();
            // Contacts read before the failure are discarded by replacing the table. The fallback
            // center uses the zoom of 10 set just above.
            contacts = new Hashtable();
            zoom = 10;
            mapType = 0;
            source = 0;
            bluetoothUrl = "";
            zoomLevel = 1;
            colorMode = 0;
            try {
                center = new Viewport(40.763191, -73.983070, zoom);        
            }
            catch (Exception e2) {
                e.printStackTrace();
            }
        }
        
        try {
            // The store is still non-null here only when reading failed after the store was
            // opened.
            if (store != null) {
                store.closeRecordStore();                 
            }
        } 
        catch (Exception e2) { 
        }  
        }
    }
    
    
    public final void loadAllTiles()
    {
        System.out.println("loadAll MapCache");
        synchronized(tiles) {
        
        RecordStore store = null; 
        try {
            System.out.println("c1");
            // Cleared first, so after a reload the table holds only tiles read from the store.
            tiles.clear();
            
            // open 
            store = RecordStore.openRecordStore("navfungm", true);

            // Iterate
            RecordEnumeration enumer = store.enumerateRecords(null, null, true);            
            while (enumer.hasNextElement()) {
                try {
                    recordId = enumer.nextRecordId();
                        
                    ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(recordId));
                    DataInputStream dis = new DataInputStream(bais);
            
                    // check memory
                    Runtime runtime = Runtime.getRuntime();
                    // Free memory is checked after a collection, before each tile. Below the
                    // threshold the loop stops, and tiles already read are kept.
                    runtime.gc();
                    long freeMem = runtime.freeMemory();
                    if (freeMem < MyConstants.lowMemoryThreshold) {
                        System.out.println("Not loading all tiles because out of memory");
                        break;
                    }
                    
                    // load
                    CachedTile tile = new CachedTile();
                    tile.load(dis);
                    tiles.put(tile.key(), tile);                        
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // A record that fails to read also ends the loop, keeping the tiles read so
                    // far.
                    break;
                }                    
            }
            
            // close
            store.closeRecordStore();
            store = null;
        } 
        catch (Exception e) {   
            e.printStackTrace();
            System.out.println("c2");
            // A failure while opening or enumerating the store leaves the table empty.
            tiles.clear();
        }   
            
        try {
            if (store != null) {
                store.closeRecordStore();                 
            }
        } 
        catch (Exception e2) { 
        }     
        }
    }
            
    
    public final synchronized void saveState()
    {      
        synchronized(tiles) {
        RecordStore store = null;
        
        try {              
            try {
                // Deleting and recreating the store leaves exactly one settings record after a
                // successful save, which is the record loadState reads. A failed delete, for
                // example when no store exists yet, is ignored.
                RecordStore.deleteRecordStore("navfungmv");
            }
            catch (Exception e) {
            }
            DataOutputStream dos = null;
            ByteArrayOutputStream baos = null;  
            
            store = RecordStore.openRecordStore("navfungmv", true);
        
            // Write the last viewport information            
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            center.save(dos);
            dos.writeInt(zoom);
            dos.writeInt(mapType);
            dos.writeInt(source);
            dos.writeUTF(bluetoothUrl);
            dos.writeInt(zoomLevel);      
            dos.writeInt(colorMode);       
            // write map contacts      
            dos.writeInt(contacts.size());
            // Contacts are written after their count, in the table's enumeration order, matching
            // the read loop in loadState.
            for (Enumeration contactsEnum = contacts.elements();contactsEnum.hasMoreElements();) {
                Contact contact = (Contact)contactsEnum.nextElement();
                contact.save(dos);
            }
                      
            byte[] record = baos.toByteArray();            
            store.addRecord(record, 0, record.length);
            store.closeRecordStore();                            
        }
        catch (Exception e) {
            e.printStackTrace();
            // A failed write still closes the store, so that the next save can delete it.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
            catch (Exception e2) {
            }
        } 
        }
    }
                
    
    public final synchronized void saveTiles()
    {
        synchronized(tiles) {
        
        try {
            try {
                // The tile store is rebuilt from scratch; a failed delete is only logged.
                RecordStore.deleteRecordStore("navfungm");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
                
            DataOutputStream dos = null;
            ByteArrayOutputStream baos = null;    
            RecordStore store = null;      
            
            store = RecordStore.openRecordStore("navfungm", true);
           
            int tilesSaved = 0;
            try {
                // Write the tiles                
                while (!tiles.isEmpty()) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                                
                    // get the most recently accessed tile
                    CachedTile newest = (CachedTile)tiles.elements().nextElement();                    
                    Enumeration tileEnum = tiles.elements();
                    do {
                        CachedTile temp = (CachedTile)tileEnum.nextElement();
                        if (temp.lastAccess > newest.lastAccess) {
                            newest = temp;
                        }
                    } while (tileEnum.hasMoreElements());
                    
                    // save
                    newest.save(dos);
                    byte[] record = baos.toByteArray();            
                    store.addRecord(record, 0, record.length);
                    
                    // remove
                    tiles.remove(newest.key());
                    
                    // Saved tiles leave the table, so a full save empties the cache in memory. On
                    // a write error the loop ends and only the unsaved tiles remain. Each pick
                    // scans the whole remaining table, so saving n tiles takes about n²/2
                    // comparisons.
                    tilesSaved++;                                                                                     
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
            store.closeRecordStore();
            System.out.println("tiles_saved=" + tilesSaved);
        }
        catch (Exception ex) {            
            ex.printStackTrace();
        }        
        }
    }
    
    
    public final void clearTiles()
    {
        synchronized(tiles) {
            tiles.clear();
        }
    }
    
    
    /**
     * Remove least recently accessed tiles while free memory is below the threshold.
     */
    private void evictTiles()
    {    
        Runtime runtime = Runtime.getRuntime();
        // Collecting first lets freeMemory count reclaimable space. The collection after each
        // removal lets the next check see the memory freed by the removed tile.
        runtime.gc();           
        System.out.println("free bytes=" + runtime.freeMemory());
        // The size checks keep nextElement below from being called on an empty table; the one under
        // the lock catches a clear made meanwhile by another thread.
        while(runtime.freeMemory() < MyConstants.lowMemoryThreshold && tiles.size() > 0) {
            
            synchronized(tiles) { 
                if (tiles.isEmpty()) {
                    break;
                }
                // find best delete candidate with the oldest last access time
                CachedTile candidate = (CachedTile)tiles.elements().nextElement();
                Enumeration tileEnum = tiles.elements();
                do {
                    CachedTile testTile = (CachedTile)tileEnum.nextElement();
                    if (testTile.lastAccess < candidate.lastAccess) {                        
                        candidate = testTile;
                    }
                    
                } while (tileEnum.hasMoreElements());
                scanKeys();
                
                // delete tile                                    
                System.out.println("remove " + candidate);
                tiles.remove(candidate.key());                     
            }
            runtime.gc();
        }
    }
    
    
    private void scanKeys()
    {
        for (Enumeration keys = tiles.keys();keys.hasMoreElements();) {
            keys.nextElement();
        }        
    }
    
    
    /**
     * Get existing cached tile, or if not already fetched, queue as pending request.
     */
    public final Image getImage(int xTile, int yTile, int zoom, int type)
    {
        Image image = null;
        CachedTile tile;
        TileKey key = new TileKey(xTile, yTile, zoom, type); 
        
        // look in cache
        Object obj;
        synchronized(tiles) {
            obj = tiles.get(key);
        }
        // Returns null on a miss or a stale entry; the caller has to ask again after the fetch
        // thread stores the tile. A cached tile whose data is null but whose lastAccess is under a
        // week old also returns null, without a new request.
        if (obj != null) {
            tile = (CachedTile)obj;
            
            // no image and older than one week
            if (tile.data() == null && (tile.lastAccess + 604800000L) < System.currentTimeMillis()) {
                System.out.println("getImage (" + xTile + "," + yTile + "," + zoom + " reload");
                
                // is stale. Enqueue it again.
                synchronized(tiles) {
                    System.out.println("c5");
                    tiles.remove(tile.key());
                }
                // The replacement request for the same key goes into the queue only; the table
                // gets the tile once it has been fetched.
                tile = new CachedTile(key);  
                enqueue(tile);
            }
            else {
                // Updating lastAccess here keeps often-shown tiles away from eviction and puts
                // them first when tiles are saved.
                tile.lastAccess = System.currentTimeMillis();
                image = tile.data();
            }
        }
        else {
            // If dont have it, add pending request. 
            tile = new CachedTile(key);                             
            enqueue(tile);
        }      
        return image;
    }
    
    
    private void enqueue(CachedTile tile)
    {                       
        synchronized(pending) {
            // Duplicates are found with CachedTile.equals, so repeated getImage calls for a tile
            // still waiting add it only once, and first-request order is kept.
            for (int i = 0;i < pending.size();i++) {
                if (tile.equals(pending.elementAt(i))) {
                    return;
                }
            }
        
            // append
            pending.addElement(tile);  
        }
    }
    
    
    private boolean isFresh(CachedTile newTile)
    {
        Object obj;
        synchronized(tiles) {
            obj = tiles.get(newTile.key());
        }
        CachedTile old;
        if (obj != null) {
            old = (CachedTile)obj;
            // 604800000 ms is 7 × 24 × 3600 × 1000, one week. Fresh means present, with data, and
            // touched within that week. A missing tile, or one without data, is always fetched.
            if (old.data() != null && (old.lastAccess + 604800000L) >= System.currentTimeMillis()) {
                return true;
            }
            return false;
        }
        return false;
    }
    
        
    public final void clearQueue()
    {
        synchronized(pending) {
            pending.removeAllElements();
        }
    }
    
    
    private CachedTile peekRequest()
    {
        CachedTile tile = null;
        
        synchronized(pending) {
            if (pending.size() > 0) {
                 // Only looks at the head; run removes it separately with dequeueRequest.
                 tile = (CachedTile)pending.elementAt(0);          
            }        
        }
        return tile;        
    }
    
    
    private void dequeueRequest()
    {
        synchronized(pending) {
            // The size check makes this do nothing if clearQueue emptied the queue after the peek.
            if (pending.size() > 0) {
                pending.removeElementAt(0); 
            }
        }
    }
    
    
    private void storeTile(CachedTile tile)
    {  
        // Eviction runs before the insert, so memory is freed first. The new tile, whose
        // lastAccess is set to now, cannot be the one evicted.
        evictTiles();
                            
        // store
        tile.lastAccess = System.currentTimeMillis();
        synchronized(tiles) {
            tiles.put(tile.key(), tile);
        }
    }
    
    
    public final void run()
    {   
        while(running) {
            try {
                CachedTile request = peekRequest();
            
                if (request != null) {
                    
                    // The request leaves the queue before the fetch, so a failed fetch is not
                    // retried until getImage asks for that tile again.
                    dequeueRequest();
                    if (!isFresh(request)) {
                        if (listener != null) {
                            // The listener gets the count before it is incremented, so the first
                            // fetch reports 0. Only fetched tiles are counted, not those skipped
                            // as fresh.
                            listener.onRequest(requestCount);          
                        }                        
                        requestCount++;
                        // If fetch throws, the tile is not stored and onComplete is not called;
                        // control passes to the error handler below.
                        request.fetch();  
                        storeTile(request);                        
                        if (listener != null) {
                            listener.onComplete();         
                        }                          
                    }                  
                }
                else {
                    Thread.sleep(300);
                }
            }
            catch (Exception e) {
                // errorCount starts at the limit of 20, so the first error only raises it to 21,
                // and the second shows a message and resets it to 0. After that, 21 more errors
                // count up before the next message, giving one message per 22 errors. Every error
                // is printed and followed by a 300 ms pause.
                if (errorCount > MAX_ERROR_MSGS) {
                    MyConstants.showMessage(e.getMessage());
                    errorCount = 0;
                }
                else {
                    errorCount++;
                }
                e.printStackTrace();
                
                try {
                    Thread.sleep(300);
                }
                catch (Exception e2) {
                }
            }
        }             
    }
}
