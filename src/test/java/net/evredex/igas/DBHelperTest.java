/*
 * Checks two DBHelper rules on a fresh database. First, SetCorrelativo sets the number that the
 * next transaction row takes. Second, BulkInsert binds each row's values in order, inside one
 * transaction that is rolled back as a whole when a row fails.
 */
package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    private long insertTran() {
        return db.insert("trans", new String[] {"fechahora", "destino", "syncid"}, new String[] {"2026-12-01 10:00:00", "HB010", ""});
    }

    @Test
    public void theSequenceSetsTheNextTransactionNumber() {
        // A new database reports 1 before any row exists.
        assertEquals("1", db.GetCorrelativo());
        assertTrue(db.SetCorrelativo("41"));
        assertEquals("41", db.GetCorrelativo());
        assertEquals(0, db.numberOfRows("trans"));
        // After SetCorrelativo("41") the next row gets 42, and after "50" it gets 51. The number
        // set is therefore the last one used.
        assertEquals(42, insertTran());

        assertTrue(db.SetCorrelativo("50"));
        assertEquals(51, insertTran());
    }

    @Test
    public void bulkInsertBindsEachRowsValuesInOrder() {
        // Gson turns each JSON object into one row map, and its values x, y and z fill the three
        // placeholders in that order.
        List rows = new Gson().fromJson("[{\"x\":\"D\",\"y\":\"Diesel\",\"z\":\"GAL\"},{\"x\":\"R\",\"y\":\"Regular\",\"z\":\"GAL\"}]", List.class);
        db.BulkInsert("INSERT INTO productos VALUES (?, ?, ?)", rows);

        try (Cursor c = db.getQuery("SELECT product_id, descripcion, unidad_medida FROM productos ORDER BY product_id")) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals("R|Regular|GAL", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }

        // A line that fails leaves nothing of its list and ends the transaction.
        try {
            // The same two keys a second time break the table's key constraint.
            db.BulkInsert("INSERT INTO productos VALUES (?, ?, ?)", rows);
            fail("duplicate key accepted");
        } catch (SQLiteConstraintException expected) {
        }
        assertFalse(db.getWritableDatabase().inTransaction());
        // The count is still 2, so none of the retried rows remains.
        assertEquals(2, db.numberOfRows("productos"));
    }
}
