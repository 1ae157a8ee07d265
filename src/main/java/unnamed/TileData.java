package unnamed;

/**
 * A position reported by a tile source, in degrees.
 */
public final class TileData
{
    /**
     * South latitudes and west longitudes are negative.
     */
    public double latitude;
    public double longitude;
}
