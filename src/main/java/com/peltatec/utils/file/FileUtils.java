/*
 * Byte-for-byte file copy in 8 KB chunks; both streams close even when reading or writing throws,
 * and the destination's folder must already exist.
 */
package com.peltatec.utils.file;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    // Overwrites the destination.
    public static void copyFile(String srcPath, String destPath) throws IOException {
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
