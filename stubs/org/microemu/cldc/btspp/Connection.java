// Glue (not in the MIDlet JAR): MicroEmulator's Connector opens protocol "btspp" through this
// class, which hands the URL on to BlueCove.
package org.microemu.cldc.btspp;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

/**
 * Opens btspp:// URLs with BlueCove.
 */
public class Connection implements ClosedConnection
{
    public javax.microedition.io.Connection open(String name) throws IOException
    {
        return com.intel.bluetooth.MicroeditionConnector.open(name);
    }
}
