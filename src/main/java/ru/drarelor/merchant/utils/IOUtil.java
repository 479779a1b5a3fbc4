/*
 * Reads a whole file into a byte array, copying 4096-byte chunks into a growing buffer until end
 * of stream.
 */
package ru.drarelor.merchant.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

    public static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // Runs both on success and on a read error, so the file is closed either way.
            in.close();
        }
    }
}
