/*
 * Turns radio-button choices on the SUPL settings screen into text values stored in gpsConfigFile
 * through writeConfig. The group is found by comparing the RadioGroup reference with the
 * activity's fields, and the checked id is matched by position against that group's id array, so
 * each id array must list its buttons in the same order as the values written here. The
 * trigger-type group also swaps which trigger layout is shown and refreshes the displayed
 * positioning method for that trigger.
 */
package com.solberel.sgps;

import android.view.View;
import android.widget.RadioGroup;

import java.util.Arrays;

final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    final SgpsActivity activity;

    RadioCheckListener(SgpsActivity sgpsActivity)
    {
        this.activity = sgpsActivity;
    }

    /**
     * An id that matches no entry of its group's array, or a group that is none of these, changes
     * nothing.
     */
    public void onCheckedChanged(RadioGroup radiogroup, int checkedId)
    {
        if (radiogroup == activity.suplModeGroup)
        {
            if (checkedId == activity.suplModeIds[0]) {
                activity.writeConfig(activity.gpsConfigFile, "SUPL-MODE", "standalone");
            } else if (checkedId == activity.suplModeIds[1]) {
                activity.writeConfig(activity.gpsConfigFile, "SUPL-MODE", "msb");
            } else if (checkedId == activity.suplModeIds[2]) {
                activity.writeConfig(activity.gpsConfigFile, "SUPL-MODE", "msa");
            }
        }
        else if (radiogroup == activity.setIdGroup)
        {
            if (checkedId == activity.setIdIds[0])
            {
                activity.writeConfig(activity.gpsConfigFile, "SETID", "IPV4");
            }
            else if (checkedId == activity.setIdIds[1])
            {
                activity.writeConfig(activity.gpsConfigFile, "SETID", "IMSI");
            }
        }
        else
        {
            if (radiogroup == activity.accuracyUnitGroup)
            {
                if (checkedId == activity.accuracyUnitIds[0])
                {
                    activity.writeConfig(activity.gpsConfigFile, "ACCURACY-UNIT", "KVALUE");
                    return;
                }
                if (checkedId == activity.accuracyUnitIds[1])
                {
                    activity.writeConfig(activity.gpsConfigFile, "ACCURACY-UNIT", "METER");
                    return;
                }
            }
            else
            {
                if (radiogroup == activity.triggerTypeGroup)
                {
                    String posMethod = "";
                    // Each trigger type has its own stored positioning-method key, so switching
                    // type shows that type's method, not the one last shown.
                    if (checkedId == activity.triggerTypeIds[0])
                    {
                        activity.writeConfig(activity.gpsConfigFile, "TRIGGER-TYPE", "PERIODIC");
                        posMethod = activity.getConfigValue(activity.gpsConfigFile, "PERIODIC-POSMETHOD");
                        activity.areaTriggerLayout.setVisibility(View.GONE);
                        activity.periodicTriggerLayout.setVisibility(View.VISIBLE);
                    }
                    else if (checkedId == activity.triggerTypeIds[1])
                    {
                        activity.writeConfig(activity.gpsConfigFile, "TRIGGER-TYPE", "AREA");
                        posMethod = activity.getConfigValue(activity.gpsConfigFile, "AREA-POSMETHOD");
                        activity.areaTriggerLayout.setVisibility(View.VISIBLE);
                        activity.periodicTriggerLayout.setVisibility(View.GONE);
                    }
                    // A missing or unknown value, or a cleared group, leaves the label showing
                    // whatever it showed before.
                    if (!Arrays.asList(activity.posMethodValues).contains(posMethod))
                    {
                        return;
                    } else
                    {
                        // Show the label that belongs to the stored method value
                        // posMethodValues and posMethodLabels are parallel arrays: the value's
                        // position in the first picks the label in the second, so the stored value
                        // must be present in posMethodValues for a label to be found.
                        int index = Arrays.asList(activity.posMethodValues).indexOf(posMethod);
                        activity.posMethodText.setText(activity.posMethodLabels[index]);
                        return;
                    }
                }
                if (radiogroup == activity.signGroup)
                {
                    if (checkedId == activity.signIds[0])
                    {
                        activity.writeConfig(activity.gpsConfigFile, "SIGN", "NORTH");
                        return;
                    }
                    if (checkedId == activity.signIds[1])
                    {
                        activity.writeConfig(activity.gpsConfigFile, "SIGN", "SOUTH");
                        return;
                    }
                }
            }
        }
    }
}
