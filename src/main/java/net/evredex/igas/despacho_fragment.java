/*
 * Screen for recording a fuel dispatch: a card code typed, scanned or read by NFC goes to
 * CheckCodigo, which looks it up in the local carnets table and fills either the operator or,
 * through GetVehiculo, the vehicle with its extra counters and quota. GetVehiculo resets all
 * per-vehicle state and starts callForCuota to refresh the quota from the web service, while
 * voucher codes go to callforVale, which adds their amounts through Vales and totalVales. Saving
 * runs ValidateForm, asks for confirmation and then runs callPostTran, which stores the
 * transaction locally, reduces the local quota, posts it to the service and clears the form, after
 * which a receipt can be printed through Print and printTest. VehiculoOT, globalCantidad,
 * globalDespachos, globalTieneCuota, Vales and totalVales are shared between the UI handlers and
 * the tasks' onPostExecute callbacks, and a vehicle must be selected before any voucher is
 * accepted.
 */
package net.evredex.igas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Listens to clicks on its own save, back and scan buttons; the view references are filled in
 * onCreateView and used by the other methods, so those must not run before the view exists.
 */
public class despacho_fragment extends Fragment implements View.OnClickListener {

    Button btnDespSave;
    Button btnDespRet;
    TextView txtStatusHeader;
    TextView desp_Message;
    EditText desp_Contador1;
    EditText desp_Contador2;
    EditText desp_Cantidad1;
    EditText desp_Cantidad2;
    TextView desp_Vehiculo;
    TextView desp_Operador;
    Button desp_Barcode;
    LinearLayout lyContador1;
    LinearLayout lyContador2;
    LinearLayout lyContador3;
    TextView lyContador1text;
    TextView lyContador2text;
    TextView lyContador3text;
    EditText lyContador1value1;
    EditText lyContador1value2;
    EditText lyContador2value1;
    EditText lyContador2value2;
    EditText lyContador3value1;
    EditText lyContador3value2;
    /**
     * Transaction being saved; created in the confirm dialog just before callPostTran runs, filled
     * by that task and then handed to Print.
     */
    public cTran oTran;
    /**
     * ot of the vehicle found in the vehiculos table; empty while no vehicle is selected, which
     * makes ValidateForm fail and voucher scans refuse.
     */
    public String VehiculoOT ="";
    /**
     * Remaining quota amount; ValidateForm adds totalVales to it before comparing with the
     * dispensed quantity.
     */
    public Double globalCantidad =0.0;
    /**
     * Remaining number of dispatches allowed by the quota; zero or less blocks saving when quota
     * blocking is on.
     */
    public int globalDespachos =0;
    /**
     * Whether the quota checks in ValidateForm apply; set from the vehicle row, then by
     * callForCuota, and forced on once a voucher is accepted.
     */
    public Boolean globalTieneCuota = false;

    /**
     * Voucher from the latest scan, waiting for its callforVale lookup; set to null on save and on
     * leaving, which makes pending lookups drop their result.
     */
    public cVale Vale = null;
    /**
     * Vouchers accepted for the current vehicle; GetVehiculo and a finished save replace it with
     * an empty list.
     */
    public ArrayList<cVale> Vales = new ArrayList<cVale>();
    /**
     * Sum of Monto over Vales, recomputed from the whole list each time a voucher is added.
     */
    public Double totalVales = 0.0;

    /**
     * Codes starting with this go to the voucher lookup; any other code is looked up as a card.
     */
    public String barCodeValePrefix = "V-";

    final double THRESHOLD = 0.0001;

    /**
     * Column-2 value of the last operator card read, sent as the operator id.
     */
    String strOperador;
    /**
     * Code of the vehicle currently shown, as used for the vehiculos lookup; empty after a failed
     * lookup or a save.
     */
    String strVehiculo;

    /**
     * Root view inflated in onCreateView; later methods and the tasks find fields such as
     * desp_message through it.
     */
    View myView ;

    public despacho_fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        myView = inflater.inflate(R.layout.despacho_layout, container, false);
        btnDespSave = (Button) myView.findViewById(R.id.btnDespSave);
        btnDespRet = (Button) myView.findViewById(R.id.btnDespRet);
        btnDespSave.setOnClickListener(this);
        btnDespRet.setOnClickListener(this);

        desp_Vehiculo = (TextView) myView.findViewById(R.id.desp_Vehiculo);
        desp_Operador = (TextView) myView.findViewById(R.id.desp_Operador);
        desp_Contador1 = (EditText) myView.findViewById(R.id.desp_Contador1);
        desp_Contador2 = (EditText) myView.findViewById(R.id.desp_Contador2);
        desp_Cantidad1 = (EditText) myView.findViewById(R.id.desp_Cantidad1);
        desp_Cantidad2 = (EditText) myView.findViewById(R.id.desp_Cantidad2);
        desp_Message = (TextView) myView.findViewById(R.id.desp_message);
        txtStatusHeader = (TextView) myView.findViewById(R.id.txtStatusHeader);

        lyContador1 = (LinearLayout) myView.findViewById(R.id.lyContador1);
        lyContador2 = (LinearLayout) myView.findViewById(R.id.lyContador2);
        lyContador3 = (LinearLayout) myView.findViewById(R.id.lyContador3);

        lyContador1text = (TextView)myView.findViewById(R.id.lyContador1text);
        lyContador2text = (TextView)myView.findViewById(R.id.lyContador2text);
        lyContador3text = (TextView)myView.findViewById(R.id.lyContador3text);

