/*
 * Checks the receipts and day reports built for Zebra and Datamax printers. Some tests use stored
 * transactions and the reprint dialog, others call the print methods directly with a built
 * transaction or with rows inserted into a fresh local database. Each test reads the printer
 * output up to the brand's end marker and checks fixed positions, omitted rows and totals.
 */
package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PrintingTest extends AppTestBase {

    @Test
    public void aDatamaxReprintGoesOutAsAnEasyPrintJob() throws Exception {
        pref("PrintBrand", "DATAMAX");
        // Opening the stored transactions and tapping the first row starts a reprint, which is
        // marked as a copy.
        tapRow(openTransactions(), 0);
        clickDialog(R.id.printButtonOK);

        String job = printedUntil("}\r\n");
        assertTrue(job, job.startsWith("\u001bEZ{PRINT:\r\n@10,10:MF107|Despacho: 000001|\r\n@40,10:MF204|VERSION: 2.42  *COPIA*|\r\n"));
        assertTrue(job, job.contains("@190,10:MF204|Vehiculo    : HB010|\r\n"));
        // The Datamax job ends with a last row at position 420 followed by the closing brace.
        assertTrue(job, job.endsWith("@420,10:MF204|.|\r\n}\r\n"));
    }

    /**
     * Builds a dispatch for HB010 with 25 units at counter 12100. Only the quota and the voucher
     * list vary between tests.
     */
    private cTran tran(String id, String cuota, String vales) {
        cTran t = new cTran();
        t.IdTran = id;
        t.Vehiculo = "HB010";
        t.Operador = "Luis Perez";
        t.Cantidad = "25";
        t.Contador = "12100";
        t.SyncId = "7";
        t.Cuota = cuota;
        t.Otros1 = "2026-12-31";
        t.Otros8 = vales;
        return t;
    }

    @Test
    public void aReceiptLeavesOutTheQuotaAndVoucherRowsWhenThereAreNone() throws Exception {
        pairPrinter();
        // A quota of -1 and an empty voucher list make the receipt drop its quota and voucher
        // rows; the label height is then 450.
        new igPrint().ZEBRAiGas(PRINTER_MAC, tran("7", "-1", ""), false);

        String receipt = printedUntil("PRINT\r\n");
        assertTrue(receipt, receipt.startsWith("! 0 200 200 450 1\r\nTEXT 0 3 40 10 Despacho: 000007\r\n"));
        assertFalse(receipt, receipt.contains("Cuota Disponible"));
        assertFalse(receipt, receipt.contains("Vales Utilizados"));
    }

    /**
     * A new helper is placed in the static database field. Row i gets time 10:1i and vehicle
     * HB01i, so counts above 10 would break the time format.
     */
    private void rows(int count) {
        Utils.mydb = new DBHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < count; i++) {
            Utils.mydb.insert("trans", new String[] {"fechahora", "destino", "destop", "cantidad", "syncid"},
                    new String[] {"2026-12-01 10:1" + i + ":00", "HB01" + i, "Luis", "10.5", ""});
        }
    }

    @Test
    public void theZebraDayReportGrowsPastFiveRows() throws Exception {
        pairPrinter();
        rows(8);
        new igPrint().ZEBRAiGasCierre(PRINTER_MAC, "2026-12-01");

        String report = printedUntil("PRINT\r\n");
        // With 8 rows the Zebra label is 620 dots high.
        assertTrue(report, report.startsWith("! 0 200 200 620 1\r\n"));
        assertTrue(report, report.contains("TEXT 7 0 40 400 8 10:17    HB017            Luis 10.50 \r\n"));
        // 8 rows of 10.5 add up to 84.00.
        assertTrue(report, report.contains("TEXT 7 0 40 460 Despachos: 8      84.00\r\n"));
    }

    @Test
    public void theDatamaxDayReportTakesTwoRowsADispatch() throws Exception {
        pairPrinter();
        rows(2);
        new igPrint().DMiGasCierre(PRINTER_MAC, "2026-12-01");

        String report = printedUntil("}\r\n");
        // Each dispatch takes two rows 30 dots apart, vehicle and amount first and then the
        // operator, so the next dispatch starts at 220.
        assertTrue(report, report.contains("@160,10:MF204|1 10:10    HB010          10.50 |\r\n@190,10:MF204|                   Luis|\r\n"
                + "@220,10:MF204|2 10:11    HB011          10.50 |\r\n"));
        // 2 rows of 10.5 give 21.00, and this report has no "Reporte de Dia" title.
        assertTrue(report, report.contains("@310,10:MF204| Despachos: 2      21.00|\r\n"));
        assertEquals(-1, report.indexOf("Reporte de Dia"));
    }
}
