package unnamed;

import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Bluetooth device and serial-service picker driven by runLoop; discovery callbacks only request
 * state changes through pendingState.
 */
public final class BluetoothForm extends Form {

    /**
     * Indicates that we are in the start-state (showing form with the start button).
     */
    public static final int STATE_INIT = 0;

    /**
     * Indicates that we are discovering devices.
     */
    public static final int STATE_DISCOVER = 1;

    /**
     * Indicates that device discovery has completed and the user may choose
     * a found device.
     */
    public static final int STATE_CHOOSE_DEV = 2;

    /**
     * Indicates that we have chosen a device and are searching it for services.
     */
    public static final int STATE_SEARCH_DEV = 3;

    /**
     * Indicates that the service search has completed.
     */
    public static final int STATE_SEARCH_DONE = 4;

    /**
     * Indicates that there was no device to search for services.
     */
    public static final int STATE_EXIT = 5;

    /**
     * Indicates that the application is exiting.
     */
    public static final int RESULT_EXIT = 0;

    /**
     * Indicates that the form was left without choosing a service.
     */
    public static final int RESULT_BACK = 2;

    /**
     * Indicates that a service URL has been chosen.
     */
    public static final int RESULT_SERVICE_CHOSEN = 1;

    /**
     * Current state of application.
     */
    private int state = STATE_INIT;

    /**
     * The state we are trying to switch to.
     */
    private volatile int pendingState = -1;

    private final Command startCommand = new Command(Labels.startScan[MyConstants.language], Command.SCREEN, 1);
    private final Command selectCommand = new Command(Labels.select[MyConstants.language], Command.SCREEN, 2);
    private final Command backCommand = new Command(Labels.back[MyConstants.language], Command.CANCEL, 9);
    private final Command exitCommand = new Command(Labels.exit[MyConstants.language], Command.EXIT, 10);

    private StringItem statusItem;

    /**
     * ChoiceGroup listing the discovered devices.
     */
    private ChoiceGroup deviceChoice;

    /**
     * Indeterminate progress-bar that indicates if we are searching and awaiting
     * devices.
     */
    private ProgressGauge scanGauge = null;

    /**
     * List of discovered devices.
     */
    private Vector devices = null;

    /**
     * The device which has been chosen by user.
     */
    private RemoteDevice selectedDevice = null;

    /**
     * The service-url that has been found.
     */
    public String connectionUrl = null;

    /**
     * Lock shared with the discovery listener.
     */
    private Object lock = new Object();

    /**
     * The listener receiving discovery events.
     */
    private DiscoveryHandler listener;

    /**
     * The agent that will search after bluetooth devices.
     */
    private DiscoveryAgent agent = null;

    /**
     * The id of the search.
     */
    private int searchId = -1;


    /**
     * Constructs a BLUETOOTH-form.
     *
     * @throws Exception if something bad occurs during form-initialization.
     */
    public BluetoothForm() throws Exception {
        super("navfun");
        
        addCommand(backCommand);
        addCommand(exitCommand);
        
        statusItem = new StringItem("", Labels.scanPrompt[MyConstants.language]);
        setState(state);

        this.setCommandListener(MyConstants.runner);
        MyConstants.showScreen(this);
    }

    /**
     * Clears the commands, gauge, items and Bluetooth searches of the previous state before
     * building the new one.
     */
    private void setState(int newState) throws Exception {
        // Remove buttons that shall not be there
        removeCommand(startCommand);
        removeCommand(selectCommand);

        // Remove previous gauge if any
        if (scanGauge != null) {
            // Waits for the gauge so that its animation thread ends before the gauge is dropped.
            scanGauge.awaitCompletion();
            scanGauge = null;
        }

        // Remove all form-items
        deleteAll();

        // Abort any pending events
        cancelInquiry();
        cancelServiceSearch();

        // Reset pending state; a request that the new state's searches make from here on is kept
        pendingState = -1;

        switch (newState) {
        case STATE_INIT: {
            // Show user the start-button
            addCommand(startCommand);

            append(statusItem);
            break;
        }

        case STATE_DISCOVER: {
            // We are now discovering bluetooth devices

            // Add a progressbar to indicate scanning in-progress
            scanGauge = new ProgressGauge(Labels.scanning[MyConstants.language], 0);

            // Replaced under the lock shared with DiscoveryHandler so that callbacks always append
            // to the current list.
            synchronized (lock) {
                // Create a new choicegroup, in case we have found others
                // before
                deviceChoice = new ChoiceGroup(Labels.deviceList[MyConstants.language], Choice.EXCLUSIVE);

                devices = new Vector();

                append(scanGauge);
                append(deviceChoice);
            }

            // Show user a select-button
            addCommand(selectCommand);

            // Make agent search after bluetooth-devices
            startInquiry();

            break;
        }

        case STATE_CHOOSE_DEV: {
            // An empty result returns to the start screen, and the state is stored as STATE_INIT.
            if (devices.size() == 0) {
                // We didn't find any devices
                MyConstants.showMessage(Labels.noDevices[MyConstants.language]);

                // Switch state to STATE_INIT and show status-message
                newState = STATE_INIT;

                addCommand(startCommand);
                append(statusItem);
            } else {
                // Show device-list from DISCOVERY phase
                synchronized (lock) {
                    append(deviceChoice);
                }

                // Show user a select-button
                addCommand(selectCommand);
            }

            break;
        }

        case STATE_SEARCH_DEV: {
            if (devices.size() == 0) {
                // There are no devices
                newState = STATE_EXIT;
            } else {
                synchronized (lock) {
                    // Choose the selected device
                    selectedDevice = (RemoteDevice) devices.elementAt(deviceChoice.getSelectedIndex());
                }

                scanGauge = new ProgressGauge(Labels.searchingServices[MyConstants.language], 0);
                append(scanGauge);

                // Start search in parallel
                startServiceSearch();
            }

            break;
        }
        }

        // Now we have changed current state to internal state
        state = newState;
    }

