/*
 * Checks MD5's ciphers from outside: the text encryption is undone with plain JDK calls, and the
 * triple-DES bytes must survive a hex round trip.
 */
package gov.quavivel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** What the servers get: a text that the holder of host and key decrypts, and hex of the card cipher. */
public class MD5Test {
    @Test
    public void encryptedTextOpensWithTheHostAndKey() throws Exception {
        String sid = MD5.encrypt("m0.hospital.example", "YOUR_SECRET_KEY", "A123456789");

        // The key is the 16-byte MD5 of host then secret, so AES/ECB/PKCS5 decryption of the
        // Base64-decoded result must yield the ID number.
        byte[] key = MessageDigest.getInstance("MD5").digest("m0.hospital.exampleYOUR_SECRET_KEY".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        assertEquals("A123456789", new String(cipher.doFinal(Base64.getDecoder().decode(sid)), StandardCharsets.UTF_8));
    }

    @Test
    public void hexCarriesTheTripleDesCipherBothWays() {
        byte[] cipher = MD5.encrypt(new byte[24], "DESede", "DESede/ECB/PKCS5Padding", null, "{\"lidm\":\"F1\"}".getBytes());
        String hex = String.valueOf(MD5.encodeHex(cipher)).toUpperCase();

        // The 13-byte JSON pads to two 8-byte triple-DES blocks, 16 bytes in all, which is 32 hex
        // digits.
        assertEquals(32, hex.length());
        assertArrayEquals(cipher, MD5.decodeHex(hex));
    }
}
