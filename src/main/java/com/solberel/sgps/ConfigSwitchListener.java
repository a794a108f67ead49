/*
 * Maps each settings switch to one action. Most switches write TRUE or FALSE under their own key
 * in the GNSS config file. The RTD switch sends a command instead. The single-satellite switch
 * writes to a path held by the activity. Every change acts at once, with no batching or undo.
 */
package com.solberel.sgps;

import android.util.Log;
import android.widget.CompoundButton;

final class ConfigSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "SGPS/Activity";

    final SgpsActivity activity;

    ConfigSwitchListener(SgpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The view id picks the action, and ids not listed here are only logged.
        switch (buttonView.getId()) {
            case R.id.switch_log:
                activity.writeConfig("/data/gnss/config/config.xml",
                        "LOG-ENABLE", isChecked ? "TRUE"
                                : "FALSE");
                break;

            case R.id.arm_pa:
                // This key goes to activity.singleSatellitePath rather than the fixed config file
                // used by the other switches.
                activity.writeConfig(activity.singleSatellitePath,
                        "SINGLE-SATELLITE", isChecked ? "TRUE"
                                : "FALSE");
                break;

            case R.id.switch_rtd:
                // Checked and unchecked send the same command and differ only in the last field, 1
                // or 2.
                if (isChecked)
                    activity.sendCommand("$PSPRD,00,4,1");
                else {
                    activity.sendCommand("$PSPRD,00,4,2");
                }
                break;

            // RTK and RTD-on are config keys, separate from the RTD command switch.
            case R.id.switch_rtk:
                Log.d(TAG, "gnss_rtk_switch changed isChecked =" + isChecked);
                activity.writeConfig("/data/gnss/config/config.xml",
                        "RTK-SWITCH", isChecked ? "TRUE"
                                : "FALSE");

                break;

            case R.id.switch_rtd_on:
                activity.writeConfig("/data/gnss/config/config.xml",
                        "RTD-SWITCH", isChecked ? "TRUE"
                                : "FALSE");

                break;
            case R.id.arm_eph:
                activity.writeConfig("/data/gnss/config/config.xml",
                        "REALEPH-ENABLE", isChecked ? "TRUE"
                                : "FALSE");

                break;

            default:
                Log.d(TAG, "viewId is not found!");
        }
    }
}
