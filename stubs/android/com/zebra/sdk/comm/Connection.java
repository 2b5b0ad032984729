// Stand-in for the Zebra link library's Connection (a printer vendor's SDK, not served by any
// registry here): a link to a printer that a job is written to.
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;

    void close() throws ConnectionException;
}
