/*
 * Turns a click on one of five mode buttons into a mode from 0 to 4 and applies it through
 * setMode. Any pending mode timer is cancelled first.
 */
package com.solberel.sgps;

import android.view.View;

final class ModeClickListener implements View.OnClickListener {
    final SgpsActivity activity;

    ModeClickListener(SgpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.modeTimer != null)
            activity.modeTimer.cancel();
        // -1 remains when the clicked view is none of the five buttons, and setMode still receives
        // it.
        int mode = -1;
        if (view == activity.mode0Button) {
            mode = 0;
        } else if (view == activity.mode1Button) {
            mode = 1;
        } else if (view == activity.mode2Button) {
            mode = 2;
        } else if (view == activity.mode3Button) {
            mode = 3;
        } else if (view == activity.mode4Button) {
            mode = 4;
        }

        activity.setMode(mode);
    }
}
