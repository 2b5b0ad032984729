package net.evredex.igas;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * One row per transaction of the query "rowid _id, idtran, fechahora, destino, cantidad,
 * producto, syncid": the id, time and vehicle on top, quantity, product and sync id below.
 */
public class CustomCursorAdapter extends CursorAdapter {

    /**
     * Flags 0 register no content observer and no auto-requery, so the list shows the cursor it
     * was given until a new one is swapped in.
     */
    public CustomCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot must stay false because the ListView adds the row itself.
        return LayoutInflater.from(context).inflate(R.layout.tran_row, parent, false);
    }

    /**
     * Columns are found by name, so the query must use exactly these names. A missing column makes
     * getColumnIndex answer -1.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.rowTitle)).setText(String.format("%s  %s  %s",
                cursor.getString(cursor.getColumnIndex("idtran")),
                cursor.getString(cursor.getColumnIndex("fechahora")),
                cursor.getString(cursor.getColumnIndex("destino"))));
        ((TextView) view.findViewById(R.id.rowDetail)).setText(String.format("Cantidad: %s %s  Sinc: %s",
                cursor.getString(cursor.getColumnIndex("cantidad")),
                cursor.getString(cursor.getColumnIndex("producto")),
                cursor.getString(cursor.getColumnIndex("syncid"))));
    }
}
