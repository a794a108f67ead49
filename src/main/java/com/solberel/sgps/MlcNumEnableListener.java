/*
 * Checkbox handler that enables or disables the MLC number field and its save button together with
 * the check state. It stores the state as "MlcNum Enable" TRUE or FALSE in the GPS config file.
 */
package com.solberel.sgps;

import android.widget.CompoundButton;

final class MlcNumEnableListener
	implements android.widget.CompoundButton.OnCheckedChangeListener
{

	final SgpsActivity activity;

	MlcNumEnableListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked)
	{
		activity.mlcNumEdit.setEnabled(isChecked);
		activity.mlcNumSaveButton.setEnabled(isChecked);
		String value;
		if(isChecked)
			value = "TRUE";
		else
			value = "FALSE";
		activity.writeConfig(activity.gpsConfigFile, "MlcNum Enable", value);
	}
}
