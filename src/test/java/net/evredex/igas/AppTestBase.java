/*
 * Base for end-to-end tests. Each test gets a fresh server on a loopback port and a device id, and
 * the saved preferences point the app at that server before MainActivity starts. Helpers then
 * drive the screens the way a user does, through the navigation drawer, views, dialogs and scanner
 * results. They pump the main looper after each step so that posted work runs. Background results
 * are awaited by polling, and printer output is gathered from the paired Bluetooth device on a
 * side thread. The local and server databases can both be read back as text rows to check the
 * outcome.
 */
package net.evredex.igas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;

import net.evredex.igas.server.IGasServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server on a free loopback port, points the app at it and drives the app
 * the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String DEVICE_ID = "a1b2c3d4e5f60718";
    static final String INACTIVE_ID = "ffee000011112222";
    /**
     * The address given to the paired printer. Since getPrintList uses addresses as Item ids, this
     * is the id the print dialog passes to the print task.
     */
    static final String PRINTER_MAC = "00:11:22:33:44:55";

    IGasServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Shared between the reader thread that fills it and the test thread that reads it, so both
     * lock on it.
     */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, which is then read back through getPort.
        server = new IGasServer(0);
        setDeviceId(DEVICE_ID);
        pref("Server", "127.0.0.1:" + server.getPort());
        // Utils keeps the session in static fields that outlive a test, so they are reset here
        // before each one.
        Utils.Despachador = "";
        Utils.IdDespachador = "";
        Utils.StationDes = "";
        Utils.isRegistered = false;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The handle is static, so it is closed here only when a database was opened.
        if (Utils.mydb != null) {
            Utils.mydb.close();
        }
    }

    void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** A setting as the settings screen saves it; read when MainActivity starts. */
    void pref(String key, String value) {
        // commit writes at once, so MainActivity sees the value when it starts right after.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.MyPREFERENCES, 0).edit().putString(key, value).commit();
    }

    MainActivity start() {
        // setup runs the activity through create, start and resume, so the first screen is shown
        // when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitUntil(String what, BooleanSupplier done) {
        // Polls for up to 20 seconds. Each round idles the main looper, so results posted from
        // background threads are delivered before the check.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here once the time runs out.
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void nav(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the activity's drawer handler directly with the menu item, the same way a tap on
        // the drawer entry would.
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        idle();
    }

    Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.content);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        // Searches the fragment now in the content area, so call it only after the screen that has
        // this view is shown.
        return (T) screen().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** A barcode read by the scanner comes back to the screen's onActivityResult. */
    void scan(String code) {
        screen().onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        idle();
    }

    void sync() {
        nav(R.id.nav_sync);
        click(R.id.btnsSync);
        // Returns only when the log shows the end line and the sync button is enabled again.
        waitUntil("sync", () -> text(R.id.lstLog).contains("Proceso Terminado.") && view(R.id.btnsSync).isEnabled());
    }

    void login(String code) {
        nav(R.id.nav_login);
        type(R.id.log_Code, code);
        click(R.id.btnlogSave);
        // Login counts as done once the dispatch screen has replaced the login screen.
        waitUntil("dispatch screen", () -> screen() instanceof despacho_fragment);
    }

    /** A signed-in dispatcher with a paired printer and today's 10 test rows from the menu. */
    void signedInWithTodaysRows() throws Exception {
        pairPrinter();
        Utils.Despachador = "Mario Lopez";
        start();
        shadowOf(activity).clickMenuItem(R.id.action_insert);
    }

    ListView openTransactions() throws Exception {
        signedInWithTodaysRows();
        nav(R.id.nav_trans);
        ListView list = view(R.id.listview);
        // The list is filled in the background, so this waits for an adapter that holds all 10
        // rows.
        waitUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        return list;
    }

    void tapRow(ListView list, int position) {
        // Builds a fresh row view with nothing to recycle, because performItemClick needs a view
        // to pass to the listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** Pairs a printer and collects whatever the app sends to it. */
    void pairPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(PRINTER_MAC);
        shadowOf(device).setName("Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Takes the output sink of the shadow socket for this device; printed gets its bytes from
        // here.
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        // A blocking reader that copies one byte at a time until the stream ends or fails.
        Thread reader = new Thread(() -> {
            try {
                int b;
                while ((b = sink.read()) != -1) {
                    synchronized (printed) {
                        printed.write(b);
                    }
                }
            } catch (Exception e) {
                // the app closed the link
            }
        });
        // A daemon thread, so a reader still blocked on the sink does not keep the test JVM
        // running.
        reader.setDaemon(true);
        reader.start();
    }

    String printedUntil(String end) {
        // Waits for the end marker, then returns all output so far, which can include earlier
        // jobs.
        waitUntil("printer output " + end, () -> printedText().contains(end));
        return printedText();
    }

    String printedText() {
        synchronized (printed) {
            // ISO-8859-1 maps each byte to one char, the same encoding the printer connection
            // writes with.
            return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    List<String> local(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = Utils.mydb.getQuery(sql, args)) {
            while (c.moveToNext()) {
                List<String> cols = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    cols.add(c.getString(i));
                }
                // Columns are joined with |, as in R|Regular|GAL. A NULL column appears as the
                // text null.
                rows.add(String.join("|", cols));
            }
        }
        return rows;
    }

    List<String> remote(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Statement st = server.db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                List<String> cols = new ArrayList<>();
                // JDBC columns count from 1, while the cursor columns above count from 0.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    cols.add(rs.getString(i));
                }
                rows.add(String.join("|", cols));
            }
        }
        return rows;
    }
}
