/*
 * Checkbox handler that writes TRUE or FALSE through the activity's writeConfig, then enables or
 * disables blankKeyOption to match the check state.
 */
package com.solberel.sgps;

import android.widget.CompoundButton;

final class BlankKeyListener
	implements android.widget.CompoundButton.OnCheckedChangeListener
{

	final SgpsActivity activity;

	BlankKeyListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		SgpsActivity sgpsactivity = activity;
		String s = activity.gpsConfigFile;
		String s1;
		if(flag)
			s1 = "TRUE";
		else
			s1 = "FALSE";
		sgpsactivity.writeConfig(s, "", s1);
		activity.blankKeyOption.setEnabled(flag);
	}
}
