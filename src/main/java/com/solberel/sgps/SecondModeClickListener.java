/*
 * Maps the second row of mode buttons to modes 5 to 9. Only mode 9 enables the period input and
 * button. MINIPVT is written as FALSE to the config before the mode is applied through setMode,
 * after any pending mode timer is cancelled.
 */
package com.solberel.sgps;

import android.view.View;

final class SecondModeClickListener implements View.OnClickListener {
    final SgpsActivity activity;

    SecondModeClickListener(SgpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.modeTimer != null)
            activity.modeTimer.cancel();
        // A view that matches no button keeps -1 and leaves the period controls as they were, but
        // the config write and setMode still run.
        int mode = -1;
        if (view == activity.subMode5Button) {
            mode = 5;
            // Modes 5 to 8 do not use a period, so each of these buttons disables both period
            // controls.
            activity.periodView.setEnabled(false);
            activity.periodButton.setEnabled(false);

        } else if (view == activity.subMode6Button) {
            mode = 6;
            activity.periodView.setEnabled(false);
            activity.periodButton.setEnabled(false);
        } else if (view == activity.subMode7Button) {
            mode = 7;
            activity.periodView.setEnabled(false);
            activity.periodButton.setEnabled(false);
        } else if (view == activity.subMode8Button) {
            mode = 8;
            activity.periodView.setEnabled(false);
            activity.periodButton.setEnabled(false);
        } else if (view == activity.subMode9Button) {
            // Mode 9 is the only mode that takes a period, so this is the one branch that
            // re-enables the controls.
            mode = 9;
            activity.periodView.setEnabled(true);
            activity.periodButton.setEnabled(true);
        }
        // reset mini PVT before switching mode
        activity.writeConfig("/data/gnss/config/config.xml", "MINIPVT", "FALSE");
        activity.setMode(mode);

    }
}
