/*
 * Holds the app's RSA and AES helpers: one-block RSA encrypt and decrypt with keys passed in as
 * encoded bytes, a per-install AES key, a SHA-256 plus AES-GCM check code and an MD5 digest. The
 * AES key is made on first use as 16 random bytes, wrapped with an RSA pair kept in the Android
 * Keystore under KEYSTORE_ALIAS, and stored as Base64 in a private SharedPreferences file. Every
 * encrypt or decrypt call unwraps that stored key again through the keystore. A second keystore
 * pair under KEYSTORE_SIGN_ALIAS is made on demand by getSignKeyStore. Failures are printed and
 * turned into null or empty results instead of exceptions, so callers must check what comes back.
 */
package gov.quavivel.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.KeyTextCodec;

// RSA 加解密
public class KeyHelper {



    /**
     * Alias of the keystore RSA pair that wraps the stored AES key; createKeyPair, rsaEncrypt and
     * rsaDecrypt must all use this same alias, or the stored key can no longer be unwrapped.
     */
    public static final String KEYSTORE_ALIAS = "tw.com.quariren.QUAVIVEL.RsaKeyStore";
    /**
     * Used both as the keystore type and as the name of the SharedPreferences file that holds the
     * stored AES key.
     */
    public static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    /**
     * Preference entry name for the stored AES key text; getSecretKey and getSecretKeyByAES both
     * read and write this entry.
     */
    public static final String KEYSTORE_SECRETKEY = "tw.com.quariren.QUAVIVEL.SecretKey";
    /**
     * ECB takes no IV, so encrypt and decrypt need nothing but the key; PKCS7 padding rounds every
     * output up to whole 16-byte blocks, e.g. 10 bytes in give 16 out and 16 bytes in give 32.
     */
    public static final String AES_MODE = "AES/ECB/PKCS7Padding";
    /**
     * With a 2048-bit key, PKCS#1 v1.5 padding takes 11 bytes, so one call handles at most 256 -
     * 11 = 245 bytes of plaintext and always yields 256 bytes.
     */
    public static final String RSA_MODE = "RSA/ECB/PKCS1Padding";

    /**
     * Keyed by source code string; each value is a map holding key text under the names privateKey
     * and publicKey. It is filled once in the static block and is a public mutable map, so any
     * caller can change its entries.
     */
    public static final HashMap<String, HashMap<String,String>> _fiscSourceKeyMap;
    /**
     * Kept apart from KEYSTORE_ALIAS so the pair made by getSignKeyStore never touches the pair
     * that wraps the AES key.
     */
    public static final String KEYSTORE_SIGN_ALIAS = "tw.com.quariren.QUAVIVEL.RsaSignKeyStore";

