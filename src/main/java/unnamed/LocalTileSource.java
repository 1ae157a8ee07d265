/*
 * Supplies map positions from the phone's location provider: the constructor takes the provider
 * chosen with no criteria, each fetch asks it once for a location, and close resets it.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * Positions from the phone's own Location API (JSR-179).
 */
public final class LocalTileSource implements TileSource
{
    private LocationProvider provider;
    
    
    public LocalTileSource() throws Exception
    {
        provider = LocationProvider.getInstance(null);
    }
    
    
    /**
     * Waits up to a second for a location; null without a valid one.
     */
    public TileData fetch()
    {
        try {
            // The timeout is in seconds, so each call can block the calling thread for up to one
            // second.
            Location location = provider.getLocation(1);
            if (location.isValid()) {
                QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
                TileData data = new TileData();
                data.latitude = coordinates.getLatitude();
                data.longitude = coordinates.getLongitude();
                return data;
            }
        }
        catch (Exception e) {
            // Any failure, timeout included, is logged and turns into null.
            Logger.log(true, "No location: " + e.getMessage());
        }
        return null;
    }
    
    
    public void close()
    {
        provider.reset();
    }
}
