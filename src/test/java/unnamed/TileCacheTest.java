/*
 * Runs TileCache against a phone that is started once for the whole class. The tests cover request
 * order and merging through ProgressListener callbacks, the refetching of stored tiles by age,
 * eviction under a forced low-memory threshold, error messages from a local HTTP server that
 * answers 503, and the defaults used after a corrupt state record. Fetches finish in the
 * background, so the tests poll getImage up to 50 times at 100 ms, which is about five seconds at
 * most.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ui.DisplayManager;

/**
 * Job 9: the tile cache's queue, stale tiles, eviction, error messages and stored state.
 */
public class TileCacheTest
{
    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start();
        Phone.await(MapCanvas2.class);
    }
    
    
    @Test
    public void fetchesOldestRequestFirst() throws Exception
    {
        final TileCache cache = new TileCache();
        // The anonymous listener can only capture final locals, so one-element arrays carry its
        // counts back to the test.
        final int[] requests = new int[1];
        final boolean[] firstDone = new boolean[2];
        cache.listener = new ProgressListener() {
            public void onRequest(int n)
            {
                requests[0]++;
            }
            
            public void onComplete()
            {
                // After the first fetch completes, tile (1,1) is checked for being present and
                // tile (2,1) for being absent; this proves that the oldest request is served
                // first.
                if (requests[0] == 1) {
                    firstDone[0] = cache.getImage(1, 1, 3, 0) != null;
                    firstDone[1] = cache.getImage(2, 1, 3, 0) != null;
                }
            }
        };
        assertNull(cache.getImage(1, 1, 3, 0));
        // A repeated request for a key that is already queued must not add a request; the check
        // that requests is 2 at the end proves this.
        assertNull(cache.getImage(1, 1, 3, 0));
        assertNull(cache.getImage(2, 1, 3, 0));
        for (int i = 0; i < 50 && cache.getImage(2, 1, 3, 0) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, requests[0]);
        assertTrue(firstDone[0]);
        assertFalse(firstDone[1]);
    }
    
    
    @Test
    public void tileWithoutImageIsFetchedAgainOnlyAfterAWeek() throws Exception
    {
        // The store is deleted first, so that loadAllTiles sees only the two tiles added here.
        RecordStore.deleteRecordStore("navfungm");
        RecordStore store = RecordStore.openRecordStore("navfungm", true);
        // The first tile was last used 8 × 86,400,000 ms ago, which is past a week, and the second
        // was used now; addTile stores them without an image.
        addTile(store, new TileKey(4, 4, 3, 0), System.currentTimeMillis() - 8 * 86400000L);
        addTile(store, new TileKey(5, 4, 3, 0), System.currentTimeMillis());
        store.closeRecordStore();
        TileCache cache = new TileCache();
        cache.loadAllTiles();
        assertNull(cache.getImage(4, 4, 3, 0));
        assertNull(cache.getImage(5, 4, 3, 0));
        for (int i = 0; i < 50 && cache.getImage(4, 4, 3, 0) == null; i++) {
            Thread.sleep(100);
        }
        // Only the week-old tile is fetched again, so the recent tile stays without an image.
        assertNotNull(cache.getImage(4, 4, 3, 0));
        assertNull(cache.getImage(5, 4, 3, 0));
    }
    
    
    @Test
    public void lowMemoryEvictsOlderTiles() throws Exception
    {
        TileCache cache = new TileCache();
        cache.getImage(0, 0, 2, 0);
        for (int i = 0; i < 50 && cache.getImage(0, 0, 2, 0) == null; i++) {
            Thread.sleep(100);
        }
        int threshold = MyConstants.lowMemoryThreshold;
        // With the threshold at Integer.MAX_VALUE, memory always counts as low, so the fetch of
        // (1,0) evicts the older (0,0); the finally block restores the value for the other tests.
        MyConstants.lowMemoryThreshold = Integer.MAX_VALUE;
        try {
            cache.getImage(1, 0, 2, 0);
            for (int i = 0; i < 50 && cache.getImage(1, 0, 2, 0) == null; i++) {
                Thread.sleep(100);
            }
        }
        finally {
            MyConstants.lowMemoryThreshold = threshold;
        }
        assertNotNull(cache.getImage(1, 0, 2, 0));
        assertNull(cache.getImage(0, 0, 2, 0));
    }
    
    
    @Test
    public void failedFetchesShowAMessageOnlyNowAndThen() throws Exception
    {
        // Port 0 lets the system pick a free port; the handler sends 503 with no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException
            {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            }
        });
        failing.start();
        String port = System.getProperty("http.proxyPort");
        // The proxy port is pointed at the failing server so that the fetches below get its 503.
        System.setProperty("http.proxyPort", "" + failing.getAddress().getPort());
        try {
            try {
                new CachedTile(new TileKey(0, 0, 1, 0)).fetch();
                fail("a 503 answer gave a tile");
            }
            catch (IOException e) {
                assertTrue(e.getMessage().indexOf("503") >= 0);
            }
            
            final int[] requests = new int[1];
            TileCache cache = new TileCache();
            cache.listener = new ProgressListener() {
                public void onRequest(int n)
                {
                    requests[0]++;
                }
                
                public void onComplete()
                {
                }
            };
            // One request for a tile asked twice, and its error is only counted.
            cache.getImage(0, 1, 1, 0);
            cache.getImage(0, 1, 1, 0);
            // After 800 ms, exactly one request must have been made, and the map canvas must still
            // be shown, so the first failure raised no Alert.
            Thread.sleep(800);
            assertEquals(1, requests[0]);
            assertTrue(DisplayManager.current(MyConstants.display) instanceof MapCanvas2);
            // A second tile that fails makes an Alert appear.
            cache.getImage(1, 1, 1, 0);
            Phone.await(javax.microedition.lcdui.Alert.class);
        }
        finally {
            System.setProperty("http.proxyPort", port);
            failing.stop(0);
        }
    }
    
    
    @Test
    public void unreadableStateFallsBackToDefaults() throws Exception
    {
        RecordStore.deleteRecordStore("navfungmv");
        RecordStore store = RecordStore.openRecordStore("navfungmv", true);
        // A four-byte record cannot be read as the full state, so loadState keeps its defaults,
        // traced below: zoom 10, source 0, an empty Bluetooth URL, zoomLevel 1, and the centre
        // tile for 40.763191, -73.983070 at zoom 10.
        store.addRecord(new byte[] {0, 0, 0, 1}, 0, 4);
        store.closeRecordStore();
        TileCache cache = new TileCache();
        cache.loadState();
        assertEquals(10, cache.zoom);
        assertEquals(0, cache.source);
        assertEquals("", cache.bluetoothUrl);
        assertEquals(1, cache.zoomLevel);
        assertEquals(new TileCoord(40.763191, -73.983070, 10).tileX, cache.center.tileX);
    }
    
    
    /**
     * Serialises a tile with CachedTile.save and stores it as one record, in the form that
     * loadAllTiles reads back.
     */
    private static void addTile(RecordStore store, TileKey key, long lastAccess) throws Exception
    {
        CachedTile tile = new CachedTile(key);
        tile.lastAccess = lastAccess;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        tile.save(new DataOutputStream(bytes));
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
    }
}
