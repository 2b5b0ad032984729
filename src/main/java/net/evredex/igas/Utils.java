/*
 * Holds the app's configuration and session as static fields that every screen reads and writes.
 * It also has small parsing, file and Bluetooth helpers and the wrappers for the server's web
 * service. Every ws* method goes through callWS, which builds the service address from Server, so
 * Server must be set before any call. wsGetTable also needs mydb, because it replaces a local
 * table with the rows the server returns. zip and uploadFile share one copy loop and report
 * failure as false instead of throwing.
 */
package net.evredex.igas;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Settings, session state and helpers shared by every screen, and the calls to the iGas SOAP
 * server. Every ws* call answers "" when the server could not be reached.
 */
public class Utils {

    /**
     * The one database handle that the screens and wsGetTable use. It must be opened before any of
     * them runs.
     */
    public static DBHelper mydb;

    // Configuracion (MainActivity.loadConfig, settings_fragment y login_fragment)
    public static String Server = "";
    public static String StationId = "";
    public static String BarCodeReader = "";
    public static String PrinterMAC = "";
    public static String PrintBrand = "";
    public static String FCMToken = "";
    public static int TiempoInactividad = 0;
    public static boolean BlockOdometro = false;
    public static boolean BlockCuota = true;
    public static boolean ShowOdometerHint = true;
    public static String ReceiptDeliver = "printer";
    public static boolean ValorIgualVales = false;

    // Sesion
    public static String TerminalId = "";
    public static String Despachador = "";
    public static String IdDespachador = "";
    public static String StationDes = "";
    public static boolean isRegistered = false;
    public static String TagId = "";
    public static cTran CurrentTran;
    public static String CurrentDate = "";

    public static final String Version = BuildConfig.VERSION_NAME;
    public static final double MaxOdometro = 9999999;

    public static void getAndroidId(Context context) {
        TerminalId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String ByteArrayToHexString(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            // %02X gives two upper-case digits per byte, negative bytes included: {0x0A, (byte)
            // 0xFF} becomes 0AFF.
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }

    public static boolean isDecimal(String value) {
        try {
            // Any text that Double accepts counts, such as -2, 1.5 or 1e3. A null or unparsable
            // value ends in the catch and gives false.
            Double.parseDouble(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNumeric(String value) {
        // Only one or more ASCII digits pass: 123 is true, while -1, 1.5, an empty string and null
        // are all false.
        return value != null && value.matches("\\d+");
    }

    /**
     * 0 when both values are equal within 0.0001, else -1 or 1 as Double.compare.
     */
    public static int compareDouble(double a, double b) {
        // Values within 0.0001 count as equal. 1.00005 against 1.0 differs by 0.00005 and gives 0,
        // while 1.0002 against 1.0 falls through to Double.compare and gives 1.
        if (Math.abs(a - b) < 0.0001) {
            return 0;
        }
        return Double.compare(a, b);
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Puts the interrupt flag back so the code that called sleep can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static void saveFCMToken(Context context, String token) {
        FCMToken = token;
        SharedPreferences.Editor editor = context.getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString("FCMToken", token);
        // apply writes in the background, but FCMToken in memory is already set for this session.
        editor.apply();
    }

    /**
     * The paired Bluetooth devices; the id of each Item is the device's MAC.
     */
    public static ArrayList<Item> getPrintList() {
        ArrayList<Item> list = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                list.add(new Item(device.getAddress(), device.getName()));
            }
        }
        return list;
    }

    public static boolean zip(String[] files, String zipPath) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String file : files) {
                // Each entry takes only the file's name, so two paths with the same name make a
                // duplicate entry. ZipOutputStream rejects that, and zip then returns false.
                out.putNextEntry(new ZipEntry(new File(file).getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
            // Reached only when every file was written. try-with-resources closes the archive
            // before the result is returned.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Posts the file's bytes to the server's upload page; true when the server answers 200.
     */
    public static boolean uploadFile(File file) {
        try {
            // The file name is URL-encoded so that spaces and reserved characters reach the server
            // as one query value.
            URL url = new URL("http://" + Server + "/UploadFile.aspx?name=" + URLEncoder.encode(file.getName(), "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Waits at most 10 s to connect and 30 s for each read, so a dead server ends in false
            // instead of a hang.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            // Asking for the response code sends the request and waits for the answer. The body is
            // complete by then because the try block above has already closed the streams.
            int code = conn.getResponseCode();
            conn.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        // Copies in blocks of up to 4096 bytes until read reports the end of the stream.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    //---------------------Webservice------------------------------------------

    /**
     * AspNetWebservice answers its error text when the call failed; that is read here as no
     * answer.
     */
    private static String callWS(String operation, Parameter... parameters) {
        Object result = new AspNetWebservice("http://" + Server + "/wsiGas.asmx").Query(operation, parameters);
        // A null answer and the error text both become an empty string, so callers test for that
        // one value.
        if (result == null || result.toString().startsWith("It occurred an error in the request")) {
            return "";
        }
        return result.toString();
    }

    public static String wsRegister(String terminal, String station, String card) {
        return callWS("Register", new Parameter("TerminalId", terminal), new Parameter("StationId", station),
                new Parameter("Code", card));
    }

    public static String wsCheckTerminal(String terminal) {
        return callWS("CheckTerminal", new Parameter("TerminalId", terminal));
    }

    /**
     * Asks the server for the rows of sql and puts them in place of the local table's rows.
     * Returns the line for the sync log.
     */
    public static String wsGetTable(String table, String method, String sql, String insertSql) {
        String json = callWS(method, new Parameter("sql", sql));
        // With no answer, the local table stays as it was, because the DELETE below has not run
        // yet.
        if (json.equals("")) {
            return "ERROR: " + table + " sin respuesta del servidor.";
        }
        try {
            // Gson reads the JSON array into a list with one map per row, and BulkInsert binds
            // those values in order into insertSql.
            List rows = new Gson().fromJson(json, List.class);
            // The table is emptied first, so after a successful insert it holds only the server's
            // rows. For example, two rows for productos give the log line "productos: 2
            // registros."
            mydb.DoCommand("DELETE FROM " + table);
            mydb.BulkInsert(insertSql, rows);
            return String.format("%s: %d registros.", table, rows.size());
        } catch (Exception e) {
            return "ERROR: " + table + " " + e.getMessage();
        }
    }

    public static String wsPostTran(String hhid, String transaccion, String fechaHora, String estacionId,
                                    String despachador, String parte, String vehiculo, String operador,
                                    String actividad, String producto, String cantidad, String contador,
                                    String precio, String estado, String vales) {
        return callWS("PostTran", new Parameter("HHid", hhid), new Parameter("Transaccion", transaccion),
                new Parameter("FechaHora", fechaHora), new Parameter("EstacionId", estacionId),
                new Parameter("Despachador", despachador), new Parameter("Parte", parte),
                new Parameter("Vehiculo", vehiculo), new Parameter("Operador", operador),
                new Parameter("Actividad", actividad), new Parameter("Producto", producto),
                new Parameter("Cantidad", cantidad), new Parameter("Contador", contador),
                new Parameter("Precio", precio), new Parameter("Estado", estado), new Parameter("Vales", vales));
    }

    public static String wsGetVale(String code) {
        return callWS("GetVale", new Parameter("Code", code));
    }

    public static String wsGetCuota(String vehicle) {
        return callWS("GetCuota", new Parameter("Vehiculo", vehicle));
    }
}
