/*
 * Trims and scrolls the on-screen NMEA log using the measured heights of the text view and its
 * scroll view. When the hidden text grows past nmeaMaxScreens screens, it cuts sentences from the
 * front and moves the scroll position up by the removed height. Then, if the view is within two
 * screens of the end, it jumps to the bottom.
 */
package com.solberel.sgps;

import android.util.Log;

final class NmeaLogScrollTask implements Runnable {
    final SgpsActivity activity;

    NmeaLogScrollTask(SgpsActivity activity) {
        this.activity = activity;
    }

    public void run() {
        int hidden_text_height = activity.nmeaLogText.getMeasuredHeight() - activity.nmeaScrollView.getMeasuredHeight();
        // Drop the oldest NMEA sentences once the log exceeds the allowed number of screens
        if (hidden_text_height > activity.nmeaMaxScreens * activity.nmeaScrollView.getMeasuredHeight()) {
            int scroll_y = activity.nmeaScrollView.getScrollY();
            int line_count_src = activity.nmeaLogText.getLineCount();
            int line_height = activity.nmeaLogText.getLineHeight();
            // Lines kept = (view height / line height) × nmeaMaxScreens. For example, a 400 px
            // view, 20 px lines and 3 screens keep 60 lines, so 75 lines give num_delete 15.
            int num_delete = line_count_src - ((activity.nmeaScrollView.getMeasuredHeight() / line_height) * activity.nmeaMaxScreens);
            if (num_delete > 0) {
                String sMsg = activity.nmeaLogText.getText().toString();
                int start = 0;
                for (int i = 0; i < num_delete; i++) {
                    // Each pass finds the next "$" at least 10 characters past the previous cut,
                    // skipping num_delete sentence starts. If the final search finds nothing, the
                    // cut falls back to offset 10.
                    start = sMsg.indexOf("$", start + 10);
                }
                if (start < 0) {
                    start = 10;
                }
                activity.nmeaLogText.setText(activity.nmeaLogText.getText().toString().substring(start));
                int line_count_des = activity.nmeaLogText.getLineCount();
                Log.d("SGPS/Activity", "offset = " + start + " line_count_src : " + line_count_src + " line_count_des : " + line_count_des);
                // Keeps the same lines in view: with 15 lines removed at 20 px, scroll_y drops by
                // 300. A result of 0 or less leaves the scroll position unchanged.
                scroll_y -= (line_count_src - line_count_des) * line_height;
                if (scroll_y > 0) {
                    activity.nmeaScrollView.scrollTo(0, scroll_y);
                }
            }
        }
        // Follow the newest output while the view is near the bottom
        if (hidden_text_height > 0 && activity.nmeaLogText.getMeasuredHeight() - activity.nmeaScrollView.getScrollY() < activity.nmeaScrollView.getMeasuredHeight() * 2) {
            activity.nmeaScrollView.scrollTo(0, hidden_text_height);
        }
    }
}
