/* Stand-in for the phone and its user, and the start. */
package com.garvotor.eagle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.play.core.install.model.InstallStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Integer store = Integer.getInteger("store");
        Integer result = Integer.getInteger("result");
        String types = System.getProperty("types", "");
        Activity app = launch(System.getProperty("brand", "google"), store == null ? null
                : new PlayStore(store, types.contains("immediate"),
                        types.contains("flexible"), System.getProperty("inProgress") != null));
        IntentForResult flow = shadowOf(app).getNextStartedActivityForResult();
        if (flow != null) {
            System.out.println("Phone: update flow started, request " + flow.requestCode + ": " + flow.intent);
            if (result != null) {
                answer(app, flow, result);
            }
        }
    }

    static Activity launch(String brand, PlayStore store) throws Exception {
        ShadowBuild.setBrand(brand);
        if (store != null) {
            store.install();
        }
        // A new launch checks the store anew.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.play.core.appupdate.zzb"), "zza", null);
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity app = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        idle();
        return app;
    }

    /** The user answers the update flow. */
    static void answer(Activity app, IntentForResult flow, int resultCode) {
        shadowOf(app).receiveResult(flow.intent, resultCode, null);
        // Unlike a real flexible download, which reports progress states first, this stub
        // broadcasts DOWNLOADED at once, and only when the flexible flow is answered RESULT_OK;
        // other answers send no status.
        if (resultCode == Activity.RESULT_OK && flow.intent.getAction().endsWith("FLEXIBLE")) {
            app.sendBroadcast(new Intent("com.google.android.play.core.install.ACTION_INSTALL_STATUS")
                    .putExtra("package.name", app.getPackageName())
                    .putExtra("install.status", InstallStatus.DOWNLOADED));
        }
        idle();
    }

    private static void idle() {
        for (int round = 0; round < 5; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }
}
