/*
 * Turns a Bitmap into a single-frame GIF89a byte array. Pixels are flattened onto white and mapped
 * to palette indexes, using an exact palette for up to 256 colours and a fixed 3-3-2 RGB palette
 * otherwise. The header and colour table come next, then the indexes compressed by lzw, packed low
 * bit first by BitWriter and cut into sub-blocks by writeBlocks.
 */
package ru.drarelor.merchant.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Кодирование картинки подписи в GIF89a (палитра до 256 цветов, LZW)
 */
public class GifEncoder {

    public static byte[] convertBmpToGif(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);

        // прозрачные точки накладываются на белый фон
        for (int i = 0; i < pixels.length; i++) {
            // Leaves the top byte 0 in every pixel, so colours compare by RGB alone; fully
            // transparent becomes 0xFFFFFF.
            pixels[i] = onWhite(pixels[i]);
        }

        HashMap<Integer, Integer> colors = new HashMap<Integer, Integer>();
        // Stops once a 257th colour appears, which is enough to know the exact palette cannot be
        // used.
        for (int i = 0; i < pixels.length && colors.size() <= 256; i++) {
            if (!colors.containsKey(pixels[i])) {
                colors.put(pixels[i], colors.size());
            }
        }

        int[] palette;
        byte[] indexes = new byte[pixels.length];
        if (colors.size() <= 256) {
            palette = new int[colors.size()];
            for (Integer color : colors.keySet()) {
                palette[colors.get(color)] = color;
            }
            for (int i = 0; i < pixels.length; i++) {
                indexes[i] = (byte) (int) colors.get(pixels[i]);
            }
        } else {
            // больше 256 цветов: палитра RGB 3-3-2
            palette = new int[256];
            for (int i = 0; i < 256; i++) {
                // Uses 3 bits each of red and green and 2 of blue, each scaled to 0..255; e.g. i =
                // 0xFF gives white and i = 0 gives black.
                palette[i] = ((i >> 5) * 255 / 7) << 16 | (((i >> 2) & 7) * 255 / 7) << 8 | (i & 3) * 255 / 3;
            }
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                // Keeps the top 3 bits of red and green and 2 of blue, matching the palette; e.g.
                // 0xFF0000 gives index 0xE0.
                indexes[i] = (byte) (((c >> 16) & 0xe0) | (((c >> 8) & 0xe0) >> 3) | ((c & 0xff) >> 6));
            }
        }

        int bits = 1;
        // Smallest width with 2^bits >= palette size, at least 1; e.g. 5 colours give 3 bits.
        while ((1 << bits) < palette.length) {
            bits++;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('G'); out.write('I'); out.write('F');
        out.write('8'); out.write('9'); out.write('a');

        // logical screen descriptor with global color table
        writeShort(out, w);
        writeShort(out, h);
        // Bit 7 flags the global table; bits 4-6 and 0-2 both hold bits - 1, as colour resolution
        // and table size.
        out.write(0x80 | ((bits - 1) << 4) | (bits - 1));
        out.write(0);
        out.write(0);
        for (int i = 0; i < (1 << bits); i++) {
            // The table needs exactly 2^bits entries, so slots past the palette are padded with
            // black.
            int c = i < palette.length ? palette[i] : 0;
            out.write((c >> 16) & 0xff);
            out.write((c >> 8) & 0xff);
            out.write(c & 0xff);
        }

        // image descriptor
        out.write(0x2c);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, w);
        writeShort(out, h);
        out.write(0);

        // GIF requires a minimum code size of at least 2, so 1-bit images still use 2.
        int minCodeSize = Math.max(2, bits);
        out.write(minCodeSize);
        writeBlocks(out, lzw(indexes, minCodeSize));
        out.write(0x3b);
        return out.toByteArray();
    }

    private static int onWhite(int argb) {
        int a = (argb >>> 24) & 0xff;
        int r = ((argb >> 16) & 0xff) * a / 255 + 255 - a;
        int g = ((argb >> 8) & 0xff) * a / 255 + 255 - a;
        int b = (argb & 0xff) * a / 255 + 255 - a;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Table keys are the prefix code shifted left by 8 plus the next byte. Codes start at
     * minCodeSize + 1 bits and grow up to 12.
     */
    private static byte[] lzw(byte[] data, int minCodeSize) {
        BitWriter writer = new BitWriter();
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
        int nextCode = endCode + 1;
        int codeSize = minCodeSize + 1;

        writer.write(clearCode, codeSize);
        if (data.length == 0) {
            writer.write(endCode, codeSize);
            return writer.toByteArray();
        }

        int prefix = data[0] & 0xff;
        for (int i = 1; i < data.length; i++) {
            int k = data[i] & 0xff;
            int key = (prefix << 8) | k;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writer.write(prefix, codeSize);
            if (nextCode < 4096) {
                table.put(key, nextCode);
                // e.g. with minCodeSize 2, codes start at 3 bits, and storing code 8 moves to 4
                // bits.
                if (nextCode == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
                nextCode++;
            } else {
                // At 4096 codes a clear code is sent, and both the dictionary and the code width
                // restart.
                writer.write(clearCode, codeSize);
                table.clear();
                nextCode = endCode + 1;
                codeSize = minCodeSize + 1;
            }
            prefix = k;
        }
        writer.write(prefix, codeSize);
        writer.write(endCode, codeSize);
        return writer.toByteArray();
    }

    private static void writeBlocks(ByteArrayOutputStream out, byte[] data) {
        // Sub-blocks hold at most 255 bytes each behind a length byte; the final 0 ends the data.
        for (int pos = 0; pos < data.length; pos += 255) {
            int len = Math.min(255, data.length - pos);
            out.write(len);
            out.write(data, pos, len);
        }
        out.write(0);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        // Little-endian, as GIF needs; e.g. 300 is written as 0x2C then 0x01.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int buffer;
        private int count;

        void write(int code, int size) {
            // New bits go above the pending ones, so output is low bit first; fewer than 8 bits
            // stay buffered between calls.
            buffer |= code << count;
            count += size;
            while (count >= 8) {
                out.write(buffer & 0xff);
                buffer >>>= 8;
                count -= 8;
            }
        }

        byte[] toByteArray() {
            if (count > 0) {
                out.write(buffer & 0xff);
                buffer = 0;
                count = 0;
            }
            return out.toByteArray();
        }
    }
}
