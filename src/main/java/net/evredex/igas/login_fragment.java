/*
 * Registers the terminal for a dispatcher. An operator code can be typed, submitted with the save
 * button or read by a barcode scan, and ValidateOperator checks it against the local carnets
 * table. On a match it stores the dispatcher id and name in Utils, and getData then sends
 * terminal, station and dispatcher to the server in the background. On an OK reply getData stores
 * the station name and terminal parameters in Utils and shared preferences, marks the terminal
 * registered and switches to the dispatch screen; other replies only show a message. The return
 * button goes back to the summary screen.
 */
package net.evredex.igas;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Views are looked up once in onCreateView and kept in fields, so the listeners, ValidateOperator
 * and the background task's callbacks all update the same screen.
 */
public class login_fragment extends Fragment implements View.OnClickListener{
    View myView;
    Button btnLogRet;
    Button btnLogSave;
    Button btnlogBarCode;
    TextView logMsg;
    EditText logCode;
    public login_fragment()
    {    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        myView = inflater.inflate(R.layout.login_layout,container,false);

        btnLogRet = (Button)myView.findViewById(R.id.btnlogRet);
        btnLogSave = (Button) myView.findViewById(R.id.btnlogSave);
        btnlogBarCode = (Button) myView.findViewById(R.id.btnlogBarCode);
        TextView txtTerminal = (TextView) myView.findViewById(R.id.txtTerminalId);
        logMsg = (TextView) myView.findViewById(R.id.log_msg);
        btnLogRet.setOnClickListener(this);
        btnLogSave.setOnClickListener(this);
        btnlogBarCode.setOnClickListener(this);
        // The terminal id comes from Utils and is shown through a formatted string resource.
        txtTerminal.setText(getString(R.string.terminal, Utils.TerminalId));

        // The status line reflects the registration flag as it stands when the view is built;
        // getData changes the flag later.
        if ( Utils.isRegistered ) {
            logMsg.setText(getString(R.string.terminalisRegistered));
        } else {
            logMsg.setText(getString(R.string.terminalMustBeRegistered));
        }

        logCode = (EditText)myView.findViewById(R.id.log_Code);
        // Leaving a non-empty code field counts as submitting it, the same as pressing the save
        // button.
        logCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus) {
                    if (logCode.getText().toString().length() > 0) {
                        // The check is posted to a Handler made on the UI thread, so it runs after
                        // the focus change has finished rather than inside it.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                // The id passed is the one ValidateOperator just stored in Utils,
                                // not the field text, because validation clears the field.
                                if (ValidateOperator("AP",logCode.getText().toString()))
                                    new getData().execute(Utils.IdDespachador);
                            }
                        });
                    }
                }
            }
        });
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return myView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnlogSave:
                // The server call starts only when the code matched a local carnets row of type
                // AP.
                if (ValidateOperator("AP",logCode.getText().toString()))
                    new getData().execute(Utils.IdDespachador);
                break;
            case R.id.btnlogRet:
                getFragmentManager().beginTransaction()
                        .replace(R.id.content, new SummaryFragmet())
                        .commit();
                break;
            case R.id.btnlogBarCode:
                IntentIntegrator.forFragment(login_fragment.this).setPrompt("Lea el codigo");
                // Opens the zxing scanner for all barcode formats with free orientation; because
                // the integrator is made for this fragment, the result comes back to its
                // onActivityResult.
                IntentIntegrator.forFragment(login_fragment.this).setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES).setPrompt("Lea el codigo de Despachador").setCaptureActivity(AnyOrientationCaptureActivity.class).setOrientationLocked(false).initiateScan();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results carrying the scanner's request code are handled here.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // A cancelled scan is ignored.
            if (resultCode == Activity.RESULT_OK ){

                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                // The scanned text goes through the same operator check as a typed code, with type
                // AP.
                if (ValidateOperator("AP", intentResult.getContents())) {
                    new getData().execute(Utils.IdDespachador);
                }
            }
        }
    }

    protected void SetDefaultView(){
        getFragmentManager().beginTransaction()
                .replace(R.id.content, new inicontent_fragment())
                .commit();
    }

    /**
     * Looks up code among carnets rows of the given type and returns true if at least one exists.
     * Each matching row overwrites Utils.IdDespachador and Utils.Despachador, so with duplicates
     * the last row read wins. Column 4 is the fourth carnets column after the rowid alias, the one
     * sync fills from descrip. A null cursor or no match shows the error on the field and the
     * status line and returns false. The field is cleared in every case except the null cursor.
     */
    public boolean ValidateOperator(String tipo, String code){
        logMsg.setText("");
        Cursor rs= Utils.mydb.getQuery("SELECT rowid _id, * FROM carnets WHERE refid = ? and Tipo = ? ",new String[]{code, tipo});
        EditText t = (EditText)myView.findViewById(R.id.log_Code);
        // Clears any earlier error so only the result of this check is shown.
        t.setError(null);
        if (rs == null){
            t.setError(getString(R.string.reqInvalidCode));
            logMsg.setText(getString(R.string.reqInvalidCode));
            return false;
        }
        boolean validated = false;
        boolean found = false;
        try{
            while (rs.moveToNext()){

                String despachador = rs.getString(4);
                Utils.IdDespachador = code;
                Utils.Despachador = despachador;
                found = true;
                validated=true;
            }
            if(!found){
                t.setError(getString(R.string.reqInvalidCode));
                Toast.makeText(getActivity(),getString(R.string.reqInvalidCode)+": "+code,Toast.LENGTH_LONG).show();
                logMsg.setText(getString(R.string.reqInvalidCode)+": "+code);

            }
        }finally{
            // The cursor is closed even if reading a row throws.
            rs.close();
        }
        t.setText("");
        return validated;
    }

    /**
     * Runs the registration call off the UI thread and applies the server reply back on it; the
     * single argument is the dispatcher id.
     */
    private class getData extends AsyncTask<String, String, String>
    {
        String data="";
        ProgressDialog progDailog = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The terminal counts as unregistered from the start of each attempt, so any reply
            // other than OK leaves it unregistered.
            Utils.isRegistered = false;
            progDailog.setMessage("Registrando Terminal...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }

        protected String doInBackground(String... what) {
            String idDespachador = what[0];
            String str ="";
            try {
                str = Utils.wsRegister(Utils.TerminalId,Utils.StationId,idDespachador);
            } catch (Exception e) {
                // No onProgressUpdate is defined in this task, so this text is not shown; str
                // stays empty and onPostExecute reports no communication.
                publishProgress("Error: "+ e.getMessage());
            }
            return str;
        }
        @Override
        protected void onPostExecute(String result) {
            data=result;
            progDailog.dismiss();
            String message;

            if ( data.length()>0)
            {
                // A reply is NOTERMINAL, NOSTATION, or fields split on '|', where the first must
                // be OK, the second is the station name and an optional third holds
                // comma-separated parameters.
                switch  (data){
                    case "NOTERMINAL":
                        message = "Terminal Inválida.  Solicite que se active en iGas.";
                        break;
                    case "NOSTATION":
                        message = "Estacion seleccionada es invalida.  Seleccione una correcta.";
                        break;
                    default:
                        String [] parsResult = data.split("\\|");
                        // For example, OK|Central|300,true,false sets the station to Central,
                        // inactivity to 300, the odometer block on and the quota block off, and
                        // leaves the other parameters as they were.
                        if ( parsResult[0].equals("OK")) {
                            Utils.StationDes = parsResult[1];
                            message = String.format("Bienvenido: %s Estacion: %s",Utils.Despachador,Utils.StationDes);
                            Utils.isRegistered = true;
                            if (parsResult.length >= 3) {
                                try {
                                    String par[] = parsResult[2].split("\\,");
                                    // Integer.valueOf throws on a non-number, which skips the save
                                    // below. Boolean.valueOf gives true only for the text true, in
                                    // any case, and false for anything else.
                                    Utils.TiempoInactividad = Integer.valueOf(par[0]);
                                    Utils.BlockOdometro = Boolean.valueOf(par[1]);
                                    Utils.BlockCuota    = Boolean.valueOf(par[2]);
                                    // With exactly 4 values the receipt target keeps its value.
                                    if (par.length >=4){
                                        Utils.ShowOdometerHint = Boolean.valueOf(par[3]);
                                        if (par.length >= 5) {
                                            Utils.ReceiptDeliver = par[4];
                                        }

                                            // par[5] is read even when fewer than six values
                                            // arrived; the exception is caught and only logged, so
                                            // ValorIgualVales keeps its previous value.
                                            try {
                                                Utils.ValorIgualVales = Boolean.valueOf(par[5]);
                                            }
                                            catch (Exception e) {  // Si no existe el parametro 5 no hay problema.
                                                Log.d("iGas","No hay parametro 5 ('ValorIgualVales')");
                                            }
                                    }
                                    /* Guardando los datos */
                                    SharedPreferences.Editor editor = MainActivity.sharedpreferences.edit();
                                    // The values now in Utils, whether just received or kept from
                                    // before, are written together; apply saves them
                                    // asynchronously.
                                    editor.putInt("TiempoInactividad", Utils.TiempoInactividad);
                                    editor.putBoolean("BlockOdometro", Utils.BlockOdometro);
                                    editor.putBoolean("BlockCuota", Utils.BlockCuota);
                                    editor.putBoolean("ShowOdometerHint", Utils.ShowOdometerHint);
                                    editor.putString("ReceiptDeliver", Utils.ReceiptDeliver);
                                    editor.putBoolean("ValorIgualVales", Utils.ValorIgualVales);
                                    editor.apply();
                                } catch (Exception e) {
                                    // Any error in the parameter block is only logged. Fields set
                                    // before it stay in Utils, the preferences are not written,
                                    // and registration still counts as successful.
                                    Log.d("iGas", e.getMessage());
                                }
                            }
                            else {
                                /* Sin parametros adicionales: valores por defecto */
                                Utils.TiempoInactividad = 0;
                                // With no third field the parameters fall back to fixed defaults.
                                // For example, OK|Central gives inactivity 0, odometer unblocked,
                                // quota blocked, hint shown and receipts sent to the printer.
                                Utils.BlockOdometro = false;
                                Utils.BlockCuota    = true;
                                Utils.ShowOdometerHint = true;
                                Utils.ReceiptDeliver = "printer";

                                /* Guardando los datos */
                                SharedPreferences.Editor editor = MainActivity.sharedpreferences.edit();
                                editor.putInt("TiempoInactividad", Utils.TiempoInactividad);
                                editor.putBoolean("BlockOdometro", Utils.BlockOdometro);
                                editor.putBoolean("BlockCuota",Utils.BlockCuota);
                                editor.putBoolean("ShowOdometerHint", true);
                                editor.putString("ReceiptDeliver", "printer");
                                editor.apply();
                            }

                            // Only an OK reply leaves this screen, and only after the parameters
                            // have been stored.
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.content, new despacho_fragment())
                                    .commit();
                        } else {
                            message = "No logro comunicacion";
                        }
                }
            } else {
                message = "No logro comunicacion";
            }
            // The message is shown both as a toast and in the status line, for success as well as
            // failure.
            Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
            logMsg.setText(message);
        }
    }
}
