package unnamed;

import org.junit.Test;

import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Job 6, no device around: a message, then the picker's start screen again.
 */
public class BluetoothEmptyTest
{
    @Test
    public void noDeviceShowsMessageAndStartScreen() throws Exception
    {
        EmulatorTestsHelper.startInProcessServer();
        Phone.startOnMap();
        // Nothing answers the scan, so a message comes up.
        BluetoothTest.scan();
        Phone.dismiss();
        Phone.await(BluetoothForm.class);
        // Only the picker's start screen offers this command.
        Phone.press(Labels.startScan);
    }
}
