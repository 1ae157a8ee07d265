// Stand-in for the phone's JSR-179 Location API (not in the MIDlet JAR): see LocationProvider.
package javax.microedition.location;

/**
 * No location can be had.
 */
public class LocationException extends Exception
{
    public LocationException(String message)
    {
        super(message);
    }
}
