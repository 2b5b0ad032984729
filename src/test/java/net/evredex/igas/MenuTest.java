/*
 * Exercises the options menu. It checks the insert and delete actions against the local trans
 * table, the Zebra and Datamax test pages sent to a paired printer, the store link intent, and the
 * zipped database upload. The `menu` helper clicks an item and then idles the main looper, so the
 * effects of each click are done before the assertions run.
 */
package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

public class MenuTest extends AppTestBase {

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    @Test
    public void testRowsAreInsertedAndDeleted() {
        start();
        menu(R.id.action_insert);
        // The insert action adds ten rows whose destinations match HB01 plus one character, all
        // with no server id yet.
        assertEquals(10, local("SELECT idtran FROM trans WHERE destino LIKE 'HB01_' AND syncid = ''").size());

        // Delete empties the whole trans table, not only the inserted rows.
        menu(R.id.action_delete);
        assertEquals(0, local("SELECT idtran FROM trans").size());
    }

    @Test
    public void aZebraTestPageIsPrinted() throws Exception {
        pairPrinter();
        start();
        menu(R.id.action_printtest);
        clickDialog(R.id.printButtonOK);

        String page = printedUntil("PRINT\r\n");
        // The Zebra page opens with its label header and the title line, and includes a Code 128
        // barcode.
        assertTrue(page, page.startsWith("! 0 200 200 420 1\r\nTEXT 5 2 40 10 iGAS PRINT TEST\r\n"));
        assertTrue(page, page.contains("BARCODE 128 1 1 80 60 190 999-9999-99\r\n"));
    }

    @Test
    public void aDatamaxTestPageIsPrinted() throws Exception {
        pairPrinter();
        pref("PrintBrand", "DATAMAX");
        start();
        menu(R.id.action_printtest);
        clickDialog(R.id.printButtonOK);

        // A Datamax job ends with a closing brace, so collection stops there.
        String page = printedUntil("}\r\n");
        assertTrue(page, page.startsWith("\u001bEZ{PRINT:\r\n@10,10:MF107|Prueba Impresion|\r\n@40,10:MF204|1234567890|\r\n"));
    }

    @Test
    public void theStorePageIsOpened() {
        start();
        menu(R.id.action_market);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent targets the store details page for this package.
        assertEquals("market://details?id=net.evredex.igas", intent.getDataString());
    }

    @Test
    public void theDatabaseIsZippedAndUploaded() throws Exception {
        start();
        menu(R.id.action_insert);
        menu(R.id.action_sendDB);

        waitUntil("upload", () -> "Base de datos fue enviada".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one upload arrives, named with the terminal id at its start, holding a zip whose
        // first entry is the database file.
        assertEquals(1, server.uploads.size());
        String name = server.uploads.keySet().iterator().next();
        assertTrue(name, name.startsWith(DEVICE_ID));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.uploads.get(name)))) {
            assertEquals("iGas.db", zip.getNextEntry().getName());
        }
    }
}
