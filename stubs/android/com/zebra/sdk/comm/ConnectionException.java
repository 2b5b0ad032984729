// Stand-in for the Zebra link library's ConnectionException (a printer vendor's SDK, not served by
// any registry here): the link could not be opened or written.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
