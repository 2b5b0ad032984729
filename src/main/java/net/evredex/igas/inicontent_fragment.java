/*
 * Lists one day's rows from the trans table; a date picker chooses the day and a text box filters
 * by destino. Tapping a row prints that transaction's receipt, and the close-day button prints the
 * day's report. The text in txtDate is the shared state that RefreshData, the filter query and
 * PrintEndOfDay all read. Printing goes through a printer-choice dialog whose OK button stores the
 * job in Utils.CurrentTran or Utils.CurrentDate. It then starts an AsyncTask that calls igPrint
 * off the UI thread, and errors come back as a toast.
 */
package net.evredex.igas;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class inicontent_fragment extends Fragment {

    View myView;
    /**
     * Holds the last picked day so the picker reopens on it; it starts at the current time,
     * matching the date text shown at first.
     */
    Calendar myCalendar = Calendar.getInstance();
    CustomCursorAdapter customAdapter;
    ListView listView = null;
    private TextView txtDate;

    /**
     * DatePicker months are zero-based, as Calendar.MONTH is, so they are copied unchanged.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);

            txtDate.setText(sdf.format(myCalendar.getTime()));

            RefreshData();

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.content_main, container, false);

        listView = (ListView) myView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, final View itemView, int position, long id) {

                // Column 1 of the list query is idtran, so tran is the id used to load the full
                // record.
                Cursor cursor = ((CustomCursorAdapter) listView.getAdapter()).getCursor();
                cursor.moveToPosition(position);
                String tran = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));

                if (Utils.getPrintList().size() > 0) {

                    cTran cTran = Utils.mydb.getTran(tran);

                    // Upper-cased first, as the end-of-day check does.
                    if (Utils.ReceiptDeliver.toUpperCase().contains("PRINTER")) {

                        PrintTran(cTran);

                    }

                } else {

                    Toast.makeText(getActivity(), "No hay impresoras configuradas", Toast.LENGTH_LONG).show();

                }

            }
        });

        EditText editText = (EditText) myView.findViewById(R.id.myFilter);
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each keystroke re-runs the adapter's filter, which calls the FilterQueryProvider set
            // in RefreshData; typing before the first adapter exists is ignored.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (customAdapter != null && s != null) {

                    customAdapter.getFilter().filter(s.toString());

                }

            }
        });

        txtDate = (TextView) myView.findViewById(R.id.txttDate);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        // The list starts on today's date, and RefreshData below reads this text.
        txtDate.setText(today);

        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        ImageButton btnCloseDay = (ImageButton) myView.findViewById(R.id.btnCloseDayS);
        btnCloseDay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Utils.ReceiptDeliver.toUpperCase().contains("PRINTER")) {

                    PrintEndOfDay();

                } else {

                    Toast.makeText(getActivity(), "Esta version de iGas, no tiene configurada impresion", Toast.LENGTH_LONG).show();

                }

            }

        });

        RefreshData();

        return myView;

    }

    public void RefreshData() {

        // A Handler made here posts to the calling thread's looper, so the query and adapter swap
        // run after the current callback returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            public void run() {

                // Read once per refresh; the filter provider below keeps this value, so after a
                // date change filtering follows the new day only once a new refresh has run.
                final String today = txtDate.getText().toString();

                // The previous adapter's cursor is closed before it is replaced.
                if (customAdapter != null) {
                    customAdapter.changeCursor(null);
                }
                // Selects rows whose fechahora starts with the shown date text; aliasing rowid as
                // _id gives CursorAdapter the column it requires.
                customAdapter = new CustomCursorAdapter(myView.getContext(),
                        Utils.mydb.getQuery("select rowid _id, idtran, fechahora, destino, cantidad, producto, syncid from trans  "
                                + "where fechahora like '" + today + "%'"));

                listView.setAdapter(customAdapter);

                // Set after setAdapter, so text typed later narrows the same day by destino.
                customAdapter.setFilterQueryProvider(new FilterQueryProvider() {
                    public Cursor runQuery(CharSequence filter) {

                        // quotes are doubled so the filter text stays a SQL literal
                        return Utils.mydb.getQuery("select rowid _id, idtran, fechahora, destino, cantidad, producto, syncid from trans  "
                                + "where destino like '%" + filter.toString().replace("'", "''")
                                + "%' and fechahora like '" + today + "%'");

                    }
                });

            }
        });

    }

    public void showDatePickerDialog() {

        // Opens on myCalendar's date; the chosen date comes back through the date listener.
        DatePickerDialog dp = new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DATE));
        dp.show();

    }

    /**
     * Shows a toast when no printers are configured; otherwise a non-cancelable dialog lists them,
     * and only its buttons close it.
     */
    public void PrintTran(final cTran tran) {

        if (Utils.getPrintList().size() == 0) {

            Toast.makeText(getActivity(), getString(R.string.noprinter), Toast.LENGTH_LONG).show();

        } else {

            final Dialog prtDialog = new Dialog(getActivity());
            prtDialog.setContentView(R.layout.print_dialog);
            prtDialog.setTitle("Impresion");
            prtDialog.setCancelable(false);

            final Spinner printers = (Spinner) prtDialog.findViewById(R.id.printPrinters);
            ItemCustomAdapter adapter = new ItemCustomAdapter(getActivity(), Utils.getPrintList());

            printers.setAdapter(adapter);

            Button okButton = (Button) prtDialog.findViewById(R.id.printButtonOK);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selected Item's id is used as the printer MAC.
                    Item item = (Item) printers.getSelectedItem();
                    String MAC = item.getId();

                    // The transaction reaches the task through this static field, read later in
                    // doInBackground, so a second job started before then replaces it.
                    Utils.CurrentTran = tran;

                    // An AsyncTask instance runs only once, so each click builds a new one.
                    printTran process = new printTran();
                    process.execute(MAC);

                }
            });

            Button cancelButton = (Button) prtDialog.findViewById(R.id.printButtonCANCEL);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prtDialog.dismiss();
                }
            });

            prtDialog.show();

        }

    }

    public void PrintEndOfDay() {

        if (Utils.getPrintList().size() == 0) {

            Toast.makeText(getActivity(), getString(R.string.noprinter), Toast.LENGTH_LONG).show();

        } else {

            final Dialog prtDialog = new Dialog(getActivity());
            prtDialog.setContentView(R.layout.print_dialog);
            prtDialog.setTitle("Impresion");
            prtDialog.setCancelable(false);

            final Spinner printers = (Spinner) prtDialog.findViewById(R.id.printPrinters);
            ItemCustomAdapter adapter = new ItemCustomAdapter(getActivity(), Utils.getPrintList());

            printers.setAdapter(adapter);

            Button okButton = (Button) prtDialog.findViewById(R.id.printButtonOK);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Item item = (Item) printers.getSelectedItem();
                    String MAC = item.getId();

                    // The report day is whatever txtDate shows, passed on through
                    // Utils.CurrentDate.
                    Utils.CurrentDate = txtDate.getText().toString();

                    printEOD process = new printEOD();
                    process.execute(MAC);

                }
            });

            Button cancelButton = (Button) prtDialog.findViewById(R.id.printButtonCANCEL);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prtDialog.dismiss();
                }
            });

            prtDialog.show();

        }

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Impresion
    private class printTran extends AsyncTask<String, String, String> {

        String data = "";
        /**
         * Built when the task object is constructed in the OK handler on the UI thread.
         */
        ProgressDialog progDailog = new ProgressDialog(getActivity());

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
        protected String doInBackground(String... vMAC) {

            try {

                // Brand is compared upper-cased; both branches pass true, so these prints are
                // always marked as copies, and any other brand prints nothing.
                if (Utils.PrintBrand.toUpperCase().equals("ZEBRA")) {

                    igPrint zprinter = new igPrint();
                    zprinter.ZEBRAiGas(vMAC[0], Utils.CurrentTran, true);

                } else if ((Utils.PrintBrand.toUpperCase().equals("INTERMEC")) || (Utils.PrintBrand.toUpperCase().equals("DATAMAX"))) {

                    igPrint dmprinter = new igPrint();
                    dmprinter.DMiGas(vMAC[0], Utils.CurrentTran, true);

                }

            } catch (Exception ex) {

                // onProgressUpdate shows this to the user.
                publishProgress("Error: " + ex.getMessage());

            }

            // onPostExecute ignores this value.
            return "";

        }

        @Override
        protected void onProgressUpdate(String... values) {

            super.onProgressUpdate(values);
            // Runs on the UI thread, so the toast can be shown from here.
            Toast.makeText(getActivity(), values[0], Toast.LENGTH_LONG).show();

        }

        @Override
        protected void onPostExecute(String result) {

            // Dismisses the spinner whether or not printing worked, because doInBackground catches
            // every exception.
            progDailog.dismiss();

        }

    }

    private class printEOD extends AsyncTask<String, String, String> {

        String data = "";
        ProgressDialog progDailog = new ProgressDialog(getActivity());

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
        protected String doInBackground(String... vMAC) {

            try {

                // The day report always takes the ZEBRA path, whatever Utils.PrintBrand holds.
                igPrint zprinter = new igPrint();
                zprinter.ZEBRAiGasCierre(vMAC[0], Utils.CurrentDate);

            } catch (Exception ex) {

                // Sent to onProgressUpdate, which shows it as a toast on the UI thread.
                publishProgress("Error: " + ex.getMessage());

            }

            return "";

        }

        @Override
        protected void onProgressUpdate(String... values) {

            super.onProgressUpdate(values);
            Toast.makeText(getActivity(), values[0], Toast.LENGTH_LONG).show();

        }

        @Override
        protected void onPostExecute(String result) {

            // Runs after doInBackground on both the success and the error path.
            progDailog.dismiss();

        }

    }

}
