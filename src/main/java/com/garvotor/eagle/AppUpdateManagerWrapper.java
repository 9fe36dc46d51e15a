package com.garvotor.eagle;

import android.app.Activity;
import android.util.Log;

/**
 * Thin pass-through that gives the host activity three lifecycle-shaped calls; all logic lives in
 * AppUpdateHelper.
 */
public class AppUpdateManagerWrapper {
    private static final String TAG = "AppUpdateManagerWrapper";

    private final AppUpdateHelper appUpdateHelper;

    public AppUpdateManagerWrapper(Activity activity) {
        this.appUpdateHelper = new AppUpdateHelper(activity);
    }

    /**
     * Check for app updates using the Play Core API
     */
    public void checkForUpdates() {
        Log.i(TAG, "Checking for app updates");
        appUpdateHelper.checkForUpdate();
    }

    /**
     * Handle activity results for update flow
     */
    public void onActivityResult(int requestCode, int resultCode) {
        // Request codes are forwarded unfiltered; the helper ignores foreign ones.
        appUpdateHelper.onActivityResult(requestCode, resultCode);
    }

    /**
     * Resume update process when activity resumes
     */
    public void onResume() {
        // Call on every resume so an interrupted immediate update is shown again.
        appUpdateHelper.resumeUpdate();
    }
}
