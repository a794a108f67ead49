/*
 * Holds a screen wake lock and a partial wake lock for the activity, and drops both in one call.
 */
package com.solberel.sgps;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

class WakeLockManager {
    private static final String TAG = "SGPS/Activity";

    final SgpsActivity activity;
    private PowerManager.WakeLock partialWakeLock;
    private PowerManager.WakeLock screenWakeLock;

    WakeLockManager(SgpsActivity activity) {
        this.activity = activity;
        this.screenWakeLock = null;
        this.partialWakeLock = null;
    }

    /**
     * Returns at once if a screen lock is already held, so repeated calls hold one lock. The lock
     * wakes the screen when acquired and keeps it on until releaseWakeLocks.
     */
    void acquireScreenWakeLock(Context context) {
        Log.d(TAG, "Acquiring screen wake lock start");
        if (this.screenWakeLock != null) {
            return;
        }
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        this.screenWakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        this.screenWakeLock.acquire();
        Log.d(TAG, "Acquiring screen wake lock end");
    }

    /**
     * Each lock is released only when held and is then set to null, so a second call, or a call
     * before any acquire, releases nothing.
     */
    void releaseWakeLocks() {
        Log.d(TAG, "Releasing wake lock");
        if (this.partialWakeLock != null) {
            this.partialWakeLock.release();
            this.partialWakeLock = null;
        }
        if (this.screenWakeLock != null) {
            this.screenWakeLock.release();
            this.screenWakeLock = null;
        }
    }
}
