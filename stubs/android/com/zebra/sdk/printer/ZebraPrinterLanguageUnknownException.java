// Stand-in for the Zebra SDK's ZebraPrinterLanguageUnknownException (a printer vendor's SDK, not
// served by any registry here).
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
}
