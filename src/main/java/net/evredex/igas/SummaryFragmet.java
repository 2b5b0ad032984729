/*
 * Builds the end-of-day screen from today's rows in the local database and prints the day report
 * on a chosen paired printer. onCreateView fixes today as yyyy-MM-dd, sums the quantities of that
 * date's transactions and counts the rows still to sync. A tap on the print button lists the
 * bonded Bluetooth devices in a dialog. OK hands the chosen MAC to a background task that picks
 * the print routine by brand, and that routine uses the today already set.
 */
package net.evredex.igas;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * End of day: today's dispatches and quantity, the rows still to sync, and the day report print.
 */
public class SummaryFragmet extends Fragment implements View.OnClickListener {

    View myView;
    /**
     * Set once in onCreateView and read again by the print task, so the report covers the date the
     * screen shows, even when printing happens later.
     */
    String today;

    public SummaryFragmet() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.summary_layout, container, false);
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        ArrayList<cTran> trans = Utils.mydb.getTransactionsByDate(today);
        double total = 0;
        for (cTran t : trans) {
            // Cantidad is kept as text, so each value is parsed before it is added: 12.5 and 7.25
            // give 19.75, which %.2f shows as 19.75.
            total += Double.parseDouble(t.Cantidad);
        }
        ((TextView) myView.findViewById(R.id.sumText)).setText(String.format(
                "Cierre del dia %s\nDespachos: %d\nCantidad total: %.2f\nPendientes de sincronizar: %d",
                today, trans.size(), total, Utils.mydb.getUnSyncTransactions().size()));

        ((Button) myView.findViewById(R.id.btnSumPrint)).setOnClickListener(this);
        return myView;
    }

    @Override
    public void onClick(View v) {
        ArrayList<Item> printList = Utils.getPrintList();
        // With no paired device there is nothing to choose from, so the dialog is never opened.
        if (printList.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.noprinter), Toast.LENGTH_LONG).show();
            return;
        }
        final Dialog prtDialog = new Dialog(getActivity());
        prtDialog.setContentView(R.layout.print_dialog);
        prtDialog.setTitle("Impresion");
        // Not cancelable, so the dialog closes only through OK or Cancel.
        prtDialog.setCancelable(false);

        final Spinner printers = (Spinner) prtDialog.findViewById(R.id.printPrinters);
        printers.setAdapter(new ItemCustomAdapter(getActivity(), printList));

        ((Button) prtDialog.findViewById(R.id.printButtonOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Item id is the device MAC, which becomes vMAC[0] in doInBackground.
                new printEOD().execute(((Item) printers.getSelectedItem()).getId());
                prtDialog.dismiss();
            }
        });
        ((Button) prtDialog.findViewById(R.id.printButtonCANCEL)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prtDialog.dismiss();
            }
        });
        prtDialog.show();
    }

    private class printEOD extends AsyncTask<String, String, String> {
        ProgressDialog progDailog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Imprimiendo...");
            progDailog.setCancelable(true);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... vMAC) {
            try {
                // The brand is compared in upper case, so zebra and Zebra both match. Any other
                // brand sends nothing and the task just ends.
                if (Utils.PrintBrand.toUpperCase().equals("ZEBRA")) {
                    new igPrint().ZEBRAiGasCierre(vMAC[0], today);
                } else if (Utils.PrintBrand.toUpperCase().equals("INTERMEC") || Utils.PrintBrand.toUpperCase().equals("DATAMAX")) {
                    new igPrint().DMiGasCierre(vMAC[0], today);
                }
            } catch (Exception ex) {
                // The exception is caught on the worker thread and passed through publishProgress,
                // because the Toast in onProgressUpdate has to run on the UI thread.
                publishProgress("Error: " + ex.getMessage());
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            Toast.makeText(getActivity(), values[0], Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs after success and failure alike, because doInBackground always returns.
            progDailog.dismiss();
        }
    }
}
