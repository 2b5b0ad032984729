/*
 * Feeds NFC tag intents to the running activity and checks how a tag's id is used. Outside the
 * dispatch screen a tag only raises a toast. On the dispatch screen the id becomes the card code
 * that loads a vehicle, whether that screen was opened from the drawer or from the floating
 * button.
 */
package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

public class NfcTest extends AppTestBase {

    /**
     * Every call sends the same four-byte tag id, then idles so the intent is handled before
     * checks run.
     */
    private void readTag() {
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[] {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}));
        idle();
    }

    @Test
    public void aTagReadOnDispatchIsHandledAsACardCode() {
        // Hardware, system feature and adapter are all marked as having NFC on before start.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        start();
        sync();
        login("AP100");

        readTag();
        assertEquals("Abra el despacho desde el menu para leer carnets NFC.", ShadowToast.getTextOfLatestToast());

        nav(R.id.nav_add);
        readTag();
        // The id bytes 0x04, 0xA1, 0xB2 and 0xC3 become the upper-case hex string 04A1B2C3, which
        // loads vehicle HB020.
        assertEquals("04A1B2C3", Utils.TagId);
        assertEquals("HB020: Pickup Toyota", text(R.id.desp_Vehiculo));

        // The dispatch screen opened with the floating button takes tags too.
        nav(R.id.nav_sync);
        activity.findViewById(R.id.fab).performClick();
        idle();
        readTag();
        assertEquals("HB020: Pickup Toyota", text(R.id.desp_Vehiculo));
    }
}
