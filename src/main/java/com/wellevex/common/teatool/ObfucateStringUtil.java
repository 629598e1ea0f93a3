/*
 * Encrypts strings into byte arrays and back with a 32-round block cipher over 64-bit blocks and a
 * 128-bit key built once in the constructor. encrypt zero-pads the text bytes, splits each 8-byte
 * block into two ints with bytesToInt, runs encryptBlock and writes the ints back with intToBytes.
 * decrypt takes the same path with decryptBlock, and both must share the same key to round-trip.
 */
package com.wellevex.common.teatool;

import android.text.TextUtils;

public class ObfucateStringUtil {


    public ObfucateStringUtil() {
        // 16-byte key, packed little-endian into four ints
        byte[] keyBytes = "KEY_PLACEHOLDER_".getBytes();
        key = new int[4];
        for (int i = 0, j = 0; i < 4; i++, j += 4) {
            key[i] = (keyBytes[j] & 0xFF) | ((keyBytes[j + 1] & 0xFF) << 8) | ((keyBytes[j + 2] & 0xFF) << 16) | ((keyBytes[j + 3] & 0xFF) << 24);
        }
    }

    /**
     * Null or empty text returns null. Text is encoded with the platform default charset, so
     * decrypt must run under the same charset to get it back.
     */
    public byte[] encrypt(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        byte[] bytesContent = content.getBytes();
        // Rounds the byte count up to whole 8-byte blocks: 13 bytes give 13/8 = 1 plus 1 for the
        // remainder, so 16 bytes with 3 zero bytes of padding.
        int len = bytesContent.length / 8 + ((bytesContent.length % 8 == 0) ? 0 : 1);
        len *= 8;
        byte[] allBytesContent = new byte[len];
        System.arraycopy(bytesContent, 0, allBytesContent, 0, bytesContent.length);
        byte[] allBytes = new byte[len];
        for (int i = 0; i < len; i += 8) {
            int[] block = new int[2];
            block[0] = bytesToInt(allBytesContent, i);
            block[1] = bytesToInt(allBytesContent, i + 4);
            encryptBlock(block);
            intToBytes(block[0], allBytes, i);
            intToBytes(block[1], allBytes, i + 4);
        }
        return allBytes;
    }

    /**
     * An empty array gives an empty string. The zero padding from encrypt is not stripped, so the
     * result ends with one NUL character per pad byte.
     */
    public String decrypt(byte[] encBytes){
        String result = "";
        if(encBytes.length < 1){
            return result;
        }
        byte[] allBytes = new byte[encBytes.length];
        // If the length is not a multiple of 8, reading the last partial block throws, the
        // exception is printed, and that tail of allBytes stays zero.
        try{
            for (int i = 0; i < encBytes.length; i += 8) {
                int[] block = new int[2];
                block[0] = bytesToInt(encBytes, i);
                block[1] = bytesToInt(encBytes, i + 4);
                decryptBlock(block);
                intToBytes(block[0], allBytes, i);
                intToBytes(block[1], allBytes, i + 4);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        result = new String(allBytes);
        return result;
    }

    private void encryptBlock(int[] data) {
        int n = NUM_ROUNDS;
        int y = data[0];
        int z = data[1];
        int delta = 0;
        // sum starts at 0 and gains DELTA before each round, so round k uses k * DELTA with int
        // wraparound; decryptBlock walks the same sums backwards.
        int sum = delta * n;

        while ((n-- > 0)) {
            delta = DELTA;
            sum += delta;
            y += ((z << 4) + key[0]) ^ (z + sum) ^ ((z >>> 5) + key[1]);
            z += ((y << 4) + key[2]) ^ (y + sum) ^ ((y >>> 5) + key[3]);
        }
        data[0] = y;
        data[1] = z;
    }

    private void decryptBlock(int[] data) {
        int n = NUM_ROUNDS;
        int y = data[0];
        int z = data[1];
        int delta = DELTA;
        // Starts at 32 * DELTA with wraparound, the sum of the last encryption round, and undoes
        // rounds in reverse order: z first, then y, then subtract DELTA.
        int sum = delta * n;

        while ((n-- > 0)) {
            z -= ((y << 4) + key[2]) ^ (y + sum) ^ ((y >>> 5) + key[3]);
            y -= ((z << 4) + key[0]) ^ (z + sum) ^ ((z >>> 5) + key[1]);
            sum -= delta;
        }
        data[0] = y;
        data[1] = z;
    }

    /**
     * Reads four bytes little-endian: bytes 01 02 03 04 give 0x04030201. intToBytes writes the
     * same order back.
     */
    private int bytesToInt(byte[] bytes, int startIndex) {
        return (bytes[startIndex] & 0xff) | ((bytes[startIndex + 1] & 0xff) << 8) | ((bytes[startIndex + 2] & 0xff) << 16) | ((bytes[startIndex + 3] & 0xff) << 24);
    }

    private void intToBytes(int n, byte[] bytes, int startIndex) {
        bytes[startIndex] = (byte) n;
        bytes[startIndex + 1] = (byte) (n >>> 8);
        bytes[startIndex + 2] = (byte) (n >>> 16);
        bytes[startIndex + 3] = (byte) (n >>> 24);
    }

    /**
     * Set only in the constructor and read by both block functions.
     */
    private int[] key;
    private static final int NUM_ROUNDS = 32;
    private static final int DELTA = 0x9e3779b9;

}
