package unnamed;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Receives Bluetooth discovery callbacks and hands the results to its BluetoothForm under the
 * shared lock.
 */
public final class DiscoveryHandler implements DiscoveryListener {

    // ===== Fields =====

    /**
     * Object used for synchronization.
     */
    public Object lock;

    /**
     * The BluetoothForm receiving the results.
     */
    public final BluetoothForm form;

    // ===== Methods =====
    
    /**
     * Creates a new DiscoveryHandler with the given lock-object.
     * 
     * @param form The BluetoothForm to bind handler to.
     * @param lock Object used for synchronization.
     */
    public DiscoveryHandler(BluetoothForm form, Object lock) {
        this.form = form;
        this.lock = lock;
    }

    /**
     * Called when a device is found.
     * 
     * @param remoteDevice Found device.
     * @param deviceClass Device-class on found device.
     */
    public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
        synchronized (lock) {
            try {
                // The name is read without asking the device, and a failure skips the device so
                // the list and vector stay the same length.
                BluetoothForm.getDeviceChoice(form).append(remoteDevice.getFriendlyName(false), null);
                BluetoothForm.getDevices(form).addElement(remoteDevice);
            } catch (Exception e) {
            }
        }
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] records) {
        // Only the first record is used; later batches overwrite it.
        if (records.length >= 1) {
            // Store service-record URL (0 = no authentication or encryption, false = need not be master)
            BluetoothForm.setConnectionUrl(form, records[0].getConnectionURL(0, false));
        }
    }

    /**
     * Called when service-search ends.
     * 
     * @param transID
     * @param discType
     */
    public final void serviceSearchCompleted(int transID, int discType) {
        synchronized (lock) {
            BluetoothForm.setPendingState(form, BluetoothForm.STATE_SEARCH_DONE);
        }
    }

    /**
     * Called when inquiry-discovery ends.
     * 
     * @param discType
     */
    public final void inquiryCompleted(int discType) {
        synchronized (lock) {
            // Let the user choose a device
            BluetoothForm.setPendingState(form, BluetoothForm.STATE_CHOOSE_DEV);
        }
    }
}
