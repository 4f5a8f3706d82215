/*
 * Copies the bytes the content resolver streams for a uri into a new cache file named with the
 * prefix "picked" and the default ".tmp" suffix, 8 KB at a time, and returns that file. Both
 * streams are closed even when the copy throws.
 */
package com.dalritia.hijabbeautyphotoshoot.pip;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Copies what the content resolver gives for the uri into a file in the cache folder.
     */
    public static File getFileFromUri(Context context, Uri uri) throws IOException {
        File file = File.createTempFile("picked", null, context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        return file;
    }
}
