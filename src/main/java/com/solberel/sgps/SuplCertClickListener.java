/*
 * When the dialog button is pressed, logs the text typed into the dialog's EditText and saves it
 * as the SUPL-CER config value.
 */
package com.solberel.sgps;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

final class SuplCertClickListener implements android.content.DialogInterface.OnClickListener {
    
    final SgpsActivity activity;
    final EditText text;

    SuplCertClickListener(SgpsActivity act, EditText t) {
        super();
        this.activity = act;
        this.text = t;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("SGPS/Activity", this.text.getText().toString());
        // The text is saved exactly as typed, with no trimming or checking.
        String value = this.text.getText().toString();
        this.activity.writeConfig(this.activity.gpsConfigFile, "SUPL-CER", value);
    }
}
