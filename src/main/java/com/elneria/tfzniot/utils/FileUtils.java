package com.elneria.tfzniot.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies bundled assets out to files. */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Copies the asset to destPath, unless the file is already there and overwrite is false.
     * A missing asset or a failed write is logged and leaves no partial file.
     */
    public static void copyFromAssetsToSdcard(Context context, boolean overwrite, String asset, String destPath) {
        File dest = new File(destPath);
        if (dest.exists() && !overwrite) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(asset);
            File parent = dest.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            out = null;
        } catch (IOException e) {
            Logg.e(TAG, "copy " + asset + " failed: " + e);
            if (out != null) {
                close(out);
                dest.delete();
            }
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
