/*
 * Stores the spinner choice as the activity's VERIFY-TIMEOUT config value, counted from one, so
 * the first entry (position 0) is saved as "1".
 */
package com.solberel.sgps;

import android.view.View;
import android.widget.AdapterView;

final class VerifyTimeoutListener implements AdapterView.OnItemSelectedListener {

    final SgpsActivity activity;
    
    VerifyTimeoutListener(SgpsActivity act) {
        super();
        this.activity = act;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        this.activity.writeConfig(this.activity.gpsConfigFile, "VERIFY-TIMEOUT", String.valueOf(position+1));
    }

    /**
     * Clearing the selection leaves the stored value unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
