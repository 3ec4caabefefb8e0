/*
 * Encrypts strings with AES in CBC mode and returns the ciphertext as lowercase hex. The key and
 * IV are the raw bytes of the constructor strings, built once into specs and a shared Cipher. Each
 * encrypt call re-initialises that Cipher, pads the text with spaces to a multiple of 16 bytes
 * because the cipher adds no padding itself, and then hex-encodes the output.
 */
package com.galdara.boltahai.utils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private Cipher cipher;
    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;
    private String iv, key;

    /**
     * Any exception here, including a null iv or key, is swallowed. If getInstance fails, cipher
     * stays null, so encrypt later fails and throws IllegalStateException.
     */
    public AesCipher(String iv, String key) {
        try {
            this.iv = iv;
            this.key = key;
            ivSpec = new IvParameterSpec(iv.getBytes());
            keySpec = new SecretKeySpec(key.getBytes(), "AES");

            try {
                cipher = Cipher.getInstance("AES/CBC/NoPadding");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Turns array of bytes into string
     *
     * @param buf Array of bytes to convert to hex string
     * @return Generated hex string
     */
    public static String toHex(byte buf[]) {
        if (buf == null)
            return null;
        else {
            final int len = buf.length;
            String result = "";
            for (int i = 0; i < len; i++) {
                // The & 0xFF turns the signed byte into 0..255, so -1 becomes "ff". Values below
                // 16 get a leading zero so each byte is always two digits, so 0x0A gives "0a", not
                // "a".
                if ((buf[i] & 0xFF) < 16) {
                    result += "0" + Integer.toHexString((buf[i] & 0xFF));
                } else {
                    result += Integer.toHexString((buf[i] & 0xFF));
                }
            }

            return result;
        }
    }

    private static String padText(String s) {
        int len = s.getBytes().length;
        // The length is counted in bytes of the default charset. A length that is already aligned
        // still gets a full block: 20 bytes gets 12 spaces to reach 32, and 16 bytes gets 16
        // spaces to reach 32.
        int rem = len % 16;
        rem = 16 - rem;
        for (int i = 0; i < rem; i++) {
            s += " ";
        }
        return s;
    }

    public String encrypt(String value) {

        byte[] encrypted = null;

        String encrypted_string = "";

        try {
            // Re-initialising with the same key and IV on every call resets the cipher, so each
            // value is encrypted from the same starting IV.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            encrypted = cipher.doFinal(padText(value).getBytes());

            encrypted_string = toHex(encrypted);

            return encrypted_string;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failure reaches the caller instead of an empty string that reads as ciphertext.
        throw new IllegalStateException("AES encryption failed");
    }

}
