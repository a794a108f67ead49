/*
 * Saves the chosen area type under AREA-TYPE and shows its label. The clicked index selects from
 * areaTypeValues and the label array alike, so the two must be parallel.
 */
package com.solberel.sgps;

import android.content.DialogInterface;

final class AreaTypeClickListener implements
        android.content.DialogInterface.OnClickListener {
    final SgpsActivity activity;
    final CharSequence[] sequences;

    AreaTypeClickListener(SgpsActivity act, CharSequence[] seqs) {
        super();
        this.activity = act;
        this.sequences = seqs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.writeConfig(this.activity.gpsConfigFile, "AREA-TYPE",
                this.activity.areaTypeValues[which]);
        
        this.activity.areaTypeText.setText(this.sequences[which]);
    }
}
