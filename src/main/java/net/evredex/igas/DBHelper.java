/*
 * Owns the app's local SQLite database at schema version 4 and wraps it in small helpers to
 * insert, update, delete and read rows. The trans table holds one row per transaction, and rows
 * whose syncid is the empty string count as not yet synchronized; the readers split on that.
 * BulkInsert runs one prepared statement for many rows inside a single transaction. SetCorrelativo
 * and GetCorrelativo write and read SQLite's autoincrement counter for trans, which decides the
 * next idtran. Most readers close the database when done, while getData and getQuery return an
 * open Cursor that the caller must close.
 */
package net.evredex.igas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "iGas.db";

    private HashMap hp;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 4);
    }

    /**
     * Runs once, when the database file is first created at version 4.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table vehiculos " +
                        "(ot text primary key, descrip text, Odometro numeric, Gals numeric, " +
                        "ACCGALS numeric, ACCCOUNT numeric, TieneCuota integer, Cuota numeric, CuotaCANT numeric, Vence text, txtum text, txtcnt text," +
                        " ContaCC numeric, GALSACC numeric, Otros1 text )"
        );

        // AUTOINCREMENT on idtran is what gives trans a row in sqlite_sequence, which the
        // correlativo methods read and change.
        db.execSQL(
                "create table trans " +
                        "(idtran INTEGER primary key autoincrement, fechahora text, estacionid text, operador text, hhid text," +
                        " transaccio text,destino text, destop text, destopid text, actividad text, producto text, cantidad text, estado text, syncid text, syncdate text, "+
                        "otros1 text, otros2 text, otros3 text, otros4 text, otros5 text, otros6 text, otros7 text, otros8 text, otros9 text)"
        );

        // These indexes serve the syncid filters and the fechahora range and prefix filters used
        // by the readers below.
        db.execSQL("CREATE INDEX trans_syncid_idx ON trans (syncid)");
        db.execSQL("CREATE INDEX trans_fechahora_idx ON trans (fechahora)");

        db.execSQL(
                "create table carnets " +
                        "(refid text primary key, elemento text, tipo text, descrip text)"
        );

        db.execSQL(
                "create table productos " +
                        "(product_id text primary key, descripcion text, unidad_medida text)"
        );

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs on every upgrade whatever the versions. If turno already exists, SQLite throws;
        // that error is only logged, so a repeated upgrade doesn't fail.
        try {
            db.execSQL("ALTER TABLE " + "trans" + " ADD COLUMN " + "turno" + " TEXT default null");
        } catch (SQLiteException e) {
            Log.w("iGas", "Altering " + "trans" + ": " + e.getMessage());}

    }


    /**
     * Pairs campos[i] with values[i], so values must be at least as long as campos. Returns the
     * new rowid, or -1 when SQLite rejects the row.
     */
    public long insert(String tabla, String[] campos, String[] values){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        for (int i = 0; i<=campos.length -1;i++) {

            cv.put(campos[i], values[i]);
        }

        long insertId = db.insert(tabla, null, cv);

        return insertId;
    }

    /**
     * Filters on idtran whatever table is named, so it only suits tables with that column; the
     * cursor stays open for the caller.
     */
    public Cursor getData(String tabla, String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from " + tabla + " where idtran=?", new String[] {String.valueOf(id)});
    }

    /**
     * Returns null when no row matches. Since idtran is the primary key, the loop sees at most one
     * row. Contador and Otros1 are both read from otros1, and Cuota, RendVh and RendCat are set to
     * empty strings because the table has no columns for them.
     */
    public cTran getTran(String id){
        cTran retVal = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from trans where idtran = ?", new String[] {String.valueOf(id)});
        res.moveToFirst();

        while(res.isAfterLast() == false) {
            retVal = new cTran();
            retVal.IdTran = res.getString(res.getColumnIndex("idtran"));
            retVal.FechaHora = res.getString(res.getColumnIndex("fechahora"));
            retVal.IdEstacion = res.getString(res.getColumnIndex("estacionid"));
            retVal.Despachador = res.getString(res.getColumnIndex("operador"));
            retVal.HHid = res.getString(res.getColumnIndex("hhid"));
            retVal.Transaccion = res.getString(res.getColumnIndex("transaccio"));
            retVal.Vehiculo = res.getString(res.getColumnIndex("destino"));
            retVal.IdOperador = res.getString(res.getColumnIndex("destopid"));
            retVal.Operador = res.getString(res.getColumnIndex("destop"));
            retVal.Cantidad = res.getString(res.getColumnIndex("cantidad"));
            retVal.Contador = res.getString(res.getColumnIndex("otros1"));
            retVal.Otros1 = res.getString(res.getColumnIndex("otros1"));
            retVal.Otros8 = res.getString(res.getColumnIndex("otros8"));
            retVal.SyncId = res.getString(res.getColumnIndex("syncid"));
            retVal.Cuota = "";
            retVal.RendVh = "";
            retVal.RendCat = "";
            res.moveToNext();
        }
        res.close();
        db.close();
        return retVal;
    }

    /**
     * Runs any SQL text as given; closing the cursor is up to the caller, and the database is left
     * open.
     */
    public Cursor getQuery(String sqlQuery){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery,null);
        return cursor;

    }



    public Cursor getQuery(String sqlQuery, String[] param){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, param);
        return cursor;

    }



    /**
     * The count from queryNumEntries is a long, cast down to int.
     */
    public int numberOfRows(String tabla) {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, tabla);
        return numRows;
    }

    /**
     * Returns true when at least one row matched idCampo = id. For example, updating
     * sqlite_sequence for trans returns false while that table has no entry for trans yet.
     */
    public boolean update( String tabla, String idCampo, String id, String[] campos, String[] values)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        for (int i = 0; i<=campos.length -1;i++) {

            cv.put(campos[i], values[i]);
        }


        int numRowsUpdated = db.update(tabla,cv," "+idCampo+" = ? ", new String[] {id} );
        if (numRowsUpdated >= 1 ){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Always returns true; a bad statement throws SQLException instead of returning false.
     */
    public boolean DoCommand (String command){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(command);
        return true;
    }

    /**
     * Returns how many rows matched and were removed, 0 when none did.
     */
    public Integer delete(String tabla, String idCampo, String id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(tabla,idCampo+" = ? ",new String[] { id });
    }


    /**
     * Unsynced rows only. Each entry is idtran, fechahora, destino, cantidad and producto joined
     * with no separator, and a null column shows up as the text null.
     */
    public ArrayList<String> getTransactions() {
        ArrayList<String> retList = new ArrayList<>();


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery( "select * from trans where syncid = ''", null);
        res.moveToFirst();

        while(res.isAfterLast() == false){
            retList.add(res.getString(res.getColumnIndex("idtran"))+ res.getString(res.getColumnIndex("fechahora")) + res.getString(res.getColumnIndex("destino")) + res.getString(res.getColumnIndex("cantidad")) + res.getString(res.getColumnIndex("producto")));
            res.moveToNext();
        }
        res.close();
        db.close();
        return retList;
    }

    /**
     * Same unsynced filter as above, but returns only the idtran of each row.
     */
    public ArrayList<String> getUnSyncTransactions(){
        ArrayList<String> retList = new ArrayList<>();


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery( "select * from trans where syncid = ''", null);
        res.moveToFirst();

        while(res.isAfterLast() == false){
            retList.add(res.getString(res.getColumnIndex("idtran")));
            res.moveToNext();
        }
        res.close();
        db.close();
        return retList;
    }

    /**
     * readOnly true lists synced rows and false lists unsynced ones; a null readOnly throws when
     * it is unboxed.
     */
    public ArrayList<String> getTransactions(String dateFrom, Boolean readOnly) {
        ArrayList<String> retList = new ArrayList<>();

        String readOnlyParam = "";

        if(readOnly) {
            readOnlyParam = "syncid <> ''";
        } else {
            readOnlyParam = "syncid = ''";
        }



        // fechahora is compared as text, so the stored format has to sort in time order for this
        // lower bound to work.
        readOnlyParam = readOnlyParam + " AND fechahora >= ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery( "select * from trans where " + readOnlyParam, new String[] {String.valueOf(dateFrom)});
        res.moveToFirst();

        while(res.isAfterLast() == false){
            retList.add(res.getString(res.getColumnIndex("idtran"))+ res.getString(res.getColumnIndex("fechahora")) + res.getString(res.getColumnIndex("destino")) + res.getString(res.getColumnIndex("cantidad")) + res.getString(res.getColumnIndex("producto")));
            res.moveToNext();
        }
        res.close();
        db.close();
        return retList;
    }


    public ArrayList<cTran> getTransactionsByDate(String date){

        ArrayList<cTran> list = new ArrayList<>();
        // rowid is aliased to _id; the match is a prefix LIKE, so a date "X" finds every fechahora
        // starting with "X", and any % or _ in date acts as a wildcard.
        String selectQuery = "select rowid _id, idtran, fechahora, destino, cantidad, producto, destop, transaccio, syncid from trans  where fechahora like ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] {date + "%"});

        if (c.moveToFirst()){
            do{
                cTran tran = new cTran();
                tran.IdTran = c.getString(c.getColumnIndex("idtran"));
                tran.FechaHora = c.getString(c.getColumnIndex("fechahora"));
                tran.Vehiculo = c.getString(c.getColumnIndex("destino"));
                tran.Cantidad = c.getString(c.getColumnIndex("cantidad"));
                tran.Producto = c.getString(c.getColumnIndex("producto"));
                tran.Operador = c.getString(c.getColumnIndex("destop"));
                tran.Transaccion = c.getString(c.getColumnIndex("transaccio"));
                tran.SyncId = c.getString(c.getColumnIndex("syncid"));
                list.add(tran);
            }while (c.moveToNext());
        }
        c.close();
        db.close();
        return list;
    }









    /**
     * Values are bound in the map's iteration order and keys are ignored, so each map's insertion
     * order must match the placeholders in query. Every line is in one transaction; if one throws,
     * setTransactionSuccessful is skipped, nothing is committed and the transaction still ends.
     */
    public void BulkInsert(String query, List lines){
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement(query);
        db.beginTransaction();
        try {
            for ( int i=0; i<lines.size(); i++ ) {
                // Clears the previous line's values so none carry over when a map has fewer
                // entries.
                stmt.clearBindings();
                // Each element must be a Gson LinkedTreeMap with String values; any other type
                // throws ClassCastException and rolls the batch back.
                LinkedTreeMap<String, String> linemap = (LinkedTreeMap<String, String>) lines.get(i);

                int pos = 1;

                for (Map.Entry<String,String> entry : linemap.entrySet()) {
                    String val = entry.getValue();
                    // Android's bindString throws on a null value, which also aborts the whole
                    // batch.
                    stmt.bindString(pos,val);
                    pos++;
                }

                stmt.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
    }


    /**
     * Sets the trans counter in sqlite_sequence so the next autoincrement idtran is secuencia + 1;
     * for example "100" makes the next insert get 101. Returns false if the update still matches
     * nothing or anything throws.
     */
    public Boolean SetCorrelativo(String secuencia){
        Boolean Retval = false;
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("seq", secuencia);

            if(update("sqlite_sequence", "name","trans",new String[] {"seq"},new String[] {secuencia})) {
                Retval = true;
            } else {

                // Inserts and removes a placeholder row so that sqlite_sequence gets an entry for trans
                String newid = String.valueOf(insert("trans",
                       new String[] {"fechahora", "estacionid", "operador", "hhid", "transaccio",
                               "destino", "destop", "destopid", "actividad", "producto",
                               "cantidad", "estado","syncid", "syncdate", "otros1",
                               "otros2", "otros3", "otros4", "otros5", "otros6",
                               "otros7","otros8","otros9"},

                       new String[] {"1980/01/01 00:00", "1", "Demo", "001", "DE",
                               "HB01", "Prueba", "12", "*", "Diesel",
                               "23.12", "2", "1", "", "",
                               "", "", "", "", "",
                               "", "", ""}));
                // Removing the placeholder row leaves the sequence entry behind, so the second
                // update has a row to change.
                delete("trans", "idtran", newid);

                if(update("sqlite_sequence", "name","trans",new String[] {"seq"},new String[] {secuencia})) {
                    Retval = true;
                }else{
                    Retval = false;
                }

            }
            db.close();
        }catch (Exception e){
            Retval = false;
        }

        return Retval;
    }

    /**
     * Returns the last idtran handed out by autoincrement as text, for example "5" after rows 1 to
     * 5 were inserted. It returns "1" when trans has no sequence entry yet or when the query
     * throws.
     */
    public String GetCorrelativo(){
        String Retval = "1";
        try{
            SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery( "SELECT seq FROM  sqlite_sequence where name='trans'", null);
        res.moveToFirst();

        while(res.isAfterLast() == false){
            Retval = res.getString(0);
            res.moveToNext();
        }
        res.close();
        db.close();
        }catch (Exception e){

        }
        return Retval;
    }


}
