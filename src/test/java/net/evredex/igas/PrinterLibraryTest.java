package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import welvatro.connection.ConnectionBase;
import welvatro.connection.Connection_Bluetooth;
import welvatro.printer.DocumentEZ;
import welvatro.printer.DocumentExPCL_LP;
import welvatro.printer.DocumentExPCL_PP;
import welvatro.printer.ParametersEZ;
import welvatro.printer.ParametersExPCL_LP;
import welvatro.printer.ParametersExPCL_PP;
import welvatro.printer.configuration.dpl.PrinterState_DPL;

public class PrinterLibraryTest extends AppTestBase {

    private static String text(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void documentsBuildTheirCommandStreams() {
        DocumentExPCL_LP lp = new DocumentExPCL_LP(3);
        ParametersExPCL_LP bold = new ParametersExPCL_LP();
        bold.setIsBold(true);
        lp.writeText("Hola", bold);
        assertEquals("\u001bEN\u001bK3\r\u001bTF\u00ee\u0007\u001ba\u0003\u001bQD+\u00be\u001bM000\r"
                + "\u001bK3\r\u001bU1\u001bM000\rHola\u001bU0\r\n", text(lp.getDocumentData()));

        DocumentExPCL_PP pp = new DocumentExPCL_PP(DocumentExPCL_PP.PaperWidth.PaperWidth_384);
        pp.writeText("Hola", 10, 20);
        assertEquals("\u001bP$\u001bPP\r\nBeginPage;\r\nSetMargin(0,0);\r\nSetPageSize(384,4000);\r\n"
                + "DrawText(20,10,1,0,\"<f=3></b></u><w=1><h=1>Hola\");\r\nEndPage;\r\n\u001bP#\u0004", text(pp.getDocumentData()));

        DocumentEZ ez = new DocumentEZ("MF107");
        ParametersEZ font = new ParametersEZ();
        ez.writeText("Uno", 10, 20, font);
        font.setFont("MF204");
        ez.writeText("Dos", 40, 20, font);
        assertEquals("\u001bEZ{PRINT:\r\n@10,20:MF107|Uno|\r\n@40,20:MF204|Dos|\r\n}\r\n", text(ez.getDocumentData()));
    }

    @Test
    public void rawByteValuesAndDoubleSizesKeepTheirBytes() {
        DocumentExPCL_LP lp = new DocumentExPCL_LP(3);
        lp.setLineSpacing((byte) 200);
        lp.setVerticalTabHeight((byte) 150);
        lp.setSensorSensitivity((byte) -1);
        lp.writeBarCode(ParametersExPCL_LP.BarcodeExPCL_LP.Code39, "AB", true, (byte) 0x80);
        ParametersExPCL_LP wide = new ParametersExPCL_LP();
        wide.setHorizontalMultiplier(2);
        lp.writeText("W", wide);
        ParametersExPCL_LP tall = new ParametersExPCL_LP();
        tall.setVerticalMultiplier(2);
        lp.writeText("T", tall);

        String doc = text(lp.getDocumentData());
        assertTrue(doc.contains("\u001ba\u00c8\u001bTV\u0096\u001bQQ\u00ff"));
        assertTrue(doc.contains("\u001bZ1\u0002\u0080AB\r\n"));
        assertTrue(doc.contains("\u000e\u001d\u001bM000\rW"));
        assertTrue(doc.contains("\u000f\u001c\u001bM000\rT"));
    }

    @Test
    public void aPdfIsWrittenAsOneRasterImageAPage() throws Exception {
        // The first page is 200 by 100 points; the second takes 100 by 300 from its parent.
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 100 300] >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >> endobj\n"
                + "4 0 obj << /Type /Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";
        File file = File.createTempFile("two-pages", ".pdf");
        Files.write(file.toPath(), pdf.getBytes(StandardCharsets.ISO_8859_1));
        DocumentExPCL_LP lp = new DocumentExPCL_LP(1);
        lp.writePDF(file.getPath(), 64);
        // At 64 dots the pages are 32 and 192 rows high; a white row is its header and 8 blank bytes.
        String row = "\u001bV\u0001\u0000" + "\u0000".repeat(8);
        assertEquals(text(new DocumentExPCL_LP(1).getDocumentData()) + row.repeat(32 + 192), text(lp.getDocumentData()));
    }

    @Test
    public void rangeChecksRefuseOutOfRangeValues() {
        ParametersExPCL_LP lp = new ParametersExPCL_LP();
        ParametersExPCL_PP pp = new ParametersExPCL_PP();
        DocumentExPCL_PP doc = new DocumentExPCL_PP(DocumentExPCL_PP.PaperWidth.PaperWidth_384);
        Runnable[] refused = {
                () -> lp.setFontIndex(100),
                () -> lp.setPrintContrastLevel(0),
                () -> lp.setHorizontalMultiplier(3),
                () -> pp.setVerticalMultiplier(0),
                () -> pp.setBarCodeHeight((byte) 0),
                () -> doc.writeText("x", 10, 385),
        };
        for (Runnable r : refused) {
            try {
                r.run();
                fail("accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
        lp.setHorizontalMultiplier(2);
        assertEquals(2, lp.getHorizontalMultiplier());
        assertEquals(1, pp.getVerticalMultiplier());
    }

    /** A query whose whole answer is one value. */
    static class Version extends PrinterState_DPL {
        Version() {
            m_Query = "\u0001KV";
            m_QueryDescription = "Version";
            addName("", "Version");
        }
    }

    @Test
    public void aPrinterIsQueriedThroughAConnection() throws Exception {
        pairPrinter();
        ConnectionBase conn = Connection_Bluetooth.createClient(PRINTER_MAC);
        conn.open();
        Thread printer = new Thread(() -> {
            try {
                waitForQuery();
                shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER_MAC)
                        .createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder()
                        .write("VER 1.23".getBytes(StandardCharsets.ISO_8859_1));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        printer.start();
        Version version = new Version();
        version.queryPrinter(conn, 1000);
        conn.close();

        assertTrue(version.getValid());
        assertEquals("VER 1.23", version.queryResult(""));
        assertEquals("\u0001KV", printedText());
    }

    private void waitForQuery() throws InterruptedException {
        while (!printedText().contains("KV")) {
            Thread.sleep(10);
        }
    }
}
