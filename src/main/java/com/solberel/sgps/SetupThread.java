/*
 * On a worker thread with its own Looper, starts the activity's saved mode if one was recorded and
 * mode 1 otherwise. The call is bracketed by setBusy(false) and setBusy(true).
 */
package com.solberel.sgps;

import android.os.Looper;

class SetupThread extends Thread {
    
    final SgpsActivity activity;
    
    SetupThread(SgpsActivity act) {
        super();
        this.activity = act;
    }
    
    @Override
    public void run() {
        super.run();

        Looper.prepare();

        this.activity.setBusy(false);
        if (this.activity.hasSavedMode) {
            this.activity.startMode(this.activity.savedMode);
        }
        else {
            this.activity.startMode(1);
        }
        this.activity.setBusy(true);
        this.interrupt();
    }
}
