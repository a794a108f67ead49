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

	public final void onTabChanged(String tabId)
	{
		Log.v("SGPS/Activity", "Select: " + tabId + " " + activity.getString(0x7f070038));
		if(tabId.equals(activity.getString(0x7f070037)))
			activity.mainTabSelected = true;
		else
			activity.mainTabSelected = false;
		// The second tab counts as selected only while the activity's tabContent exists; otherwise
		// both second-tab flags, including the static one, are cleared.
		if(activity.tabContent != null && tabId.equals(activity.getString(0x7f070038)))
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
