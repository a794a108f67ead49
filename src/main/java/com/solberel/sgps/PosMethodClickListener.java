/*
 * Saves a chosen positioning method under one of two config keys, picked by whether TRIGGER-TYPE
 * is currently PERIODIC. It then shows the chosen label in the activity.
 */
package com.solberel.sgps;

import android.content.DialogInterface;

final class PosMethodClickListener implements
        android.content.DialogInterface.OnClickListener {
    final SgpsActivity activity;
    final CharSequence[] sequences;

    PosMethodClickListener(SgpsActivity act, CharSequence[] seqs) {
        super();
        this.activity = act;
        this.sequences = seqs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other or missing TRIGGER-TYPE saves to AREA-POSMETHOD instead.
        if ("PERIODIC".equals(this.activity.getConfigValue(this.activity.gpsConfigFile, "TRIGGER-TYPE"))) {
            this.activity.writeConfig(this.activity.gpsConfigFile, "PERIODIC-POSMETHOD",
                    this.activity.posMethodValues[which]);
        }
        else {
            this.activity.writeConfig(this.activity.gpsConfigFile,
                    "AREA-POSMETHOD", this.activity.posMethodValues[which]);
        }
        // The clicked index selects from both posMethodValues and the label array, so the two must
        // line up entry for entry.
        this.activity.posMethodText.setText(this.sequences[which]);
    }
}
