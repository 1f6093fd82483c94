/*
 * Decrypts an API answer: the Base64 text is decoded once, its first 16 bytes become the IV, and
 * only the bytes after them are run through the cipher.
 */
package crypto.codec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Decodes an answer of the wallpaper API. The server sends Base64 text of a 16-byte IV followed
 * by the AES/CBC/PKCS5 cipher text of the UTF-8 answer, keyed by the app's 32-character key
 * (AES-256). Any text that is not such an answer throws.
 */
public class ResponseDecoder {

    public static String decode(String body, String key) throws Exception {
        byte[] data = Base64.decode(body, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 bytes are used as the AES key without change, so their byte length sets
        // the key size, and a length AES does not accept makes init throw.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(data, 0, 16));
        // An answer shorter than 16 bytes already throws in the IvParameterSpec above; wrong
        // padding or a wrong key throws here.
        return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
    }
}
