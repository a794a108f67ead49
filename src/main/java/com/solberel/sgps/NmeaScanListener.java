/*
 * Receives every NMEA sentence and works through the shared state of SgpsActivity in a fixed
 * order. It shows the version once, feeds a recorder, tracks fix time, records or logs the
 * sentence, and runs a noise scan. The noise scan parses RSSI sentences and plots up to the latest
 * 60 samples in decibels. After sampleLimit samples it prints the average, and after noiseTimes
 * rounds it ends the scan.
 */
package com.solberel.sgps;

import android.location.GpsStatus;
import android.util.Log;

public class NmeaScanListener implements GpsStatus.NmeaListener {

    private static final String TAG = "SGPS/Activity";

    final SgpsActivity activity;

    public NmeaScanListener(SgpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        Log.v(TAG, "onNmeaReceived : showGPSVersion");
        // versionShown is set right after the first call, so the version is shown once, on the
        // first sentence after the flag is false.
        if (!activity.versionShown) {
            activity.showGpsVersion();
            activity.versionShown = true;
        }
        if ((SgpsActivity.gnssEnabled || SgpsActivity.rtkEnabled)) {
            // The recorder is created on the first sentence seen while GNSS or RTK is enabled, and
            // it is attached to the activity before it is fed. Later sentences reuse it.
            if (activity.nmeaRecorder == null) {
                activity.nmeaRecorder = new NmeaRecorder(activity);
                activity.nmeaRecorder.attach(activity);
            }
            if (activity.nmeaRecorder != null) {
                activity.nmeaRecorder.feed(nmea);
            }
        }
        // With no fix, lastFixTime moves at most once per 1000 units of timestamp. For example, if
        // the last value is 5000, a sentence at 5800 leaves it, while one at 6200 sets it to 6200.
        if (!activity.firstFix
                && (timestamp - activity.lastFixTime) > 1000) {
            activity.lastFixTime = timestamp;
        }
        if (activity.savingNmeaLog) {
            activity.appendNmea(nmea);
            // appendNmea runs for every sentence while savingNmeaLog. The log buffer and the posted
            // logRunnable run only when secondTabVisible is also set, once per sentence.
            if (SgpsActivity.secondTabVisible) {
                activity.nmeaLogText.append(nmea);
                activity.handler.post(activity.logRunnable);
            }
        }
        // Only handle RSSI sentences while a noise scan is still running
        if (activity.noiseScanning && activity.timesDone < activity.noiseTimes && activity.sampleCount < activity.sampleLimit) {
            if (nmea.contains("RD_RSSI")) {
                // The max Y checked when the scan was armed is the chart's third argument. The
                // fourth argument is a tenth of its gap to the chart baseline, so 150 and 50
                // give 10.
                int maxY = activity.noiseMaxY;

                // The RSSI value is the second comma-separated field, trimmed before parsing.
                String[] words = nmea.split(",");

                Log.v(TAG, "nmea: " + nmea
                        + "RSSI=" + Integer.parseInt(words[1].trim()));
                activity.appendNoiseLog(nmea);

                activity.noiseRssiList.add(Integer.parseInt(words[1].trim()));
                activity.sampleCount++;
                Log.v(TAG, "noise_rssi_list.size() ="
                        + activity.noiseRssiList.size());
                int index;
                // Up to 60 samples, the chart shows the baseline followed by every sample as
                // 20·log10 of the raw value, so 100 becomes 40 dB. It is redrawn after each point
                // is added.
                if (activity.noiseRssiList.size() <= 60) {

                    activity.yList.clear();
                    activity.yList.add((double) activity.noiseChart.getBaseValue());
                    for (index = 0; index < activity.noiseRssiList
                            .size(); index++) {
                        Log.v(TAG, "curr times " + activity.timesDone + "noise_rssi_list get <60  index: "
                                + index + "value " + activity.noiseRssiList.get(index));
                        activity.yList.add(20.0 * Math.log10(activity.noiseRssiList.get(index)));
                        Log.v(TAG, "yList size =" + activity.yList.size());
                        activity.noiseChart.setData(activity.yList,
                                activity.xList, maxY,
                                (maxY - activity.noiseChart
                                        .getBaseValue()) / 10);
                        activity.noiseChart.postInvalidate();
                    }

                } else {
                    // Past 60 samples only the newest 60 are plotted, so 75 samples give indices
                    // 15 to 74. The chart is first drawn empty with the fixed values 150 and 15,
                    // then rebuilt point by point without a baseline point.
                    int base = activity.noiseRssiList.size() - 60;
                    activity.yList.clear();
                    activity.noiseChart.setData(activity.yList, activity.xList, 150,
                            15);
                    activity.noiseChart.postInvalidate();
                    for (index = base; index < (base + 60); index++) {
                        Log.v(TAG, "curr times " + activity.timesDone + "noise_rssi_list get >60 index: " +
                                index + "value" + activity.noiseRssiList.get(index));
                        activity.yList.add(20.0 * Math.log10(activity.noiseRssiList.get(index)));

                        activity.noiseChart.setData(activity.yList,
                                activity.xList, maxY,
                                (maxY - activity.noiseChart
                                        .getBaseValue()) / 10);
                        activity.noiseChart.postInvalidate();
                    }

                }
                // A round ends when the list holds exactly sampleLimit samples. The sampleCount
                // guard above keeps further RSSI sentences from adding to it.
                if (activity.noiseRssiList.size() == activity.sampleLimit) {
                    double averageRssi = activity.averageRssi(activity.sampleLimit);
                    Log.v(TAG, "average_rssi_result: "
                            + averageRssi);

                    activity.timesDone++;
                    String resultText = null;
                    // Rounds 1, 2 and 3 get st, nd and rd, and every higher round gets th, so
                    // round 4 prints "4th time".
                    switch (activity.timesDone) {
                        case 1:
                            resultText = String.valueOf(activity.timesDone)
                                    + "st time:  Average RSSI ";
                            break;
                        case 2:
                            resultText = String.valueOf(activity.timesDone)
                                    + "nd time:  Average RSSI ";
                            break;
                        case 3:
                            resultText = String.valueOf(activity.timesDone)
                                    + "rd time:  Average RSSI ";
                            break;
                        default:
                            resultText = String.valueOf(activity.timesDone)
                                    + "th time:  Average RSSI ";
                            break;
                    }
                    resultText += String.valueOf(averageRssi)
                            + "dB\r\n";
                    activity.noiseResultView.append(resultText);
                    activity.appendNoiseLog(resultText);
                    Log.v(TAG,
                            "mNoiseScanResult "
                                    + activity.noiseResultView.getText());
                    // Clearing the samples, the plotted points and sampleCount makes the next
                    // round start from an empty chart.
                    activity.noiseRssiList.clear();
                    activity.yList.clear();
                    activity.noiseChart.setData(activity.yList, activity.xList,
                            maxY,
                            (maxY - activity.noiseChart
                                    .getBaseValue()) / 10);
                    activity.noiseChart.postInvalidate();
                    activity.sampleCount = 0;
                    // After noiseTimes rounds the scan stops and the button reads Start again.
                    // timesDone returns to 0 so a new scan begins at round one.
                    if (activity.timesDone == activity.noiseTimes) {
                        Log.v(TAG, "mNoiseScanFinished ");
                        activity.noiseScanButton
                                .setText("Start");
                        activity.noiseScanning = false;
                        activity.stopSavingRssiLog();
                        activity.timesDone = 0;
                    }
                }
            }
        }
    }
}
