/*
 * Edits the server, station, printer and barcode settings and the local sequence number. The form
 * is filled from Utils and the database when the view is built. Save writes the fields to shared
 * preferences, copies them into Utils and, if a number was given, stores the sequence in the
 * database, then returns to the summary screen. Return goes back without saving.
 */
package net.evredex.igas;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class settings_fragment extends Fragment implements View.OnClickListener{
    View myView;
    Button btnSettSave;
    Button btnSettRet;
    EditText settServer;
    EditText settStation;
    EditText settTerminal;
    EditText settPrintMAC;
    EditText settCorrelativo;
    Spinner settBarCodeReader;
    Spinner settPrintBRAND;

    public settings_fragment() {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        myView = inflater.inflate(R.layout.settings_layout,container,false);  //false para que no se adjunte inmediatamente al root view

        btnSettSave = (Button) myView.findViewById(R.id.btnsetSave);
        btnSettRet = (Button) myView.findViewById(R.id.btnsetRet);

        btnSettSave.setOnClickListener(this);
        btnSettRet.setOnClickListener(this);

        settServer = (EditText)myView.findViewById(R.id.sett_Name);
        settStation = (EditText)myView.findViewById(R.id.sett_StationId);
        settTerminal = (EditText)myView.findViewById(R.id.sett_TerminalId);
        settPrintMAC = (EditText)myView.findViewById(R.id.sett_PrintMAC);
        settBarCodeReader = (Spinner) myView.findViewById(R.id.sett_BarcodeReader);
        settPrintBRAND= (Spinner) myView.findViewById(R.id.sett_PrintBRAND);
        settCorrelativo = (EditText)myView.findViewById(R.id.sett_Secuencia);

        settServer.setText(Utils.Server);
        settStation.setText(Utils.StationId);
        // The terminal id is shown here, but save writes no terminal value.
        settTerminal.setText(Utils.TerminalId);
        settPrintMAC.setText(Utils.PrinterMAC);
        // The sequence is read from the database, not from preferences.
        String correlativo = Utils.mydb.GetCorrelativo();
        settCorrelativo.setText(correlativo);
        // Both spinners must hold an ArrayAdapter of strings for these casts to succeed; the
        // stored text is matched to its position in that adapter.
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> myAdap = (ArrayAdapter<String>) settBarCodeReader.getAdapter();
        int spinnerPosition = myAdap.getPosition(Utils.BarCodeReader);
        settBarCodeReader.setSelection(spinnerPosition);

        myAdap = (ArrayAdapter<String>) settPrintBRAND.getAdapter();
        spinnerPosition = myAdap.getPosition(Utils.PrintBrand);
        settPrintBRAND.setSelection(spinnerPosition);

        return myView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnsetSave:
                // commit writes the preferences synchronously before Utils is updated.
                SharedPreferences.Editor editor = MainActivity.sharedpreferences.edit();
                editor.putString("Server",settServer.getText().toString());
                editor.putString("StationId",settStation.getText().toString());
                editor.putString("BarCodeReader",settBarCodeReader.getSelectedItem().toString());
                editor.putString("PrinterMAC",settPrintMAC.getText().toString());
                editor.putString("PrintBrand",settPrintBRAND.getSelectedItem().toString());
                String correlativo = settCorrelativo.getText().toString();

                // The sequence text goes into preferences exactly as typed, before it is checked.
                editor.putString("Correlativo",correlativo);

                editor.commit();

                Utils.Server = settServer.getText().toString();
                Utils.StationId = settStation.getText().toString();
                Utils.PrinterMAC = settPrintMAC.getText().toString();
                Utils.BarCodeReader = settBarCodeReader.getSelectedItem().toString();
                Utils.PrintBrand = settPrintBRAND.getSelectedItem().toString();
                // An empty sequence field leaves the database value untouched.
                if (!correlativo.equals("")) {
                    boolean good;
                    try {
                        // parseInt only checks that the text is a whole number within int range,
                        // so 12a or 3000000000 fail; the database receives the original string.
                        Integer.parseInt(correlativo);
                        good = Utils.mydb.SetCorrelativo(correlativo);
                    } catch (Exception e) {
                        good = false;
                    }
                    if (!good) {
                        Toast.makeText(view.getContext(), "No logro guardar el correlativo.", Toast.LENGTH_LONG).show();
                    }
                }
                // This toast appears even after the sequence failure toast.
                Toast.makeText(view.getContext(),"Configuracion guardada.",Toast.LENGTH_LONG).show();
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.content, new SummaryFragmet())
                        .commit();
                break;
            case R.id.btnsetRet:
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.content, new SummaryFragmet())
                        .commit();
                break;
        }
    }
}
