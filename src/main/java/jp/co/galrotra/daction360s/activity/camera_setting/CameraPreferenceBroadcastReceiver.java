/*
 * Relays a "camera setting finished" signal inside the app process through LocalBroadcastManager.
 * Creating an instance registers it at once for a single private action. The static sendBroadcast
 * posts that action, and each instance still registered then calls its Callback's
 * onFinishCameraSetting. Owners call unregister when done; until then the instance stays
 * registered with the manager.
 */
package jp.co.galrotra.daction360s.activity.camera_setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

public class CameraPreferenceBroadcastReceiver extends BroadcastReceiver {
    private LocalBroadcastManager mManager;
    private Callback mCallback;

    /**
     * The action is the simple class name with "ACTION_INVOKED" appended, with no separator, so
     * only this class sends or matches it.
     */
    private static final String ACTION_INVOKED =
          CameraPreferenceBroadcastReceiver.class.getSimpleName() + "ACTION_INVOKED";

    public CameraPreferenceBroadcastReceiver(@NonNull Context context, @NonNull Callback callback) {
        mCallback = callback;
        mManager = LocalBroadcastManager.getInstance(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_INVOKED);
        mManager.registerReceiver(this, filter);
    }

    public static void sendBroadcast(@NonNull Context application) {
        Intent i = new Intent(ACTION_INVOKED);
        // Any Context may be passed; it is swapped for the application context so no Activity is
        // held by the call.
        application = application.getApplicationContext();
        LocalBroadcastManager.getInstance(application).sendBroadcast(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_INVOKED.equals(action)) {
            mCallback.onFinishCameraSetting();
        }
    }

    /**
     * This is the only way to stop callbacks for an instance registered by the constructor.
     */
    public void unregister() {
        mManager.unregisterReceiver(this);
    }

    public interface Callback {
        void onFinishCameraSetting();
    }
}
