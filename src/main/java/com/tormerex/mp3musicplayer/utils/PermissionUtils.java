/*
 * Wraps runtime permission checks and requests. The check methods ask ContextCompat whether each
 * permission is granted, and requestPermissions forwards a request to a fragment or an activity.
 */
package com.tormerex.mp3musicplayer.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.fragment.app.Fragment;

public class PermissionUtils {
    /**
     * The private constructor prevents instantiation, so only the static methods are used.
     */
    private PermissionUtils() {
    }

    /**
     * Stops at the first permission that is not granted; with no permissions passed, it returns
     * true.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) return false;
        }
        return true;
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isStoragePermissionGranted(Context context) {
        // Both read and write storage must be granted for this to return true.
        return checkPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isWriteSettingPermissionGranted(Context context) {
        return checkPermission(context, Manifest.permission.WRITE_SETTINGS);
    }

    /**
     * Only a Fragment and an AppCompatActivity are handled; any other object is silently ignored.
     * The fragment branch makes the result come back to that fragment rather than to its activity.
     */
    public static void requestPermissions(Object object, int requestCode, String... permissions) {
        if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(permissions, requestCode);
        } else if (object instanceof AppCompatActivity) {
            ActivityCompat.requestPermissions((AppCompatActivity) object, permissions, requestCode);
        }
    }
}
