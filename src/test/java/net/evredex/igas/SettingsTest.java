/*
 * Opens the settings screen, checks the values it shows from the current configuration, and saves
 * new station, printer and sequence values. A save is checked in shared preferences, the static
 * printer address, a toast, the return to the summary screen, and the id of the next inserted row.
 * A sequence that is not a number is refused and the stored correlativo is kept.
 */
package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsAreShownAndSaved() {
        start();
        nav(R.id.nav_sett);
        assertEquals("127.0.0.1:" + server.getPort(), text(R.id.sett_Name));
        assertEquals(DEVICE_ID, text(R.id.sett_TerminalId));
        assertEquals("ZEBRA", ((Spinner) view(R.id.sett_PrintBRAND)).getSelectedItem().toString());
        assertEquals("1", text(R.id.sett_Secuencia));

        type(R.id.sett_StationId, "2");
        type(R.id.sett_PrintMAC, "AA:BB:CC:DD:EE:FF");
        ((Spinner) view(R.id.sett_PrintBRAND)).setSelection(2);
        // A sequence of 500 makes the next inserted transaction id 501, as the insert action then
        // shows.
        type(R.id.sett_Secuencia, "500");
        click(R.id.btnsetSave);

        assertEquals("2", MainActivity.sharedpreferences.getString("StationId", ""));
        assertEquals("DATAMAX", MainActivity.sharedpreferences.getString("PrintBrand", ""));
        assertEquals("AA:BB:CC:DD:EE:FF", Utils.PrinterMAC);
        assertEquals("Configuracion guardada.", ShadowToast.getTextOfLatestToast());
        // After saving, the app returns to the summary screen.
        assertTrue(screen() instanceof SummaryFragmet);
        shadowOf(activity).clickMenuItem(R.id.action_insert);
        assertEquals("501", local("SELECT min(idtran) FROM trans").get(0));
    }

    @Test
    public void aSequenceThatIsNotANumberIsRefused() {
        start();
        nav(R.id.nav_sett);
        // Text that is not a number is refused with a toast, and the stored correlativo stays at
        // 1.
        type(R.id.sett_Secuencia, "abc");
        click(R.id.btnsetSave);

        assertTrue(ShadowToast.showedToast("No logro guardar el correlativo."));
        assertEquals("1", Utils.mydb.GetCorrelativo());
    }
}
