/*
 * Keys tiles by value: two keys are equal when all four ints match, and hashCode agrees with
 * equals, so keys work in hash tables.
 */
package unnamed;

/**
 * Identifies one map tile: its column, row, zoom level and tile type.
 */
public final class TileKey
{
    public final int x;
    public final int y;
    public final int zoom;
    public final int type;
    
    
    public TileKey(int x, int y, int zoom, int type)
    {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.type = type;
    }
    
    
    public boolean equals(Object o)
    {
        if (!(o instanceof TileKey)) {
            return false;
        }
        TileKey k = (TileKey)o;
        return x == k.x && y == k.y && zoom == k.zoom && type == k.type;
    }
    
    
    public int hashCode()
    {
        // Example: key (1, 2, 3, 0) hashes to ((1 * 31 + 2) * 31 + 3) * 31 + 0 = 31806.
        return ((x * 31 + y) * 31 + zoom) * 31 + type;
    }
}
