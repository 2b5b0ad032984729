package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SyncTest extends AppTestBase {

    @Test
    public void syncPostsPendingRowsAndReplacesTheTables() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_insert);
        sync();

        String log = text(R.id.lstLog);
        assertTrue(log, log.contains("carnets: 6 registros."));
        assertTrue(log, log.contains("productos: 2 registros."));
        assertTrue(log, log.contains("vehiculos: 3 registros."));
        assertEquals("[TR300|Tractor John Deere|,Horas:120]", local("SELECT ot, descrip, Otros1 FROM vehiculos WHERE ot = 'TR300'").toString());
        // HB010 exists on the server and is posted; HB011..HB019 do not, the server fails them.
        assertEquals("[2|1]", local("SELECT estado, syncid FROM trans WHERE destino = 'HB010'").toString());
        assertEquals(9, local("SELECT idtran FROM trans WHERE syncid = ''").size());
        assertEquals("[HB010|23.12]", remote("SELECT vehiculo, cantidad FROM tbl_despachos").toString());

        // A second sync on the same screen posts only the rows still pending.
        click(R.id.btnsSync);
        waitUntil("sync again", () -> text(R.id.lstLog).split("Proceso Terminado.").length == 3 && view(R.id.btnsSync).isEnabled());
        assertEquals("[2|1]", local("SELECT estado, syncid FROM trans WHERE destino = 'HB010'").toString());

        // A row the server already has (its answer was lost) is closed as 9999; the tables are replaced.
        Utils.mydb.update("trans", "destino", "HB010", new String[] {"syncid"}, new String[] {""});
        server.db.createStatement().execute("UPDATE tbl_cards SET activo = 0 WHERE refid = 'OP500'");
        nav(R.id.nav_sync);
        click(R.id.btnsSync);
        waitUntil("second sync", () -> text(R.id.lstLog).contains("carnets: 5 registros.") && view(R.id.btnsSync).isEnabled());
        assertEquals(0, local("SELECT refid FROM carnets WHERE refid = 'OP500'").size());
        assertEquals("[9|9999]", local("SELECT estado, syncid FROM trans WHERE destino = 'HB010'").toString());
    }

    @Test
    public void failedPostsAreLoggedToAnalytics() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_insert);
        assertFalse(analyticsCalled());
        sync();

        assertTrue(analyticsCalled());
    }

    /** Firebase Analytics starts (and logs under FA) on the first event it is given. */
    private boolean analyticsCalled() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("FA")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anUnknownTerminalGetsItsMessage() {
        setDeviceId(INACTIVE_ID);
        start();
        nav(R.id.nav_sync);
        click(R.id.btnsSync);

        waitUntil("sync end", () -> view(R.id.btnsSync).isEnabled());
        assertTrue(text(R.id.lstLog).contains("Terminal Inválida.  Solicite que se active en iGas."));
        assertEquals(0, local("SELECT refid FROM carnets").size());
    }
}
