package unnamed;

/**
 * Holds at most one open tile source, chosen by the cache's source setting.
 */
public final class TileSourceManager
{  
      
    private TileSource source;
    
    
    public TileSourceManager()
    {
        source = null;
    }
    
    
    /**
     * Opens the tile source selected in the cache settings.
     */
    public final void selectSource() throws Exception
    {
        // close current
        releaseSource();
        
        // open new
        System.out.println("MyConstants.cache.source=" + MyConstants.cache.source);
        // 0 or any unknown value leaves no source; 1 opens a local source; 2 opens a remote source
        // named by the cache's Bluetooth URL.
        switch (MyConstants.cache.source) {
            
            default:
            case 0:
                return;
                
            case 1:
                source = new LocalTileSource();
                break;
                
            case 2:
                source = new RemoteTileSource(MyConstants.cache.bluetoothUrl);
                break;
        }
    }
    
    
    public final void releaseSource()
    {
        // close current
        if (source != null) {
            source.close();
            source = null;
        }    
    }
    
    
    /**
     * Opens a source on first use. Failures are swallowed, so null means either no source or no
     * data.
     */
    public final TileData fetchPosition()
    {                
        if (source == null) {
            try {
                selectSource();                
            }
            catch (Exception e) {
            }
        }
        if (source != null) {
            return source.fetch();
        }
        
        return null;
    }
    
    
    public final boolean hasSource()
    {
        if (source != null) {
            return true;
        }
        return false;
    }   
    
}
