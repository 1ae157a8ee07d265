// Stand-in for a Bluetooth GPS receiver, for testing on BlueCove's emulated radio.
// Not part of the MIDlet JAR.
package standin;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import com.intel.bluetooth.MicroeditionConnector;

/**
 * A fake Bluetooth GPS receiver: offers a serial-port service named GPS and sends
 * one NMEA {@code $GPGGA} sentence per second, for a fixed position, to each client.
 */
public class GpsReceiver implements Runnable {

    private final double latitude;
    private final double longitude;

    /**
     * Creates a receiver that always reports the given position.
     *
     * @param latitude degrees, negative for south
     * @param longitude degrees, negative for west
     */
    public GpsReceiver(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Makes the local device discoverable and serves clients, each in its own thread. */
    public void run() {
        try {
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            StreamConnectionNotifier notifier = (StreamConnectionNotifier)
                    MicroeditionConnector.open("btspp://localhost:1101;name=GPS");
            while (true) {
                StreamConnection connection = notifier.acceptAndOpen();
                new Thread(() -> serve(connection)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void serve(StreamConnection connection) {
        OutputStream out = null;
        try {
            out = connection.openOutputStream();
            while (true) {
                out.write((sentence(latitude, longitude) + "\r\n").getBytes("US-ASCII"));
                out.flush();
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            System.out.println("GPS client gone: " + e);
        }
        try {
            if (out != null) {
                out.close();
            }
            connection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a {@code $GPGGA} sentence (without line ending) for the current UTC time.
     *
     * @param latitude degrees, negative for south
     * @param longitude degrees, negative for west
     * @return the sentence, including its checksum
     */
    public static String sentence(double latitude, double longitude) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String body = String.format(Locale.US, "GPGGA,%02d%02d%02d.00,%s,%s,%s,%s,1,08,0.9,0.0,M,0.0,M,,",
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND),
                degreesMinutes(latitude, 2), latitude < 0 ? "S" : "N",
                degreesMinutes(longitude, 3), longitude < 0 ? "W" : "E");
        int checksum = 0;
        for (int i = 0; i < body.length(); i++) {
            checksum ^= body.charAt(i);
        }
        return String.format(Locale.US, "$%s*%02X", body, checksum);
    }

    /** Formats |degrees| as whole degrees (of the given width) and minutes to 4 decimals. */
    private static String degreesMinutes(double degrees, int width) {
        long tenThousandths = Math.round(Math.abs(degrees) * 600000);
        return String.format(Locale.US, "%0" + width + "d%07.4f",
                tenThousandths / 600000, (tenThousandths % 600000) / 10000.0);
    }

    /**
     * Runs a receiver in the current thread.
     *
     * @param args latitude and longitude in degrees
     * @throws Exception if there is no local Bluetooth device
     */
    public static void main(String[] args) throws Exception {
        GpsReceiver receiver = new GpsReceiver(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
        System.out.println("GPS receiver serving on " + LocalDevice.getLocalDevice().getBluetoothAddress());
        receiver.run();
    }
}
