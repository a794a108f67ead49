/*
 * Shared save handler for text-entry dialogs. It copies the typed text into the config under the
 * key given at construction and into the given TextView, so one class serves many settings.
 */
package com.solberel.sgps;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

final class TextSaveClickListener implements
        android.content.DialogInterface.OnClickListener {

    final SgpsActivity activity;
    final EditText text;
    final String key;
    final TextView view;

    TextSaveClickListener(SgpsActivity act, EditText t, String k, TextView v) {
        super();
        this.activity = act;
        this.text = t;
        this.key = k;
        this.view = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = this.text.getText().toString();
        this.activity.writeConfig(this.activity.gpsConfigFile, this.key, value);
        this.view.setText(value);

        // Only the SERVER-ADDRESS and SERVER-PORT keys raise the restart_sgps toast. The match is
        // case-sensitive, so other spellings show no toast.
        if (this.key.equals("SERVER-ADDRESS")
                || this.key.equals("SERVER-PORT")) {
            Toast toast = Toast.makeText(this.activity, R.string.restart_sgps,
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
