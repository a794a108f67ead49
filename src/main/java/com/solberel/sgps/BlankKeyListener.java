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

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked)
	{
		String value;
		if(isChecked)
			value = "TRUE";
		else
			value = "FALSE";
		activity.writeConfig(activity.gpsConfigFile, "", value);
		activity.blankKeyOption.setEnabled(isChecked);
	}
}