    static {
        // Runs once when the class loads, before any caller can read the map.
        _fiscSourceKeyMap = new HashMap<String, HashMap<String,String>>();

        // Each inner map is put first and then fetched back with get, so the put must precede the
        // two key puts for the same source code.
        _fiscSourceKeyMap.put("6", new HashMap<String,String>());
        _fiscSourceKeyMap.get("6").put("privateKey",
                "IIedjVHzEvMJtovNTfmnXNi6Cn38NjqMk2ARNHDd5CJ0IObIsbCQvHXQsoRnmh39ZoaARByXKCHdhu3JQ+hu92J0KWEL8km7o7SujBoYzuPqVSVRAnoWLoPZT3FlPrfF7Xw34Jgw2yzUMvJKWVIofZ3zMXPcAHJyj9t1f8U5EYDTh5JBCYOYw5dq9vw9SC9fCIPWDAVf9YT8aGXW46RIrWTekhxOoDv4R+8Yu7c/aPr5a92FYSjnwLouFeAqekgkJMvd9wLPPMnqgkB4jVSCLcY0jjPt95IaEEJK8WSU4nU8T75J1ZESDHHFwtaB+mJ/htZLWTje5mjzGEusj8w1Xyh84lhkXN9fQSf2TYHxDzv7aGY7fH7XJS+zewcfD6VWRXvahtHP1Dx51byDzGS2hJtTUdl7DPlRrA7NSu6osdtDHpRDSoKuP/mNy6DocdcKjvfuVLrLn0L4CK/Zo5AIrJmz9Fee0OANUfyzV1u9fU5PW9SsSrCpsSlfFxo5JnA64jyeOJd86xH9WglIfiCNrovr3r4s+U2CMuG+qpwHbHqAETIInlqhQZJpAE6hidZBeQyNuuuy1QmkiyLpZhOKtQd1QqPbnytnpIjLcJPxlowwTXmwzOo49Nmu2ICnUzYZT1m+XlmqjuUXv8ETItHYdCgq/1DXa64HXSV80z64odTL18ecZCGvk8K4YfDiLyPQGsn4J5U3sjg2FkBOiq4cnf3ldvV3h9Ddhd81DGqRJ9pPDC1hLeFtuRl8x0w40cg9/FAn3fEuSRfYnaYX1xCI04xqB2p9etUErvpzIDqZ3UiQYqUDeQqEkzjEJg0HBJQwkgQQYCmwhI+nyuHLzAVmKAoGBS2yZV51gPklrGuxnVwXRb1TadHmIglvNSyhaZy50fxHRt+PQbV70pnvcgLjHS8kl2Mscd5X/y+53EF0GdcoD0MHtQA8m6iABMvYKfDZyJ53IjSV0apmR7r81trf+e3EnsH14G3c5j3/SzLgcVbbfWCq4Q8Qz3ic5MDOP7oU/bSucV4Cr+u/WTuLDJT4cw9g61LfitpGpIwxThIDr3TOkuhO1g2mSijOz0Z9U2PIF5tazTLbrrn6iI6C9y2E3xeLn3zvyxlKVO87ycpZEkBY4ts3dzpKCkld2smLQTlXcoR6mZrNaft6zb2/NmUGqrEj7hnYFYKM/b86hC7l2gV0BEqW2UEe/P/Mld2vN8ndO5cYPSOMbGPR5gNiv0shUGq+nz96YOA7pa6s75/vAQuiTCMF7PD8Hg/rapVxEmc5rXG/KX9X2BHALoe+Rj2iPzdtqSmsqYOAWgvSiaIhfRcK1gNbmXDEsDVw52ZyrHAh3ezjIoSWZSmZd/oAfd+wFfxbOHsjttAimIO9sDraPOig3GUSd4+i+k3YnEa6zhjrkPIfc8UDkpZlMsXCJT0frlNbt7LrRO1vqkMtvZGawHpeCG4uO8jQdPqVUwCiee4qe5IquRHo+w41WglJ/KF5igddee/9u5PhNpAqdSMrBbhYbxyL2/EDHD0IbVXeKiLVEN5sbYmeIXQzx2GZpdV7x1lr3lEWs32qRXEiXrdZUaADkfSgOYTkO18rrPbz6wncj4W8rynFXUyLYFieEZbmG/0Hw+z1IMPO");
        _fiscSourceKeyMap.get("6").put("publicKey",
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj4vlaS9t4s+VIRut4SqoIqi7VcU7ZM+hW0kGyDXXqGi2DvH+w869lugj34voTSGExdI1IxeR906mmioU7RXETsGPrA9HQpo3LIav64YUluB22WAVFALV8soCFLge2oE1rLfuM+AW0bKfe6hzRAUgdR7rcF+83rmKqoIFQScqTIIqdgUrRpQnwF1Y8p1nYsi/nrlQfhWXwO0/+0dcZZFqHFlcILc3xr2Akdh/PU4mYKnrIgMwzVF355hN4qTC3CKzHljiXtKzTUHCeHlt7Yk1PplK8FqNT8i/og/8Ivw7QAESGuQ5yJR25tuuN/VYwh1qTMcDfdXN25PrMg8kukqCbQIDAQAB");

        _fiscSourceKeyMap.put("7000", new HashMap<String,String>());
        _fiscSourceKeyMap.get("7000").put("privateKey",
                "IIedjVHzEvMJtovNTfmnXNi6Cn38NjqMk2ARNHDd5CJ0IObIsbCQvHXQsoRnmh39ZoaARByXKCHdhu3JQ+hu92J0KWEL8km7o7SujBoYzuPqVSVRAnoWLoPZT3FlPrfF7Xw34Jgw2yzUMvJKWVIofZ3zMXPcAHJyj9t1f8U5EYDTh5JBCYOYw5dq9vw9SC9fCIPWDAVf9YT8aGXW46RIrWTekhxOoDv4R+8Yu7c/aPr5a92FYSjnwLouFeAqekgkJMvd9wLPPMnqgkB4jVSCLcY0jjPt95IaEEJK8WSU4nU8T75J1ZESDHHFwtaB+mJ/htZLWTje5mjzGEusj8w1Xyh84lhkXN9fQSf2TYHxDzv7aGY7fH7XJS+zewcfD6VWRXvahtHP1Dx51byDzGS2hJtTUdl7DPlRrA7NSu6osdtDHpRDSoKuP/mNy6DocdcKjvfuVLrLn0L4CK/Zo5AIrJmz9Fee0OANUfyzV1u9fU5PW9SsSrCpsSlfFxo5JnA64jyeOJd86xH9WglIfiCNrovr3r4s+U2CMuG+qpwHbHqAETIInlqhQZJpAE6hidZBeQyNuuuy1QmkiyLpZhOKtQd1QqPbnytnpIjLcJPxlowwTXmwzOo49Nmu2ICnUzYZT1m+XlmqjuUXv8ETItHYdCgq/1DXa64HXSV80z64odTL18ecZCGvk8K4YfDiLyPQGsn4J5U3sjg2FkBOiq4cnf3ldvV3h9Ddhd81DGqRJ9pPDC1hLeFtuRl8x0w40cg9/FAn3fEuSRfYnaYX1xCI04xqB2p9etUErvpzIDqZ3UiQYqUDeQqEkzjEJg0HBJQwkgQQYCmwhI+nyuHLzAVmKAoGBS2yZV51gPklrGuxnVwXRb1TadHmIglvNSyhaZy50fxHRt+PQbV70pnvcgLjHS8kl2Mscd5X/y+53EF0GdcoD0MHtQA8m6iABMvYKfDZyJ53IjSV0apmR7r81trf+e3EnsH14G3c5j3/SzLgcVbbfWCq4Q8Qz3ic5MDOP7oU/bSucV4Cr+u/WTuLDJT4cw9g61LfitpGpIwxThIDr3TOkuhO1g2mSijOz0Z9U2PIF5tazTLbrrn6iI6C9y2E3xeLn3zvyxlKVO87ycpZEkBY4ts3dzpKCkld2smLQTlXcoR6mZrNaft6zb2/NmUGqrEj7hnYFYKM/b86hC7l2gV0BEqW2UEe/P/Mld2vN8ndO5cYPSOMbGPR5gNiv0shUGq+nz96YOA7pa6s75/vAQuiTCMF7PD8Hg/rapVxEmc5rXG/KX9X2BHALoe+Rj2iPzdtqSmsqYOAWgvSiaIhfRcK1gNbmXDEsDVw52ZyrHAh3ezjIoSWZSmZd/oAfd+wFfxbOHsjttAimIO9sDraPOig3GUSd4+i+k3YnEa6zhjrkPIfc8UDkpZlMsXCJT0frlNbt7LrRO1vqkMtvZGawHpeCG4uO8jQdPqVUwCiee4qe5IquRHo+w41WglJ/KF5igddee/9u5PhNpAqdSMrBbhYbxyL2/EDHD0IbVXeKiLVEN5sbYmeIXQzx2GZpdV7x1lr3lEWs32qRXEiXrdZUaADkfSgOYTkO18rrPbz6wncj4W8rynFXUyLYFieEZbmG/0Hw+z1IMPO");
        _fiscSourceKeyMap.get("7000").put("publicKey",
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj4vlaS9t4s+VIRut4SqoIqi7VcU7ZM+hW0kGyDXXqGi2DvH+w869lugj34voTSGExdI1IxeR906mmioU7RXETsGPrA9HQpo3LIav64YUluB22WAVFALV8soCFLge2oE1rLfuM+AW0bKfe6hzRAUgdR7rcF+83rmKqoIFQScqTIIqdgUrRpQnwF1Y8p1nYsi/nrlQfhWXwO0/+0dcZZFqHFlcILc3xr2Akdh/PU4mYKnrIgMwzVF355hN4qTC3CKzHljiXtKzTUHCeHlt7Yk1PplK8FqNT8i/og/8Ivw7QAESGuQ5yJR25tuuN/VYwh1qTMcDfdXN25PrMg8kukqCbQIDAQAB");

        _fiscSourceKeyMap.put("7", new HashMap<String,String>());
        _fiscSourceKeyMap.get("7").put("privateKey",
                "/+Gnt12/GHEJtovNTfmnXNi6Cn38NjqMrYRIf+/SQZ07icPj6zOK9bpW5LjgZA1nQW+rLrLFyMcV1rd3nxtoGEDWZKpBmGAouhAqp8NCpuQad9N6kNPPAR3SAsLk4alDlTkKUUmjZnA8vz2tw7byERXeKgXDfMRCdbHBOCMlWRX/L9Ic1KdUmfPdmIt/j+sBjz7PfkoVaUNEpyf6dHNIpyvmj2t3RmspMqWJoZdgVd43+Y5x8n+MFInbHAz5fPf1rAf9lIOluU8DApZ9Tn4/ViyIJVIRffICDUo9AG8d+Bq/QWSFBVh2+QZUlcf746BT35GdtuURoTuhRWns8FBr77QmrNu19YS8ZwshEJfwS7tfS3XCIRwl3kzjFAK2WP2Rnd4dnyO/AEkx/BUIDm8Es9lQIXmZtzXIy1Y6mZKYoGlX9XGLzGCz+vNiqpTQQo9v5J0dDDRPfQmv+bnZXxMZa0y/fjxhTysUEGxZuVMsg2yox0K9fvl4tNPYwVCDWnkK+biDWWNz1sOhj0Kv9B9UghI9GiGvC3GZUU7lW+FZwVwakooWBeYicB3cGSf/oLB2Z0hhlPyLxxUA3+SE0dfeQcbxqDYCSlPGEJHswpCMydsV4VqzeH6AcaCpCfrydeM95gMAnb4LAyWeOeAenjHYMDrLWlKugcI7mOc0NzAtdk8fjIhsKTu++3Gk9X2FI0XCgaPyB1HU1GuawGu665m1IJ0kCEww5WrBIISTddUl/C6O89CkVsfj1AB4oWUYPlhflU+N0XXQxhiRclpp8M3efysSrO2FiCHzcdtuAxePmweaYyvdyRy2AuH9cY6fQjjMp/2pWga3D8DBsSNqKsZiSUnL47JNglgbOu49bfadMHkI8yDaDCan0zGC4utahXJ7+36MZ3EXdcokPyRfCqPf5LgO78M3cOL0VvWlzQEZvTurIRVL+Gznmf/KVVHzwFdnE9LsyWECGULZuPZaDGlp6PrVdMrztSGDSlLEuydxOpKGIq70mkUi/lcAdWoVKefJsXx8N9PErS6boTLlfvsE7oaPpWLE/wiWdLkTkSMS84kKvyNd2HO/PCm1zBqrxnwDbqIdGcWcf+7r0Um8fccriCbSjCDQVxkvxpX6VX/yfneQbhlWuyJxPBbu4yiDSEbiDI/IWOE12WIlRDhGyeCpSaU60IDrkgvwI3++mSncqlglf0Gg80OSB0I2P6115g5INZMKyV6h+JWiQb+Bws/dg6aCvX3AA3EHdfZYoz4S8X6Lk1lwKtHI5dBbgULsZvBZtzkn7zSxZfFmsFMpDCbrc4waTnHMWifrVfGrDahkFBHLWvApqIz2KGrUpEOy5HgY7Y7oDcghxzud9nf1yEdmEu8pghRiTQBNlDS80wyBWGYr+wSc+Yug8omy02Uua8OB0Udk731PSYXwX6jhC+TwPekc7MFsKWQtL7RRNOuwco/D7CXpH3LZh0A4VmpnNXnOALFXjpBRoGBTZsFgmsmhAU8YBB0NrCPHNFh5KDpJ5qPfLUVejhIUTkTqqHmg/OAKwbBg5l7D/y623p0p4FaEiV1135/wRB0SJThlcJ2Y7VA6k8XmJ5ejtzuLpwbT0fDGjbsEUoFtVkWu9+IRa2yEpsIbrGWhx5cT");
        _fiscSourceKeyMap.get("7").put("publicKey",
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA7EvZzxBEWyld/VWJxr9oIRZkrCkCexFKrkNF/hvpzEJz2cz3L/L25yW2es4f7pI1V64iPA2txLlQHuQdfiMlXxzqBdYR6mQQLrkABYuodZr3YCDivj9TXe2T0yAMxsMfuWZ0OZ+WKAq02xnB6oDduxJeEkpJyAVEmnxItYjG0a7J2XujW66PAGVTyzO2d77BrKZISI2vL9KfbEEAp8tluzABz5W3DSKgjCNcByIx/oG3IG6fPT4zJQd5w2//ibckAwH7/Vd7zhsYaICtCKB5pYgo8aOZgY5GNtWC9Ja4WywsWIN7G2euLgirMqXoy+2kQmhGiyN+FZmw/sWT8E0PXQIDAQAB");

        _fiscSourceKeyMap.put("3", new HashMap<String,String>());
        _fiscSourceKeyMap.get("3").put("privateKey","");
        _fiscSourceKeyMap.get("3").put("publicKey","");

    }

    /**
     * Parses key as an X.509 public key encoding and RSA-encrypts data in one block, so data must
     * fit the key's PKCS#1 limit, 245 bytes for a 2048-bit key. Returns null when parsing or
     * encryption fails; a null key throws instead, because the key spec rejects it before the try
     * can help.
     */
    public static byte[] fiscEncrypt(byte[] key,byte[] data) {
        KeyFactory keyFactory = null;
        // Stays null unless doFinal succeeds, which is the only failure signal callers get.
        byte[] encryptionBytes = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");

            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(key));
            Cipher cipher=null;
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptionBytes = cipher.doFinal(data);
            // Logs the result through MD5.encodeHex in upper case; reached only after a successful
            // doFinal.
            System.out.println("已加密" + String.valueOf(MD5.encodeHex(encryptionBytes)).toUpperCase());
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return encryptionBytes;
    }

    /**
     * Same one-block RSA call as fiscEncrypt, but with a PKCS#8 private key in encrypt mode, so
     * the output can be reversed only with the matching public key. The same 245-byte limit for
     * 2048-bit keys applies, and null comes back on failure.
     */
    public static byte[] fiscMacEncrypt(byte[] key,byte[] data) {
        KeyFactory keyFactory = null;
        byte[] encryptionBytes = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");

            RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(key));
            Cipher cipher=null;
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE,privateKey);
            encryptionBytes = cipher.doFinal(data);
            System.out.println("MAC已加密：" + String.valueOf(MD5.encodeHex(encryptionBytes)).toUpperCase());
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return encryptionBytes;
    }

