/*
 * Hosts the app's single screen: it swaps fragments into R.id.content from a navigation drawer, a
 * floating button and an options menu, and feeds NFC tag ids to the active dispatch fragment.
 * onCreate copies a bundled asset, asks for runtime permissions, loads saved settings from shared
 * preferences into static Utils fields, and shows the login or the dispatch view depending on
 * whether Utils.Despachador is set. NFC foreground dispatch is switched on in onResume and off in
 * onPause. Tags come back through onNewIntent and ValidateTag. IsDespachoReady and myDespacho are
 * the shared state that links the fragment that was opened to where tags are delivered.
 */
package net.evredex.igas;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Name of the private preferences file that loadConfig reads and saveConfig writes.
     */
    public static final String MyPREFERENCES = "iGasPrefs";
    /**
     * Static, so other classes can reach the same preferences through MainActivity; it is assigned
     * in onCreate before loadConfig, which depends on it.
     */
    public static SharedPreferences sharedpreferences;
    /**
     * Set by CheckNFC on every call; it stays null when the device has no NFC hardware.
     */
    private NfcAdapter mNfcAdapter;
    String TAG = "iGas";
    Vibrator vibrator;
    /**
     * Request code passed with the permission request so the result can be matched to it.
     */
    public int RC_ALL_PERM = 100;
    /**
     * True only while myDespacho was opened by the floating button or the nav_add item.
     * ValidateTag routes tags only in that state, and every drawer selection first resets it to
     * false.
     */
    boolean IsDespachoReady = false;

    /**
     * Fragment that receives tag ids in ValidateTag. The despacho_fragment built by SetDefaultView
     * is not stored here, so it gets no tags.
     */
    despacho_fragment myDespacho;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before copyAssetFiles and loadConfig so the shared Utils.mydb handle is ready
        // for any fragment shown later.
        Utils.mydb = new DBHelper(this);

        copyAssetFiles();

        // Runtime permission prompts exist only from API 23 (M); older versions grant manifest
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permisionTask();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must be assigned before loadConfig below, which reads every setting through it.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        //Obtener el identificador de dispositivo
        Utils.getAndroidId(getBaseContext());

        //Cargar configuracion de la APP

        loadConfig();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The FAB opens a despacho_fragment as myDespacho, so NFC tags are routed to it.
                IsDespachoReady = true;
                myDespacho = new despacho_fragment();
                getFragmentManager().beginTransaction().replace(R.id.content, myDespacho).addToBackStack(null).commit();
            }
        });

        // The toggle links the toolbar's menu icon to the drawer, and syncState sets the icon to
        // match the drawer's current open or closed state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The terminal id shown in the header is whatever Utils.getAndroidId left in
        // Utils.TerminalId above.
        View header = navigationView.getHeaderView(0);
        ((TextView) header.findViewById(R.id.TerminalId)).setText(Utils.TerminalId);

        ((TextView) header.findViewById(R.id.infoView)).setText("info@vendor.example.  Ver: 2.42");

        // nfcAdapter and vibrator are set only when CheckNFC finds NFC present and enabled.
        // Otherwise both stay null and onResume, onPause and onNewIntent skip all NFC work, so
        // ValidateTag never runs without a vibrator.
        if (CheckNFC()) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        // On a fresh start the first fragment is chosen here. After recreation the fragment
        // manager restores the fragments that were showing, so none is added.
        if (savedInstanceState == null) {
            SetDefaultView();
        } else {
            Bundle extras = getIntent().getExtras();
        }
    }

    /**
     * Copies each listed asset into the app's external files directory under the same name,
     * overwriting any earlier copy. Data moves in 1024-byte chunks until read returns -1. Any
     * failure is ignored, and the finally block closes whatever stream is still open, which is why
     * each stream is set to null right after a normal close.
     */
    private void copyAssetFiles() {
        String[] files = {"printer_profiles.JSON"};
        InputStream in = null;
        OutputStream out = null;

        try {
            AssetManager assetManager = this.getAssets();
            for (String filename : files) {
                in = assetManager.open(filename);
                File outFile = new File(this.getExternalFilesDir(null), filename);
                out = new FileOutputStream(outFile);

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                in = null;

                // write the output file
                out.flush();
                out.close();
                out = null;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks for every permission in one request when at least one is missing. EasyPermissions shows
     * the rationale string and reports back with RC_ALL_PERM. Nothing is asked when all are
     * already granted.
     */
    public void permisionTask() {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.NFC, Manifest.permission.VIBRATE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_permisions), RC_ALL_PERM, perms);
        }
    }

    /**
     * Returns true only when an adapter exists and reports enabled. No hardware shows a toast and
     * returns false, and NFC switched off returns false without a message. An exception from
     * isEnabled leaves the result true.
     */
    private Boolean CheckNFC() {
        Boolean Result = true;
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (mNfcAdapter == null) {
            Toast.makeText(this, "NO hay soporte NFC.", Toast.LENGTH_LONG).show();
            Result = false;
        } else {
            try {
                if (!mNfcAdapter.isEnabled()) {
                    Result = false;
                }
            } catch (Exception e) {
            }
        }
        return Result;
    }

    /**
     * Receives the tag id as hex. When a dispatch fragment is ready, the id is stored in
     * Utils.TagId, handed to myDespacho.NFCData and confirmed with a 500 ms vibration, and
     * failures there are only logged. Otherwise a toast says NFC reading is not ready.
     */
    private void ValidateTag(String TagId) {
        if (IsDespachoReady) {
            Utils.TagId = TagId;
            try {
                myDespacho.NFCData(Utils.TagId);
                vibrator.vibrate(500);
            } catch (Exception e) {
                Log.d("iGas", e.getMessage());
            }
        } else {
            Toast.makeText(this, R.string.notNFCReady, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An empty Utils.Despachador means no operator is signed in, so the login fragment is shown;
     * any other value shows a dispatch fragment. Neither is added to the back stack.
     */
    protected void SetDefaultView() {
        if (Utils.Despachador.equals("")) {
            getFragmentManager().beginTransaction().replace(R.id.content, new login_fragment()).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.content, new despacho_fragment()).commit();
        }
    }

    /**
     * Copies stored settings into static Utils fields, using the literal defaults for keys that
     * were never saved. If any read throws, the remaining fields keep their earlier values. An
     * empty stored token starts an asynchronous token request.
     */
    protected void loadConfig() {
        //Cargar configuracion de la APP
        try {
            Utils.Server = sharedpreferences.getString("Server", "server1.example/iGas");
            Utils.StationId = sharedpreferences.getString("StationId", "1");
            Utils.BarCodeReader = sharedpreferences.getString("BarCodeReader", "Todos");
            Utils.PrinterMAC = sharedpreferences.getString("PrinterMAC", "00:13:E0:2B:FC:82");
            Utils.PrintBrand = sharedpreferences.getString("PrintBrand", "ZEBRA");
            Utils.FCMToken = sharedpreferences.getString("FCMToken", "");
            Utils.TiempoInactividad = sharedpreferences.getInt("TiempoInactividad", 0);
            Utils.BlockOdometro = sharedpreferences.getBoolean("BlockOdometro", false);
            Utils.BlockCuota = sharedpreferences.getBoolean("BlockCuota", true);
            Utils.ShowOdometerHint = sharedpreferences.getBoolean("ShowOdometerHint", true);
            Utils.ReceiptDeliver = sharedpreferences.getString("ReceiptDeliver", "printer");
            Utils.ValorIgualVales = sharedpreferences.getBoolean("ValorIgualVales", false);
            if (Utils.FCMToken.equals("")) {
                getFCMToken();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes only the server and station id, and commit saves synchronously before the toast. The
     * Utils fields keep their current values until loadConfig runs again.
     */
    public void saveConfig(String Server, String StationId) {
        //Guardar configuracion de la APP

        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putString("Server", Server);
        editor.putString("StationId", StationId);
        editor.commit();

        Toast.makeText(this, "Configuracion guardada.", Toast.LENGTH_LONG).show();
    }

    /**
     * Back only closes an open drawer. super is not called, so with the drawer closed the press
     * has no effect here.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Logs at error level on every touch, key or trackball event.
        Log.e(TAG, "User interacting with screen");

    }

    //---------------------NFC------------------------------------------

    NfcAdapter nfcAdapter;


    /**
     * SINGLE_TOP makes tag intents reach this running instance through onNewIntent instead of
     * starting a new activity. Dispatch is enabled only when nfcAdapter was set in onCreate, and
     * any failure while setting it up is ignored.
     */
    @Override
    public void onResume() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            final IntentFilter[] intentFiltersArray = new IntentFilter[]{};
            if (nfcAdapter != null)
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, null);
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Foreground dispatch is turned off before the activity leaves the foreground, and
        // onResume turns it on again.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
        super.onPause();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only ACTION_TAG_DISCOVERED intents are handled; the tag's raw id bytes are turned into a
        // hex string by Utils before validation.
        if (nfcAdapter != null)
            if (intent.getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
                ValidateTag(Utils.ByteArrayToHexString(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)));
            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Inserts ten rows into trans with the current time and fixed values. Only destino differs
        // per row; for example, i = 3 gives HB013.
        if (id == R.id.action_insert) {
            for (int i = 0; i < 10; i++) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = df.format(new Date());

                Utils.mydb.insert("trans", new String[]{"fechahora", "estacionid", "operador", "hhid", "transaccio", "destino",
                                "destop", "destopid", "actividad", "producto", "cantidad", "estado", "syncid", "syncdate", "otros1", "otros2", "otros3",
                                "otros4", "otros5", "otros6", "otros7", "otros8", "otros9"},
                        new String[]{date, "1", "Mario", "001", "DE", "HB01" + Integer.toString(i), "Luis",
                                "12", "*", "Diesel", "23.12", "0", "", "", "", "", "", "", "", "", "", "", ""});
            }
            return true;
        } else if (id == R.id.action_delete) {
            // Removes every row of trans.
            Utils.mydb.DoCommand("DELETE FROM trans");
            return true;
        } else if (id == R.id.action_printtest) {

            // Not cancelable, so the dialog closes only through its OK or Cancel button.
            final Dialog prtDialog = new Dialog(this);
            prtDialog.setContentView(R.layout.print_dialog);
            prtDialog.setTitle("Impresion");
            prtDialog.setCancelable(false);

            final Spinner printers = (Spinner) prtDialog.findViewById(R.id.printPrinters);
            ItemCustomAdapter dataAdapter = new ItemCustomAdapter(this, Utils.getPrintList());
            printers.setAdapter(dataAdapter);

            Button btnOk = (Button) prtDialog.findViewById(R.id.printButtonOK);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selected Item's id is used as the printer MAC. Any exception, such as
                    // having no selection, still closes the dialog.
                    try {
                        Item Printer = (Item) printers.getSelectedItem();
                        String PrinterMAC = Printer.getId();


                        final printTest PrintTest = new printTest();
                        PrintTest.execute(PrinterMAC);

                        prtDialog.dismiss();
                    } catch (Exception e) {
                        prtDialog.dismiss();
                    }
                }
            });

            Button btnCancel = (Button) prtDialog.findViewById(R.id.printButtonCANCEL);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    prtDialog.dismiss();
                }
            });

            prtDialog.show();
        } else if (id == R.id.action_market) {
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (id == R.id.action_sendDB) {
            //lets zip the database file and send it
            File database = getDatabasePath("iGas.db");
            // The zip name is the terminal id followed by a yyyyMMdd_HHmmss timestamp, and the
            // file is written at the external storage root.
            String FileName = Utils.TerminalId + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            final File zipFile = new File(Environment.getExternalStorageDirectory(), FileName);
            if (Utils.zip(new String[]{database.toString()}, zipFile.toString())) {
                // The upload runs on a new thread off the UI thread, and toast posts the outcome
                // back to the main thread. If zipping fails, nothing is sent and no message is
                // shown.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            boolean status = Utils.uploadFile(zipFile);
                            if (status) {
                                toast(MainActivity.this, "Base de datos fue enviada");
                            } else {
                                toast(MainActivity.this, "Error enviando datos");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            }
        }

        // Every branch except insert and delete reaches this line and returns the superclass
        // result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the toast to the main looper, so it can be called from any thread, such as the upload
     * thread.
     */
    public void toast(final Context context, final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // An operator counts as signed in when Utils.Despachador is not empty. Add, transaction
        // list and end-of-day require it; sync, login and settings do not.
        Boolean ReadyToRefuel = false;

        if (Utils.Despachador.equals("")) {
            ReadyToRefuel = false;
        } else {
            ReadyToRefuel = true;
        }

        // Cleared for every item, so tags are routed only while a dispatch fragment opened by
        // nav_add is showing.
        IsDespachoReady = false;
        switch (id) {
            case R.id.nav_add:
                if (ReadyToRefuel) {
                    IsDespachoReady = true;
                    myDespacho = new despacho_fragment();
                    getFragmentManager().beginTransaction().replace(R.id.content, myDespacho).commit();
                } else {
                    Toast.makeText(this, "Debe de Registarse con su codigo de barras.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.nav_trans:
                if (ReadyToRefuel) {
                    getFragmentManager().beginTransaction().replace(R.id.content, new inicontent_fragment()).commit();
                } else {
                    Toast.makeText(this, "Debe de Registarse con su codigo de barras.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.nav_eod:
                if (ReadyToRefuel) {
                    getFragmentManager().beginTransaction().replace(R.id.content, new SummaryFragmet()).commit();
                } else {
                    Toast.makeText(this, "Debe de Registarse con su codigo de barras.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.nav_sync:
                getFragmentManager().beginTransaction().replace(R.id.content, new sync_fragment()).commit();
                break;
            case R.id.nav_login:
                getFragmentManager().beginTransaction().replace(R.id.content, new login_fragment()).commit();
                break;
            case R.id.nav_sett:
                getFragmentManager().beginTransaction().replace(R.id.content, new settings_fragment()).commit();
                break;
            case R.id.nav_off:
                // Only the positive button acts: it clears the signed-in operator and closes the
                // activity. "No" just dismisses the dialog.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Utils.Despachador = "";
                                finish();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Esta seguro de salir de iGas?").setPositiveButton("Si", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                break;
        }

        // The drawer closes for every item, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Runs a test print off the UI thread while a spinner dialog shows. The dialog is built when
     * the task object is created and is dismissed in onPostExecute.
     */
    private class printTest extends AsyncTask<String, String, String> {
        ProgressDialog progDailog = new ProgressDialog(MainActivity.this);
        String data = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Imprimiendo...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... printerIds) {
            try {

                // The brand comes from Utils.PrintBrand, not from the selected printer, and is
                // compared in upper case. ZEBRA uses ZEBRAPrintTest, INTERMEC or DATAMAX use
                // DMPrintTest, and any other brand prints nothing.
                if (Utils.PrintBrand.toUpperCase().equals("ZEBRA")) {
                    igPrint print = new igPrint();
                    print.ZEBRAPrintTest(printerIds[0]);
                } else if (Utils.PrintBrand.toUpperCase().equals("INTERMEC") ||
                        Utils.PrintBrand.toUpperCase().equals("DATAMAX")) {
                    igPrint print = new igPrint();
                    print.DMPrintTest(printerIds[0]);
                }
            } catch (Exception e) {
                // The error text goes to onProgressUpdate, which shows it.
                this.publishProgress("Error: " + e.getMessage());
            }

            // The result is unused; onPostExecute only closes the dialog.
            return "";
        }

        @Override
        protected void onProgressUpdate(String... text) {
            // Runs on the UI thread, so the toast can be shown directly.
            Toast.makeText(MainActivity.this, text[0], Toast.LENGTH_LONG).show();
            super.onProgressUpdate(text);
        }

        @Override
        protected void onPostExecute(String result) {
            progDailog.dismiss();
        }
    }


    /**
     * Fetches the current token. The listener is bound to this activity, so it is dropped if the
     * activity stops first. The token is logged and saved through Utils.saveFCMToken.
     */
    private void getFCMToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                Log.e("iGas", newToken);
                Utils.saveFCMToken(getApplicationContext(), newToken);
            }
        });
    }
}
