package com.obdania.gians.csfs;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {


    /**
     * Computes the sha1 of the given message
     * @param message String message
     * @return  Sha1 of the message as lowercase hex
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    public static String sha1Hex(String message) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {

        MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
        // UTF-8 encodes every char, so different strings never share their bytes.
        byte[] textBytes = message.getBytes("UTF-8");

        sha1Digest.update(textBytes, 0, textBytes.length);
        byte[] sha1hash = sha1Digest.digest();
        return toHex(sha1hash);
    }

    /**
     * Converts the byte array to lowercase hex
     * @param data Data to be converted
     * @return  Returns hex String version of byte array
     */
    private static String toHex(byte[] data) {
        StringBuilder textBuilder = new StringBuilder();
        for (byte b : data) {
            // High nibble first. The mask is needed because a negative byte is sign-extended
            // before the shift: (byte)0xAB >>> 4 gives 0x0FFFFFFA, and masking leaves 0xA, so the
            // pair is "ab".
            int halfByte = (b >>> 4) & 0x0F;
            int twoHalfs = 0;
            // Runs exactly twice per byte, so SHA-1's 20 bytes give 40 hex chars.
            do {
                textBuilder.append((0 <= halfByte) && (halfByte <= 9)
                        ? (char) ('0' + halfByte)
                        : (char) ('a' + (halfByte - 10)));
                halfByte = b & 0x0F;
            } while (twoHalfs++ < 1);
        }

        return textBuilder.toString();
    }


}
