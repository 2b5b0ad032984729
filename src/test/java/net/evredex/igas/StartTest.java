/*
 * Starts the app and checks the first screen. With no dispatcher it shows login with the terminal
 * id in the drawer header, writes the printer profiles file, loads the server and printer brand
 * settings and requests a permission. With a dispatcher already set it opens on dispatch, but the
 * unregistered terminal keeps the save button disabled.
 */
package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsLoginWithTheTerminalInTheDrawerHeader() {
        start();

        assertTrue(screen() instanceof login_fragment);
        assertEquals("Terminal: " + DEVICE_ID, text(R.id.txtTerminalId));
        assertEquals("La terminal debe registrarse. Lea su carnet.", text(R.id.log_msg));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(DEVICE_ID, ((TextView) nav.getHeaderView(0).findViewById(R.id.TerminalId)).getText().toString());
        assertNotNull(activity.getSupportActionBar());
        // Start writes a non-empty printer profiles file into the external files directory.
        assertTrue(new File(activity.getExternalFilesDir(null), "printer_profiles.JSON").length() > 0);
        assertEquals("127.0.0.1:" + server.getPort(), Utils.Server);
        assertEquals("ZEBRA", Utils.PrintBrand);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aSignedInDispatcherStartsOnDispatch() {
        // The dispatcher is set before start, so the app opens on dispatch; registration is still
        // missing, so saving stays disabled.
        Utils.Despachador = "Mario Lopez";
        start();

        assertTrue(screen() instanceof despacho_fragment);
        assertEquals("Terminal no registrada. Inicie sesion con su carnet.", text(R.id.txtStatusHeader));
        assertFalse(view(R.id.btnDespSave).isEnabled());
    }
}
