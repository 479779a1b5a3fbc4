/*
 * Converts bytes to uppercase hex text and back, and frames a reader message behind a two-byte
 * header that holds two flag bits and a 14-bit payload length. Message.toArray builds that frame,
 * and Message.parse reads it back after checking the declared length against the array size.
 */
package ru.tormevik.lib.utils;

import java.io.IOException;

public final class HexUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    public static String byteArrayToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The high nibble comes first. The & 0x0F is needed because shifting a negative byte
            // sign-extends it. For example, byte -1 gives (b >> 4) & 0x0F = 15 and b & 0x0F = 15,
            // so "FF".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] toByte(String hex) {
        // Each output byte takes two characters, so a trailing odd character is dropped. Parsing
        // throws NumberFormatException on a pair that is not hex.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    // Reader message: 2-byte header (0x80 encrypted, 0x40 signed, 14-bit length), then the payload
    public static class Message {
        private final boolean encrypted;
        private final boolean signed;
        private final byte[] data;

        public Message(boolean encrypted, boolean signed, byte[] data) {
            this.encrypted = encrypted;
            this.signed = signed;
            this.data = data;
        }

        public byte[] toArray() {
            byte[] result = new byte[data.length + 2];
            // Bits 13..8 of the length share the first byte with the flags, and the low byte goes
            // in the second. For example, a 300-byte signed payload gives 0x40 | 1 = 0x41, then
            // 0x2C.
            result[0] = (byte) ((encrypted ? 0x80 : 0) | (signed ? 0x40 : 0) | ((data.length >> 8) & 0x3F));
            result[1] = (byte) data.length;
            System.arraycopy(data, 0, result, 2, data.length);
            return result;
        }

        public byte[] getData() {
            return data;
        }

        public static Message parse(byte[] message) throws IOException {
            if (message == null || message.length < 2) {
                throw new IOException("Invalid message");
            }
            // Reverses the packing in toArray with the flag bits masked off. Header 0x41 0x2C
            // gives (1 << 8) | 44 = 300.
            int length = ((message[0] & 0x3F) << 8) | (message[1] & 0xFF);
            // A frame whose size differs from the header length plus 2 is rejected, whether it is
            // truncated or has extra bytes.
            if (message.length != length + 2) {
                throw new IOException("Invalid message length");
            }
            byte[] data = new byte[length];
            System.arraycopy(message, 2, data, 0, length);
            return new Message((message[0] & 0x80) != 0, (message[0] & 0x40) != 0, data);
        }
    }
}
