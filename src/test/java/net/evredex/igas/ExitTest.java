/*
 * Sets a dispatcher, opens the app, picks exit from the drawer and accepts its confirmation, then
 * checks that the dispatcher name is emptied and the activity is finishing.
 */
package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExitTest extends AppTestBase {

    @Test
    public void exitClearsTheDispatcherAndCloses() {
        Utils.Despachador = "Mario Lopez";
        start();
        nav(R.id.nav_off);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("", Utils.Despachador);
        assertTrue(activity.isFinishing());
    }
}
