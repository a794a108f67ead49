/*
 * Checkbox handler that writes CER-VERIFY as TRUE or FALSE to the GPS config file, then enables or
 * disables the activity's cerVerifyOption to match the check state.
 */
package com.solberel.sgps;

import android.widget.CompoundButton;

final class CerVerifyListener
	implements android.widget.CompoundButton.OnCheckedChangeListener
{

	final SgpsActivity activity;

	CerVerifyListener(SgpsActivity sgpsactivity)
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
		activity.writeConfig(activity.gpsConfigFile, "CER-VERIFY", value);
		activity.cerVerifyOption.setEnabled(isChecked);
	}
}
