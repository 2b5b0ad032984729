// Stand-in for Intermec's LinePrinter (a printer vendor's SDK, not served by any registry here):
// the called members only. The commands of each printer come from the profiles file
// (assets/printer_profiles.JSON); the lines go to the printer's MAC over the app's own Bluetooth
// RFCOMM link.
package com.intermec.print.lp;

import android.content.Context;

import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import welvatro.connection.ConnectionBase;
import welvatro.connection.Connection_Bluetooth;

public class LinePrinter {

    public static class ExtraSettings {
        Context context;

        public void setContext(Context context) {
            this.context = context;
        }
    }

    private final Map<String, String> profile;
    private final ConnectionBase link;

    /** uri is "bt://" and the printer's MAC; printerId names the profile to use. */
    public LinePrinter(String profilesPath, String printerId, String uri, ExtraSettings settings) throws IOException {
        try (Reader in = new FileReader(profilesPath)) {
            Map<String, Map<String, String>> profiles = new Gson().fromJson(in, Map.class);
            profile = profiles.get(printerId);
        }
        if (profile == null) {
            throw new IOException("No profile for printer " + printerId);
        }
        link = Connection_Bluetooth.createClient(uri.replace("bt://", ""));
    }

    public void connect() throws IOException {
        link.open();
    }

    public void disconnect() {
        link.close();
    }

    public void close() {
        link.setIsClosing(true);
    }

    public void setBold(boolean on) {
        link.write(profile.get(on ? "BoldOn" : "BoldOff"));
    }

    public void setDoubleWide(boolean on) {
        link.write(profile.get(on ? "DoubleWideOn" : "DoubleWideOff"));
    }

    public void write(String text) {
        link.write(text);
    }

    public void writeLine(String text) {
        link.write(text + profile.get("LineEnd"));
    }

    public void newLine(int count) {
        for (int i = 0; i < count; i++) {
            link.write(profile.get("LineEnd"));
        }
    }

    public void writeBarcode(int symbology, String data, int height, int offset) {
        link.write(String.format(profile.get("Barcode"), symbology, height, offset, data) + profile.get("LineEnd"));
    }
}
