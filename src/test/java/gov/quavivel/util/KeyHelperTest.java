/*
 * Round-trip test of KeyHelper under Robolectric: bytes go in and a Base64 string comes out, which
 * must not show the plain text and must decrypt back to the same bytes. It depends on the
 * AndroidKeyStore provider that AndroidKeyStoreInstaller registers for each test's application.
 */
package gov.quavivel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Personal values go into the database encrypted with the key that the device key store wraps. */
@RunWith(RobolectricTestRunner.class)
public class KeyHelperTest {
    @Test
    public void encryptedIdNumberDecryptsBackAndHidesThePlainText() {
        Context context = RuntimeEnvironment.getApplication();
        byte[] idNo = "A123456789".getBytes(StandardCharsets.UTF_8);

        String stored = KeyHelper.encryptBase64(context, idNo);

        assertFalse(stored.contains("A123456789"));
        assertArrayEquals(idNo, KeyHelper.decryptBase64(context, stored));
    }
}
