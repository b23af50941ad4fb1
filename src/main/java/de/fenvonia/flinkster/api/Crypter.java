/*
 * Encrypts strings with AES-GCM and exchanges keys and cipher texts as upper-case hex. Encryption
 * puts a random 12-byte IV in front of the GCM output. Decryption first reads such an IV from the
 * front and, if the tag check fails, retries on the whole input with the fixed IV of the
 * two-argument getCipher. Cipher errors are printed and turned into null or empty results instead
 * of being thrown.
 */
package de.fenvonia.flinkster.api;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class uses an AES GCM cipher and works with hex-encoded keys and cipher texts.
 */
public class Crypter {

    private static final int IV_LENGTH = 12;

    /**
     * Shared across calls, so each encryption draws a new IV from one generator.
     */
    private final SecureRandom ivRandom = new SecureRandom();

    public String encrypt(String plain, String key){
        try {
            byte[] bytes = plain.getBytes("UTF-8");
            // Returns "" instead of null when the cipher step fails, because toHex maps a null
            // array to an empty string; null comes only from an unsupported encoding.
            byte[] encrypt = encrypt(toByte(key), bytes);
            return toHex(encrypt);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String decrypt(String cypher, String key){
        byte[] decrypt = decrypt(toByte(key), toByte(cypher));
        if(decrypt == null) return null;
        return new String(decrypt);
    }

    public String generateHexKey(){
        try {
            return toHex(generateKey().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private SecretKey generateKey() throws NoSuchAlgorithmException {

        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");

        // A 256-bit key, so generateHexKey yields 32 bytes, or 64 hex characters.
        keyGenerator.init(256,secureRandom);

        return keyGenerator.generateKey();
    }

    private byte[] encrypt(byte[] raw, byte[] clear) {
        SecretKeySpec skeySpec = null;
        try {
            skeySpec = new SecretKeySpec(raw, "AES");
            byte[] iv = new byte[IV_LENGTH];
            ivRandom.nextBytes(iv);
            Cipher cipher = getCipher(skeySpec, Cipher.ENCRYPT_MODE, iv);
            byte[] encrypted = cipher.doFinal(clear);
            // The layout is IV then GCM output with its 16-byte tag appended, so a 5-byte
            // plaintext gives 12 + 5 + 16 = 33 bytes, or 66 hex characters.
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] decrypt(byte[] raw, byte[] encrypted) {
        SecretKeySpec skeySpec = null;
        try {
            skeySpec = new SecretKeySpec(raw, "AES");
            // Only input longer than an IV can carry one; shorter input goes straight to the
            // fixed-IV attempt.
            if (encrypted.length > IV_LENGTH) {
                try {
                    byte[] iv = Arrays.copyOfRange(encrypted, 0, IV_LENGTH);
                    Cipher cipher = getCipher(skeySpec, Cipher.DECRYPT_MODE, iv);
                    return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
                } catch (BadPaddingException e) {
                    // cipher texts written without a leading IV are handled below
                }
            }
            // Reached when the input is too short or the tag check with the leading IV failed,
            // since GCM reports tag failures as a BadPaddingException subclass.
            Cipher cipher = getCipher(skeySpec, Cipher.DECRYPT_MODE);
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] toByte(String hexString) {
        // Reads two hex digits per byte, so "0AFF" gives 0x0A and 0xFF (byteValue -1). An odd
        // trailing digit is ignored, and a non-hex digit throws NumberFormatException, which the
        // public methods do not catch.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(
                    hexString.substring(2 * i, 2 * i + 2), 16
            ).byteValue();
        return result;
    }

    private String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private final static String HEX = "0123456789ABCDEF";
    private static final void appendHex(StringBuffer sb, byte b) {
        // Masking with 0x0f after the shift drops the sign bits of negative bytes, so -1 gives F
        // and F.
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }

    private Cipher getCipher(SecretKeySpec skeySpec, int mode) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {

        byte[] iv = new byte[IV_LENGTH]; // fixed all-zero IV
        return getCipher(skeySpec, mode, iv);
    }

    private Cipher getCipher(SecretKeySpec skeySpec, int mode, byte[] iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the tag length in bits.
        cipher.init(mode, skeySpec, new GCMParameterSpec(128, iv));

        return cipher;
    }
}
