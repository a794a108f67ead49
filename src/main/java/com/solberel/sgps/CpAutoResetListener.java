/*
 * Checkbox handler that writes CP-AUTORESET to the activity's GPS config file, TRUE when checked
 * and FALSE when unchecked, on every change, including changes made from code.
 */
package com.solberel.sgps;

import android.widget.CompoundButton;

final class CpAutoResetListener
	implements android.widget.CompoundButton.OnCheckedChangeListener
{

	final SgpsActivity activity;

	CpAutoResetListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked)
	{
		if(isChecked)
		{
			activity.writeConfig(activity.gpsConfigFile, "CP-AUTORESET", "TRUE");
			return;
		} else
		{
			activity.writeConfig(activity.gpsConfigFile, "CP-AUTORESET", "FALSE");
			return;
		}
	}
}
