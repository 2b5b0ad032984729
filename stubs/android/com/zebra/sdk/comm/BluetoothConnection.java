// Stand-in for the Zebra link library's BluetoothConnection (a printer vendor's SDK, not served by
// any registry here): its bytes go to the printer's MAC over the app's own Bluetooth RFCOMM link.
package com.zebra.sdk.comm;

import welvatro.connection.ConnectionBase;
import welvatro.connection.Connection_Bluetooth;

public class BluetoothConnection implements Connection {
    private final ConnectionBase link;
    private boolean connected;

    public BluetoothConnection(String macAddress) {
        link = Connection_Bluetooth.createClient(macAddress);
    }

    @Override
    public void open() throws ConnectionException {
        try {
            link.open();
            connected = true;
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!connected) {
            throw new ConnectionException("The connection is not open.");
        }
        try {
            link.write(data);
        } catch (RuntimeException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void close() throws ConnectionException {
        connected = false;
        link.close();
    }
}
