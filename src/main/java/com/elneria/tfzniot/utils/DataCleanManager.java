package com.elneria.tfzniot.utils;

import android.content.Context;

import java.io.File;

/** Factory reset: wipes what the app keeps on the device. */
public class DataCleanManager {

    /** Clears the caches (internal and external), databases, shared preferences and files. */
    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        for (String db : context.databaseList()) {
            context.deleteDatabase(db);
        }
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        String[] prefs = prefsDir.list();
        if (prefs != null) {
            for (String name : prefs) {
                if (name.endsWith(".xml")) {
                    // Clearing through the API also empties the copies cached in memory.
                    context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE)
                            .edit().clear().commit();
                }
            }
        }
        deleteContents(prefsDir);
        deleteContents(context.getFilesDir());
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            deleteContents(f);
            f.delete();
        }
    }
}
