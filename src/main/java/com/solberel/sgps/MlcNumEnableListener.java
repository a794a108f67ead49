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

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		activity.mlcNumEdit.setEnabled(flag);
		activity.mlcNumSaveButton.setEnabled(flag);
		SgpsActivity sgpsactivity = activity;
		String s = activity.gpsConfigFile;
		String s1;
		if(flag)
			s1 = "TRUE";
		else
			s1 = "FALSE";
		sgpsactivity.writeConfig(s, "MlcNum Enable", s1);
	}
}
