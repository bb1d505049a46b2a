package com;

/**
 * The answer to one permission request of AdActivity.
 */
public interface PermissionListener {

    /**
     * Every requested permission is granted, including when none needed asking.
     */
    void onGranted();

    void onDenied();

    /** Denied with "don't ask again": the system dialog will no longer appear. */
    void onPermanentlyDenied();
}
