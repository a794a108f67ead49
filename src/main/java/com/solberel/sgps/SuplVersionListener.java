/*
 * Checkbox handler that picks the SUPL version. Checked shows the SUPL 2 layout (VISIBLE, 0) and
 * writes v2.0.0; unchecked hides it (GONE, 8) and writes v1.0.0 under SUPL-VERSION in the GPS
 * config file.
 */
package com.solberel.sgps;

import android.view.View;
import android.widget.CompoundButton;

final class SuplVersionListener
	implements android.widget.CompoundButton.OnCheckedChangeListener
{

	final SgpsActivity activity;

	SuplVersionListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked)
	{
		int visibility;
		if(isChecked)
			visibility = View.VISIBLE;
		else
			visibility = View.GONE;
		activity.suplV2Layout.setVisibility(visibility);
		String version;
		if(isChecked)
			version = "v2.0.0";
		else
			version = "v1.0.0";
		activity.writeConfig(activity.gpsConfigFile, "SUPL-VERSION", version);
	}
}