    /**
     * Inverse of fiscEncrypt: parses key as PKCS#8 and decrypts one RSA block. code must be
     * exactly one block, 256 bytes for a 2048-bit key; a mismatched key or damaged block surfaces
     * as BadPaddingException and the method returns null.
     */
    public static byte[] fiscDecrypt(byte[] key,byte[] code) {
        byte[] decryptionBytes  = null;
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(key));
            Cipher cipher=null;
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            decryptionBytes  = cipher.doFinal(code);
            System.out.println("已解密" + String.valueOf(MD5.encodeHex(decryptionBytes)).toUpperCase());
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return decryptionBytes;
    }

    /**
     * AES-encrypts input with the stored key and returns single-line Base64; 10 input bytes give
     * 16 cipher bytes and a 24-character string.
     */
    public static String encryptBase64(Context context, byte[] input) {
        byte[] code = encrypt(context, input);
        String base64 = Base64.encodeToString(code, Base64.NO_WRAP);
        // NO_WRAP already leaves out line breaks; stripping them again keeps the output
        // single-line in any case.
        base64 = base64.replaceAll("\r","").replaceAll("\n","");

        if(base64 == null) base64 = "";

        return base64;
    }

    /**
     * Builds a new cipher on every call and fetches the key through getSecretKey, so each call
     * costs one keystore RSA decryption. Returns null if any crypto step fails.
     */
    public static byte[] encrypt(Context context, byte[] input) {
        try {
            Cipher c = Cipher.getInstance(AES_MODE);

            c.init(Cipher.ENCRYPT_MODE, getSecretKey(context));
            byte[] encodedBytes = c.doFinal(input);
            return encodedBytes;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inverse of encryptBase64; CR and LF are stripped first so text that was wrapped elsewhere
     * still decodes. Returns null if decryption fails.
     */
    public static byte[] decryptBase64(Context context, String base64) {
        byte[] input = Base64.decode(base64.replaceAll("\r","").replaceAll("\n",""), Base64.NO_WRAP);
        return decrypt(context, input);
    }

    /**
     * input must be a whole number of 16-byte blocks ending in valid padding, made with the same
     * stored key; otherwise doFinal throws and null is returned.
     */
    public static byte[] decrypt(Context context, byte[] input) {
        try {
            Cipher c = Cipher.getInstance(AES_MODE);
            c.init(Cipher.DECRYPT_MODE, getSecretKey(context));
            byte[] decodedBytes = c.doFinal(input);
            return decodedBytes;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Generates a 2048-bit RSA pair under KEYSTORE_ALIAS inside the Android Keystore only when the
     * alias is absent, so repeated calls leave an existing pair untouched. Callers reach the
     * private key only through the alias. The context argument is not read.
     */
    public static void createKeyPair(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            // The Android keystore must be loaded before any query; it takes no stream or
            // password, hence null.
            keyStore.load(null);
            if (!keyStore.containsAlias(KEYSTORE_ALIAS)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER);
                generator.initialize(new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS,
                        KeyProperties.PURPOSE_DECRYPT|KeyProperties.PURPOSE_ENCRYPT
                                |KeyProperties.PURPOSE_SIGN|KeyProperties.PURPOSE_VERIFY)
                        .setDigests(KeyProperties.DIGEST_SHA256,
                                KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setKeySize(2048)
                        .build());
                // The pair is stored under the alias as a side effect of generation; the returned
                // KeyPair is not needed.
                generator.generateKeyPair();
            }
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ensures a pair exists under KEYSTORE_SIGN_ALIAS and returns the loaded keystore for callers
     * to fetch it from. Returns null when the entry is not a private key entry; after a caught
     * exception it returns whatever keyStore holds at that point, which is null only if
     * getInstance itself failed.
     */
    public static KeyStore getSignKeyStore(Context context) {
        KeyStore keyStore =null;
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(null);
            if (!keyStore.containsAlias(KEYSTORE_SIGN_ALIAS)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER);
                generator.initialize(new KeyGenParameterSpec.Builder(KEYSTORE_SIGN_ALIAS,
                        KeyProperties.PURPOSE_DECRYPT|KeyProperties.PURPOSE_ENCRYPT
                                |KeyProperties.PURPOSE_SIGN|KeyProperties.PURPOSE_VERIFY)
                        .setDigests(KeyProperties.DIGEST_SHA256,
                                KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setKeySize(2048)
                        .build());
                generator.generateKeyPair();
                // Takes and loads a new instance after generation, so the getEntry call below
                // reads the keystore as it stands with the new entry.
                keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
                keyStore.load(null);
            }

            // Android keystore entries are read with a null protection parameter; anything other
            // than a PrivateKeyEntry, including null for a missing alias, fails this instanceof
            // check.
            Boolean signSafe = keyStore.getEntry(KEYSTORE_SIGN_ALIAS, null) instanceof KeyStore.PrivateKeyEntry;
            if (signSafe == false) return  null;

        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return keyStore;
    }

    /**
     * Wraps secret with the public key of the KEYSTORE_ALIAS pair, creating the pair first if its
     * certificate is missing. For the 16-byte AES key this yields one 256-byte block. Returns null
     * on a caught failure.
     */
    private static byte[] rsaEncrypt(Context context, byte[] secret) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(null);
            Cipher inputCipher = Cipher.getInstance(RSA_MODE);
            Certificate cert = keyStore.getCertificate(KEYSTORE_ALIAS);
            if(cert == null) {
                createKeyPair(context);
                // Reads again from the already loaded instance after createKeyPair has added the
                // entry through its own keystore instance.
                cert = keyStore.getCertificate(KEYSTORE_ALIAS);
            }
            inputCipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(
                    outputStream, inputCipher);
            cipherOutputStream.write(secret);
            // close runs the cipher's doFinal and writes the one RSA block into outputStream;
            // reading the bytes before close would give an empty result.
            cipherOutputStream.close();
            return outputStream.toByteArray();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unwraps a block made by rsaEncrypt with the keystore private key of KEYSTORE_ALIAS. If the
     * pair is missing it is created here, but a newly created pair does not match data wrapped by
     * an earlier one.
     */
    private static byte[] rsaDecrypt(Context context, byte[] encrypted) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(null);
            Cipher output = Cipher.getInstance(RSA_MODE);
            Certificate cert = keyStore.getCertificate(KEYSTORE_ALIAS);
            if(cert == null) {
                createKeyPair(context);
                cert = keyStore.getCertificate(KEYSTORE_ALIAS);
            }
            // getKey with a null password gives a handle to the keystore private key; the key
            // material itself stays inside the keystore.
            output.init(Cipher.DECRYPT_MODE, (PrivateKey) keyStore.getKey(
                    KEYSTORE_ALIAS, null));
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(encrypted), output);
            // Reads one byte at a time into a list because the plaintext length is known only when
            // the stream ends; for a 16-byte key the loop adds 16 bytes before read returns -1.
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            // Copies the boxed bytes into a plain array of the exact length read.
            byte[] bytes = new byte[values.size()];
            for(int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }
            return bytes;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an AES key from the same preference entry as getSecretKey, but creates and reads the
     * 16 bytes as plain Base64 without keystore wrapping. The entry's stored form therefore
     * depends on which of the two methods wrote it first, and each method expects its own form.
     */
    public static Key getSecretKeyByAES(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEYSTORE_PROVIDER,
                Context.MODE_PRIVATE);
        String encrypted = preferences.getString(KEYSTORE_SECRETKEY, null);
        // A missing entry and an empty one both count as absent, so a new key is made in either
        // case.
        if(encrypted == null || encrypted.length() <= 0) {
            byte[] secret = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(secret);
            encrypted = Base64.encodeToString(secret, Base64.NO_WRAP);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEYSTORE_SECRETKEY, encrypted);
            // commit writes synchronously, so the new key is stored before it is first used.
            editor.commit();
        }

        byte[] encryptedKeyBytes =  Base64.decode(encrypted, Base64.NO_WRAP);
        // 16 decoded bytes give an AES-128 key.
        SecretKey secretKey = new SecretKeySpec(encryptedKeyBytes, "AES");
        return secretKey;
    }

    /**
     * Returns the per-install AES key: on first use it makes 16 random bytes, wraps them with
     * rsaEncrypt and stores the 256-byte result as a 344-character Base64 string; every later call
     * unwraps that string again with rsaDecrypt. The key needs both the preference entry and the
     * keystore pair, so losing either leaves data from encrypt unreadable.
     */
    public static Key getSecretKey(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEYSTORE_PROVIDER,
                Context.MODE_PRIVATE);
        String encrypted = preferences.getString(KEYSTORE_SECRETKEY, null);
        if(encrypted == null || encrypted.length() <= 0) {
            byte[] secret = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(secret);
            encrypted = Base64.encodeToString(rsaEncrypt(context, secret), Base64.NO_WRAP);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEYSTORE_SECRETKEY, encrypted);
            editor.commit();
        }

        // Decodes the stored text and unwraps it through the keystore; the resulting 16 bytes
        // become the AES key.
        byte[] encryptedKeyBytes =  rsaDecrypt(context, Base64.decode(encrypted, Base64.NO_WRAP));
        SecretKey secretKey = new SecretKeySpec(encryptedKeyBytes, "AES");
        return secretKey;
    }

    /**
     * Hashes the UTF-8 bytes of input with MD5 and returns MD5.encodeHex of the 16-byte digest as
     * a String; the empty string comes back only if MD5 is unavailable.
     */
    public static String getMD5(String input) {
        try {
            return String.valueOf(MD5.encodeHex(MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Computes a short code over message: SHA-256 of its UTF-8 bytes, AES-GCM encrypted with the
     * key from KeyTextCodec.toBytes(tcbKey), then the last 8 bytes passed to KeyTextCodec.toText.
     * Returns the empty string on a caught failure.
     */
    public static String getTcbMacCode(String message, String ivh,  String tcbKey) {
        String ret = "";
        MessageDigest md = null;
        SecretKeySpec secretkey;
        Cipher cipher =null;
        String tcbRet = "";
        try {

            md = MessageDigest.getInstance("SHA-256");
            md.update(message.getBytes(StandardCharsets.UTF_8));
            byte[] messageDigest = md.digest();
            byte[] key = KeyTextCodec.toBytes(tcbKey);
            secretkey = new SecretKeySpec( key, "AES");
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The nonce is ivh written twice in UTF-8 and the tag is 128 bits; e.g. a 6-character
            // ASCII ivh gives a 12-byte nonce.
            GCMParameterSpec spec = new GCMParameterSpec(128, (ivh+ivh).getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, secretkey, spec);
            // GCM output is the 32-byte encrypted digest followed by the 16-byte tag, 48 bytes in
            // all, so the last 8 bytes taken below, offsets 40 to 47, are the second half of the
            // tag.
            byte[] tcbRetByte = cipher.doFinal(messageDigest);

            //get last 64 bits
            tcbRet = KeyTextCodec.toText(Arrays.copyOfRange(tcbRetByte, tcbRetByte.length-8, tcbRetByte.length));
            // Prints the code before returning it.
            System.out.println(tcbRet);
            return tcbRet;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Resolves the running Application by reflection on ActivityThread, since main has no Context
     * of its own, then round-trips a sample string through encryptBase64, encrypt, decrypt and
     * decryptBase64. Any failure, including reflection outside an app process, is caught and
     * printed.
     */
    public static void main(String[] args) {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication;
            currentApplication = activityThread.getMethod("currentApplication");
            Application app = (Application)currentApplication.invoke(null, (Object[])null);


            String str = "A123456789";
            // 10 UTF-8 bytes pad to one 16-byte block, so key is a 24-character string and key1
            // decodes back to 16 bytes.
            String key = encryptBase64(app,str.getBytes("UTF-8"));
            byte[] key1 = Base64.decode(key, Base64.NO_WRAP);

            byte[] encrypted = encrypt(app,str.getBytes("UTF-8"));
            // Decrypting with the same stored key should give back the original 10 bytes.
            byte[] decrypted = decrypt(app,encrypted);
            byte[] key2 = decryptBase64(app,key);
            String str3 = new String(decrypt(app,encrypted), "UTF-8");

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }


}
