package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionsTest extends AppTestBase {

    @Test
    public void theDaysRowsAreFilteredByVehicleAndATapReprintsACopy() throws Exception {
        ListView list = openTransactions();

        type(R.id.myFilter, "HB015");
        waitUntil("filter", () -> list.getAdapter().getCount() == 1);
        tapRow(list, 0);
        clickDialog(R.id.printButtonOK);

        String receipt = printedUntil("PRINT\r\n");
        assertTrue(receipt, receipt.contains("Despacho: 000006 *COPIA*\r\n"));
        assertTrue(receipt, receipt.contains("Vehiculo   : HB015\r\n"));
    }

    @Test
    public void anotherDateShowsItsOwnRows() throws Exception {
        ListView list = openTransactions();

        click(R.id.txttDate);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("2020-01-01", text(R.id.txttDate));
        assertEquals(0, ((ListView) view(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void closeDayPrintsTheDayReport() throws Exception {
        openTransactions();

        click(R.id.btnCloseDayS);
        clickDialog(R.id.printButtonOK);

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String report = printedUntil("PRINT\r\n");
        assertTrue(report, report.startsWith("! 0 200 200 740 1\r\nTEXT 0 3 40 10 iGas - Reporte de Dia: " + today + "\r\n"));
        assertTrue(report, report.contains("TEXT 7 0 40 520 Despachos: 10     231.20\r\n"));
    }
}
