/*
 * Checkbox handler that enables or disables the external-address field and its save button
 * together with the check state. It stores the state as "ExtAddr Enable" TRUE or FALSE in the GPS
 * config file.
 */
package com.solberel.sgps;

import android.widget.CompoundButton;

final class ExtAddrEnableListener
	implements android.widget.CompoundButton.OnCheckedChangeListener
{

	final SgpsActivity activity;

	ExtAddrEnableListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		activity.extAddrEdit.setEnabled(flag);
		activity.extAddrSaveButton.setEnabled(flag);
		SgpsActivity sgpsactivity = activity;
		String s = activity.gpsConfigFile;
		String s1;
		if(flag)
			s1 = "TRUE";
		else
			s1 = "FALSE";
		sgpsactivity.writeConfig(s, "ExtAddr Enable", s1);
	}
}
