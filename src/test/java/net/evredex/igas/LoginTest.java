/*
 * Checks login by card. A valid card registers the terminal, sets the dispatcher name and header,
 * stores the inactivity time, odometer lock and receipt delivery settings in shared preferences,
 * and records the card on the server's terminal row. Each refusal case leaves its own message on
 * the login screen.
 */
package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void aCardRegistersTheTerminalAndOpensDispatch() throws Exception {
        start();
        sync();
        login("AP100");

        assertTrue(Utils.isRegistered);
        assertEquals("Mario Lopez", Utils.Despachador);
        assertEquals("Mario Lopez en Estacion Central", text(R.id.txtStatusHeader));
        SharedPreferences prefs = MainActivity.sharedpreferences;
        assertEquals(30, prefs.getInt("TiempoInactividad", 0));
        assertTrue(prefs.getBoolean("BlockOdometro", false));
        assertEquals("printer", prefs.getString("ReceiptDeliver", ""));
        // The server links this terminal id to the card that signed in.
        assertEquals("[AP100]", remote("SELECT despachador FROM tbl_terminales WHERE terminal_id = '" + DEVICE_ID + "'").toString());
    }

    @Test
    public void eachRefusalGivesItsMessage() {
        start();
        sync();
        nav(R.id.nav_login);

        // An unknown code is refused before any terminal or station check.
        attempt("NOPE", "Codigo invalido: NOPE");
        // Each static id is set back before the next attempt, so only one cause of refusal applies
        // at a time.
        Utils.TerminalId = INACTIVE_ID;
        attempt("AP100", "Terminal Inválida.  Solicite que se active en iGas.");
        Utils.TerminalId = DEVICE_ID;
        Utils.StationId = "9";
        attempt("AP100", "Estacion seleccionada es invalida.  Seleccione una correcta.");
        Utils.StationId = "1";
        // Port 1 cannot be reached, so the last attempt fails to connect, and the login screen
        // stays shown.
        Utils.Server = "127.0.0.1:1";
        attempt("AP100", "No logro comunicacion");
        assertTrue(screen() instanceof login_fragment);
    }

    /**
     * Waits for the exact message, because the check answers asynchronously.
     */
    private void attempt(String code, String message) {
        type(R.id.log_Code, code);
        click(R.id.btnlogSave);
        waitUntil(message, () -> text(R.id.log_msg).equals(message));
    }
}
