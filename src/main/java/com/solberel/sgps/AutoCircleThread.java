/*
 * Runs an automated cycle on a worker thread through each checked mode box, in order 0 to 3. For
 * every checked mode it resets the activity's shared buffers and ranges, prepares the mode, then
 * runs up to activity.times timed rounds. Between modes it stops logging, messages the activity's
 * handler and waits delaySeconds. All state lives on the activity, and isRunning() is checked at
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

        CheckBox[] cb = new CheckBox[] { this.activity.modeBox0,
                this.activity.modeBox1, this.activity.modeBox2,
                this.activity.modeBox3 };
        this.activity.setBusy(false);
        try {
            for (int i = 0; i < 4 && this.activity.isRunning(); i++) {
                if (cb[i].isChecked()) {

                    // An NMEA log file is created only while nmeaLogButton is disabled. A false
                    // return is just logged, and the mode still runs.
                    if (!this.activity.nmeaLogButton.isEnabled()) {
                        if (!this.activity.createNmeaLogFile()) {
                            Log
                                    .i("SGPS/Activity",
                                            "createFileForSavingNMEALog return false mode is "
                                                    + this.activity
                                                            .getModeName());
                        }
                    }
                    
                    Log.d("SGPS/Activity", "AutoCircleTestThread " + this.activity.getModeLabel(i)
                            + " mode is start !");
                    
                    // Each mode starts from fresh 999-slot buffers, zeroed counters and a 0 to 100
                    // range for each of the eight channels, so data from the previous mode does
                    // not carry over.
                    this.activity.sampleCount = 0;
                    this.activity.floatBuffer0 = new float[999];
                    this.activity.floatBuffer1 = new float[999];
                    this.activity.doubleBuffer0 = new double[999];
                    this.activity.doubleBuffer1 = new double[999];

                    this.activity.bufferIndex = 0;
                    this.activity.intBuffer0 = new int[999];
                    this.activity.intBuffer1 = new int[999];
                    this.activity.intBuffer2 = new int[999];
                    this.activity.intBuffer3 = new int[999];
                    this.activity.intBuffer4 = new int[999];
                    this.activity.intBuffer5 = new int[999];
                    this.activity.intBuffer6 = new int[999];
                    this.activity.intBuffer7 = new int[999];

                    this.activity.max0 = 100;
                    this.activity.min0 = 0;

                    this.activity.max1 = 100;
                    this.activity.min1 = 0;

                    this.activity.max2 = 100;
                    this.activity.min2 = 0;

                    this.activity.max3 = 100;
                    this.activity.min3 = 0;

                    this.activity.max4 = 100;
                    this.activity.min4 = 0;

                    this.activity.max5 = 100;
                    this.activity.min5 = 0;

                    this.activity.max6 = 100;
                    this.activity.min6 = 0;

                    this.activity.max7 = 100;
                    this.activity.min7 = 0;

                    this.activity.intBuffer8 = new int[999];
                    this.activity.count8 = 0;
                    this.activity.index = 0;
                    this.activity.modeCounter = 0;

                    this.activity.mode = i;
                    this.activity.prepareMode(i);

                    // collecting is cleared around the setLogOptions call, then set again together
                    // with active once logging is configured.
                    this.activity.collecting = false;
                    this.activity.setLogOptions(SgpsActivity.LOG_MODE_ALL, true, true);

                    this.activity.active = true;
                    this.activity.collecting = true;

                    for (int round = 0; round < this.activity.times && this.activity.isRunning(); round++) {
                        // timesRun counts from one: with times = 3 it takes the values 1, 2 and 3.
                        this.activity.timesRun = round + 1;
                        this.activity.timedOut = false;
                        this.activity.beginRound(i, round + 1);

                        Log.d("SGPS/Activity", "mode = " + i + " times = "
                                + round + " seconds ="
                                + this.activity.seconds);

                        // Times are whole seconds from integer division, so elapsed time is
                        // counted in truncated seconds.
                        Long beginTime = Calendar.getInstance().getTime()
                                .getTime() / 1000;
                        Log.d("SGPS/Activity", "beginTime[first]" + beginTime);

                        while (this.activity.isRunning()) {
                            Long endTime = Calendar.getInstance().getTime().getTime() / 1000;

                            // A stop request ends only the current round. The outer loop then
                            // starts the next round unless isRunning() has turned false.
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
                                this.activity.timedOut = true;
                                this.activity.timeoutRound();
                                break;
                            }
                            Thread.sleep(100);
                        }

                        this.activity.roundDone = true;

                        // SD-card logging stays on for every round but the last. With times = 3,
                        // rounds 1 and 2 pass true and round 3 passes false.
                        logToSdcard = this.activity.timesRun > 0
                                && this.activity.timesRun < this.activity.times;
                        this.activity.setLogOptions(SgpsActivity.LOG_MODE_ALL, true, logToSdcard);
                    }

                    // After the last round, the current value is reset and logging is stopped
                    // before the handler is told. The thread then pauses delaySeconds before the
                    // next checked mode.
                    this.activity.currentValue = 0.0f;

                    this.activity.stopLogging();
                    this.activity.handler.sendEmptyMessage(0x452);
                    Thread.sleep(this.activity.delaySeconds * 1000);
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
