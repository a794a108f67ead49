/*
 * Radio-group handler that logs the checked id, then writes SIM-PREFER as SIM1 or SIM2 to the GPS
 * config file, depending on which of the two simPreferIds is checked.
 */
package com.solberel.sgps;

import android.util.Log;
import android.widget.RadioGroup;

final class SimPreferListener
	implements android.widget.RadioGroup.OnCheckedChangeListener
{

	final SgpsActivity activity;

	SimPreferListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onCheckedChanged(RadioGroup radiogroup, int checkedId)
	{
		Log.d("SGPS/Activity", "plane_switch_rg checkedId is " + checkedId);
		if(checkedId == activity.simPreferIds[0])
		{
			activity.writeConfig(activity.gpsConfigFile, "SIM-PREFER", "SIM1");
			return;
		}
		// Ids outside simPreferIds, including -1 from a cleared group, leave the file unchanged.
		if(checkedId == activity.simPreferIds[1])
			activity.writeConfig(activity.gpsConfigFile, "SIM-PREFER", "SIM2");
	}
}
