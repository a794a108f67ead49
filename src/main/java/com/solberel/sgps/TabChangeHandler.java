/*
 * Handles tab changes: it logs each selected tab tag and records in the activity whether the main
 * tab or the second tab is now showing, by comparing the tag with two string resources.
 */
package com.solberel.sgps;

import android.util.Log;
import android.widget.TabHost;

final class TabChangeHandler implements TabHost.OnTabChangeListener
{

	final SgpsActivity activity;

	TabChangeHandler(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onTabChanged(String s)
	{
		String s1 = (new StringBuilder())
			.append("Select: ")
			.append(s)
			.append(" ")
			.append(activity.getString(0x7f070038))
			.toString();
		Log.v("SGPS/Activity", s1);
		if(s.equals(activity.getString(0x7f070037)))
			activity.mainTabSelected = true;
		else
			activity.mainTabSelected = false;
		// The second tab counts as selected only while the activity's tabContent exists; otherwise
		// both second-tab flags, including the static one, are cleared.
		if(activity.tabContent != null && s.equals(activity.getString(0x7f070038)))
		{
			SgpsActivity.secondTabVisible = true;
			activity.secondTabSelected = true;
			return;
		} else
		{
			SgpsActivity.secondTabVisible = false;
			activity.secondTabSelected = false;
			return;
		}
	}
}
