/*
 * Drives the device picker on BlueCove's emulator: two extra emulated stacks play a GPS receiver
 * and a plain discoverable device, while the test thread and every thread without its own stack
 * share the phone's emulated device. scan goes from the map through the settings form to the
 * picker and polls the form's private state until discovery is over. pick selects a device by
 * comparing its address with gpsAddress and presses select. The plain device must give a
 * no-service alert whose next screen is the settings form; the receiver must give a btspp URL,
 * source 2 and a map centre moved to the receiver's tile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Alert;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import standin.GpsReceiver;
import ui.DisplayManager;

/**
 * Job 6: the device picker finds the GPS receiver's serial-port service and stores its URL, after
 * which the map follows the receiver (job 7); a device without that service gives a message.
 */
public class BluetoothTest
{
    /**
     * volatile because the receiver's emulator thread writes it and the test thread reads it in
     * pick and in the URL check.
     */
    private static volatile String gpsAddress;
    
    
    @Test
    public void pickStoresGpsServiceUrl() throws Exception
    {
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run()
            {
                try {
                    // Read inside this stack, so it is the receiver's own address, the one matched
                    // in pick and in the stored btspp URL.
                    gpsAddress = LocalDevice.getLocalDevice().getBluetoothAddress();
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // Runs on this emulator stack's thread and serves positions for the same
                // coordinates that the tile check at the end converts.
                new GpsReceiver(52.3731, 4.8922).run();
            }
        });
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run()
            {
                try {
                    LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
                    // Keeps this second device discoverable for up to a minute, long enough for
                    // both scans; this runnable registers no service, so picking it leads to the
                    // no-service message.
                    Thread.sleep(60000);
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The phone's own device, for every thread that has none.
        EmulatorTestsHelper.useThreadLocalEmulator();
        // Makes the phone's stack the default, so threads the MIDlet starts later use it and not
        // one of the two stacks above.
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        Phone.startOnMap();
        
        // The device without a serial-port service: its message stays in front of the settings
        // form asked for, until it is dismissed.
        BluetoothForm form = scan();
        pick(form, false);
        Alert alert = (Alert)Phone.await(Alert.class);
        // The screen an Alert returns to is a private static field of this Alert class, so the
        // test reads it by reflection.
        Field next = Alert.class.getDeclaredField("nextDisplayable");
        next.setAccessible(true);
        // Polls up to 50 times at 100 ms, about five seconds, because the alert can show before
        // its next screen is set.
        for (int i = 0; i < 50 && !(next.get(null) instanceof SettingsForm); i++) {
            Thread.sleep(100);
        }
        assertTrue(next.get(null) instanceof SettingsForm);
        // The alert, not the settings form, must stay in front until it is dismissed.
        assertSame(alert, DisplayManager.current(MyConstants.display));
        assertEquals(Labels.noService[MyConstants.language], alert.getString());
        Phone.dismiss();
        Phone.await(SettingsForm.class);
        Phone.press(Labels.back);
        Phone.await(MapCanvas.class);
        
        // Second round: scan again goes from the map to the picker and rescans, so the device list
        // is new.
        form = scan();
        pick(form, true);
        Phone.await(MapCanvas.class);
        // Only the scheme and the receiver's address at the start of the URL are checked, not what
        // follows them.
        assertTrue(MyConstants.cache.bluetoothUrl.startsWith("btspp://" + gpsAddress));
        assertEquals(2, MyConstants.cache.source);
        
        // The wait loop watches tileX only, then both tile numbers are asserted, so the centre
        // must end in the same zoom-10 tile as these coordinates.
        TileCoord gps = new TileCoord(52.3731, 4.8922, 10);
        for (int i = 0; i < 50 && MyConstants.cache.center.tileX != gps.tileX; i++) {
            Thread.sleep(100);
        }
        assertEquals(gps.tileX, MyConstants.cache.center.tileX);
        assertEquals(gps.tileY, MyConstants.cache.center.tileY);
    }
    
    
    /**
     * Saves the Bluetooth source from the map and scans until the devices are listed.
     */
    static BluetoothForm scan() throws Exception
    {
        Phone.press(Labels.settings);
        SettingsForm settings = (SettingsForm)Phone.await(SettingsForm.class);
        // Selecting index 1 and saving leads to the BluetoothForm awaited next.
        settings.sourceChoice.setSelectedIndex(1, true);
        Phone.press(Labels.save);
        BluetoothForm form = (BluetoothForm)Phone.await(BluetoothForm.class);
        Phone.press(Labels.startScan);
        // The form's scan progress is a private int, so reflection is needed to wait on it.
        Field state = BluetoothForm.class.getDeclaredField("state");
        state.setAccessible(true);
        // Two waits of up to ten seconds each: first until the scan leaves STATE_INIT, then until
        // it leaves STATE_DISCOVER; without the first, the second loop could end at once, before
        // discovery had begun.
        for (int i = 0; i < 100 && state.getInt(form) == BluetoothForm.STATE_INIT; i++) {
            Thread.sleep(100);
        }
        for (int i = 0; i < 100 && state.getInt(form) == BluetoothForm.STATE_DISCOVER; i++) {
            Thread.sleep(100);
        }
        return form;
    }
    
    
    /**
     * Selects the GPS receiver, or the other device, and searches it.
     */
    private static void pick(BluetoothForm form, boolean gps) throws Exception
    {
        // The code relies on the device at index i of this vector being entry i of the device
        // choice.
        Vector devices = BluetoothForm.getDevices(form);
        for (int i = 0; i < devices.size(); i++) {
            // The equals result is compared with gps so one loop serves both picks; with gps false
            // every other device matches, and the last of them stays selected.
            if (((RemoteDevice)devices.elementAt(i)).getBluetoothAddress().equals(gpsAddress) == gps) {
                BluetoothForm.getDeviceChoice(form).setSelectedIndex(i, true);
            }
        }
        // Shows the form again, so that a screen put in front of it meanwhile does not get the
        // select press.
        DisplayManager.show(MyConstants.display, form);
        Phone.await(BluetoothForm.class);
        Phone.press(Labels.select);
    }
}
