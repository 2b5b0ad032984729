// Stand-in for the Zebra SDK's ZebraPrinter (a printer vendor's SDK, not served by any registry
// here): a printer on an open connection; this app sends it CPCL.
package com.zebra.sdk.printer;

public class ZebraPrinter {
    public String getPrinterControlLanguage() {
        return "CPCL";
    }
}
