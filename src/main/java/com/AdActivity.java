package com;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

/**
 * The base of every screen: asks for runtime permissions and hands each answer to the listener
 * of the request that it answers.
 */
public class AdActivity extends AppCompatActivity {

    /**
     * Keyed by request code. An entry lives until its answer arrives, and codes only grow, so no
     * code is ever reused.
     */
    private final SparseArray<PermissionListener> permissionListeners = new SparseArray<>();
    private int nextRequestCode = 1;

    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    public void askPermission(String permission, PermissionListener listener) {
        askPermissions(new String[]{permission}, listener);
    }

    /**
     * If any permission is missing, all of them are asked for at once. If none is missing,
     * onGranted runs at once with no dialog, and an empty array counts as all granted.
     */
    public void askPermissions(String[] permissions, PermissionListener listener) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Each request gets a fresh code, so two requests never reach each other's
                // listener.
                int requestCode = nextRequestCode++;
                permissionListeners.put(requestCode, listener);
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        listener.onGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionListener listener = permissionListeners.get(requestCode);
        // The entry is removed before the checks, so a code is answered at most once.
        permissionListeners.remove(requestCode);
        // A request made while another is showing comes back at once with no results: it was
        // cancelled, and its listener hears nothing.
        if (listener == null || grantResults.length == 0) {
            return;
        }
        // The first refusal decides. It is onDenied while the system would still show its dialog,
        // else onPermanentlyDenied.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    listener.onDenied();
                } else {
                    listener.onPermanentlyDenied();
                }
                return;
            }
        }
        listener.onGranted();
    }
}
