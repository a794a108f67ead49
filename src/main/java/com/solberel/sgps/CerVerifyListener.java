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

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		SgpsActivity sgpsactivity = activity;
		String s = activity.gpsConfigFile;
		String s1;
		if(flag)
			s1 = "TRUE";
		else
			s1 = "FALSE";
		sgpsactivity.writeConfig(s, "CER-VERIFY", s1);
		activity.cerVerifyOption.setEnabled(flag);
	}
}
