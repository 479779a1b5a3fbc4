// Stand-in for the Datecs printer SDK class com.datecs.api.printer.Printer (DPP-250 over Bluetooth SPP).
// It takes the socket streams but does no I/O: text lines and image sizes go to the shared Paper.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.drarelor.merchant.stub.printer.Paper;

public class Printer {

    private static final String NAME = "DPP-250";
    /** Приложение сдвигает символы от 'А' (кириллицу, №) на -848 (в кодовую таблицу 17), возвращаем обратно */
    private static final int CYRILLIC_SHIFT = 848;

    private final StringBuilder line = new StringBuilder();

    public Printer(InputStream in, OutputStream out) {
    }

    public synchronized void reset() throws IOException {
        flush();
    }

    public synchronized void selectCodetable(int codetable) throws IOException {
        // кодовая таблица уже учтена в decode()
    }

    public synchronized void printText(String text, String encoding) throws IOException {
        line.append(decode(text));
    }

    public synchronized void printTaggedText(String taggedText) throws IOException {
        printTaggedText(taggedText, null);
    }

    public synchronized void printTaggedText(String taggedText, String encoding) throws IOException {
        String text = decode(taggedText);
        int i = 0;
        while (i < text.length()) {
            int open = text.indexOf('{', i);
            int close = open < 0 ? -1 : text.indexOf('}', open);
            if (close < 0) {
                line.append(text.substring(i));
                break;
            }
            line.append(text, i, open);
            String tag = text.substring(open + 1, close);
            // Only {br} acts here: other tags are dropped, and {left} or {right} leave at most a
            // space, where the SDK would apply such tags as formatting or alignment on the
            // printout.
            if ("br".equals(tag)) {
                Paper.print(NAME, line.toString());
                line.setLength(0);
            } else if (("right".equals(tag) || "left".equals(tag)) && line.length() > 0) {
                line.append(' ');
            }
            i = close + 1;
        }
    }

    public synchronized void feedPaper(int lines) throws IOException {
        flush();
    }

    public synchronized void printImage(int[] argb, int width, int height, int align, boolean dither) throws IOException {
        flush();
        // Only a text line with the size reaches the paper here. The pixels, alignment and dither
        // flag are ignored, while the SDK prints the image itself.
        Paper.print(NAME, "[изображение " + width + "x" + height + "]");
    }

    private void flush() {
        if (line.length() > 0) {
            Paper.print(NAME, line.toString());
            line.setLength(0);
        }
    }

    private String decode(String text) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if ((c >= 'А' - CYRILLIC_SHIFT && c <= 'я' - CYRILLIC_SHIFT) || c == 'ё' - CYRILLIC_SHIFT || c >= 'А') {
                sb.setCharAt(i, (char) (c + CYRILLIC_SHIFT));
            }
        }
        return sb.toString();
    }
}