        lyContador1value1 = (EditText)myView.findViewById(R.id.lyContador1value1);
        lyContador2value1 = (EditText)myView.findViewById(R.id.lyContador2value1);
        lyContador3value1 = (EditText)myView.findViewById(R.id.lyContador3value1);
        lyContador1value2 = (EditText)myView.findViewById(R.id.lyContador1value2);
        lyContador2value2 = (EditText)myView.findViewById(R.id.lyContador2value2);
        lyContador3value2 = (EditText)myView.findViewById(R.id.lyContador3value2);

        // The header shows the dispatcher and station, unless the terminal is not registered,
        // where a notice replaces it and saving stays disabled.
        txtStatusHeader.setText(String.format("%s en %s", Utils.Despachador, Utils.StationDes));

        if (!Utils.isRegistered){
            btnDespSave.setEnabled(false);
            txtStatusHeader.setText(getString(R.string.terminalNotRegistered));
        } else{
            btnDespSave.setEnabled(true);
        }

        desp_Barcode = (Button) myView.findViewById(R.id.desp_BarCode);
        desp_Barcode.setOnClickListener(this);

        // The code field gets focus first so a typed or wedge-scanned code lands there.
        final EditText txtEdit = (EditText) myView.findViewById(R.id.desp_CodBarra);
        // add a listener
        txtEdit.requestFocus();
        // Leaving the field with text in it checks the code; the check is posted to a handler so
        // it runs after the focus change has finished rather than inside the listener.
        txtEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    if (txtEdit.getText().toString().length() > 0){
                        Handler handler = new Handler();
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                CheckCodigo(txtEdit.getText().toString());
                            }
                        });
                    }

                }
            }
        });
        // Only a warning: when receipts are delivered by printing and no printer is configured,
        // saving still works but no receipt is offered.
        ArrayList<Item> printList = Utils.getPrintList();
        if ((Utils.ReceiptDeliver.toUpperCase().contains("PRINT")) && (printList.size() == 0)){
            Toast.makeText(getActivity(),getString(R.string.noprinter),Toast.LENGTH_LONG).show() ;
        }

        return myView;
    }


    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnDespRet:
                // Clearing the pending voucher makes any callforVale still running ignore its
                // result.
                Vale = null;
                getActivity().getFragmentManager().beginTransaction().replace(R.id.content, new SummaryFragmet()).commit();
                break;
            case R.id.btnDespSave:
                if (ValidateForm()){
                    TextView txt = (TextView) myView.findViewById(R.id.desp_Contador1);
                    txt.setError(null);
                    ArrayList<Item> printList = Utils.getPrintList();
                    // A missing printer only warns; the save continues.
                    if (printList.size() == 0){
                        Toast.makeText(getActivity(),getString(R.string.noprinter),Toast.LENGTH_LONG).show();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.despClose));
                    builder.setMessage(getString(R.string.despSave));
                    builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A new transaction object per save; callPostTran fills it on its
                            // worker thread, so it must exist before execute is called.
                            oTran = new cTran();

                            String vales = "";
                            String strOtros1 = "";
                            String strOtros2 = "";
                            String strOtros3 = "";
                            // Joins voucher numbers with commas and drops the trailing comma, so
                            // numbers 101 and 102 give "101,102"; no vouchers give an empty
                            // string.
                            if (Vales != null){
                                for (int i= 0; i < Vales.size(); i++){
                                    vales = vales + Vales.get(i).NoVale + ",";
                                }
                                if (vales.length() > 0 ){
                                    vales = vales.substring(0,vales.length()-1);
                                }
                            }
                            // Each visible extra counter is sent as label:value using the first of
                            // its two entry fields; hidden counters send an empty string.
                            if (lyContador1.getVisibility() == View.VISIBLE){
                                strOtros1 = lyContador1text.getText().toString() + ":" + lyContador1value1.getText().toString();
                            }
                            if (lyContador2.getVisibility() == View.VISIBLE){
                                strOtros2 = lyContador2text.getText().toString() + ":" + lyContador2value1.getText().toString();
                            }
                            if (lyContador3.getVisibility() == View.VISIBLE){
                                strOtros3 = lyContador3text.getText().toString() + ":" + lyContador3value1.getText().toString();
                            }

                            // The thirteen arguments are read by position in
                            // callPostTran.doInBackground, so their order must match params[0] to
                            // params[12] there.
                            new callPostTran().execute(
                                    Utils.TerminalId, Utils.StationId, Utils.IdDespachador, VehiculoOT, desp_Vehiculo.getText().toString(),
                                    strOperador, desp_Operador.getText().toString(), desp_Contador1.getText().toString(), desp_Cantidad1.getText().toString(),
                                    strOtros1, strOtros2, strOtros3, vales);
                            // The voucher pending before the save no longer applies once the save
                            // starts.
                            Vale= null;
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                }
                break;
            case R.id.desp_BarCode:
                // The result comes back through onActivityResult. The second setPrompt call
                // replaces the first prompt.
                IntentIntegrator.forFragment(this)
                        .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                        .setPrompt("Lea el codigo generado por IGAS")
                        .setCaptureActivity(AnyOrientationCaptureActivity.class)
                        .setOrientationLocked(false)
                        .setPrompt("Lea el codigo")
                        .initiateScan();

                break;
        }
    }

    /**
     * Returns true only when every check passes. Each check marks its field and sets error; the
     * basic field checks always run, while the later groups (odometer minimum, quota, extra
     * counters) run only when nothing failed before them.
     */
    private boolean ValidateForm() {
        boolean error = false;
        // Earlier errors are cleared first so only the current failures show.
        desp_Vehiculo.setError(null);
        desp_Operador.setError(null);
        desp_Contador1.setError(null);
        desp_Contador2.setError(null);
        desp_Cantidad1.setError(null);
        desp_Cantidad2.setError(null);
        lyContador1value1.setError(null);
        lyContador2value1.setError(null);
        lyContador3value1.setError(null);

        // Evalua si el vehiculo es empty
        if (desp_Vehiculo.getText().toString().equals("")){
            desp_Vehiculo.setError(getString(R.string.reqVehicle));
            error = true;
        } else{
            desp_Vehiculo.setError(null);
        }
        // Typed vehicle text is not enough; a vehicle must have been found in the vehiculos table,
        // which sets VehiculoOT.
        if (VehiculoOT.equals("")){
            desp_Vehiculo.setError(getString(R.string.reqVehicle));
            error = true;
        } else{
            desp_Vehiculo.setError(null);
        }
        //Evalua si el operador esta empty
        if (desp_Operador.getText().toString().equals("")){
            desp_Operador.setError(getString(R.string.reqOperator));
            error= true;
        } else{
            desp_Operador.setError(null);
        }
        // Evalua si los contometros son vacios y si no aicinciden
        if (desp_Contador1.getText().toString().equals("")){
            desp_Contador1.setError(getString(R.string.reqCounter));
            error = true;
        } else if (desp_Contador2.getText().toString().equals("")){
            desp_Contador2.setError(getString(R.string.reqCounter));
            error = true;
        }else {
            try {
                // Both counter entries must be present and parse to the same number before the
                // upper bound is checked; they compare numerically, so "1200" and "1200.0" match,
                // and text that does not parse ends in the catch with a verify message.
                double val1 = Double.parseDouble(desp_Contador1.getText().toString());
                double val2 = Double.parseDouble(desp_Contador2.getText().toString());
                if (val1 != val2 ){
                    desp_Contador1.setError(getString(R.string.reqNoMatch));
                    error = true;
                } else{
                    // Readings above Utils.MaxOdometro are rejected even when both entries match.
                    if (val1 > Utils.MaxOdometro){
                        desp_Contador1.setError(getString(R.string.invalidCounter));
                        error = true;
                    }
                }
            } catch (Exception ex){
                desp_Contador1.setError(getString(R.string.reqVerifyCounter));
                error = true;
            }
        }

        // Verifica si hay cantidad y si las cantidades no aicinciden
        if (desp_Cantidad1.getText().toString().equals("")){
            // The quantity follows the same pair-and-compare rule as the counter, without an upper
            // bound.
            desp_Cantidad1.setError(getString(R.string.reqCounter));
            error = true;
        } else if (desp_Cantidad2.getText().toString().equals("")){
            desp_Cantidad2.setError(getString(R.string.reqCounter));
            error = true;
        }else {
            try {
                double val1 = Double.parseDouble(desp_Cantidad1.getText().toString());
                double val2 = Double.parseDouble(desp_Cantidad2.getText().toString());
                if (val1 != val2 ){
                    desp_Cantidad1.setError(getString(R.string.reqNoMatch));
                    error = true;
                }
            } catch (Exception ex){
                desp_Cantidad1.setError(getString(R.string.reqVerifyCounter));
                error = true;
            }
        }

        // Evaluate Odometer
        if (Utils.BlockOdometro && !error){
            // The hint holds the last known odometer set by GetVehiculo or callForCuota, and a new
            // reading must be strictly greater: with hint 1500, 1500 fails and 1501 passes. A hint
            // that is not a decimal skips the check.
            desp_Contador1.setError(null);
            String initVal = desp_Contador1.getHint().toString();
            if (Utils.isDecimal(initVal)){
                double minVal = Double.parseDouble(initVal);
                double odometer = Double.parseDouble(desp_Contador1.getText().toString());
                if (odometer <= minVal){
                    desp_Contador1.setError(String.format(getString(R.string.CounterProblem),minVal));
                    error = true;
                }
            }
        }
        // Evaluate valores de Cuota Controlada
        if (globalTieneCuota && !error){
            // When quota applies and nothing failed, the checks below run only with
            // Utils.BlockCuota; in the other case the message line is cleared instead.
            if (Utils.BlockCuota){
                // Parsing cannot fail here, since a non-numeric quantity has already set error and
                // skipped this block.
                try {
                    double valcantidad1 = Double.parseDouble(desp_Cantidad1.getText().toString());
                    // Si los despachos se agotaron
                    if (globalDespachos-1 < 0){
                        // globalDespachos - 1 < 0 means no dispatch is left, as with 0 remaining.
                        desp_Cantidad1.setError(getString(R.string.noCuotaDespachos));
                        desp_Message.setText(R.string.noCuota);
                        String text = getString(R.string.noCuotaDespachos);
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                        error = true;
                    }
                    // Si la cantidad despachada es mayor a la cuota
                    if ((globalCantidad+totalVales - valcantidad1) < 0) {
                        // The quantity may not exceed quota plus vouchers: quota 40 with vouchers
                        // of 10 allows 50, so 55 gives 50 - 55 = -5 and fails.
                        desp_Cantidad1.setError(getString(R.string.noCuotaCantidad));
                        String text;
                        text = getString(R.string.noCuotaCantidad) + "\n" + String.format(getString(R.string.CuotaResumen),globalCantidad+totalVales,valcantidad1);
                        desp_Message.setText(text);
                        Toast.makeText(getActivity(), getString(R.string.noCuotaCantidad), Toast.LENGTH_LONG).show();
                        error = true;
                    }
                } catch (Exception e){}
                // With Utils.ValorIgualVales the quantity must equal quota plus vouchers; any
                // non-zero result from Utils.compareDouble counts as unequal.
                if (!error && Utils.ValorIgualVales){
                    double valcantidad1 = Double.parseDouble(desp_Cantidad1.getText().toString());
                    // Si la cantidad despachada no es igual a la cuota
                    if ((Utils.compareDouble(globalCantidad+totalVales,valcantidad1)!=0)) {
                        desp_Cantidad1.setError(getString(R.string.volorNoesIgualaCuotas));
                        String text = getString(R.string.volorNoesIgualaCuotas) + "\n" + String.format(getString(R.string.CuotaResumen),globalCantidad+totalVales,valcantidad1);
                        desp_Message.setText(text);
                        Toast.makeText(getActivity(), getString(R.string.volorNoesIgualaCuotas), Toast.LENGTH_LONG).show();
                        error = true;
                    }
                }
            }
        } else{
            desp_Message.setText(null);
        }
        // Validate Campos adicionales
        if (!error){
            // Extra counters are checked only when everything else passed. Unlike the main
            // counter, their two entries are compared as text, so "1200" and "1200.0" do not
            // match. Any exception in these checks is swallowed and leaves error as already set.
            try {
                if (lyContador1.getVisibility() == View.VISIBLE){
                    if (!Utils.isDecimal(lyContador1value1.getText().toString())){
                        lyContador1value1.setError(getString(R.string.reqVerifyCounter));
                        error = true;
                    } else{
                        if (!lyContador1value1.getText().toString().equals(lyContador1value2.getText().toString())){
                            lyContador1value1.setError(getString(R.string.reqNoMatch));
                            error = true;
                        }else {
                            // Valida el valor del odometer; a hint that is not a number is not checked
                            if (Utils.BlockOdometro && Utils.isDecimal(lyContador1value1.getHint().toString())){
                                // Compared as float against the hint; a value equal to the hint
                                // fails because the new value must be greater.
                                float value = Float.parseFloat(lyContador1value1.getText().toString());
                                float valueHint = Float.parseFloat(lyContador1value1.getHint().toString());
                                if (value <= valueHint){
                                    lyContador1value1.setError(String.format(getString(R.string.CounterProblem),valueHint));
                                    error = true;
                                }
                            }
                        }

                    }
                }
                // Same rules as the first extra counter.
                if (lyContador2.getVisibility() == View.VISIBLE){
                    if (!Utils.isDecimal(lyContador2value1.getText().toString())){
                        lyContador2value1.setError(getString(R.string.reqVerifyCounter));
                        error = true;
                    } else{
                        if (!lyContador2value1.getText().toString().equals(lyContador2value2.getText().toString())){
                            lyContador2value1.setError(getString(R.string.reqNoMatch));
                            error = true;
                        } else{
                            // Valida el valor del odometer; a hint that is not a number is not checked
                            if (Utils.BlockOdometro && Utils.isDecimal(lyContador2value1.getHint().toString())){
                                float value = Float.parseFloat(lyContador2value1.getText().toString());
                                float valueHint = Float.parseFloat(lyContador2value1.getHint().toString());
                                if (value <= valueHint){
                                    lyContador2value1.setError(String.format(getString(R.string.CounterProblem),valueHint));
                                    error = true;
                                }
                            }
                        }
                    }
                }
                // Same rules as the first extra counter.
                if (lyContador3.getVisibility() == View.VISIBLE){
                    if (!Utils.isDecimal(lyContador3value1.getText().toString())){
                        lyContador3value1.setError(getString(R.string.reqVerifyCounter));
                        error = true;
                    } else{
                        if (!lyContador3value1.getText().toString().equals(lyContador3value2.getText().toString())){
                            lyContador3value1.setError(getString(R.string.reqNoMatch));
                            error = true;
                        }else{
                            // Valida el valor del odometer; a hint that is not a number is not checked
                            if (Utils.BlockOdometro && Utils.isDecimal(lyContador3value1.getHint().toString())){
                                float value = Float.parseFloat(lyContador3value1.getText().toString());
                                float valueHint = Float.parseFloat(lyContador3value1.getHint().toString());
                                if (value <= valueHint){
                                    lyContador3value1.setError(String.format(getString(R.string.CounterProblem),valueHint));
                                    error = true;
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {}
        }
        return !error;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed scan from the ZXing integrator is handled; a cancelled scan does
        // nothing.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                Log.d("ll", "Parsing bar code reader result: " + result.getContents());
                CheckCodigo(result.getContents());
            }
        }
    }

    /**
     * Returns true when the code matched at least one vehicle or operator card. Voucher codes
     * always return false, since their result comes later from callforVale.
     */
    public boolean CheckCodigo(String code ){
        EditText txtEdit = (EditText) myView.findViewById(R.id.desp_CodBarra);
        txtEdit.setError(null);
        // A voucher needs a selected vehicle because callforVale accepts it only for VehiculoOT;
        // Vale is set even when that check fails.
        if (code.startsWith(barCodeValePrefix)){
            Vale = new cVale();
            Vale.Barcode = code;
            if (VehiculoOT.equals("")){
                 txtEdit.setError(getString(R.string.valeSinVehiculo));
                 Toast.makeText(getActivity(), getString(R.string.valeSinVehiculo), Toast.LENGTH_LONG).show();
                 return false;
            } else{
                new callforVale().execute(code);
            }
            return false;
        }

        // Codes match carnets.refid ignoring case and surrounding spaces, so " ab12 " matches
        // "AB12". rowid takes column 0, so table columns start at 1.
        Cursor rs = Utils.mydb.getQuery("SELECT rowid _id, * FROM carnets WHERE upper(trim(refid)) = ?",new String[]{  code.trim().toUpperCase() });
        if (rs == null){
            txtEdit.setError("Carnet invalido.");
            return false;
        }
        boolean output = false;
        try {
            // Every matching row is applied in turn, so with several matches the last vehicle or
            // operator wins. Column 2 is the card's target code, 3 its type and 4 the name.
            while (rs.moveToNext())	{
                strVehiculo = rs.getString(2);
                String tipo = rs.getString(3);
                String nombre = rs.getString(4);
                // EL cards select a vehicle by that code; OP cards set the operator. Other types
                // are skipped and do not count as a match.
                if (tipo.equals("EL")){
                    GetVehiculo(strVehiculo);
                }
                else if (tipo.equals("OP")){
                    desp_Operador.setText(nombre);
                    strOperador = strVehiculo;
                }
                else {
                    continue;
                }
                output = true;
            }
            if (!output){
                txtEdit.setError(getString(R.string.reqInvalidCode));
            }
        } finally {
            rs.close();
        }
        // The field is emptied for the next scan either way; focus returns to it only after a
        // failed lookup.
        txtEdit.setText("");
        if (!output){

            txtEdit.requestFocus();
        }
        return output;

    }

    /**
     * Clears all per-vehicle state first, so a failed lookup leaves no vehicle, no counters, no
     * quota and no vouchers. Each matching vehicles row then fills the form and starts its own
     * callForCuota.
     */
    public void GetVehiculo(String strVehiculo ){
        Boolean Verify = false;
        VehiculoOT = "";
        desp_Vehiculo.setText("");
        this.strVehiculo = strVehiculo;
        desp_Message.setText("");
        desp_Vehiculo.setError(null);
        lyContador1.setVisibility(View.GONE);
        lyContador2.setVisibility(View.GONE);
        lyContador3.setVisibility(View.GONE);
        lyContador1text.setText("");
        lyContador1value1.setText("");
        lyContador1value2.setText("");
        lyContador2text.setText("");
        lyContador2value1.setText("");
        lyContador2value2.setText("");
        lyContador3text.setText("");
        lyContador3value1.setText("");
        lyContador3value2.setText("");
        globalCantidad = 0.0;
        globalDespachos = 0;
        globalTieneCuota = false;
        Vales = new ArrayList<cVale>();
        totalVales = 0.0;
        // Matches vehiculos.ot ignoring case and outer spaces; column 1 is ot, 2 the description,
        // 3 the odometer, 7 to 10 the quota flag, amount, count and expiry, and 15 the extra
        // counters.
        Cursor rs = Utils.mydb.getQuery("SELECT rowid _id, * FROM vehiculos WHERE upper(trim(ot)) = ?",new String[]{  strVehiculo.trim().toUpperCase() });
        if (rs == null){
            desp_Message.setText(getString(R.string.reqInvalidVehicle));
            return;
        }
        try {
            while (rs.moveToNext())	{
                VehiculoOT = rs.getString(1);
                String descrip = rs.getString(2);
                String Odometro = rs.getString(3);
                String Cuota = rs.getString(7);
                String CuotaVal = rs.getString(8);
                String CuotaCant = rs.getString(9);
                String CuotaVence = rs.getString(10);
                try {
                    // Contadores adicionales: ",nombre:valor,nombre:valor,nombre:valor"
                    String otros = rs.getString(15);
                    // Example: ",Horometro:1200" splits into "" and "Horometro:1200", so the first
                    // panel shows Horometro with hint 1200. Text before the first comma is
                    // ignored; with Utils.ShowOdometerHint an entry without a colon throws, which
                    // the catch below logs, leaving later panels hidden.
                    if (otros.contains(",")){
                        Otros01 = otros.split(",");
                        if (Otros01.length > 1){
                            if (!Otros01[1].equals("")){
                                String[] Contador1 = Otros01[1].split(":");
                                lyContador1.setVisibility(View.VISIBLE);
                                lyContador1text.setText(Contador1[0]);
                                if (Utils.ShowOdometerHint){
                                    lyContador1value1.setHint(Contador1[1]);
                                }
                                lyContador1value1.setText("");
                                lyContador1value2.setText("");
                            }
                        }
                        if (Otros01.length > 2){
                            if (!Otros01[2].equals("")){
                                String[] Contador2 = Otros01[2].split(":");
                                lyContador2.setVisibility(View.VISIBLE);
                                lyContador2text.setText(Contador2[0]);
                                if (Utils.ShowOdometerHint){
                                    lyContador2value1.setHint(Contador2[1]);
                                }
                                lyContador2value1.setText("");
                                lyContador2value2.setText("");
                            }
                        }
                        if (Otros01.length > 3){
                            if (!Otros01[3].equals("")){
                                String[] Contador3 = Otros01[3].split(":");
                                lyContador3.setVisibility(View.VISIBLE);
                                lyContador3text.setText(Contador3[0]);
                                if (Utils.ShowOdometerHint){
                                    lyContador3value1.setHint(Contador3[1]);
                                }
                                lyContador3value1.setText("");
                                lyContador3value2.setText("");
                            }
                        }
                    }
                }catch (Exception e){
                    Log.d("iGas",e.getMessage());
                }
                if (Utils.ShowOdometerHint){
                    desp_Contador1.setHint(Odometro);
                }
                // A quota flag of "1" turns quota checks on; callForCuota may change this when its
                // reply arrives.
                if (Cuota.equals("1")) {
                    globalTieneCuota = true;
                } else{
                    globalTieneCuota = false;
                }
                desp_Vehiculo.setText(strVehiculo + ": "+descrip);
                this.strVehiculo = strVehiculo;
                Verify = true;
                // The service lookup runs in the background; until it finishes, the quota values
                // stay at zero from the reset above.
                new callForCuota().execute(this.strVehiculo, VehiculoOT, descrip ,CuotaVal,CuotaVence,CuotaCant,Odometro );

            }

            // No row found: the vehicle code is cleared so ValidateForm and voucher scans refuse
            // to proceed.
            if (!Verify){
                desp_Vehiculo.setError(getString(R.string.reqInvalidVehicle)) ;
                this.strVehiculo = "";
                VehiculoOT = "";
            }
        } finally {
            rs.close();
        }
        // Clears the message right away; callForCuota writes the quota summary when it finishes.
        desp_Message.setText("");

    }

    /**
     * Entries of the last vehicle's extra-counter column, split on commas.
     */
    public String[] Otros01;

    /**
     * Gets the vehicle's quota from the web service, falling back to the values from the local row
     * when the reply is empty or malformed.
     */
    private class callForCuota extends AsyncTask<String, Void, String> {
         String message;
         String Cuota;
         String CuotaCant;
         String CuotaVence;
         String Descrip;
         String ot;
         String UltOdometro;

         @Override
         protected String doInBackground(String... params) {
              String strVehiculo = params[0];
              ot = params[1];
              Descrip = params[2];
              Cuota = params[3];
              CuotaVence = params[4];
              CuotaCant = params[5];
              UltOdometro = params[6];

              String wsResponse="";
              // The parameters arrive as code, ot, description, amount, expiry, count and
              // odometer, matching the execute call in GetVehiculo.
              wsResponse = Utils.wsGetCuota(strVehiculo);

              try {
                  // The reply is "amount,count,odometer", such as "40,3,1500", and replaces the
                  // local values; the local expiry is kept. A short reply throws and is ignored,
                  // keeping local values for the fields not yet replaced.
                  if (!wsResponse.equals("")) {
                      String[] output;
                      output = wsResponse.split(",");
                      Cuota = output[0];
                      CuotaCant = output[1];
                      UltOdometro = output[2];
                      }
              } catch (Exception ex){

              }

              return wsResponse;
         }

         @Override protected void onPostExecute(String result) {
              Boolean error = false;
              String errorMsg= "";
              TextView txt;
              txt = (TextView) myView.findViewById(R.id.desp_message);
              // An amount of "-1" means the vehicle has no quota.
              if (!Cuota.equals("-1") ){
                  globalTieneCuota = true;
                  message = String.format("%s : %s Cuota: %s/%s Vence: %s", ot, Descrip, Cuota, CuotaCant, CuotaVence);
                  // A non-numeric amount or count skips storing and leaves globalCantidad and
                  // globalDespachos unchanged.
                  try {
                      double m_cuota = Double.parseDouble(Cuota);
                      int m_cuotaCant = Integer.parseInt(CuotaCant);
                      globalCantidad = m_cuota;
                      globalDespachos = m_cuotaCant;
                      // validate Cuota Cantidad = 0
                      if (m_cuotaCant <= 0) {
                          // Amount "0" with count "3" gives the error text " Cantidad: 0"; count
                          // "0" with amount "40" gives "Despachos: 0"; both can appear together.
                          errorMsg = "Despachos: " + CuotaCant;
                          error = true;
                      }
                      if (m_cuota <= 0) {
                          errorMsg = errorMsg + " Cantidad: " + Cuota;
                          error = true;
                      }
                      // The refreshed amount, count and odometer are written back to the local
                      // vehiculos row so later lookups and offline saves use them.
                      Utils.mydb.update("vehiculos", "ot", ot, new String[]{"Cuota", "CuotaCant", "Odometro"}, new String[]{String.valueOf(m_cuota), String.valueOf(m_cuotaCant), UltOdometro});
                      if (Utils.ShowOdometerHint){
                        desp_Contador1.setHint(UltOdometro);
                      }

                  } catch (Exception ex){
                      Log.d("iGas",ex.getMessage());
                  }

                  if (error ==true){
                      desp_Vehiculo.setError(getString(R.string.noCuota)+ "\n" + errorMsg );
                      message = ot +" "+ getString(R.string.noCuota) + String.format("\nCantidad: %s Despachos: %s", Cuota, CuotaCant);
                      Toast.makeText(getActivity(),message ,Toast.LENGTH_LONG).show();
                  }
                  // The summary is shown even when the quota is used up; in that case the vehicle
                  // field also carries an error.
                  txt.setText(message);
              } else {
                  message = String.format("%s : %s NO TIENE CUOTA.", ot, Descrip);
                  txt.setText(message);
                  globalTieneCuota = false;
              }
         }

    }

    /**
     * Checks one scanned voucher with the web service and, on success, adds it to Vales for the
     * current vehicle.
     */
    private class callforVale extends AsyncTask<String, Void, String> {
        // Each lookup fills the voucher of its own scan, which a new scan does not replace.
        cVale Vale = despacho_fragment.this.Vale;
        String message;
        String Cuota;
        String CuotaCant;
        String CuotaVence;
        String Descrip;
        String ot;
        String UltOdometro;

        @Override
        protected String doInBackground(String... params) {
            String vale = params[0];
            String noVale = "";
            String wsResponse="";
            wsResponse = Utils.wsGetVale(vale);
            noVale = "OK";
            String[] output;

            try {
                if (!wsResponse.equals("")) {
                    // The reply is split on "|" and a first field of "OK" means valid. The task
                    // returns "OK" or error text for onPostExecute; an exception's message becomes
                    // the result.
                    output = wsResponse.split("\\|");
                    if (output[0].equals("OK")) {
                        // The reply fields used are 6 for the voucher number, 3 for the vehicle
                        // and 5 for the amount. They are written into this task's Vale object.
                        Vale.NoVale = output[6];
                        Vale.Vehiculo = output[3];
                        Vale.Monto = Double.valueOf(output[5]);
                    } else {
                        noVale = "VALE NO ES VALIDO";
                    }
                } else {
                    noVale = "VALE NO ES VALIDO";
                }
            } catch (Exception ex){
                noVale = ex.getMessage();
            }
            return noVale;
        }

        @Override protected void onPostExecute(String result) {
            // Saving or leaving the screen dropped the pending voucher scan.
            if (despacho_fragment.this.Vale == null){
                return;
            }
            TextView txt = (TextView) myView.findViewById(R.id.desp_message);
            if (result.equals("OK")){
                // A voucher is accepted only for the vehicle now selected, and each voucher number
                // only once.
                if (VehiculoOT.equals(Vale.Vehiculo)){
                    boolean alreadyAdded = false;
                    for (int i=0; i<Vales.size(); i++){
                        if (Vales.get(i).NoVale.equals(Vale.NoVale)){
                            alreadyAdded = true;
                        }
                    }
                    if (!alreadyAdded){
                        txt.setText(String.format("Vale %s correcto por %.2f", Vale.NoVale, Vale.Monto));
                        Vales.add(Vale);
                        // Valores is the remaining quota; the summary shows it plus all vouchers,
                        // so quota 40 with vouchers of 10 and 15 shows Cuota: 65.00.
                        Double Valores = globalCantidad;
                        totalVales = 0.0;
                        String strVales="";
                        for (int i = 0; i < Vales.size(); i++){
                            totalVales = totalVales + Vales.get(i).Monto;
                            strVales =  strVales + Vales.get(i).NoVale + " ";
                        }
                        message = String.format("%s : Cuota: %.2f\nVales: %s" , VehiculoOT, Valores + totalVales, strVales);
                        txt.setText(message);
                        // Accepting a voucher turns quota checks on, so ValidateForm limits the
                        // quantity to quota plus vouchers even for a vehicle without its own
                        // quota.
                        globalTieneCuota = true;
                    } else{
                        Toast.makeText(getActivity(),"Este Vale ya esta ingresado" ,Toast.LENGTH_LONG).show();
                    }

                } else{
                    Toast.makeText(getActivity(),"Este Vale no pertenece al vehiculo actual" ,Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(),"ERROR: " + result ,Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Saves one dispatch: stores it locally, updates the local vehicle, posts it to the service
     * and, when the service returns a sync id, records that id on the local row.
     */
    private class callPostTran extends AsyncTask<String, Void, String> {
        /**
         * Created with the task on the UI thread, since it needs the activity.
         */
        ProgressDialog progDailog = new ProgressDialog(getActivity());

        @Override protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Procesando...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            String HHid = params[0];
            String StationId = params[1];
            String IdDespachador = params[2];
            String OT = params[3];
            String Vehiculo =params[4];
            String Operador = params[5];
            String NombreOperador = params[6];
            String Contador = params[7];
            String Cantidad = params[8];
            String Otros01 = params[9];
            String Otros02 = params[10];
            String Otros03 = params[11];
            String Vales = params[12];

            String wsResponse="";
            String responseText = "";
            // The same timestamp is stored locally, sent to the service and written as the sync
            // date.
            String fechaHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

            oTran.FechaHora = fechaHora;
            oTran.IdEstacion =StationId;
            oTran.Despachador = IdDespachador;
            oTran.HHid = HHid;
            oTran.Transaccion = "DE";
            oTran.Vehiculo = OT;
            oTran.Operador = NombreOperador;
            oTran.IdOperador = Operador;
            oTran.Cantidad = Cantidad;
            oTran.Contador = Contador;
            oTran.Cuota = "0";
            oTran.Otros9 = String.format("%s,%s,%s",Otros01,Otros02,Otros03);
            oTran.Otros8 = Vales;

            // The local row starts with estado "0" and no syncid; only an accepted reply below
            // changes it to "2". The counter reading goes into otros1 and the voucher list into
            // otros8.
            long idtran = Utils.mydb.insert("trans",new String[]{"fechahora", "estacionid", "operador", "hhid","transaccio", "destino", "destop", "destopid", "actividad", "producto","cantidad","estado","syncid","syncdate","otros1","otros2","otros3","otros4","otros5","otros6","otros7","otros8","otros9"},new String[]{
                    fechaHora, StationId, IdDespachador, HHid, "DE", OT, NombreOperador, Operador, "*", "", Cantidad, "0", "", "", Contador, "", "", "", "", "", "", Vales, ""
                });
            // The local odometer and quota change before the post, so they hold even offline:
            // Cuota 50 and CuotaCant 3 with quantity 20 become 30 and 2. Single quotes in OT are
            // doubled so the value stays inside the SQL literal.
            Utils.mydb.update("vehiculos", "ot", OT, new String[]{"Odometro"}, new String[]{Contador});
            Utils.mydb.DoCommand("UPDATE vehiculos SET Cuota = Cuota - " + Double.parseDouble(Cantidad) + ", CuotaCant = CuotaCant -1 WHERE ot = '" + OT.replace("'", "''") +"'");

            oTran.IdTran=Long.toString(idtran);
            // The first three characters of the terminal id are sent as a prefix, so TerminalId
            // needs at least three. The extra counters go as "*" followed by the comma-joined
            // text.
            wsResponse = Utils.wsPostTran(Utils.TerminalId.substring(0,3),oTran.getTran(), fechaHora, StationId, IdDespachador, "DE", OT,NombreOperador, "*"+oTran.Otros9, "", Cantidad, Contador, "0.00", "1", Vales);
            if (!wsResponse.equals("")){
                String[] output;
                output = wsResponse.split("\\|");
                if (output[0].equals("FALLO")){
                    // Se muestra la respuesta del servidor tal cual
                    responseText = wsResponse;
                }else{
                    String SyncId =output[0];
                    String Cuota = "";
                    // An exception here, such as a short reply, is logged and the result text is
                    // still the online message.
                    try {
                        // A numeric first field is the server's sync id. When field 1 is a decimal
                        // odometer, fields 3 to 6 carry the quota, Otros1, RendVh and RendCat, and
                        // the local vehicle takes the server's odometer and quota.
                        if (Utils.isNumeric(SyncId)){
                            String UltOdometro ="";
                            String Otros1 = "";
                            String RendVh ="";
                            String RendCat = "";
                            UltOdometro = output[1];
                            if (Utils.isDecimal(UltOdometro)){
                                Cuota = output[3];
                                Otros1 = output[4];
                                RendVh=output[5];
                                RendCat=output[6];
                                Utils.mydb.update("vehiculos", "ot",OT,new String[]{"Odometro", "Cuota"},new String[]{UltOdometro, Cuota});
                            }
                            String[] params2 = new String[3];
                            params2[0]="2";
                            params2[1]=SyncId;
                            params2[2]=fechaHora;
                            // Sets the row's estado to "2" with the server's sync id and the
                            // transaction timestamp.
                            Utils.mydb.update("trans","idtran",Long.toString(idtran),new String[]{"estado", "syncid", "syncdate"},params2);
                            oTran.Cuota = Cuota;
                            oTran.SyncId = SyncId;
                            oTran.RendVh = RendVh;
                            oTran.RendCat = RendCat;
                            oTran.Otros1 = Otros1;

                        }

                    } catch (Exception ex){
                        Log.d("IGas",ex.getMessage());
                    }

                    responseText = "Operado en linea. ID:"+oTran.getTran();
                }
            } else{
                // No reply: the row stays at estado "0" without a sync id.
                responseText = "offline";
            }


            return responseText;
        }

        /**
         * Clears the form and per-vehicle state for the next dispatch, shows the result text, then
         * offers a receipt when printers exist and receipts are printed.
         */
        @Override protected void onPostExecute(String result) {
            progDailog.dismiss();
            desp_Vehiculo.setText("");
            desp_Operador.setText("");
            desp_Contador1.setText("");
            desp_Contador2.setText("");
            desp_Cantidad1.setText("");
            desp_Cantidad2.setText("");
            lyContador1.setVisibility(View.GONE);
            lyContador2.setVisibility(View.GONE);
            lyContador3.setVisibility(View.GONE);
            strVehiculo = "";
            VehiculoOT = "";
            despacho_fragment.this.Vales = new ArrayList<cVale>();
            totalVales = 0.0;
            TextView txt = (TextView) myView.findViewById(R.id.desp_message);
            txt.setText(result);
            Toast.makeText(getActivity(),result ,Toast.LENGTH_LONG).show();
            if (Utils.getPrintList().size() > 0 && (Utils.ReceiptDeliver.toUpperCase().contains("PRINT"))){
                Print(oTran);
            }

        }

    }

    /**
     * OK stores the transaction in Utils.CurrentTran, which printTest reads on its worker thread,
     * and prints on the chosen printer id. OK leaves the dialog open; only Cancel closes it, and
     * it cannot be dismissed otherwise.
     */
    public void Print(final cTran Trans){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.print_dialog);
        dialog.setTitle("Impresion");
        dialog.setCancelable(false);

        final Spinner printers = (Spinner) dialog.findViewById(R.id.printPrinters);
        printers.setAdapter(new ItemCustomAdapter(getActivity(),Utils.getPrintList() ));
        Button dialogButtonOK = (Button) dialog.findViewById(R.id.printButtonOK);
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strSelItem = ((Item) printers.getSelectedItem()).getId();
                Utils.CurrentTran = Trans;
                new printTest().execute(strSelItem);
            }
        });
        Button dialogButtonCANCEL = (Button) dialog.findViewById(R.id.printButtonCANCEL);
        // if button is clicked, close the custom dialog
        dialogButtonCANCEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        return;
    }

    /**
     * Prints Utils.CurrentTran on the printer id passed in params[0].
     */
    private class printTest extends AsyncTask<String, String, String> {
        ProgressDialog progDailog = new ProgressDialog(getActivity());
        String data = "";

        @Override protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Imprimiendo...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The driver depends on Utils.PrintBrand, ignoring case; any other brand prints
                // nothing and raises no error.
                if (Utils.PrintBrand.toUpperCase().equals("ZEBRA")){
                    igPrint ZPL = new igPrint();
                    ZPL.ZEBRAiGas(params[0],Utils.CurrentTran, false );
                }
                else if (Utils.PrintBrand.toUpperCase().equals("INTERMEC") || Utils.PrintBrand.toUpperCase().equals("DATAMAX")){
                    igPrint DPL = new igPrint();
                    DPL.DMiGas(params[0], Utils.CurrentTran, false);
                }


            } catch (Exception e) {
                // Print errors go to onProgressUpdate, which shows them, and the dialog is then
                // dismissed.
                publishProgress("Error: " +e.getMessage());
            }
            return "";
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            Toast.makeText(getActivity(), progress[0], Toast.LENGTH_LONG).show();
        }
        @Override protected void onPostExecute(String result) {
            progDailog.dismiss();
        }

    }

    public  void NFCData(String data){
        // A tag id is handled as a card code.
        CheckCodigo(data);
    }

}
