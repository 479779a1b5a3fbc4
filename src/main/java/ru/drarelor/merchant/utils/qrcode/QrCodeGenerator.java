/*
 * Encodes a string as a black-and-white QR code bitmap with ZXing, and returns null for empty
 * input or a failed encode, so callers need only a null check.
 */
package ru.drarelor.merchant.utils.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import ru.drarelor.merchant.common.logger.Logger;

public class QrCodeGenerator {

    /** Размер под ширину ленты DPP-250 (384 точки) */
    private static final int SIZE = 256;

    public static Bitmap getQrCode(String text) {
        // Null or empty text returns null before ZXing is called.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            // The sizes are read back from the matrix rather than assumed to be SIZE, so the
            // bitmap follows whatever the writer produced.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major layout: with width 256, module (x=3, y=2) lands at index 2*256+3 =
                    // 515; set modules are black and the rest are white.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            Logger.log(e);
            return null;
        }
    }
}
