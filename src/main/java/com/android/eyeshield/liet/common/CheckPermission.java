/*
 * Checks and requests two fixed permission sets: the start-up set (phone state plus external
 * storage writes) and storage writes alone. A check passes only if every permission in its set is
 * granted. Below API 23 both checks return true and requests do nothing. The result of a request
 * arrives in the activity's onRequestPermissionsResult under the given request code.
 */
package com.android.eyeshield.liet.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions. The "must" ones are those the app asks for at start.
 */
public class CheckPermission {

    private static final String[] MUST_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] WRITE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean checkMustPermission(Context context) {
        return check(context, MUST_PERMISSIONS);
    }

    public static void requestMustPermission(Activity activity, int requestCode) {
        request(activity, MUST_PERMISSIONS, requestCode);
    }

    public static boolean checkWritePermission(Context context) {
        return check(context, WRITE_PERMISSIONS);
    }

    public static void requestWritePermission(Activity activity, int requestCode) {
        request(activity, WRITE_PERMISSIONS, requestCode);
    }

    /**
     * Below API 23 permissions are granted at install time.
     */
    private static boolean check(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Stops at the first missing permission; e.g. storage granted but phone state denied gives
        // false for the must set.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void request(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 no dialog appears and the activity receives no result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
