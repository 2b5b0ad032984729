/*
 * Synchronizes the terminal with the server: pending local transactions are uploaded, and the
 * carnets, productos and vehiculos tables are downloaded. The sync button reloads the pending
 * list, starts callPostTrans when the list is not empty, and then starts getData. With AsyncTask's
 * default serial executor the upload finishes before the download begins. Both tasks first check
 * the terminal with the server and stop if the reply does not start with OK. The buttons are
 * disabled for the run and enabled again only when getData ends.
 */
package net.evredex.igas;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class sync_fragment extends Fragment implements View.OnClickListener{

    View myView;
    Button btnsSync;
    Button btnsRet;
    /**
     * Holds the transaction being posted; callPostTrans writes it on its background thread.
     */
    cTran oTran = null;
    TextView lstLog;
    /**
     * Ids of transactions not yet synced; callPostTrans reads the list as it was set just before
     * the task started.
     */
    ArrayList<String> unSyncList;

    public sync_fragment(){}

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        myView = inflater.inflate(R.layout.sync_layout,container,false);
        btnsSync = (Button)myView.findViewById(R.id.btnsSync);
        btnsRet = (Button)myView.findViewById(R.id.btnsRet);
        lstLog = (TextView)myView.findViewById(R.id.lstLog);
        btnsSync.setOnClickListener(this);
        btnsRet.setOnClickListener(this);

        // The pending list is read when the view is made and again at each sync.
        unSyncList = Utils.mydb.getUnSyncTransactions();

        String msg  = "Servidor: " + Utils.Server +"\n";
        // The count shown is the list size at the time the view is created.
        msg = msg + String.format("%s Transacciones pendientes.\n",unSyncList.size());
        lstLog.setText(msg);
        return myView;
    }
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btnsSync:
                // Both buttons stay disabled until processValue runs at the end of getData, so
                // neither can be pressed again mid-run.
                btnsSync.setEnabled(false);
                btnsRet.setEnabled(false);
                lstLog.setText("Empezando sincronización. \n"+lstLog.getText());
                unSyncList = Utils.mydb.getUnSyncTransactions();
                if ( unSyncList.size() > 0 )
                    DoUnSync();
                // getData runs even when nothing is pending.
                new getData().execute();
                break;
            case R.id.btnsRet:
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.content, new SummaryFragmet())
                        .commit();
                break;
        }
    }

    public void DoUnSync(){
        new callPostTrans().execute();
    }

    /**
     * The result is ignored; this only re-enables the buttons and reports the end of the run.
     */
    private void processValue (String result){
        btnsSync.setEnabled(true);
        btnsRet.setEnabled(true);
        Toast.makeText(myView.getContext(),"Sincronización terminada.", Toast.LENGTH_LONG).show();
    }

    private class getData extends AsyncTask<String, String, String>
    {
        String data="";
        ProgressDialog progDailog = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Sincronizando...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }

        /**
         * Each table is fetched with a server query or procedure name and loaded with an insert
         * whose placeholder count matches its columns: 4 for carnets, 3 for productos and 15 for
         * vehiculos.
         */
        protected String doInBackground(String... what) {
            String tabla = "";
            String metodo="GetDataTableJSON";
            String allParamsNames ="";
            String sqlInsert="";
            String wsStatus="";
            try {
                wsStatus = Utils.wsCheckTerminal(Utils.TerminalId);

                // Only a status beginning with OK allows the download; NOTERMINAL and any other
                // reply are written to the log instead.
                if(wsStatus.startsWith("OK")){
                    publishProgress("Empezando CARNETS");
                    tabla = "carnets";
                    metodo="GetDataTableJSON";
                    allParamsNames = "select refid, elemento, tipo, descrip from tbl_cards where activo =1";
                    sqlInsert="INSERT INTO carnets VALUES (?, ?, ?, ?)";
                    data = Utils.wsGetTable(tabla, metodo, allParamsNames,sqlInsert);
                    // Each wsGetTable result is written to the log as it arrives.
                    publishProgress(data);

                    publishProgress("Empezando PRODUCTOS");
                    tabla = "productos";
                    metodo="GetDataTableJSON";
                    allParamsNames = "select product_id, descripcion, unidad_medida from tbl_productos";
                    sqlInsert="INSERT INTO productos VALUES (?, ?, ?)";
                    data = Utils.wsGetTable(tabla, metodo, allParamsNames,sqlInsert);
                    publishProgress(data);

                    publishProgress("Empezando VEHICULOS");
                    tabla = "vehiculos";
                    metodo="GetDataTableJSON";
                    allParamsNames = "sp_AndroidVehiculos";
                    sqlInsert="INSERT INTO vehiculos VALUES (?, ?, ?,  ?, ?, ?,  ?, ?, ?,  ?, ?, ?,  ?, ?, ?)";
                    data = Utils.wsGetTable(tabla, metodo, allParamsNames,sqlInsert);
                    publishProgress(data);

                    publishProgress("Proceso Terminado.");
                }
                else {
                    if ( wsStatus.equals("NOTERMINAL")) {
                        publishProgress("Terminal Inválida.  Solicite que se active en iGas.");

                    }
                    else {
                        publishProgress("ERROR:"+wsStatus);
                    }
                }
            } catch (Exception e) {
                publishProgress("Error: "+ e.getMessage());

            }
            // The return value carries nothing; progress and errors reach the user only through
            // the log.
            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (values.length>0){
                lstLog = (TextView)myView.findViewById(R.id.lstLog);
                // New lines are put on top, so the latest message is seen first.
                String msg = values[0] + "\n" + lstLog.getText() ;
                lstLog.setText(msg);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result){
            data=result;
            // processValue runs before the dialog is dismissed.
            processValue(data);
            progDailog.dismiss();
        }
    }

    /**
     * Posts each pending transaction and records the server reply in the local trans and vehiculos
     * tables.
     */
    private class callPostTrans extends AsyncTask<String, Void, String>{

        ProgressDialog progDailog = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Procesando transacciones...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String parte="DE";
            String pResPostTran ="";
            String pIdTran;
            String fecha;
            boolean updBill=true;
            String wsStatus = "";

            // One timestamp is taken per run, so every transaction marked in that run gets the
            // same syncdate.
            fecha =   new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());

            wsStatus = Utils.wsCheckTerminal(Utils.TerminalId);

            // If the terminal check fails, no transaction is touched and an empty string is
            // returned.
            if (wsStatus.startsWith("OK")) {
                for (int i = 0; i < unSyncList.size(); i++) {
                    pIdTran = unSyncList.get(i);
                    oTran = Utils.mydb.getTran(pIdTran);
                    try {

                        // Transactions with an empty or zero quantity, or with no vehicle, are not
                        // sent; they are marked synced with syncid 000.
                        if ((!oTran.Cantidad.equals("0")) && (!oTran.Cantidad.equals("")) && (!oTran.Vehiculo.equals(""))) {
                            // Only the first three characters of the terminal id are sent; a
                            // shorter id throws, and the catch below handles it.
                            pResPostTran = Utils.wsPostTran(Utils.TerminalId.substring(0, 3),
                                                            oTran.getTran(), oTran.FechaHora,
                                                            oTran.IdEstacion, oTran.Despachador, parte,
                                                            oTran.Vehiculo, oTran.Operador,
                                                            "*", "",
                                                            oTran.Cantidad, oTran.Contador,
                                                            "0.00", "1", oTran.Otros8);

                            // An empty reply is logged, and the transaction stays pending for the
                            // next sync.
                            if (pResPostTran.equals("")) {
                                EventHelper.logEvent(getActivity(), "Error", pResPostTran);
                                pResPostTran = "offline";
                            } else {
                                String[] sep = pResPostTran.split("\\|");
                                if (sep[0].equals("FALLO")) {
                                    // Se registra el fallo y se sigue con la siguiente transaccion
                                    EventHelper.logEvent(getActivity(), "Error", pResPostTran);
                                } else {
                                    // An ERROR reply marks the transaction with estado 9 and
                                    // syncid 9999.
                                    if (sep[0].equals("ERROR")) {
                                        Utils.mydb.update("trans", "idtran", oTran.IdTran, new String[] {"estado", "syncid", "syncdate"}, new String[] {"9", "9999", fecha});
                                    } else {
                                        // Any other reply needs at least seven '|' fields: the
                                        // first is the sync id, the second the odometer and the
                                        // fourth the quota. For example, 1234|5000|x|200|a|b|c
                                        // stores odometer 5000 and quota 200 on the vehicle row
                                        // whose ot matches, and marks the transaction estado 2
                                        // with syncid 1234. A reply with fewer fields throws, goes
                                        // to the catch and leaves the transaction pending.
                                        String pOdometro = sep[1];
                                        String pDato2 = sep[2];
                                        String pCuota = sep[3];
                                        String pDato4 = sep[4];
                                        String pDato5 = sep[5];
                                        String pDato6 = sep[6];
                                        String pSyncId = sep[0];

                                        boolean ResOdo = Utils.mydb.update("vehiculos", "ot", oTran.Vehiculo, new String[] {"Odometro", "Cuota"}, new String[] {pOdometro, pCuota});
                                        updBill = Utils.mydb.update("trans", "idtran", oTran.IdTran, new String[] {"estado", "syncid", "syncdate"}, new String[] {"2", pSyncId, fecha});

                                        pResPostTran = "Operado en linea. ID:" + oTran.getTran();
                                    }
                                }
                            }
                        } else {
                            // Sin cantidad o vehiculo: se marca como sincronizada sin enviarla
                            Utils.mydb.update("trans", "idtran", oTran.IdTran, new String[] {"estado", "syncid", "syncdate"}, new String[] {"2", "000", fecha});
                        }
                    } catch (Exception e) {
                        // A failure on one transaction is logged, and the loop goes on with the
                        // next one.
                        pResPostTran = "Error: " + oTran.getTran() + ", " + pResPostTran;
                        EventHelper.logEvent(getActivity(), "Error", pResPostTran);
                    }
                }
            }
            // Only the outcome of the last transaction is returned, and onPostExecute ignores it.
            return pResPostTran;
        }

        @Override
        protected void onPostExecute(String s) {
            progDailog.dismiss();
        }

    }
}
