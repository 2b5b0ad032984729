/*
 * Drives three kinds of Bluetooth receipt printer: a LinePrinter session (INT methods), a welvatro
 * EZ document sent over Connection_Bluetooth (DM methods), and a Zebra SDK connection fed CPCL
 * text (ZEBRA methods). Each public print method opens its own link, builds the job, sends it and
 * closes, so the fields hold at most one live link per family. DM jobs need DMConnect, startPrint,
 * DMPrint calls, DMDoPrint and DMDisconect in that order. ZEBRA jobs go ZEBRAConnect, a byte
 * builder, ZEBRAPrint, ZEBRADisconnect. Receipt content comes from a cTran; day reports read
 * Utils.mydb rows for one date.
 */
package net.evredex.igas;

import android.content.Context;

import com.intermec.print.lp.LinePrinter;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import welvatro.connection.ConnectionBase;
import welvatro.connection.Connection_Bluetooth;
import welvatro.printer.DocumentEZ;
import welvatro.printer.ParametersEZ;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class igPrint {

    /**
     * Session set by INTConnect and released by INTDisconect; stays null until a connect attempt
     * gets as far as constructing it.
     */
    private LinePrinter INTPrinter;
    /**
     * Zebra link shared by ZEBRAConnect, ZEBRAPrint and ZEBRADisconnect; every ZEBRA job replaces
     * it with a new BluetoothConnection.
     */
    private Connection printerConnection;
    /**
     * Set by ZEBRAConnect, where null means the connect or the language probe failed; the label
     * builders call into it, so they need it non-null.
     */
    private ZebraPrinter printer;
    /**
     * Link written by DMDoPrint and closed by DMDisconect; only DMConnect assigns it.
     */
    private ConnectionBase DMconn;
    /**
     * Document under construction; startPrint replaces it, so DMPrint and DMDoPrint need
     * startPrint to have run first.
     */
    private DocumentEZ docEZ;
    /**
     * First value of every CPCL header built here, kept as text so it is spliced straight into the
     * command string.
     */
    private String printOffset = "0";

    public boolean INTConnect(Context ctx, String MAC) {

        // The extra settings carry the Android context that the LinePrinter is built with.
        LinePrinter.ExtraSettings exSettings = new LinePrinter.ExtraSettings();
        exSettings.setContext(ctx);
        boolean result = false;

        try {

            // Printer profiles are read from printer_profiles.JSON in the app's external files
            // directory.
            File f = new File(ctx.getExternalFilesDir(null), "printer_profiles.JSON");

            this.INTPrinter = new LinePrinter(
                    f.getAbsolutePath(),
                    "PB42",
                    "bt://" + MAC,
                    exSettings
            );

            this.INTPrinter.connect();

            // Any exception from building or connecting lands in the empty catch and leaves result
            // false, so the caller gets no reason.
            result = true;

        } catch (Exception ex) {

        }

        return result;

    }

    public void INTDisconect() {

        if (this.INTPrinter != null) {

            try {

                // Disconnect runs before close; a failure in either is swallowed, and INTPrinter
                // keeps its value, so the next connect simply replaces it.
                this.INTPrinter.disconnect();
                this.INTPrinter.close();

            } catch (Exception ex) {

            }

        }


    }

    /**
     * The caller never sees an error: a failed connect prints nothing, and an exception mid-print
     * disconnects in the catch.
     */
    public void INTPrintTest(Context ctx) {

        try {

            boolean openResult;

            openResult = INTConnect(ctx, Utils.PrinterMAC);

            // When connect fails nothing is printed and there is nothing to close.
            if (openResult) {

                // Bold and double width are on only for the title and are switched off before the
                // body lines.
                INTPrinter.setBold(true);
                INTPrinter.setDoubleWide(true);

                INTPrinter.write("iGAS PRINT TEST");

                INTPrinter.setBold(false);
                INTPrinter.setDoubleWide(false);
                INTPrinter.newLine(2);

                INTPrinter.writeLine("12345678901234567890123456789012345678");
                INTPrinter.writeLine("      abcdefghijklmnopqrstuvwxyz");

                INTPrinter.newLine(1);

                INTPrinter.writeLine("*test* *test* *test* *test* *test*");

                INTPrinter.newLine(2);

                // The barcode carries the same 999-9999-99 data as the CPCL test label.
                INTPrinter.writeBarcode(2, "999-9999-99", 90, 40);

                INTPrinter.newLine(1);

                INTPrinter.writeLine(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

                INTPrinter.newLine(6);

                INTDisconect();

            }

        } catch (Exception ex) {

            INTDisconect();

        }

    }

    public boolean DMConnect(String MacPrinter) {

        try {

            // createClient builds the link from the MAC and open connects it; a failure in either
            // returns false without clearing DMconn.
            this.DMconn = Connection_Bluetooth.createClient(MacPrinter);
            this.DMconn.open();

        } catch (Exception ex) {
            return false;
        }

        return true;

    }

    /**
     * Starts a fresh document in the given font, discarding any unsent one; it always returns
     * true.
     */
    public boolean startPrint(String fontEZ) {

        this.docEZ = new DocumentEZ(fontEZ);

        return true;

    }

    /**
     * Arguments arrive as row y then column x, and each call builds its own ParametersEZ, so a
     * font set here belongs to this line only.
     */
    public void DMPrint(String fontEZ, String line, int y, int x) {

        ParametersEZ params = new ParametersEZ();
        params.setFont(fontEZ);
        this.docEZ.writeText(line, y, x, params);

    }

    /**
     * Sends the whole document built since startPrint in one write; needs a successful DMConnect
     * and a prior startPrint.
     */
    public void DMDoPrint() {

        this.DMconn.write(docEZ.getDocumentData());

    }

    /**
     * Closes first, then flags the link as closing.
     */
    public void DMDisconect() {

        this.DMconn.close();
        this.DMconn.setIsClosing(true);

    }

    public void DMPrintTest(String PrinterMAC) {

        // A failed connect prints nothing and closes nothing; once connected, the finally block
        // disconnects even if building or sending throws.
        if (DMConnect(PrinterMAC)) {

            try {

                startPrint("MF107");

                DMPrint("MF107", "Prueba Impresion", 10, 10);
                DMPrint("MF204", "1234567890", 40, 10);
                DMPrint("MF204", "abcdefghijklmnopqrstuvyz", 70, 10);
                DMPrint("MF204", "*test* *test* *test*", 100, 10);
                DMPrint("MF204", "1234567890", 130, 10);
                // The empty line at y 200 sits 70 below the last text row.
                DMPrint("MF204", "", 200, 10);

                DMDoPrint();

                // Waits one second after sending, before the finally block closes the link.
                Utils.sleep(1000);

            } finally {

                DMDisconect();

            }

        }

    }

    public void ZEBRAPrintTest(String mac) {

        // The result is also kept in the printer field, which getConfigLabel reads.
        printer = this.ZEBRAConnect(mac);

        if (printer != null) {

            Utils.sleep(500);

            ZEBRAPrint(getConfigLabel());

            // ZEBRAPrint has already closed the connection in its finally block, so this is a
            // second close of the same link.
            ZEBRADisconnect();

        }

    }

    public ZebraPrinter ZEBRAConnect(String mac) {

        printerConnection = null;
        printerConnection = new BluetoothConnection(mac);

        try {

            // When open throws, the method waits a second and closes the link; isConnected is then
            // false, so null is returned.
            printerConnection.open();

        } catch (ConnectionException e) {

            Utils.sleep(1000);
            ZEBRADisconnect();

        }

        printer = null;

        if (printerConnection.isConnected()) {

            try {

                // Both the factory and the control-language query talk to the printer, so a dead
                // link or an unknown language shows up here and yields null after closing.
                printer = ZebraPrinterFactory.getInstance(printerConnection);

                printer.getPrinterControlLanguage();

            } catch (ConnectionException e) {

                printer = null;

                ZEBRADisconnect();

            } catch (ZebraPrinterLanguageUnknownException e) {

                printer = null;

                ZEBRADisconnect();

            }

        }

        return printer;

    }

    private byte[] getConfigLabel() {

        printer.getPrinterControlLanguage();

        // Header fields are offset, 200 by 200 resolution, label height 420 and one copy; each
        // TEXT line gives font, size, x and y, and PRINT ends the job.
        String cpclData = "! " + this.printOffset + " 200 200 420 1\r\n" +
                "TEXT 5 2 40 10 iGAS PRINT TEST\r\n" +
                "TEXT 7 0 40 50\r\n" +
                "12345678901234567890123456789012345678\r\n" +
                "TEXT 7 0 40 80\r\n" +
                "      abcdefghijklmnoprrstuvwxyz\r\n" +
                "TEXT 0 2 40 140\r\n" +
                "*test* *test* *test* *test* *test*\r\n" +
                "BARCODE 128 1 1 80 60 190 999-9999-99\r\n" +
                "TEXT 7 0 40 290 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\r\n" +
                "PRINT\r\n";
        // getBytes uses the platform default charset, so any non-ASCII text is encoded by that
        // charset.
        return cpclData.getBytes();

    }

    public void ZEBRAiGas(String mac, cTran tran, Boolean copy) {

        printer = this.ZEBRAConnect(mac);

        if (printer != null) {

            Utils.sleep(500);

            // copy only appends a *COPIA* mark to the title line.
            ZEBRAPrint(getiGasReceipt(tran, copy));

            ZEBRADisconnect();

        }

    }

    /**
     * Unlike ZEBRAiGas, the close runs in a finally block, so a throw while building the report
     * from the database still closes the link.
     */
    public void ZEBRAiGasCierre(String mac, String today) {

        printer = this.ZEBRAConnect(mac);

        if (printer != null) {

            try {

                Utils.sleep(500);

                ZEBRAPrint(getiGasEOD(today));

            } finally {

                ZEBRADisconnect();

            }

        }

    }

    private byte[] getiGasReceipt(cTran tran, Boolean copy) {

        printer.getPrinterControlLanguage();

        // Label height is fixed at 450 whatever optional lines follow; rows sit 30 apart from y
        // 10, with a 60 gap between the date row at 70 and the station row at 130.
        String printer_str = "! " + this.printOffset + " 200 200 450 1\r\n" +
                "TEXT 0 3 40 10 Despacho: " + tran.getTran() + (copy ? " *COPIA*" : "") + "\r\n" +
                "TEXT 0 2 40 40 Version A1.0 " + tran.SyncId + "\r\n" +
                "TEXT 7 0 40 70 Fecha   : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\r\n" +
                "TEXT 0 3 40 130 " + Utils.StationDes + "\r\n" +
                "TEXT 7 0 40 160 Despachador: " + Utils.Despachador + "\r\n" +
                "TEXT 7 0 40 190 Vehiculo   : " + tran.Vehiculo + "\r\n" +
                "TEXT 7 0 40 220 Operador   : " + tran.Operador + "\r\n" +
                "TEXT 7 0 40 250 Cantidad   : " + tran.Cantidad + "\r\n" +
                "TEXT 7 0 40 280 Odometro   : " + tran.Contador + "\r\n";

        // Cuota and Otros8 must be non-null here, since equals is called on them.
        if (!tran.Cuota.equals("-1")) { //se envia un -1 si no se definotioa

            printer_str += "TEXT 7 0 40 310 Cuota Disponible: " + tran.Cuota + "\r\n" +
                    "TEXT 7 0 40 340 Vence el        : " + tran.Otros1 + "\r\n";

        }

        // These rows keep y 370 and 400 even when the quota block is skipped, which leaves rows
        // 310 and 340 empty.
        if (!tran.Otros8.equals("")) {

            printer_str += "TEXT 7 0 40 370 Vales Utilizados: \r\n" +
                    "TEXT 7 0 40 400 " + tran.Otros8 + "\r\n";

        }

        printer_str += "PRINT\r\n";

        return printer_str.getBytes();

    }

    private byte[] getiGasEOD(String today) {

        printer.getPrinterControlLanguage();

        String strIntro;

        //verificar tamaño para la etiqueta
        ArrayList<cTran> TranList = Utils.mydb.getTransactionsByDate(today);

        // Height stays 450 for up to five transactions; above that it is 140 plus 60 per
        // transaction, so 8 transactions give 140 + 480 = 620.
        int Height = 450;
        int ilen;

        // A null list counts as no transactions, so only the header and a zero total print.
        if (TranList != null) {

            ilen = TranList.size();
            if (ilen > 5) {
                Height = 140 + TranList.size() * 60;
            }

        } else {

            ilen = 0;

        }

        String printer_str = "! " + this.printOffset + " 200 200 " + String.valueOf(Height) + " 1\r\n" +
                "TEXT 0 3 40 10 iGas - Reporte de Dia: " + today + "\r\n" +
                "TEXT 0 3 40 40 " + Utils.StationDes + " \r\n" +
                "TEXT 7 0 40 70 Fecha: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\r\n" +
                "TEXT 7 0 40 100 " + Utils.Version + "\r\n" +
                "TEXT 7 0 40 160 Id    Hora    Vehiculo  OP                    Cantidad  Sinc\r\n";

        String strLine;
        // One row per transaction, from y 190 in steps of 30: three rows land at 190, 220 and 250,
        // leaving y at 280.
        int y = 190;
        float TotalCantidad = 0;
        int cont = 0;
        int TotalDespachos = 0;

        if (TranList != null) {

            ilen = TranList.size();

            while (cont < ilen) {

                cTran t = TranList.get(cont);
                // Characters 11 to 15 of FechaHora are taken as the time, which is HH:mm for a
                // value laid out as yyyy-MM-dd HH:mm:ss; a shorter string throws
                // StringIndexOutOfBoundsException.
                String HoraFormato = t.FechaHora.substring(11, 16);
                // Cantidad must parse as a float; otherwise NumberFormatException stops the whole
                // report.
                float tCantidad = Float.valueOf(t.Cantidad);
                TotalDespachos += 1;
                TotalCantidad += tCantidad;

                // Time, vehicle and operator are padded to widths 5, 8 and 15, and quantity gets
                // two decimals; longer values push later columns right.
                strLine = String.format("%s %5s %8s %15s %5.2f %s", t.IdTran, HoraFormato, t.Vehiculo, t.Operador, tCantidad, t.SyncId) + "\r\n";
                strLine = "TEXT 7 0 40 " + String.valueOf(y) + " " + strLine;

                printer_str += strLine;

                cont += 1;
                y += 30;

            }

        }

        //Totales
        y += 30;
        // The added 30 leaves one blank row, so with three transactions the totals print at y 310.
        strIntro = String.format(" Despachos: %s     %6.2f", TotalDespachos, TotalCantidad) + "\r\n";
        // strIntro starts with a space, which separates the y value from the text.
        strLine = "TEXT 7 0 40 " + String.valueOf(y) + strIntro;

        printer_str += strLine;
        printer_str += "PRINT\r\n";

        return printer_str.getBytes();
    }

    /**
     * The link is closed afterwards in every case; a write failure is swallowed, so callers cannot
     * tell whether the label was sent.
     */
    private void ZEBRAPrint(byte[] configLabel) {
        try {

            printerConnection.write(configLabel);

        } catch (ConnectionException e) {

        } finally {

            ZEBRADisconnect();

        }
    }

    /**
     * Does nothing when no connection was ever made; close errors are swallowed.
     */
    public void ZEBRADisconnect() {
        try {

            if (printerConnection != null) {
                printerConnection.close();
            }

        } catch (ConnectionException e) {

        }
    }

    /**
     * DM form of the receipt: needs an open DM link and builds and sends in one call; copy marks
     * the version line rather than the title.
     */
    public void getiGasReceiptDM(cTran tran, Boolean copy) {

        startPrint("MF107");

        DMPrint("MF107", "Despacho: " + tran.getTran(), 10, 10);
        DMPrint("MF204", "VERSION: " + Utils.Version + " " + tran.SyncId + (copy ? " *COPIA*" : ""), 40, 10);
        DMPrint("MF204", "1-GS-R003 Fecha: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 70, 10);
        DMPrint("MF204", "Estacion: " + Utils.StationDes, 130, 10);
        DMPrint("MF204", "Despachador : " + Utils.Despachador, 160, 10);
        DMPrint("MF204", "Vehiculo    : " + tran.Vehiculo, 190, 10);
        DMPrint("MF204", "Operador    : " + tran.Operador, 220, 10);
        DMPrint("MF204", "Cantidad    : " + tran.Cantidad, 250, 10);
        DMPrint("MF204", "Contador    : " + tran.Contador, 280, 10);

        if (!tran.Cuota.equals("-1")) { //se envia un -1 si no se definotioa

            DMPrint("MF204", "Cuota Disponible: " + tran.Cuota, 310, 10);
            DMPrint("MF204", "Vence el        : " + tran.Otros1, 340, 10);

        }

        if (!tran.Otros8.equals("")) {

            DMPrint("MF204", "Vales Canjeados: ", 370, 10);
            DMPrint("MF204", tran.Otros8, 400, 10);

        }

        // A lone period at y 420 ends the document below the last optional row.
        DMPrint("MF204", ".", 420, 10);

        DMDoPrint();

    }

    /**
     * Each transaction takes two rows 30 apart, so y steps by 60: two transactions use 160/190 and
     * 220/250, leaving y at 280.
     */
    private void getiGasEODDM(String today) {

        ArrayList<cTran> TranList = Utils.mydb.getTransactionsByDate(today);

        startPrint("MF107");

        DMPrint("MF107", "iGas - Reporte del Dia", 10, 10);
        DMPrint("MF107", Utils.StationDes + " " + today, 40, 10);
        DMPrint("MF204", "Fecha: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "  Ver: " + Utils.Version, 80, 10);
        DMPrint("MF204", "Id    Hora    Vehiculo  Cantidad", 130, 10);

        String strLine;
        int y = 160;
        float TotalCantidad = 0;
        int cont = 0;
        int TotalDespachos = 0;

        if (TranList != null) {

            int ilen = TranList.size();

            while (cont < ilen) {

                cTran t = TranList.get(cont);
                String HoraFormato = t.FechaHora.substring(11, 16);
                float tCantidad = Float.valueOf(t.Cantidad);
                TotalDespachos += 1;
                TotalCantidad += tCantidad;

                strLine = String.format("%s %5s %8s          %5.2f %s", t.IdTran, HoraFormato, t.Vehiculo, tCantidad, t.SyncId);
                DMPrint("MF204", strLine, y, 10);

                strLine = String.format("        %15s", t.Operador);
                DMPrint("MF204", strLine, y + 30, 10);

                cont += 1;
                y += 60;

            }

        }

        //Totales
        DMPrint("MF204", String.format(" Despachos: %s     %6.2f", TotalDespachos, TotalCantidad), y + 30, 10);
        DMPrint("MF204", "- - - - - - - - - - - - - - -", y + 320, 10);
        DMPrint("MF204", " ", y + 380, 10);

        DMDoPrint();

    }

    /**
     * Connect, pause half a second, build and send, pause a second, then close in finally; a
     * failed connect prints nothing.
     */
    public void DMiGas(String MacPrinter, cTran tran, Boolean copy) {

        if (DMConnect(MacPrinter)) {

            try {

                Utils.sleep(500);

                getiGasReceiptDM(tran, copy);

                Utils.sleep(1000);

            } finally {

                DMDisconect();

            }

        }

    }

    /**
     * Same sequence as DMiGas, with the day report in place of a receipt.
     */
    public void DMiGasCierre(String MacPrinter, String today) {

        if (DMConnect(MacPrinter)) {

            try {

                Utils.sleep(500);

                getiGasEODDM(today);

                Utils.sleep(1000);

            } finally {

                DMDisconect();

            }

        }

    }

}
