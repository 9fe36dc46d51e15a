/* Stand-in for the Play Store app: it serves the update service. */
package com.garvotor.eagle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.play.core.install.model.InstallErrorCode;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class PlayStore extends Binder {
    private static final String STORE = "com.android.vending";
    private static final String PROTOCOL = "com.google.android.play.core.appupdate.protocol.";

    private final int offeredVersionCode;
    private final boolean immediateAllowed;
    private final boolean flexibleAllowed;
    private final boolean updateInProgress;

    public PlayStore(int offeredVersionCode, boolean immediateAllowed, boolean flexibleAllowed,
            boolean updateInProgress) {
        this.offeredVersionCode = offeredVersionCode;
        this.immediateAllowed = immediateAllowed;
        this.flexibleAllowed = flexibleAllowed;
        this.updateInProgress = updateInProgress;
    }

    public void install() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Object certificate = ReflectionHelpers.getStaticField(Class.forName("com.google.android.gms.common.zzn"), "zzc");
        PackageInfo store = new PackageInfo();
        store.packageName = STORE;
        store.signatures = new Signature[] {
                new Signature((byte[]) ReflectionHelpers.callInstanceMethod(certificate, "zzb"))};
        shadowOf(application.getPackageManager()).installPackage(store);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.play.core.install.BIND_UPDATE_SERVICE").setPackage(STORE),
                new ComponentName(STORE, STORE + ".UpdateService"), this);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface(PROTOCOL + "IAppUpdateService");
        if (code != 2) {
            return true; // completeUpdate: the store would install the update
        }
        data.readString();
        data.readInt();
        Bundle request = data.readBundle();
        Bundle info = new Bundle();
        // error.code is always NO_ERROR here, whereas the real store can answer a check with an
        // error code.
        info.putInt("error.code", InstallErrorCode.NO_ERROR);
        info.putInt("version.code", offeredVersionCode);
        // Availability comes only from the constructor: in progress, or else offered code above
        // the caller's app.version.code (2 over 1 gives UPDATE_AVAILABLE), where the real store
        // goes by the version it actually publishes.
        info.putInt("update.availability", updateInProgress
                ? UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                : offeredVersionCode > request.getInt("app.version.code")
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE);
        if (immediateAllowed) {
            info.putParcelable("blocking.intent", updateFlow("IMMEDIATE"));
        }
        if (flexibleAllowed) {
            info.putParcelable("nonblocking.intent", updateFlow("FLEXIBLE"));
        }
        Parcel answer = Parcel.obtain();
        answer.writeInterfaceToken(PROTOCOL + "IAppUpdateServiceCallback");
        answer.writeInt(1);
        answer.writeBundle(info);
        data.readStrongBinder().transact(2, answer, null, FLAG_ONEWAY);
        return true;
    }

    private static PendingIntent updateFlow(String type) {
        return PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent(STORE + ".UPDATE_" + type).setPackage(STORE), PendingIntent.FLAG_IMMUTABLE);
    }
}
