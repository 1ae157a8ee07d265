package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Settings screen whose awaitResult loop polls the shared AppRunner for commands and saves the
 * chosen values when Save is pressed.
 */
public final class SettingsForm extends Form {

    private final Command clearCacheCommand = new Command(Labels.clearCache[MyConstants.language], Command.SCREEN, 1);
    
    private final Command saveCommand = new Command(Labels.save[MyConstants.language], Command.OK, 2);
    
    private final Command backCommand = new Command(Labels.back[MyConstants.language], Command.CANCEL, 3);
    
    private final Command exitCommand = new Command(Labels.exit[MyConstants.language], Command.EXIT, 4);
    
    public ChoiceGroup tileChoice;
    
    public ChoiceGroup unitChoice;
    
    public ChoiceGroup sourceChoice;
    
    public ChoiceGroup zoomChoice;
    
    public ChoiceGroup colorChoice;
    
    public boolean locationSupported = false;
    
    /**
     * The current index of the zoom item on the form, or -1 if it is not shown.
     */
    public int zoomItemIndex = -1;
    
    
    public SettingsForm(AppRunner commandSource) throws Exception {
        super("navfun");
        Item clearCacheItem = null;

        // Commands
        addCommand(saveCommand);
        addCommand(backCommand);
        addCommand(exitCommand);
        
        // ChoiceGroups
        zoomChoice = new ChoiceGroup(Labels.zoomTitle[MyConstants.language], Choice.EXCLUSIVE);
        zoomChoice.append(Labels.zoomOption1[MyConstants.language], null);
        zoomChoice.append(Labels.zoomOption2[MyConstants.language], null);
        zoomChoice.append(Labels.zoomOption3[MyConstants.language], null);

        colorChoice = new ChoiceGroup(Labels.colorTitle[MyConstants.language], Choice.EXCLUSIVE);
        colorChoice.append(Labels.colorOption1[MyConstants.language], null);
        colorChoice.append(Labels.colorOption2[MyConstants.language], null);
        
        sourceChoice = new ChoiceGroup(Labels.sourceTitle[MyConstants.language], Choice.EXCLUSIVE);
        sourceChoice.append(Labels.sourceOption[MyConstants.language], null);
        
        tileChoice = new ChoiceGroup(Labels.tileTitle[MyConstants.language], Choice.EXCLUSIVE);
        tileChoice.append(Labels.tileOption1[MyConstants.language], null);
        tileChoice.append(Labels.tileOption2[MyConstants.language], null);
        
        unitChoice = new ChoiceGroup(Labels.unitTitle[MyConstants.language], Choice.EXCLUSIVE);
        unitChoice.append(Labels.unitOption1[MyConstants.language], null);
        unitChoice.append(Labels.unitOption2[MyConstants.language], null);

        // Create clear-cache item
        clearCacheItem = new StringItem("", Labels.clearCache[MyConstants.language], Item.HYPERLINK);
        clearCacheItem.setDefaultCommand(clearCacheCommand);
        clearCacheItem.setItemCommandListener(MyConstants.runner);

        // Add the location source only if the location API is available
        if (System.getProperty("microedition.location.version") != null) {
            locationSupported = true;
            sourceChoice.append(Labels.sourceLocation[MyConstants.language], null);
        }
        sourceChoice.append(Labels.sourceBluetooth[MyConstants.language], null);
        // The stored source index counts the location entry even when it is absent, so it must be
        // shifted before selecting.
        sourceChoice.setSelectedIndex(toDisplayIndex(MyConstants.cache.source), true);
        unitChoice.setSelectedIndex(MyConstants.settings.unit, true);
        
        // Restore stored settings
        tileChoice.setSelectedIndex(MyConstants.cache.mapType, true);
        // zoomLevel is stored 1-based while the ChoiceGroup is 0-based; a stored level of 1
        // selects the first option.
        zoomChoice.setSelectedIndex(MyConstants.cache.zoomLevel - 1, true); // 0-based index in form

        // Load selected color-choice
        colorChoice.setSelectedIndex(MyConstants.cache.colorMode, true);
        
        // Add items to Form
        append(clearCacheItem);
        append(unitChoice);
        append(tileChoice);
        append(colorChoice);
        append(sourceChoice);

        setCommandListener(commandSource);
        MyConstants.showScreen(this);
        // Runs after the form is shown so the zoom choice is appended only when a non-first source
        // is selected.
        refreshZoomItem();
    }
    
    /**
     * Maps a stored source index to the index shown in the ChoiceGroup. If
     * the location source is not supported it is not listed, so the indexes
     * after it are decremented by one.
     * 
     * @param storedIndex the stored index needed to look up
     * @return             the index visible to the user
     * 
     */
    private int toDisplayIndex(int storedIndex) {
        // Stored order is first entry, location, bluetooth. Without location, stored 2 (bluetooth)
        // shows as 1, and stored 0 stays 0.
        if (locationSupported) { // Return the correct index
            return storedIndex;
        } else {
            // If the stored index is higher than Location, return
            // one under it.
            if (storedIndex > 1) {
                // Decrement with one, because the location source is not shown
                return storedIndex - 1;
            } else {
                // else return the original index
                return storedIndex;
            }
        }
    }
    
