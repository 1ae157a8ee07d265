// Stand-in for the phone's JSR-179 Location API (not in the MIDlet JAR), for running the MIDlet in
// MicroEmulator: it reports the position in the system property "stub.location" ("lat,lon" in
// degrees), read at each request, and throws LocationException while that property is not set.
package javax.microedition.location;

/**
 * The phone's position provider.
 */
public class LocationProvider
{
    /**
     * The one provider; criteria are not looked at.
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException
    {
        return new LocationProvider();
    }

    /**
     * The position of the "stub.location" property; timeout is in seconds and not waited.
     */
    public Location getLocation(int timeout) throws LocationException, InterruptedException
    {
        // Timeout 0 or below -1 passes here; JSR-179 throws IllegalArgumentException.
        String position = System.getProperty("stub.location");
        if (position == null) {
            throw new LocationException("no position (stub.location not set)");
        }
        int comma = position.indexOf(',');
        return new Location(new QualifiedCoordinates(Double.parseDouble(position.substring(0, comma).trim()),
            Double.parseDouble(position.substring(comma + 1).trim())));
    }

    /**
     * Ends any request in progress; the stand-in has none.
     */
    public void reset()
    {
    }
}
