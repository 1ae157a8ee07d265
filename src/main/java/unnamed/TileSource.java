package unnamed;

/**
 * A source of positions: the phone's Location API or a Bluetooth GPS.
 */
public interface TileSource
{
    /**
     * Returns the current position, or null while there is no fix.
     */
    TileData fetch();
    
    /**
     * Releases the source.
     */
    void close();
}