    /**
     * Maps the index chosen in the ChoiceGroup to the source index to store.
     * If the location source is not supported it is not listed, so the
     * indexes after it are incremented by one.
     * 
     * @param choiceIndex the index which is choosen in the ChoiceGroup
     * @return            the index of which should be stored
     */
    private int toStoredIndex(int choiceIndex) {
        // When location isn't supported, the index that we save must be shifted
        // by one because the location source isn't inserted as an item on this device
        if (locationSupported) {
            return choiceIndex;
        } else {
            // Reverse of toDisplayIndex: without location, display 1 (bluetooth) is stored as 2,
            // so the stored value of bluetooth is 2 on every device.
            if (choiceIndex > 0) {
                // Skip the index of the missing location source
                return choiceIndex + 1;
            } else {
                // The first entry keeps its index
                return choiceIndex;
            }
        }
    }

    /**
     * Appends or deletes the zoom choice to follow the source selection; zoomItemIndex records
     * where it sits so it can be deleted again.
     */
    private void refreshZoomItem() {
        // Detect if we should show the zoomItem or not
        if (zoomItemIndex == -1) {
            // Only the first source hides the zoom choice; any later source shows it.
            if (sourceChoice.getSelectedIndex() > 0) {
                // Show the zoom choice
                zoomItemIndex = append(zoomChoice);
            }
        } else {
            if (sourceChoice.getSelectedIndex() == 0) {
                // The first source is selected, hide the zoom choice
                delete(zoomItemIndex);
                zoomItemIndex = -1;
            }
        }
    }

    /**
     * Blocks the thread until the user leaves the form.
     * 
     * @return 0 to exit, 1 after the settings were saved, 2 to go back
     */
    public final int awaitResult() throws Exception {
        AppRunner runner = MyConstants.runner;

        while (true) {
            // Refreshed on every poll because the source selection can change between command
            // presses.
            refreshZoomItem();
            Command pressedCommand = runner.takePendingCommand();

            // A state of 0 means the application is closing, so the form returns as if exit had
            // been pressed.
            if (MyConstants.status.state == 0 || pressedCommand == exitCommand) {
                return 0;
            }

            if (pressedCommand == backCommand) {
                return 2;
            }

            // Handle the clear-cache item
            if (pressedCommand == clearCacheCommand) {
                // Ask the user for confirmation
                boolean confirmed = MyConstants.confirm(Labels.clearCacheConfirm[MyConstants.language], true);

                // Only a confirmed clear empties the cache; the loop then keeps running instead of
                // returning.
                if (confirmed) {
                    MyConstants.cache.clearTiles();
                }
            }

            // Handle the Save-button
            if (pressedCommand == saveCommand) {
                // Save selected unit
                MyConstants.settings.unit = unitChoice.getSelectedIndex();
                MyConstants.cache.mapType = tileChoice.getSelectedIndex();
                System.out.println("MyConstants.settings.unit=" + MyConstants.settings.unit);

                // Save selected source
                int sourceIndex = toStoredIndex(sourceChoice.getSelectedIndex());
                MyConstants.cache.source = sourceIndex;
                
                // Save selected zoom-level
                MyConstants.cache.zoomLevel = zoomChoice.getSelectedIndex() + 1; // 0-based index in form, but we want 1-based
                
                // Save selected color-choice
                MyConstants.cache.colorMode = colorChoice.getSelectedIndex();
                
                // The bluetooth source needs a device to be chosen
                if (MyConstants.cache.source == 2) {
                    BluetoothForm form = new BluetoothForm();
                    int bluetoothResult = form.runLoop();

                    if (bluetoothResult == BluetoothForm.RESULT_SERVICE_CHOSEN) {
                        // Store the chosen bluetooth-url
                        String newUrl = form.connectionUrl;
                        // A missing URL is stored as an empty string so the cache never holds
                        // null.
                        if (newUrl == null) {
                            newUrl = "";
                        }

                        // Save the URL
                        MyConstants.cache.bluetoothUrl = newUrl;

                        if (!newUrl.equals("")) {
                            MyConstants.cache.source = 2;
                        }

                        // Persist settings
                        MyConstants.cache.saveState();
                    }

                    // RESULT_EXIT means the application is exiting, so the settings are not
                    // saved further.
                    if (bluetoothResult == BluetoothForm.RESULT_EXIT) {
                        return 0;
                    }

                    // Without a chosen service the settings show again, so no source is opened
                    // without a URL.
                    if (bluetoothResult == BluetoothForm.RESULT_BACK) {
                        MyConstants.showScreen(this);
                        continue;
                    }
                }

                // Persist properties
                MyConstants.settings.save();
                MyConstants.cache.saveState();

                // Re-load TileSources
                MyConstants.tileSources.selectSource();

                return 1;
            }

            // Poll every 200 milliseconds
            Thread.sleep(200);
        }
    }
}
