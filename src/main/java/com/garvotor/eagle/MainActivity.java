/*
 * On creation runs the VivoCompatHelper icon and device steps, then builds an
 * AppUpdateManagerWrapper and starts an update check; resume and activity-result events go on to
 * that same wrapper.
 */
package com.garvotor.eagle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {
    private AppUpdateManagerWrapper appUpdateManagerWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VivoCompatHelper.applyIconConfiguration(this);
        VivoCompatHelper.initForVivoDevice(this);
        appUpdateManagerWrapper = new AppUpdateManagerWrapper(this);
        appUpdateManagerWrapper.checkForUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        appUpdateManagerWrapper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request and result codes are passed on; the returned Intent is dropped.
        appUpdateManagerWrapper.onActivityResult(requestCode, resultCode);
    }
}
