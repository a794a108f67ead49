/*
 * Checkbox handler that picks the SUPL version. Checked shows the SUPL 2 layout (VISIBLE, 0) and
 * writes v2.0.0; unchecked hides it (GONE, 8) and writes v1.0.0 under SUPL-VERSION in the GPS
 * config file.
 */
package com.solberel.sgps;

import android.widget.CompoundButton;

final class SuplVersionListener
	implements android.widget.CompoundButton.OnCheckedChangeListener
{

	final SgpsActivity activity;

	SuplVersionListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		byte byte0;
		if(flag)
			byte0 = 0;
		else
			byte0 = 8;
		activity.suplV2Layout.setVisibility(byte0);
		SgpsActivity sgpsactivity = activity;
		String s = activity.gpsConfigFile;
		String s1;
		if(flag)
			s1 = "v2.0.0";
		else
			s1 = "v1.0.0";
		sgpsactivity.writeConfig(s, "SUPL-VERSION", s1);
	}
}
