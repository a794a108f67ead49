/*
 * Stores the niTestValues entry at the clicked index as the NI-TEST config value. The dialog's
 * list must match niTestValues in order.
 */
package com.solberel.sgps;

import android.content.DialogInterface;

final class NiTestClickListener implements
        android.content.DialogInterface.OnClickListener {
    final SgpsActivity activity;

    NiTestClickListener(SgpsActivity act) {
        super();
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.writeConfig(this.activity.gpsConfigFile, "NI-TEST",
                this.activity.niTestValues[which]);
    }
}
