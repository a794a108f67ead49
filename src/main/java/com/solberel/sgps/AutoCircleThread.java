/*
 * Runs an automated cycle on a worker thread through each checked mode box, in order 0 to 3. For
 * every checked mode it resets the activity's shared buffers and ranges, prepares the mode, then
 * runs up to activity.autoTestTimes timed rounds. Between modes it stops logging, messages the activity's
 * handler and waits autoTestInterval. All state lives on the activity, and isGpsTestRunning() is checked at
 * every loop level so an outside stop ends the cycle.
 */
package com.solberel.sgps;

import android.os.Looper;
import android.util.Log;
import android.widget.CheckBox;

import java.util.Calendar;

class AutoCircleThread extends Thread {

    final SgpsActivity activity;

    AutoCircleThread(SgpsActivity act) {
        super();
        this.activity = act;
    }

    @Override
    public void run() {
        super.run();

        boolean logToSdcard;
        Looper.prepare();

        CheckBox[] modeBoxes = new CheckBox[] { this.activity.modeBox0,
                this.activity.modeBox1, this.activity.modeBox2,
                this.activity.modeBox3 };
        this.activity.setBusy(false);
        try {
            for (int i = 0; i < 4 && this.activity.isGpsTestRunning(); i++) {
                if (modeBoxes[i].isChecked()) {

                    // An NMEA log file is created only while nmeaStartButton is disabled. A false
                    // return is just logged, and the mode still runs.
                    if (!this.activity.nmeaStartButton.isEnabled()) {
                        if (!this.activity.createFileForSavingNmeaLog()) {
                            Log
                                    .i("SGPS/Activity",
                                            "createFileForSavingNMEALog return false mode is "
                                                    + this.activity
                                                            .getModeString());
                        }
                    }
                    
                    Log.d("SGPS/Activity", "AutoCircleTestThread " + this.activity.getModeLabel(i)
                            + " mode is start !");
                    
                    // Each mode starts from fresh 999-slot buffers, zeroed counters and a 0 to 100
                    // range for each of the eight channels, so data from the previous mode does
                    // not carry over.
                    this.activity.distanceCount = 0;
                    this.activity.distances = new float[999];
                    this.activity.ttffTimes = new float[999];
                    this.activity.latitudes = new double[999];
                    this.activity.longitudes = new double[999];

                    this.activity.ttffCount = 0;
                    this.activity.totalInUsedNums = new int[999];
                    this.activity.totalViewNums = new int[999];
                    this.activity.gpsInUsedNums = new int[999];
                    this.activity.gpsViewNums = new int[999];
                    this.activity.glonassInUsedNums = new int[999];
                    this.activity.glonassViewNums = new int[999];
                    this.activity.beidouInUsedNums = new int[999];
                    this.activity.beidouViewNums = new int[999];

                    this.activity.minTotalInUsed = 100;
                    this.activity.maxTotalInUsed = 0;

                    this.activity.minTotalView = 100;
                    this.activity.maxTotalView = 0;

                    this.activity.minGpsInUsed = 100;
                    this.activity.maxGpsInUsed = 0;

                    this.activity.minGpsView = 100;
                    this.activity.maxGpsView = 0;

                    this.activity.minGlonassInUsed = 100;
                    this.activity.maxGlonassInUsed = 0;

                    this.activity.minGlonassView = 100;
                    this.activity.maxGlonassView = 0;

                    this.activity.minBeidouInUsed = 100;
                    this.activity.maxBeidouInUsed = 0;

                    this.activity.minBeidouView = 100;
                    this.activity.maxBeidouView = 0;

                    this.activity.trackingOnlyNums = new int[999];
                    this.activity.trackingTestCount = 0;
                    this.activity.satelliteTestCount = 0;
                    this.activity.timeoutTimes = 0;

                    this.activity.mode = i;
                    this.activity.prepareMode(i);

                    // collecting is cleared around the setLogOptions call, then set again together
                    // with active once logging is configured.
                    this.activity.collecting = false;
                    this.activity.setLogOptions(SgpsActivity.LOG_MODE_ALL, true, true);

                    this.activity.active = true;
                    this.activity.collecting = true;

                    for (int round = 0; round < this.activity.autoTestTimes && this.activity.isGpsTestRunning(); round++) {
                        // currentTestNumber counts from one: with autoTestTimes = 3 it takes the values 1, 2 and 3.
                        this.activity.currentTestNumber = round + 1;
                        this.activity.ttffTimedOut = false;
                        this.activity.beginRound(i, round + 1);

                        Log.d("SGPS/Activity", "mode = " + i + " times = "
                                + round + " seconds ="
                                + this.activity.timeoutSeconds);

                        // Times are whole seconds from integer division, so elapsed time is
                        // counted in truncated seconds.
                        long beginTime = Calendar.getInstance().getTime()
                                .getTime() / 1000;
                        Log.d("SGPS/Activity", "beginTime[first]" + beginTime);

                        while (this.activity.isGpsTestRunning()) {
                            long endTime = Calendar.getInstance().getTime().getTime() / 1000;

                            // A stop request ends only the current round. The outer loop then
                            // starts the next round unless isGpsTestRunning() has turned false.
                            if (this.activity.stopRequested)
                                break;

                            // This cap is checked first, so a round longer than 999 seconds goes
                            // to abortRound even when timeoutSeconds is larger.
                            if (endTime - beginTime > 999) {
                                this.activity.abortRound(999, i);
                                break;
                            }
                            // The comparison is strict: with timeoutSeconds = 30, the round ends
                            // once 31 whole seconds have passed.
                            if (endTime - beginTime > this.activity.timeoutSeconds) {
                                this.activity.ttffTimedOut = true;
                                this.activity.timeoutRound();
                                break;
                            }
                            Thread.sleep(100);
                        }

                        this.activity.roundDone = true;

                        // SD-card logging stays on for every round but the last. With times = 3,
                        // rounds 1 and 2 pass true and round 3 passes false.
                        logToSdcard = this.activity.currentTestNumber > 0
                                && this.activity.currentTestNumber < this.activity.autoTestTimes;
                        this.activity.setLogOptions(SgpsActivity.LOG_MODE_ALL, true, logToSdcard);
                    }

                    // After the last round, the current value is reset and logging is stopped
                    // before the handler is told. The thread then pauses autoTestInterval before the
                    // next checked mode.
                    this.activity.currentValue = 0.0f;

                    this.activity.stopLogging();
                    this.activity.handler.sendEmptyMessage(1106);
                    Thread.sleep(this.activity.autoTestInterval * 1000);
                }
            }
            this.activity.finishAll();
        } catch (InterruptedException e) {
        }
        // An interrupt skips finishAll, but these two steps still run whether or not the cycle
        // completed.
        this.activity.onRunFinished(true);
        this.activity.active = false;
        this.interrupt();
    }
}
