package unnamed;

import org.junit.Test;

import com.intel.bluetooth.EmulatorTestsHelper;

import ui.DisplayManager;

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
        BluetoothForm form = BluetoothTest.scan();
        Phone.await(javax.microedition.lcdui.Alert.class);
        DisplayManager.show(MyConstants.display, form);
        Phone.await(BluetoothForm.class);
        Phone.press(Labels.startScan);
    }
}
