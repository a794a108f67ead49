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

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked)
	{
		activity.extAddrEdit.setEnabled(isChecked);
		activity.extAddrSaveButton.setEnabled(isChecked);
		String value;
		if(isChecked)
			value = "TRUE";
		else
			value = "FALSE";
		activity.writeConfig(activity.gpsConfigFile, "ExtAddr Enable", value);
	}
}