    /**
     * Processes commands and pending states until the form is done.
     *
     * @return one of the RESULT_ values.
     */
    public final int runLoop() throws Exception {
        AppRunner commandSource = MyConstants.runner;
        int returnState = -1;

        // Processes events until we are finished
        while (returnState == -1) {
            // Listener requests take priority over user commands, which wait for the next poll.
            int requestedState = pendingState;
            Command pendingCommand = requestedState != -1 ? null : commandSource.takePendingCommand();

            if (requestedState != -1) {
                // The discovery listener has requested a state change
                setState(requestedState);
            } else if (MyConstants.status.state == 0 || pendingCommand == exitCommand) {
                // Application is exiting
                returnState = RESULT_EXIT;
            } else if (pendingCommand == backCommand || state == STATE_EXIT) {
                returnState = RESULT_BACK;
            } else if (pendingCommand == startCommand && state == STATE_INIT) {
                // Start scanning after bluetooth-devices
                setState(STATE_DISCOVER);
            } else if (pendingCommand == selectCommand && (state == STATE_CHOOSE_DEV || state == STATE_DISCOVER)) {
                // Search the selected device for services
                setState(STATE_SEARCH_DEV);
            } else if (state == STATE_SEARCH_DONE) {
                // connectionUrl is only set when servicesDiscovered gets at least one record.
                if (connectionUrl == null) {
                    // No service has been found
                    MyConstants.showMessage(Labels.noService[MyConstants.language]);

                    returnState = RESULT_BACK;
                } else {
                    returnState = RESULT_SERVICE_CHOSEN;
                }
            }

            // Sleep for a little
            Thread.sleep(300);
        }

        // Remove progress-indicator from gui
        if (scanGauge != null) {
            scanGauge.awaitCompletion();
            scanGauge = null;
        }
        
        // Any search still running is stopped whatever the result.
        cancelServiceSearch();
        cancelInquiry();

        // Return the chosen state
        return returnState;
    }

    /**
     * Starts a new search of bluetooth-devices.
     *
     * @throws Exception if something bad occurs during the startup of inquiry.
     */
    private void startInquiry() throws Exception {
        // We create a new listener each time the inquiry starts
        listener = new DiscoveryHandler(this, lock);

        // Obtain the local device
        LocalDevice localDevice = LocalDevice.getLocalDevice();

        agent = localDevice.getDiscoveryAgent();
        agent.startInquiry(DiscoveryAgent.GIAC, listener);
    }

    /**
     * Cancels inquiry.
     * 
     * @throws Exception if something severe went wrong. BluetoothStateException can for example be
     *             thrown.
     */
    private void cancelInquiry() throws Exception {
        if (agent != null) {
            agent.cancelInquiry(listener);
        }
    }

    /**
     * Starts a new service search of the given bluetooth-device.
     * 
     * @throws Exception if something severe went wrong.
     */
    private void startServiceSearch() throws Exception {
        // Serial Port service UUID (0x1101)
        UUID[] uuids = new UUID[1];
        uuids[0] = new UUID(0x1101);

        // A null attribute set requests only the default attributes, matching services carrying
        // the serial-port UUID.
        searchId = agent.searchServices(null, uuids, selectedDevice, listener);
    }

    /**
     * Cancels service search for device.
     * 
     * @throws Exception if something severe went wrong. BluetoothStateException can for example be
     *             thrown.
     */
    private void cancelServiceSearch() throws Exception {
        // searchId is -1 until a search has started.
        if (agent != null) {
            agent.cancelServiceSearch(searchId);
        }
    }

    // ==== SETTERS AND GETTERS =====
    
    /**
     * Used by listener.
     * 
     * @return the ChoiceGroup listing the devices.
     */
    public static ChoiceGroup getDeviceChoice(BluetoothForm form) {
        return form.deviceChoice;
    }

    /**
     * Used by listener.
     * 
     * @return the list of discovered devices.
     */
    public static Vector getDevices(BluetoothForm form) {
        return form.devices;
    }
    
    /**
     * Used by listener.
     * 
     * @param url
     */
    public static void setConnectionUrl(BluetoothForm form, String url) {
        form.connectionUrl = url;
    }
    
    /**
     * Used by listener.
     * 
     * @param state
     */
    public static void setPendingState(BluetoothForm form, int state) {
        form.pendingState = state;
    }
}
