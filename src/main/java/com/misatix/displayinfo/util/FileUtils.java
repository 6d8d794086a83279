/*
 * Picks an app-specific storage directory and copies, reads and deletes single files. saveFile
 * writes only into a file that already exists. When the file is absent, readFile returns an empty
 * string and deleteFile returns false.
 */
package com.misatix.displayinfo.util;

import android.content.Context;
import android.os.Environment;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    public static String getDiskCacheDirPath(Context context) {
        return getDiskCacheDirFile(context).getPath();
    }

    public static File getDiskCacheDirFile(Context context) {
        // App-specific external storage is used when it is mounted or built in, but
        // getExternalFilesDir can still return null, so the internal cache directory serves as the
        // fallback in both branches.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File cache = context.getExternalFilesDir(null);
            if (cache == null) {
                return context.getCacheDir();
            }
            return cache;
        } else {
            return context.getCacheDir();
        }

    }

    /**
     * Takes ownership of in: it is closed on every path except when in is null, and a missing or
     * null destination is skipped silently rather than created.
     */
    public static void saveFile(File dstFile, InputStream in) throws Exception {
        if (dstFile == null) {
            IOUtils.closeQuietly(in);
            return;
        }
        if (!dstFile.exists()) {
            IOUtils.closeQuietly(in);
            return;
        }
        if (in == null) {
            return;
        }
        byte[] bytes = new byte[1024];
        try {
            // Opening the stream truncates the existing content, so the file ends up holding
            // exactly the bytes read from in.
            try (FileOutputStream fos = new FileOutputStream(dstFile)) {
                int len = 0;
                while ((len = in.read(bytes)) != -1) {
                    fos.write(bytes, 0, len);
                    fos.flush();
                }
                fos.flush();
            }
        } finally {
            // Runs after the output stream is already closed; an exception from close() here
            // reaches the caller.
            in.close();
        }
    }

    /**
     * Uses the platform default charset and appends a newline after every line, so "a\r\nb" with
     * no trailing newline comes back as "a\nb\n".
     */
    public static String readFile(File dstFile) throws IOException {
        if (dstFile.exists() && dstFile.isFile()) {
            try (FileInputStream fileInputStream = new FileInputStream(dstFile);
                 InputStreamReader reader = new InputStreamReader(fileInputStream);
                 BufferedReader bufferedReader = new BufferedReader(reader)) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                return sb.toString();
            }
        } else {
            return "";
        }
    }

    //删除文件
    public static boolean deleteFile(File dstFile) {
        // False for null, for a missing file, or when delete() itself fails.
        return dstFile != null && dstFile.exists() && dstFile.delete();
    }
}
