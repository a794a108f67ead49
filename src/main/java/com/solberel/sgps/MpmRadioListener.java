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

	public final void onCheckedChanged(RadioGroup radiogroup, int i)
	{
		String s = (new StringBuilder())
			.append("plane_switch_rg checkedId is ")
			.append(i)
			.toString();
		Log.d("SGPS/Activity", s);
		if(i == activity.mpmIds[0])
		{
			activity.writeConfig(activity.gpsConfigFile, "MPM", "LOCATION");
			return;
		}
		// Any other id, such as -1 when the group is cleared, writes nothing.
		if(i == activity.mpmIds[1])
			activity.writeConfig(activity.gpsConfigFile, "MPM", "ASSISTANCE");
	}
}
