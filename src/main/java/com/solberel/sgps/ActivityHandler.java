/*
 * Runs the activity's timed test logic on the handler's thread, with each message code selecting
 * one job: half-second counters for time to first fix and for tracking, a one-second tick that
 * triggers a receiver restart on every fourth tick, the start, per-test record and final summary
 * of an automatic test, a request for GPS fixes, a stage result display and the restart itself.
 * All state lives in fields of the shared SgpsActivity, so the cases communicate only through
 * those fields and through messages they post back to this handler. An automatic test needs the
 * start case first, then one record case per test, then the summary case, which reads the arrays
 * and averages the record cases filled.
 */
package com.solberel.sgps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Created through the no-argument Handler constructor, so it binds to the Looper of the thread
 * that constructs it and every case below runs on that thread; the activity's views may only be
 * touched here if that is the UI thread.
 */
final class ActivityHandler extends Handler {
    /**
     * The activity whose fields hold all counters, sample arrays and views this handler reads and
     * updates.
     */
    final SgpsActivity activity;

    ActivityHandler(SgpsActivity sgpsActivity)
    {
        super();
        this.activity = sgpsActivity;
    }

    public void handleMessage(Message message)
    {
        Log.d("SGPS/Activity", "handleMessage " + message.what);
        switch(message.what) {
            // Time-to-first-fix counter: each message adds 500 ms and, while ttffStopped is false,
            // posts the next one 500 ms later, so setting the flag ends the chain after the
            // current tick.
            case 1000: {
                // Advance the TTFF counter every 500 ms until it is stopped
                if (!activity.ttffStopped)
                {
                    // A zero counter marks the first tick of a run, so only then is the wall-clock
                    // start time captured; ttffMillis must be zero again for a later run to take a
                    // new start time.
                    if (0 == activity.ttffMillis)
                        activity.ttffStartTime = Calendar.getInstance().getTime().getTime();

                    activity.ttffMillis += 500;

                    // Once a fix time has been reported, the counter keeps running but the
                    // on-screen value is no longer overwritten.
                    if (!activity.isTtffReported())
                    {
                        TextView textview = activity.findViewById(R.id.ttff_value);
                        textview.setText((new StringBuilder()).append(activity.ttffMillis).append(activity.getString(R.string.TTFF_time)).toString());
                        textview.setTextColor(Color.RED);
                    }

                    sendEmptyMessageDelayed(1000, 500L);
                }
                // onTimerTick runs on every message of this code, including the last one that
                // arrives after ttffStopped was set.
                activity.onTimerTick();
                break;
            }
            // Tracking counter: unlike the one above it has no stop flag and always reposts itself
            // every 500 ms, adding 500 to trackingMillis each time, so ten ticks show 5000.
            case 1012: {
                activity.onTimerTick();
                activity.trackingMillis += 500;
                ((TextView)activity.findViewById(2131361973)).setText((new StringBuilder()).append(activity.trackingMillis).append(activity.getString(R.string.TTFF_time)).toString());
                sendEmptyMessageDelayed(1012, 500L);
                break;
            }
            // Restart timer with one tick per second: timerTicks counts 1, 2, 3, 4, and on the
            // fourth it is reset to 0 and a restart message is posted, so a restart is requested
            // about every four seconds while this chain runs.
            case 1003:
            {
                activity.timerTicks++;

                if (3 < activity.timerTicks) {
                    activity.timerTicks = 0;
                    sendEmptyMessage(1002);
                }

                // The repost happens whether or not a restart was sent, so the one-second tick
                // continues across restarts.
                sendEmptyMessageDelayed(1003, 1000L);
                break;
            }
            // Start of an automatic test: clears the result view, opens the log file and writes
            // the header, then zeroes the running averages that the record case builds on.
            case 1104:
            {
                if (activity.autoTestResultView != null)
                    activity.autoTestResultView.setText("");

                // If the log file can't be created the case returns at once, leaving no header,
                // the averages unreset and super.handleMessage not called.
                if (!activity.createFileForSavingAutoTestLog()) {
                    Log.d("SGPS/Activity", "createFileForSavingAutoTestLog return false");
                    return;
                }

                activity.getSharedPreferences("start.mode", Context.MODE_PRIVATE);
                StringBuilder stringbuilder = new StringBuilder();
                stringbuilder.append("SGPS Autotest      time : ")
                             .append(SgpsActivity.sDateFormat.format(new Date(System.currentTimeMillis())))
                             .append("  ").append(activity.autoTestTimes)
                             .append(" times interval : ").append(activity.autoTestInterval)
                             .append(" Mode : ").append(activity.getModeString()).append('\n');
                // A reference coordinate of 360 or more serves as the not-set marker; this header
                // calls it unavailable only when both values are at or above 360, while the record
                // case drops the distance when either one is.
                if (activity.referenceLatitude >= 360D && activity.referenceLongitude >= 360D)
                    stringbuilder.append("Refence input Latitude&Longitude is not availiable! ").append('\n').append('\n');
                else
                    stringbuilder.append("Refence input Latitude : ").append(activity.referenceLatitude)
                                 .append(" Longitude : ").append(activity.referenceLongitude)
                                 .append('\n').append('\n');

                // The record case writes its fields in this column order: number, latitude,
                // longitude, distance, CN0 text, TTFF in seconds, SFST in ms and mode.
                stringbuilder.append("No.      Latitude        Longitude   Distance(m)                   CN/O                        TTFF(s)         SFST(ms)        Mode").append('\n');
                activity.writeAutoTestLog(stringbuilder.toString());
                // Reset here because the record case updates both as running means that assume
                // they start at zero.
                activity.averageTtff = 0.0F;
                activity.averageDistance = 0.0F;

                if (activity.modeView != null)
                    activity.modeView.setText(activity.getModeString());

                if (activity.autoTestHeaderView != null)
                    activity.autoTestHeaderView.setText("No.      Lat(deg)         Lon(deg)          Dis(m)         TTFF(s)");
                break;
            }
            // Final summary of an automatic test; it is skipped entirely when totalTimes is 0,
            // which also keeps the success-rate division from dividing by zero.
            case 1106:
            {
                if (activity.totalTimes != 0)
                {
                    String summary = "\nTTFF timeoutTimes     " + activity.timeoutTimes;
                    summary = summary + "\nTotle times           " + activity.totalTimes;
                    // A fraction, not a percentage: 10 runs with 2 timeouts give 8 / 10 = 0.8.
                    summary = summary + "\nSuccess rate          " + ((float)(activity.totalTimes - activity.timeoutTimes)) / (float)activity.totalTimes;
                    // Sorted so the percentile entries can be read by index
                    activity.sortAscending(activity.distances);
                    String averageText = "Average distance(m) : " + activity.averageDistance;
                    averageText = averageText + "\nAverage TTFF(s) : " + activity.averageTtff / 1000D;
                    // ttffTimes is sorted for the same reason, before its percentiles are read
                    // below.
                    activity.sortAscending(activity.ttffTimes);
                    float fSateInusedAve = 0.0F;
                    float fSateViewAve = 0.0F;
                    float fSateInusedGpsAve = 0.0F;
                    float fSateViewGpsAve = 0.0F;
                    float fSateInusedGloAve = 0.0F;
                    float fSateViewGloAve = 0.0F;
                    float fSateInusedBdsAve = 0.0F;
                    float fSateViewBdsAve = 0.0F;
                    float fSateTrackingAve = 0.0F;
                    float fmaxFirstDistance = 0.0F;
                    float fmaxTtff = 0.0F;
                    float fm68FirstDistance = 0.0F;
                    float fm68Ttff = 0.0F;
                    float fm95FirstDistance = 0.0F;
                    float fm95Ttff = 0.0F;

                    // Each used or viewed average is the sum of its samples over
                    // satelliteTestCount; with no samples they all stay 0.0.
                    if(activity.satelliteTestCount > 0) {
                        fSateInusedAve = (float)activity.sumOf(activity.totalInUsedNums) / (float)activity.satelliteTestCount;
                        fSateViewAve = (float)activity.sumOf(activity.totalViewNums) / (float)activity.satelliteTestCount;
                        fSateInusedGpsAve = (float)activity.sumOf(activity.gpsInUsedNums) / (float)activity.satelliteTestCount;
                        fSateViewGpsAve = (float)activity.sumOf(activity.gpsViewNums) / (float)activity.satelliteTestCount;
                        fSateInusedGloAve = (float)activity.sumOf(activity.glonassInUsedNums) / (float)activity.satelliteTestCount;
                        fSateViewGloAve = (float)activity.sumOf(activity.glonassViewNums) / (float)activity.satelliteTestCount;
                        fSateInusedBdsAve = (float)activity.sumOf(activity.beidouInUsedNums) / (float)activity.satelliteTestCount;
                        fSateViewBdsAve = (float)activity.sumOf(activity.beidouViewNums) / (float)activity.satelliteTestCount;
                    }

                    // The tracking average divides by its own sample count, not by
                    // satelliteTestCount.
                    if(activity.trackingTestCount != 0)
                        fSateTrackingAve = (float)activity.sumOf(activity.trackingOnlyNums) / (float)activity.trackingTestCount;

                    // Percentiles need at least two entries and use the index (int)(p * count -
                    // 1), so for 10 sorted distances the 68% value is entry 5 (6.8 - 1 = 5.8), the
                    // 95% value entry 8 (9.5 - 1 = 8.5) and the maximum entry 9.
                    if(activity.distanceCount >= 2) {
                        fmaxFirstDistance = activity.distances[activity.distanceCount - 1];
                        fm68FirstDistance = activity.distances[(int)(0.68D * (double)activity.distanceCount - 1.0D)];
                        fm95FirstDistance = activity.distances[(int)(0.95D * (double)activity.distanceCount - 1.0D)];
                    }

                    // Same index rule for TTFF; with exactly 2 entries both percentiles read entry
                    // 0 ((int)0.36 and (int)0.9) and the maximum reads entry 1.
                    if(activity.ttffCount >= 2) {
                        fmaxTtff = activity.ttffTimes[activity.ttffCount - 1];
                        fm68Ttff = activity.ttffTimes[(int)(0.68D * (double)activity.ttffCount - 1.0D)];
                        fm95Ttff = activity.ttffTimes[(int)(0.95D * (double)activity.ttffCount - 1.0D)];
                    }

                    // TTFF values are held in milliseconds and divided by 1000 here for display in
                    // seconds.
                    String ttffText = "\nAverage TTFF(s)       " + activity.averageTtff / 1000.0F;
                    ttffText = ttffText + "\nm68Ttff is            " + fm68Ttff / 1000.0F;
                    ttffText = ttffText + "\nm95Ttff is            " + fm95Ttff / 1000.0F;
                    ttffText = ttffText + "\nmaxTtff is            " + fmaxTtff / 1000.0F;
                    String distanceText = "\nAverage distance(m)   " + activity.averageDistance;
                    distanceText = distanceText + "\nm68FirstDistance is   " + fm68FirstDistance;
                    distanceText = distanceText + "\nm95FirstDistance is   " + fm95FirstDistance;
                    distanceText = distanceText + "\nmaxFirstDistance is   " + fmaxFirstDistance;
                    String satelliteText = "\nsateInusedAve is      " + fSateInusedAve;
                    satelliteText = satelliteText + "\nsateTrackingAve is    " + fSateTrackingAve;

                    // Each table row lists min, max and average for used or viewed satellites, in
                    // total and per constellation; min and max are read directly from activity
                    // fields and only the averages are computed in this case.
                    String totalText = "\nUSE(TOT)       " + activity.minTotalInUsed + "        " + activity.maxTotalInUsed + "         " + fSateInusedAve;
                    totalText = totalText + "\nVIEW(TOT)     " + activity.minTotalView + "        " + activity.maxTotalView + "         " + fSateViewAve;

                    String gpsText = "\nUSE(GPS)       " + activity.minGpsInUsed + "        " + activity.maxGpsInUsed + "         " + fSateInusedGpsAve;
                    gpsText = gpsText + "\nVIEW(GPS)     " + activity.minGpsView + "         " + activity.maxGpsView + "         " + fSateViewGpsAve;

                    String gloText = "\nUSE(GLO)      " + activity.minGlonassInUsed + "        " + activity.maxGlonassInUsed + "         " + fSateInusedGloAve;
                    gloText = gloText + "\nVIEW(GLO)     " + activity.minGlonassView + "         " + activity.maxGlonassView + "         " + fSateViewGloAve;

                    String bdsText = "\nUSE(BDS)        " + activity.minBeidouInUsed + "         " + activity.maxBeidouInUsed + "         " + fSateInusedBdsAve;
                    bdsText = bdsText + "\nVIEW(BDS)     " + activity.minBeidouView + "         " + activity.maxBeidouView + "         " + fSateViewBdsAve;

                    String tableText = "\n\n                    Min       Max        Ave" + totalText + gpsText + gloText + bdsText;
                    // The same report text goes to the screen and to the log file before
                    // finishAutoTest is called.
                    String report = summary + ttffText + distanceText + satelliteText + tableText;
                    activity.showAutoTestSummary(report);
                    activity.writeAutoTestLog(report);
                    activity.finishAutoTest();

                    if (activity.autoTestHeaderView != null)
                        activity.autoTestResultView.append(averageText);
                }

                break;
            }
            // Asks the location manager for GPS fixes with zero minimum time and zero minimum
            // distance, so the listener receives every fix the provider produces; the log line
            // marks when the request was made.
            case 1107:
            {
                Log.d("SGPS/Activity", (new StringBuilder()).append("Time stamp[handleMessage]->").append((new Date()).getTime()).toString());
                activity.locationManager.requestLocationUpdates("gps", 0L, 0.0F, activity.locationListener);
                break;
            }
            // Record of one test: writes a log line and a screen line for test currentTestNumber,
            // and for a successful fix stores its TTFF and folds distance and TTFF into the
            // running averages.
            case 1105: {
                String logLine;
                String text;

                // No stored position means this test produced no fix, so it is marked as a timeout
                // and counted, and the rest of the case takes its N/A branches.
                if (activity.distanceCount < 1)
                {
                    Log.d("SGPS/Activity", "mDistanceCont is invalid !");
                    activity.ttffTimedOut = true;
                    activity.timeoutTimes++;
                }

                // ttffTimedOut, whether set just above or earlier, decides between a full line and
                // an N/A line and skips all statistics below.
                if(!activity.ttffTimedOut) {
                // Without satellite status the case stops before writing anything, so such a test
                // leaves no log or screen entry.
                if (activity.gpsStatus == null) {
                    break;
                }

                // Time between the two SFST stamps; for example 1200 and 1850 give 650 ms.
                activity.sfstMillis = activity.searchFirstSatelliteTime - activity.startSearchTime;
                // The newest position is the last stored entry, at index distanceCount - 1, which
                // the check above keeps at 0 or more.
                logLine = (new StringBuilder()).append(activity.currentTestNumber)
                                         .append(" ")
                                         .append(activity.latitudes[activity.distanceCount - 1])
                                         .append(" ")
                                         .append(activity.longitudes[activity.distanceCount - 1]).toString();

                // If either reference value is 360 or more there is nothing to measure against, so
                // 0.0 is written in place of the distance.
                if (activity.referenceLatitude >= 360D || activity.referenceLongitude >= 360D)
                    logLine = logLine + " 0.0";
                else
                    logLine = logLine + (new StringBuilder()).append(" ")
                                                 .append(activity.distances[activity.distanceCount - 1]).toString();

                Log.d("SGPS/Activity",
                      (new StringBuilder()).append("test_item mDistanceCont[index] is ")
                                           .append(activity.distanceCount - 1)
                                           .append(", info is ")
                                           .append(logLine).toString());

                if (activity.gpsStatus == null) {
                    break;
                }

                // In either status mode the CN0 text comes ready in cn0Text; otherwise it is built
                // from the satellites of the current GpsStatus.
                if (SgpsActivity.sEngineStatusMode || SgpsActivity.sNativeStatusMode) {
                    logLine = logLine + " " + activity.cn0Text;
                } else {
                    text = activity.formatSatelliteCn(activity.gpsStatus.getSatellites());
                    logLine = logLine + " " + text;
                }

                // ttffTime is in milliseconds, so 12345 is written as 12.345.
                text = logLine + " " + activity.ttffTime / 1000D;
                text = text + " " + activity.sfstMillis;
                text = text + " " + activity.getModeString();
                logLine = text + "\n";
                } else {
                    logLine = activity.currentTestNumber + "   N/A\n";
                }

                activity.writeAutoTestLog(logLine);

                if(!activity.ttffTimedOut) {
                if (activity.ttffTimes != null) {
                    // ttffCount is both the number of stored TTFF values and the next free slot,
                    // so ttffTimes needs room for one entry per successful test.
                    activity.ttffTimes[activity.ttffCount] = activity.ttffTime;
                    activity.ttffCount++;
                }
                }

                if (!activity.ttffTimedOut)
                    if (activity.currentTestNumber > 0) {
                        // Running mean over successful tests only: with currentTestNumber 3, one
                        // earlier timeout, a previous mean of 10 and a new distance of 20, the
                        // result is (10 * 1 + 20) / 2 = 15; it needs currentTestNumber to count
                        // this test and timeoutTimes to count only earlier failures.
                        activity.averageDistance = (activity.averageDistance * (float)((activity.currentTestNumber - 1) - activity.timeoutTimes) + activity.distances[activity.distanceCount - 1])
                                / (float)(activity.currentTestNumber - activity.timeoutTimes);
                        activity.averageTtff = (activity.averageTtff * (float)((activity.currentTestNumber - 1) - activity.timeoutTimes) + (float)activity.ttffTime)
                                / (float)(activity.currentTestNumber - activity.timeoutTimes);
                    }

                if (!activity.ttffTimedOut ) {
                    // The single and average TTFF are reported only for a successful test and only
                    // when isReportEnabled returns true.
                    if (activity.isReportEnabled()) {
                        activity.reportTtff(activity.ttffTime);
                        activity.reportAverageTtff(activity.averageTtff);
                    }
                }

                String displayLine;
                if(!activity.ttffTimedOut) {
                    // Screen line matching the header set at the start: six decimals for
                    // coordinates, two for distance and one for TTFF in seconds.
                    displayLine = (new StringBuilder()).append(activity.currentTestNumber).append("     ").toString()
                              + String.format("%.6f", (float)activity.latitudes[activity.distanceCount - 1]) + "    "
                              + String.format("%.6f", (float)activity.longitudes[activity.distanceCount - 1]) + "     "
                              + String.format("%.2f", activity.distances[activity.distanceCount - 1]) + "     "
                              + String.format("%.1f", activity.ttffTime / 1000D) + '\n';
                } else {
                    displayLine = activity.currentTestNumber +  "    N/A\n";
                }

                if (activity.autoTestHeaderView != null)
                    activity.autoTestResultView.append(displayLine);

                break;
            }
            // Result message whose obj must be a String array; only sub-code 1108 in arg1 is
            // handled, showing its fifth element, so that array needs at least five entries.
            case 1001: {
                String values[] = (String[])message.obj;
                switch(message.arg1) {
                    case 1108:
                    {
                        activity.showStageResult(values[4]);
                        break;
                    }
                }
                break;
            }
            // Restart: either static status-mode flag selects the engine restart path, otherwise
            // the normal restart runs, both with a null view; afterwards the timers are reset and
            // the controls updated with true.
            case 1002:
            {
                if (!SgpsActivity.sEngineStatusMode && !SgpsActivity.sNativeStatusMode)
                    activity.onRestartClicked(null);
                else
                    activity.onEngineRestartClicked(null);

                activity.resetTimers();
                activity.updateControls(true);
                break;
            }
        }

        // Handler's own handleMessage does nothing; it is still called after every case that ends
        // with break.
        super.handleMessage(message);
    }
}
