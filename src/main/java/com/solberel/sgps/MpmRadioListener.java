/*
 * Radio-group handler that logs the checked id, then maps the first mpmIds entry to MPM LOCATION
 * and the second to MPM ASSISTANCE in the GPS config file.
 */
package com.solberel.sgps;

import android.util.Log;
import android.widget.RadioGroup;

final class MpmRadioListener
	implements android.widget.RadioGroup.OnCheckedChangeListener
{

	final SgpsActivity activity;

	MpmRadioListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onCheckedChanged(RadioGroup radiogroup, int checkedId)
	{
		Log.d("SGPS/Activity", "plane_switch_rg checkedId is " + checkedId);
		if(checkedId == activity.mpmIds[0])
		{
			activity.writeConfig(activity.gpsConfigFile, "MPM", "LOCATION");
			return;
		}
		// Any other id, such as -1 when the group is cleared, writes nothing.
		if(checkedId == activity.mpmIds[1])
			activity.writeConfig(activity.gpsConfigFile, "MPM", "ASSISTANCE");
	}
}
