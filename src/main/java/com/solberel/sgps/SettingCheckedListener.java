/*
 * Mirrors a checkbox into the config: each toggle writes "TRUE" or "FALSE" under the key fixed at
 * construction, so one instance serves one setting.
 */
package com.solberel.sgps;

import android.widget.CompoundButton;

final class SettingCheckedListener implements
        android.widget.CompoundButton.OnCheckedChangeListener {

    final SgpsActivity activity;
    final String key;

    SettingCheckedListener(SgpsActivity act, String k) {
        super();
        this.activity = act;
        this.key = k;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.writeConfig(this.activity.gpsConfigFile, this.key,
                isChecked ? "TRUE" : "FALSE");
    }
}
