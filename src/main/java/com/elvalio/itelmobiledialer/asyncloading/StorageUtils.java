package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Environment;

/**
 * Where media files can go.
 */
public class StorageUtils {

    /** Whether the shared storage is there to write to. */
    public static boolean canUsePublicDirectory() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
