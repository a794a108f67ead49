/*
 * Handles a pick from a list of "host:port" strings. It splits the chosen entry, stores
 * SERVER-ADDRESS and SERVER-PORT in the activity config, and copies both into the activity's
 * address and port fields.
 */
package com.solberel.sgps;

import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

final class ServerAddressClickListener implements android.content.DialogInterface.OnClickListener {
    
    final SgpsActivity activity;
    final ArrayList list;

    ServerAddressClickListener(SgpsActivity act, ArrayList arrlst) {
        super();
        this.activity = act;
        this.list = arrlst;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String address = (String)this.list.get(which);
        // Entries must contain a colon. For example, "host:1234" gives "host" and "1234", and
        // anything after a second colon is ignored.
        String[] adds = address.split(":");
        Log.d("SGPS/Activity", "address = "+adds[0]+", port is "+adds[1]);
        
        this.activity.writeConfig(this.activity.gpsConfigFile, "SERVER-ADDRESS", adds[0]);
        this.activity.writeConfig(this.activity.gpsConfigFile, "SERVER-PORT", adds[1]);
        this.activity.serverAddressField.setText(adds[0]);
        this.activity.serverPortField.setText(adds[1]);
    }
}
