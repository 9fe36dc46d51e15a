/*
 * Runs Play Core in-app updates for one activity through a single AppUpdateManager created in the
 * constructor. checkForUpdate fetches update info asynchronously, and handleUpdateInfo then starts
 * an immediate or a flexible flow. Every flow is launched with REQUEST_CODE_UPDATE so that
 * onActivityResult can recognise its outcome. resumeUpdate queries the info again and restarts an
 * immediate flow when a developer-triggered update is already in progress.
 */
package com.garvotor.eagle;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateHelper {
    private static final String TAG = "AppUpdateHelper";
    /**
     * Shared by all three startUpdateFlowForResult calls and matched in onActivityResult, so it
     * must differ from other request codes the activity uses.
     */
    private static final int REQUEST_CODE_UPDATE = 1001;

    private final Activity activity;
    private final AppUpdateManager appUpdateManager;

    public AppUpdateHelper(Activity activity) {
        this.activity = activity;
        this.appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    /**
     * Start immediate update
     */
    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // The flow's result is delivered to the activity's own onActivityResult, which has to
            // forward it to this class's onActivityResult.
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    activity,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                    REQUEST_CODE_UPDATE
            );
        } catch (Exception e) {
            Log.e(TAG, "Failed to start immediate update", e);
        }
    }

    /**
     * Start flexible update
     */
    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        // The listener is registered before the flow starts so that it is present when the state
        // changes. Once the background download reports DOWNLOADED, completeUpdate installs the
        // update.
        appUpdateManager.registerListener(state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate();
            }
        });
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    activity,
                    AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(),
                    REQUEST_CODE_UPDATE
            );
        } catch (Exception e) {
            Log.e(TAG, "Failed to start flexible update", e);
        }
    }

    /**
     * Check for an available update
     */
    public void checkForUpdate() {
        Log.i(TAG, "Checking for app updates");

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(this::handleUpdateInfo)
                .addOnFailureListener(AppUpdateHelper::handleCheckFailure);
    }

    /**
     * Handle success case from Play API
     */
    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // The immediate type is tested first, so when an update is available and both types are
        // allowed, the immediate flow wins. The flexible flow runs only when immediate is
        // disallowed.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            Log.i(TAG, "Update available, starting immediate update");
            startImmediateUpdate(appUpdateInfo);
        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            Log.i(TAG, "Update available, starting flexible update");
            startFlexibleUpdate(appUpdateInfo);
        } else {
            // Reached when no update is available, when an update is already in progress, or when
            // neither type is allowed; the log records the availability code.
            Log.i(TAG, "No update available or not allowed: " +
                    appUpdateInfo.updateAvailability());
        }
    }

    /**
     * Handle failure case from Play API
     */
    private static void handleCheckFailure(Exception e) {
        Log.e(TAG, "Failed to check for update", e);
    }

    /**
     * Handle the result of the update flow
     */
    public void onActivityResult(int requestCode, int resultCode) {
        // Results with any other request code are ignored, so the activity can pass all of its
        // results here.
        if (requestCode == REQUEST_CODE_UPDATE) {
            // Any code other than RESULT_OK, such as RESULT_CANCELED when the user declines, is
            // only logged; nothing retries the update.
            if (resultCode != Activity.RESULT_OK) {
                Log.w(TAG, "Update flow failed! Result code: " + resultCode);
            } else {
                Log.i(TAG, "Update flow succeeded");
            }
        }
    }

    /**
     * Resume interrupted update (e.g. when app returns from background)
     */
    public void resumeUpdate() {
        // No failure listener is attached, so a failed query here produces no log entry.
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(this::resumeFlowIfNeeded);
    }

    /**
     * Resume the update flow if a developer-triggered update is already in progress
     */
    private void resumeFlowIfNeeded(AppUpdateInfo appUpdateInfo) {
        // This always resumes with the IMMEDIATE type, whichever type started the update.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        activity,
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                        REQUEST_CODE_UPDATE
                );
            } catch (Exception e) {
                Log.e(TAG, "Failed to resume update", e);
            }
        }
    }

}
