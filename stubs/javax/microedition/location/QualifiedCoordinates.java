// Stand-in for the phone's JSR-179 Location API (not in the MIDlet JAR): see LocationProvider.
package javax.microedition.location;

/**
 * A latitude and longitude in degrees.
 */
public class QualifiedCoordinates
{
    private final double latitude;
    private final double longitude;

    /**
     * No range check, unlike JSR-179's IllegalArgumentException.
     */
    QualifiedCoordinates(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }
}
