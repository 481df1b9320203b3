/*
 * Encrypts text into Base64 with one fixed key. Equal inputs always give equal output, so the
 * result can be matched against stored values.
 */
package sg.com.m1.m1eload.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import sg.com.m1.m1eload.base.MyApp;

public class CryptoUtils {

    /**
     * AES/ECB/PKCS5Padding with MyApp.encryptKey as the key, Base64 without line breaks. The server
     * encodes the PINs it keeps the same way.
     */
    public static String encrypt(String text) {
        try {
            // AES accepts only 16, 24 or 32 key bytes; any other length makes init throw.
            SecretKeySpec key = new SecretKeySpec(MyApp.encryptKey.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure surfaces as an unchecked exception, so a caller never gets null back.
            throw new RuntimeException(e);
        }
    }
}
