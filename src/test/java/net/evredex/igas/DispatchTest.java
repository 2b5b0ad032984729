/*
 * Drives the dispatch screen end to end and checks the screen message, the field errors, local and
 * remote table rows and the printed receipt. Each test signs in first. It then reads the vehicle,
 * operator and optional voucher codes, fills the paired counter and quantity fields, and saves.
 * `vehicle` and `saveAndConfirm` block until the screen shows the expected outcome, so later steps
 * see the loaded vehicle or the reset form. Static `Utils` fields such as `ValorIgualVales` and
 * `Server` are changed inside tests and are visible to later code, so a test that flips one sets
 * it back.
 */
package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DispatchTest extends AppTestBase {

    /**
     * Start, sync and login run in this order, ending signed in with card AP100 so the dispatch
     * form accepts scans.
     */
    private void signedIn() {
        start();
        sync();
        login("AP100");
    }

    /**
     * The vehicle lookup answers asynchronously, so this waits until the message contains the
     * expected text before the next scan or entry.
     */
    private void vehicle(String code, String message) {
        scan(code);
        waitUntil(message, () -> text(R.id.desp_message).contains(message));
    }

    /**
     * Each counter and each quantity is typed twice; the form compares each pair, and 12100
     * against 12101 is refused as not matching.
     */
    private void fill(String counter1, String counter2, String qty1, String qty2) {
        type(R.id.desp_Contador1, counter1);
        type(R.id.desp_Contador2, counter2);
        type(R.id.desp_Cantidad1, qty1);
        type(R.id.desp_Cantidad2, qty2);
    }

    /**
     * Yields null when the field carries no error, so an expected message compares against the
     * error text itself.
     */
    private String error(int id) {
        CharSequence e = ((TextView) view(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Accepts the confirmation dialog after save, then waits for a non-empty message together with
     * an emptied vehicle field, which marks the form as reset after the post.
     */
    private void saveAndConfirm() {
        click(R.id.btnDespSave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("post", () -> !text(R.id.desp_message).isEmpty() && text(R.id.desp_Vehiculo).isEmpty());
    }

    @Test
    public void aDispatchWithVehicleOperatorAndVoucherIsSavedPostedAndPrinted() throws Exception {
        pairPrinter();
        signedIn();

        // The vehicle shows a quota of 80.00 with 3 dispatches left; dispatching 25 leaves 80 - 25
        // = 55 and 3 - 1 = 2, as the later rows check.
        vehicle("EL-HB010", "HB010 : Camion Volvo Cuota: 80.00/3 Vence: 2026-12-31");
        scan("OP500");
        assertEquals("Luis Perez", text(R.id.desp_Operador));
        vehicle("V-1001", "Vales: 1001");
        fill("12100", "12100", "25", "25");
        saveAndConfirm();

        assertEquals("Operado en linea. ID:000001", text(R.id.desp_message));
        // After an online post the row has estado 2 and server id 1, and keeps the counter in
        // otros1 and the voucher number in otros8.
        assertEquals("[2|1|12100|25|1001]", local("SELECT estado, syncid, otros1, cantidad, otros8 FROM trans").toString());
        assertEquals("[12100|55]", local("SELECT Odometro, Cuota FROM vehiculos WHERE ot = 'HB010'").toString());
        assertEquals("[12100.0|55.00|2]", remote("SELECT odometro, cuota, cuota_cant FROM tbl_vehiculos WHERE ot = 'HB010'").toString());
        // The server marks voucher 1001 as used once the dispatch is posted.
        assertEquals("[1]", remote("SELECT usado FROM tbl_vales WHERE novale = '1001'").toString());

        clickDialog(R.id.printButtonOK);
        // Collects printer output up to the Zebra print command, so the assertions see the whole
        // receipt.
        String receipt = printedUntil("PRINT\r\n");
        assertTrue(receipt, receipt.contains("TEXT 0 3 40 10 Despacho: 000001\r\n"));
        assertTrue(receipt, receipt.contains("Vehiculo   : HB010\r\n"));
        // The remaining quota and the expiry date sit on adjacent label rows.
        assertTrue(receipt, receipt.contains("Cuota Disponible: 55.00\r\nTEXT 7 0 40 340 Vence el        : 2026-12-31"));
        assertTrue(receipt, receipt.contains("TEXT 7 0 40 400 1001\r\n"));
    }

    /**
     * Uses the same quantity in both quantity fields, so only the counter or quota rule under test
     * can fail, then checks the error on the given field.
     */
    private void refused(String counter1, String counter2, String qty, int field, String message) {
        fill(counter1, counter2, qty, qty);
        click(R.id.btnDespSave);
        assertEquals(message, error(field));
    }

    @Test
    public void validateFormRefusesIncompleteOrWrongEntries() {
        signedIn();

        // Saving an empty form flags vehicle, operator and first counter at once.
        click(R.id.btnDespSave);
        assertEquals("Lea el carnet del vehiculo.", error(R.id.desp_Vehiculo));
        assertEquals("Lea el carnet del operador.", error(R.id.desp_Operador));
        assertEquals("Campo requerido.", error(R.id.desp_Contador1));

        vehicle("EL-HB010", "Cuota: 80.00/3");
        scan("OP500");
        refused("12100", "12101", "5", R.id.desp_Contador1, "Los valores no coinciden.");
        // An 8-digit counter is refused as out of range before the comparison with the last
        // odometer.
        refused("99999999", "99999999", "5", R.id.desp_Contador1, "Contador fuera de rango.");
        // The vehicle's last odometer is 12000.00, so 11000 is refused while the 12100 used
        // elsewhere passes.
        refused("11000", "11000", "5", R.id.desp_Contador1, "El contador debe ser mayor a 12000.00");
        // A quantity of 90 exceeds the 80.00 quota; the message then reports both figures.
        refused("12100", "12100", "90", R.id.desp_Cantidad1, "La cantidad es mayor que la cuota disponible.");
        assertTrue(text(R.id.desp_message), text(R.id.desp_message).endsWith("Cuota: 80.00 Cantidad: 90.00"));

        // With this flag set, the quantity must equal quota plus vouchers: 50 is not 80 with no
        // vouchers. The flag is static, so it is cleared again afterwards.
        Utils.ValorIgualVales = true;
        refused("12100", "12100", "50", R.id.desp_Cantidad1, "La cantidad no es igual a la cuota mas los vales.");
        Utils.ValorIgualVales = false;
        // Only progress dialogs were shown, so none of the refused saves reached the confirmation
        // dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown instanceof ProgressDialog);
        }
    }

    @Test
    public void extraCountersAreCheckedAndSentWithTheDispatch() throws Exception {
        signedIn();

        // TR300 has no quota and carries one extra counter, labelled Horas, while the second extra
        // counter stays hidden.
        vehicle("EL-TR300", "TR300 : Tractor John Deere NO TIENE CUOTA.");
        scan("OP500");
        assertEquals(View.VISIBLE, view(R.id.lyContador1).getVisibility());
        assertEquals(View.GONE, view(R.id.lyContador2).getVisibility());
        assertEquals("Horas", text(R.id.lyContador1text));
        fill("900", "900", "10", "10");
        type(R.id.lyContador1value1, "100");
        type(R.id.lyContador1value2, "100");
        click(R.id.btnDespSave);
        // The extra counter must exceed its last value of 120.00, so 100 is refused.
        assertEquals("El contador debe ser mayor a 120.00", error(R.id.lyContador1value1));

        // 130 passes the range rule but still differs from the 100 in the second box.
        type(R.id.lyContador1value1, "130");
        click(R.id.btnDespSave);
        assertEquals("Los valores no coinciden.", error(R.id.lyContador1value1));

        type(R.id.lyContador1value2, "130");
        saveAndConfirm();
        // The server stores the extra counter as the activity text "*Horas:130,," and the main
        // counter 900 as the contador value.
        assertEquals("[TR300|*Horas:130,,|900.0]", remote("SELECT vehiculo, actividad, contador FROM tbl_despachos").toString());
    }

    @Test
    public void aVoucherStillBeingLookedUpWhenTheDispatchIsSavedIsDropped() {
        signedIn();
        vehicle("EL-HB010", "Cuota: 80.00/3");
        scan("OP500");
        fill("12100", "12100", "25", "25");

        // The server answers the voucher lookup only once the dispatch is saved.
        synchronized (server) {
            // Both the voucher scan and the save happen while the server lock is held, so the save
            // completes before any voucher answer.
            scan("V-1001");
            click(R.id.btnDespSave);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitUntil("post", () -> text(R.id.desp_message).startsWith("Operado en linea."));
        // The voucher answered after the save is not written into the stored transaction.
        assertEquals("[]", local("SELECT otros8 FROM trans").toString());
    }

    @Test
    public void vouchersAreTakenOnlyForTheVehicleAndOnce() {
        signedIn();

        // A voucher read before any vehicle only raises a toast.
        scan("V-1001");
        assertEquals("Lea primero el carnet del vehiculo.", ShadowToast.getTextOfLatestToast());
        vehicle("EL-HB010", "Cuota: 80.00/3");
        // Voucher 1002 belongs to another vehicle, 1003 is invalid, and 1001 is accepted.
        voucher("V-1002", "Este Vale no pertenece al vehiculo actual");
        voucher("V-1003", "ERROR: VALE NO ES VALIDO");
        voucher("V-1001", null);
        // Accepting voucher 1001 raises the shown quota from 80.00 to 100.00 and lists the
        // voucher.
        assertTrue(text(R.id.desp_message).contains("Cuota: 100.00\nVales: 1001"));
        // Reading the same voucher a second time is refused.
        voucher("V-1001", "Este Vale ya esta ingresado");
    }

    /**
     * Resetting toasts first stops an older toast from satisfying the wait. A null toast means the
     * voucher should be accepted, shown by "Vales:" in the message.
     */
    private void voucher(String code, String toast) {
        ShadowToast.reset();
        scan(code);
        if (toast == null) {
            waitUntil(code, () -> text(R.id.desp_message).contains("Vales:"));
        } else {
            waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void aQuotaWithoutDispatchesLeftIsRefused() throws Exception {
        // The server row is changed before sign-in, so the vehicle read later already has zero
        // dispatches left.
        server.db.createStatement().execute("UPDATE tbl_vehiculos SET cuota_cant = 0 WHERE ot = 'HB010'");
        signedIn();

        vehicle("EL-HB010", "Cantidad: 80.00 Despachos: 0");
        // The missing dispatches are flagged on the vehicle field as soon as it is read, and
        // saving is refused again on the quantity.
        assertEquals("Vehiculo sin cuota disponible.\nDespachos: 0", error(R.id.desp_Vehiculo));
        scan("OP500");
        fill("12100", "12100", "5", "5");
        click(R.id.btnDespSave);
        assertEquals("No quedan despachos en la cuota.", error(R.id.desp_Cantidad1));
    }

    @Test
    public void offlineAndRefusedPostsStayPending() throws Exception {
        signedIn();

        vehicle("EL-HB010", "Cuota: 80.00/3");
        scan("OP500");
        fill("12100", "12100", "25", "25");
        // Port 1 on localhost cannot be reached, so the post fails.
        Utils.Server = "127.0.0.1:1";
        saveAndConfirm();
        assertEquals("offline", text(R.id.desp_message));
        // The failed post leaves estado 0 with no server id, yet the local vehicle row is still
        // updated to odometer 12100, quota 55 and 2 dispatches.
        assertEquals("[0|]", local("SELECT estado, syncid FROM trans").toString());
        assertEquals("[12100|55|2]", local("SELECT Odometro, Cuota, CuotaCant FROM vehiculos WHERE ot = 'HB010'").toString());

        // The server address is restored, and HB020 is deleted only on the server, so it is still
        // read locally but the server refuses the post.
        Utils.Server = "127.0.0.1:" + server.getPort();
        server.db.createStatement().execute("DELETE FROM tbl_vehiculos WHERE ot = 'HB020'");
        vehicle("EL-HB020", "NO TIENE CUOTA.");
        scan("OP500");
        fill("5500", "5500", "10", "10");
        saveAndConfirm();
        assertEquals("FALLO|Vehiculo no existe: HB020", text(R.id.desp_message));
        // Both the offline row and the refused row remain pending with estado 0.
        assertEquals(2, local("SELECT idtran FROM trans WHERE estado = '0'").size());
    }
}
