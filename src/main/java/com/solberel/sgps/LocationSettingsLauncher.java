/*
 * Dialog button handler that opens the system location settings screen by explicit component name,
 * then decides whether the activity should stay open.
 */
package com.solberel.sgps;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

final class LocationSettingsLauncher
	implements android.content.DialogInterface.OnClickListener
{

	final SgpsActivity activity;

	LocationSettingsLauncher(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int which)
	{
		Intent intent = new Intent();
		intent.setClassName("com.android.settings", "com.android.settings.Settings$LocationSettingsActivity");
		activity.startActivity(intent);
		// With no config file path, the activity finishes right after starting Settings so that a
		// later start can initialise its data from the file; otherwise it stays open and only logs
		// the path.
		if(activity.gpsConfigFile == null)
		{
			activity.finish();
			Log.d("SGPS/Activity", "need restart activity to init data from mGpsConfigFile !");
			return;
		} else
		{
			Log.d("SGPS/Activity", "mGpsConfigFile " + activity.gpsConfigFile + " exist !");
			return;
		}
	}
}
