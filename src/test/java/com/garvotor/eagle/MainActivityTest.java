/*
 * Launches the app through Phone with a chosen brand and PlayStore setup, then checks the
 * ShadowLog messages and the next activity started for a result. Each launch clears the log, so
 * its returned list holds only that launch's messages, while log() also catches what later answers
 * add.
 */
package com.garvotor.eagle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Activity app;

    /**
     * Also replaces app, so startedFlow and Phone.answer act on the newest activity.
     */
    private List<String> launch(String brand, PlayStore store) throws Exception {
        ShadowLog.clear();
        app = Phone.launch(brand, store);
        return log();
    }

    private static List<String> log() {
        return ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * getNextStartedActivityForResult removes the entry, so each flow is read once; an immediate
     * flow gives "1001 com.android.vending.UPDATE_IMMEDIATE", and no flow gives null.
     */
    private String startedFlow() {
        IntentForResult flow = shadowOf(app).getNextStartedActivityForResult();
        return flow == null ? null : flow.requestCode + " " + flow.intent.getAction();
    }

    @Test
    public void checkStartsImmediateElseFlexibleElseSaysWhy() throws Exception {
        assertTrue(launch("google", null).contains("Failed to check for update"));
        assertTrue(launch("google", new PlayStore(2, true, true, false))
                .contains("Update available, starting immediate update"));
        assertEquals("1001 com.android.vending.UPDATE_IMMEDIATE", startedFlow());
        assertTrue(launch("google", new PlayStore(2, false, true, false))
                .contains("Update available, starting flexible update"));
        // peek keeps the flow queued for the startedFlow check below; a RESULT_OK answer to a
        // flexible flow makes Phone broadcast DOWNLOADED, which should end in completeUpdate for
        // this package.
        Phone.answer(app, shadowOf(app).peekNextStartedActivityForResult(), Activity.RESULT_OK);
        assertTrue(log().stream().anyMatch(message -> message.endsWith("completeUpdate(com.garvotor.eagle)")));
        assertEquals("1001 com.android.vending.UPDATE_FLEXIBLE", startedFlow());
        // Offered code 1 is not above the app's, so the store reports UPDATE_NOT_AVAILABLE (1, as
        // logged) and no flow starts although both types are allowed.
        assertTrue(launch("google", new PlayStore(1, true, true, false))
                .contains("No update available or not allowed: 1"));
        assertNull(startedFlow());
    }

    @Test
    public void flowResultIsLoggedForTheUpdateRequestOnly() throws Exception {
        launch("google", new PlayStore(2, true, false, false));
        IntentForResult flow = shadowOf(app).getNextStartedActivityForResult();
        Phone.answer(app, flow, Activity.RESULT_OK);
        assertTrue(log().contains("Update flow succeeded"));
        Phone.answer(app, flow, Activity.RESULT_CANCELED);
        assertTrue(log().contains("Update flow failed! Result code: 0"));
        ShadowLog.clear();
        // Request code 7 with another action must log no "Update flow" message, so result logging
        // is tied to request code 1001.
        app.startActivityForResult(new Intent("other"), 7);
        Phone.answer(app, shadowOf(app).getNextStartedActivityForResult(), Activity.RESULT_OK);
        assertFalse(log().stream().anyMatch(message -> message.startsWith("Update flow")));
    }

    @Test
    public void updateInProgressIsResumedAsImmediate() throws Exception {
        // In progress, the store reports availability 3, which is logged as not allowed yet still
        // resumes the immediate flow.
        assertTrue(launch("google", new PlayStore(2, true, true, true))
                .contains("No update available or not allowed: 3"));
        assertEquals("1001 com.android.vending.UPDATE_IMMEDIATE", startedFlow());
    }

    @Test
    public void vivoAndOppoOnlyAreLogged() throws Exception {
        // Brands go in as written, lowercase vivo and uppercase OPPO; only vivo logs detection,
        // and google must log nothing mentioning a device.
        List<String> vivo = launch("vivo", null);
        assertTrue(vivo.contains("Detected VIVO device: " + Build.MODEL));
        assertTrue(vivo.contains("Applied icon configuration for VIVO device via XML configuration"));
        List<String> oppo = launch("OPPO", null);
        assertTrue(oppo.contains("Applied icon configuration for OPPO device via XML configuration"));
        assertFalse(oppo.stream().anyMatch(message -> message.startsWith("Detected")));
        assertFalse(launch("google", null).stream().anyMatch(message -> message.contains("device")));
    }
}
