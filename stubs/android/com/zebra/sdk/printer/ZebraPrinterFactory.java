// Stand-in for the Zebra SDK's ZebraPrinterFactory (a printer vendor's SDK, not served by any
// registry here): gives the printer behind an open connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {
    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (!connection.isConnected()) {
            throw new ConnectionException("The connection is not open.");
        }
        return new ZebraPrinter();
    }
}
