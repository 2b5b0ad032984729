/*
 * Checks the summary screen. The end-of-day view lists today's dispatch count, total quantity and
 * pending rows, and prints a Datamax day report. The return button on the login screen also leads
 * to the summary, where printing without a configured printer only raises a toast.
 */
package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SummaryTest extends AppTestBase {

    @Test
    public void theDrawersEndOfDayShowsTheDayAndPrintsItsReport() throws Exception {
        pref("PrintBrand", "DATAMAX");
        signedInWithTodaysRows();
        nav(R.id.nav_eod);

        // Today's date is formatted as year-month-day, matching the heading text.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // All ten of today's rows total 231.20 and none is synced yet.
        assertEquals("Cierre del dia " + today + "\nDespachos: 10\nCantidad total: 231.20\nPendientes de sincronizar: 10",
                text(R.id.sumText));
        click(R.id.btnSumPrint);
        clickDialog(R.id.printButtonOK);

        String report = printedUntil("}\r\n");
        assertTrue(report, report.startsWith("\u001bEZ{PRINT:\r\n@10,10:MF107|iGas - Reporte del Dia|\r\n"));
        // The vehicle may appear either as its own field or padded inside a row.
        assertTrue(report, report.contains("|HB019|") || report.contains(" HB019 "));
        assertTrue(report, report.contains(":MF204| Despachos: 10     231.20|"));
    }

    @Test
    public void returnLandsOnTheSummary() {
        start();
        click(R.id.btnlogRet);
        assertTrue(screen() instanceof SummaryFragmet);

        click(R.id.btnSumPrint);
        // With no printer configured, the print button only shows a toast.
        assertEquals("No hay impresoras configuradas.", ShadowToast.getTextOfLatestToast());
    }
}
