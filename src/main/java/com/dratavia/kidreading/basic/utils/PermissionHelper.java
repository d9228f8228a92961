/*
 * Requests runtime permissions for one activity and reports the outcome through a callback.
 * request answers at once when every permission is held. Otherwise it stores the callback and asks
 * the system, showing a rationale dialog first when needed. The activity must forward its
 * onRequestPermissionsResult here so that the stored callback is answered and cleared.
 */
package com.dratavia.kidreading.basic.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission requests for one activity: granted permissions answer at once; otherwise the
 * rationale is shown when the system asks for it, then the request goes out and the activity hands
 * the result back through onRequestPermissionsResult.
 */
public class PermissionHelper {

    private static final int REQUEST_CODE = 0x3f1;

    private final Activity activity;
    /**
     * Only one request is tracked at a time. A second request made before the result arrives
     * replaces this callback, and the first callback is never answered.
     */
    private PermissionCallback pendingCallback;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void request(String rationale, PermissionCallback callback, String... permissions) {
        boolean granted = true;
        boolean explain = false;
        // If any permission is missing, all of them are requested again. The rationale shows when
        // any missing permission needs it.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (granted) {
            callback.onGranted(permissions);
            return;
        }
        pendingCallback = callback;
        if (explain) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        // Cancelling never reaches the system, so the callback is cleared and
                        // denied here.
                        pendingCallback = null;
                        callback.onDenied(permissions);
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallback;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pendingCallback = null;
        // An empty result array, as when the request is interrupted, counts as denied. A result of
        // [GRANTED, DENIED] also denies, and the callback receives the whole permission list.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted(permissions);
        } else {
            callback.onDenied(permissions);
        }
    }

    public interface PermissionCallback {
        void onGranted(String... permissions);

        void onDenied(String... permissions);
    }
}
