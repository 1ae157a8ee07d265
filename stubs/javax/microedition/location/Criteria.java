// Stand-in for the phone's JSR-179 Location API (not in the MIDlet JAR): see LocationProvider.
package javax.microedition.location;

/**
 * What a location provider must offer; the stand-in offers one provider for any criteria.
 */
public class Criteria
{
}
