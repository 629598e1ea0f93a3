/*
 * Hashing, Base64 and AES helpers over strings and byte arrays. Digests are rendered as lowercase
 * hex by bin2hex. Base64 uses Android's codec. AES runs in CBC mode with PKCS7 padding, keyed
 * directly from the given seed bytes. Several wrappers catch exceptions and return an empty or
 * input-derived fallback instead of throwing.
 */
package com.wellevex.common.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;


public class SecurityUtils {

    /**
     * The key is encoded as UTF-8 but the data uses the platform default charset. A digest comes
     * back as 64 lowercase hex characters.
     */
    public static String HMAC_SHA256(String key, String data) {
        Mac sha256_HMAC = null;
        try {
            sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            sha256_HMAC.init(secret_key);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (sha256_HMAC != null) {
            return bin2hex(sha256_HMAC.doFinal(data.getBytes()));
        } else {
            return data;
        }
    }

    /**
     * Null or empty input returns "" instead of a digest; any other input yields 32 lowercase hex
     * characters.
     */
    public static String MD5(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                return "";
            }
            byte[] bytes = data.getBytes();
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] digest = instance.digest(bytes);
            return bin2hex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Keeps the middle 16 hex characters, indices 8 through 23 of the 32-character MD5 string.
     */
    public static String MD5_16Bit(String data) {
        return MD5(data).substring(8, 24);
    }

    /**
     * Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as "ff" instead of
     * a sign-extended value. Each byte yields exactly two characters.
     */
    public static String bin2hex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Base64.DEFAULT breaks long output into lines and ends it with a newline. Null input maps to
     * "".
     */
    public static String base64Encode(String content) {
        if (content == null) {
            return "";
        }
        return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
    }

    public static String base64Encode(byte[] content) {
        if (content == null) {
            return "";
        }
        return Base64.encodeToString(content, Base64.DEFAULT);
    }

    public static String safeBase64Encode(byte[] content) {
        try {
            return base64Encode(content);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike the other encoders, the caller picks the flags, for example Base64.NO_WRAP for
     * single-line output. Any exception, including one from null content, is caught and returns
     * "".
     */
    public static String safeBase64Encode(byte[] content, int flag) {
        try {
            return Base64.encodeToString(content, flag);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Decoded bytes become a String in the platform default charset. Malformed Base64 makes
     * Base64.decode throw IllegalArgumentException, and this method passes it on.
     */
    public static String base64Decode(String content) {
        if (content == null || content.length() == 0) {
            return "";
        }
        return new String(Base64.decode(content, Base64.DEFAULT));
    }

    /**
     * On malformed input the string's own bytes are returned, so the caller cannot tell decoded
     * bytes from undecoded ones.
     */
    public static byte[] safeBase64DecodeToBytes(String content) {
        try {
            return Base64.decode(content, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return content.getBytes();
        }
    }

    /**
     * When decoding fails, the input is returned unchanged.
     */
    public static String safeBase64Decode(String content) {
        try {
            return base64Decode(content);
        } catch (Exception e) {
            e.printStackTrace();
            return content;
        }
    }

    /**
     * The seed serves as both key and IV. CBC needs a 16-byte IV, so only a 16-byte seed works;
     * any other length fails init and this returns null.
     */
    public static byte[] getAES128Encode(byte[] seed, byte[] data) {
        SecretKey key = new SecretKeySpec(seed, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(seed);
        byte[] encode = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
            encode = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode;
    }

    /**
     * A wrong seed or altered data usually surfaces as BadPaddingException and returns "".
     * Unchecked exceptions, such as those from a null array, are not caught here.
     */
    public static String getAES128Decode(byte[] seed, byte[] data) {
        SecretKey key = new SecretKeySpec(seed, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(seed);

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            byte[] decode = cipher.doFinal(data);
            return new String(decode);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes the seed as text and the ciphertext as Base64, decoding it before decrypting. Unlike
     * the byte-array overload, any failure returns null rather than "".
     */
    public static String getAES128Decode(String seedStr, String dataStr){
        SecretKey key = new SecretKeySpec(seedStr.getBytes(), "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(seedStr.getBytes());
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            byte[] encode = cipher.doFinal(Base64.decode(dataStr, Base64.DEFAULT));
            return new String(encode);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Swaps the first exchangeCount characters with the last ones in mirror order. For example,
     * count 2 on "abcdef" gives "fecdba". A string shorter than twice the count comes back
     * unchanged, and applying the method twice restores the input.
     */
    public static String exchangeStringHeadTailChar(int exchangeCount, String content){
        if (content.length() < exchangeCount * 2){
            return content;
        }
        char[] charArray = content.toCharArray();
        for (int idx = 0; idx < charArray.length && idx < exchangeCount; idx++) {
            char tmp = charArray[idx];
            charArray[idx] = charArray[charArray.length - idx - 1];
            charArray[charArray.length - idx - 1] = tmp;
        }
        return new String(charArray);
    }
}
