package unnamed;

/**
 * One named row of a TileLayerManager.
 */
public final class TileLayer
{
    /**
     * Drawn centred on this layer's row.
     */
    public final String name;
    
    
    public TileLayer(String name)
    {
        this.name = name;
    }
}
