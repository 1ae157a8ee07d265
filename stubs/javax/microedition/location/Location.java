// Stand-in for the phone's JSR-179 Location API (not in the MIDlet JAR): see LocationProvider.
package javax.microedition.location;

/**
 * One reported location.
 */
public class Location
{
    private final QualifiedCoordinates coordinates;

    Location(QualifiedCoordinates coordinates)
    {
        this.coordinates = coordinates;
    }

    public boolean isValid()
    {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates()
    {
        return coordinates;
    }
}
