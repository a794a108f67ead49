/*
 * Routes every click on the SGPS test screen to an action on the shared SgpsActivity by comparing
 * the clicked view against the activity's button and radio fields in turn. Start and reset buttons
 * build a Bundle of boolean flags such as ephemeris or position, pass it to resetGps, then post a
 * delayed message to the activity's main handler. Stop buttons use stopping flags on the activity
 * so that a repeat click is ignored. Debug toggles flip string properties through SystemProperties
 * and relabel their button, and radio buttons save a start-mode index in SharedPreferences. The
 * noise-scan button checks its three text fields before it arms a scan.
 */
package com.solberel.sgps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

final class ControlClickListener implements View.OnClickListener {
    final SgpsActivity activity;

    ControlClickListener(SgpsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Any toast still on screen is cancelled first, so feedback from an earlier click doesn't
        // stay over this one's.
        if (activity.currentToast != null) {
            activity.currentToast.cancel();
        }
        // Each click gets a fresh Bundle, so a reset never carries flags from an earlier click.
        Bundle gpsStartBundle = new Bundle();
        SharedPreferences preferences;
        if (v == activity.gpsTestStartButton) {
            activity.gpsTestStartButton.refreshDrawableState();
            // The start button is disabled before startGpsTest runs, so a second tap can't start
            // the test twice. AutoTestHandler enables it again when it gets a state message whose
            // arg1 is 1.
            activity.gpsTestStartButton.setEnabled(false);
            Log.d("SGPS/Activity", "GPSTest Start button is pressed");
            // Message 1002 is posted to handler 200 ms later, and every reset branch below
            // ends with the same delayed post.
            activity.handler.sendEmptyMessageDelayed(1002, 200);
            activity.startGpsTest();
            // Hides the soft keyboard through the focused view's window token, and skips this when
            // nothing has focus.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if (v == activity.gpsTestStopButton) {
            // Stop is ignored unless a test is running. The button is disabled before the
            // gpsTestStopping check, so a repeated click still leaves it disabled, while the flag
            // makes showDialog(0) and stopGpsTest run only once per stop.
            if (!activity.isGpsTestRunning()) {
                return;
            }
            activity.gpsTestStopButton.setEnabled(false);
            activity.gpsTestStopButton.refreshDrawableState();
            if (activity.gpsTestStopping) {
                Log.d("SGPS/Activity", "stop has been clicked.");
                return;
            }
            activity.gpsTestStopping = true;
            activity.showDialog(0);
            activity.stopGpsTest(false);
        } else if (v == activity.gpsTestSaveButton) {
            Log.d("SGPS/Activity", "mBtnGPSTestSave is clicked");
            // Save does nothing, and shows no toast, unless both fields exist and are non-empty.
            if (activity.latitudeEdit != null
                    && activity.longitudeEdit != null
                    && activity.latitudeEdit.getText().length() != 0
                    && activity.longitudeEdit.getText().length() != 0) {
                double latitude = 0.0d;
                double longitude = 0.0d;
                // A parse failure such as "12.3.4" shows the error toast and returns before
                // anything is stored.
                try {
                    latitude = Double.parseDouble(activity.latitudeEdit.getText().toString());
                    longitude = Double.parseDouble(activity.longitudeEdit.getText().toString());
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.gps_test_latitude__longitude_setting_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // Both values must lie in [-360, 360] inclusive. For example, 400 is rejected with
                // the error toast, while -360 passes.
                if (latitude < -360.0d
                        || latitude > 360.0d
                        || longitude < -360.0d
                        || longitude > 360.0d) {
                    Toast.makeText(activity, R.string.gps_test_latitude__longitude_setting_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // Values are stored as Double.toString text, so an input of "31" is saved as
                // "31.0". Each key is committed synchronously in its own edit.
                preferences = activity.getSharedPreferences("save.gps", Context.MODE_PRIVATE);
                preferences.edit().putString("save.gps.latitude", Double.toString(latitude)).commit();
                preferences.edit().putString("save.gps.longitude", Double.toString(longitude)).commit();
                Toast.makeText(activity, R.string.gps_test_latitude__longitude_setting_success, Toast.LENGTH_LONG).show();
            }
        } else if (v == activity.autoTransferStartButton) {
            activity.autoTransferStartButton.setEnabled(false);
            activity.autoTransferStartButton.refreshDrawableState();
            Log.d("SGPS/Activity", "GPSTestAutoTransfer Start button is pressed");
            activity.startAutoTransfer();
        } else if (v == activity.autoTransferStopButton) {
            // Uses the same guard as the GPS test stop: it ignores the click when nothing is
            // running, disables the button, and uses autoTransferStopping so the stop runs only
            // once.
            if (!activity.isAutoTransferRunning()) {
                return;
            }
            activity.autoTransferStopButton.setEnabled(false);
            activity.autoTransferStopButton.refreshDrawableState();
            Log.d("SGPS/Activity", "GPSTestAutoTransfer Stop button is pressed");
            if (activity.autoTransferStopping) {
                Log.d("SGPS/Activity", "GPSTestAutoTransfer stop has been clicked.");
                return;
            }
            activity.autoTransferStopping = true;
            activity.showDialog(0);
            activity.stopAutoTransfer(false);
        } else if (v == activity.hotStartButton) {
            // isTestBusy gates every reset button, and the click is dropped when it returns true.
            // Otherwise startRequested is set and all start buttons are disabled before resetGps
            // is called.
            if (activity.isTestBusy()) {
                return;
            }
            activity.startRequested = true;
            activity.setStartButtonsEnabled(false);
            Log.v("SGPS/Activity", "Hot Start button is pressed");
            // The four start buttons differ only in their Bundle: hot sets rti, warm sets
            // ephemeris, cold sets ephemeris, position, time, iono, utc and health, and full sets
            // only all.
            gpsStartBundle.putBoolean("rti", true);
            activity.resetGps(gpsStartBundle, false, true);
            activity.handler.sendEmptyMessageDelayed(1002, 200);
        } else if (v == activity.warmStartButton) {
            if (activity.isTestBusy()) {
                return;
            }
            activity.startRequested = true;
            activity.setStartButtonsEnabled(false);
            Log.v("SGPS/Activity", "Warm Start button is pressed");
            gpsStartBundle.putBoolean("ephemeris", true);
            activity.resetGps(gpsStartBundle, false, true);
            activity.handler.sendEmptyMessageDelayed(1002, 200);
        } else if (v == activity.coldStartButton) {
            if (activity.isTestBusy()) {
                return;
            }
            activity.startRequested = true;
            activity.setStartButtonsEnabled(false);
            Log.v("SGPS/Activity", "Cold Start button is pressed");
            gpsStartBundle.putBoolean("ephemeris", true);
            gpsStartBundle.putBoolean("position", true);
            gpsStartBundle.putBoolean("time", true);
            gpsStartBundle.putBoolean("iono", true);
            gpsStartBundle.putBoolean("utc", true);
            gpsStartBundle.putBoolean("health", true);
            activity.resetGps(gpsStartBundle, false, true);
            activity.handler.sendEmptyMessageDelayed(1002, 200);
        } else if (v == activity.fullStartButton) {
            if (activity.isTestBusy()) {
                return;
            }
            activity.startRequested = true;
            activity.setStartButtonsEnabled(false);
            Log.v("SGPS/Activity", "Full Start button is pressed");
            gpsStartBundle.putBoolean("all", true);
            activity.resetGps(gpsStartBundle, false, true);
            activity.handler.sendEmptyMessageDelayed(1002, 200);
        } else if (v == activity.restartButton) {
            if (activity.isTestBusy()) {
                return;
            }
            // Unlike the other resets, Restart does not set startRequested. Its Bundle adds
            // almanac and leaves out health compared with cold start.
            activity.setStartButtonsEnabled(false);
            Log.v("SGPS/Activity", "Restart button is pressed");
            gpsStartBundle.putBoolean("ephemeris", true);
            gpsStartBundle.putBoolean("almanac", true);
            gpsStartBundle.putBoolean("position", true);
            gpsStartBundle.putBoolean("time", true);
            gpsStartBundle.putBoolean("iono", true);
            gpsStartBundle.putBoolean("utc", true);
            activity.resetGps(gpsStartBundle, false, true);
            activity.handler.sendEmptyMessageDelayed(1002, 200);
        } else if (v == activity.nmeaStartButton) {
            Log.d("SGPS/Activity", "NMEA Start button is pressed");
            // NMEA saving is switched on only if the log file was created. On failure, both
            // buttons keep their current state.
            if (!activity.createFileForSavingNmeaLog()) {
                Log.i("SGPS/Activity", "createFileForSavingNMEALog return false");
                return;
            }
            activity.savingNmeaLog = true;
            // Start and Stop are swapped, so only one of the two can be pressed.
            activity.nmeaStartButton.setEnabled(false);
            activity.nmeaStopButton.setEnabled(true);
        } else if (v == activity.nmeaStopButton) {
            Log.d("SGPS/Activity", "NMEA Stop button is pressed");
            activity.savingNmeaLog = false;
            activity.stopSavingNmeaLog();
        } else if (v == activity.dbgSocketButton) {
            Log.v("SGPS/Activity", "NMEA DbgDbg is pressed");
            // Each debug toggle reads the current property with a default, writes the opposite
            // value and shows the label for the next action. Here an unset property counts as "0",
            // so the first click writes "1".
            if (SystemProperties.get("debug.dbg2socket", "0").equals("0")) {
                activity.dbgSocketButton.setText(R.string.nmea_debug_dbg_stop);
                SystemProperties.set("debug.dbg2socket", "1");
            } else {
                activity.dbgSocketButton.setText(R.string.nmea_debug_dbg_start);
                SystemProperties.set("debug.dbg2socket", "0");
            }
        } else if (v == activity.nmeaSocketButton) {
            Log.v("SGPS/Activity", "NMEA DbgNmea button is pressed");
            if (SystemProperties.get("debug.nmea2socket", "0").equals("0")) {
                activity.nmeaSocketButton.setText(R.string.nmea_debug_nmea_stop);
                SystemProperties.set("debug.nmea2socket", "1");
            } else {
                activity.nmeaSocketButton.setText(R.string.nmea_debug_nmea_start);
                SystemProperties.set("debug.nmea2socket", "0");
            }
        } else if (v == activity.dbgFileButton) {
            Log.v("SGPS/Activity", "NMEA DbgDbgFile is pressed");
            if (SystemProperties.get("debug.dbg2file", "0").equals("0")) {
                activity.dbgFileButton.setText(R.string.nmea_debug_dbg_file_stop);
                SystemProperties.set("debug.dbg2file", "1");
            } else {
                activity.dbgFileButton.setText(R.string.nmea_debug_dbg_file_start);
                SystemProperties.set("debug.dbg2file", "0");
            }
        } else if (v == activity.debugDdmsButton) {
            Log.v("SGPS/Activity", "NMEA debug2ddms button is pressed");
            // debug_nmea works the other way round from the toggles above: it defaults to "1", and
            // the first click writes "0".
            if (SystemProperties.get("debug.debug_nmea", "1").equals("1")) {
                activity.debugDdmsButton.setText(R.string.nmea_debug_debug_ddms_stop);
                SystemProperties.set("debug.debug_nmea", "0");
            } else {
                activity.debugDdmsButton.setText(R.string.nmea_debug_debug_ddms_start);
                SystemProperties.set("debug.debug_nmea", "1");
            }
        } else if (v == activity.hotStillButton) {
            Log.v("SGPS/Activity", "Hot still button is pressed");
            // BEE_enabled also defaults to "1", so the first click writes "0" and shows the off
            // label.
            if (SystemProperties.get("BEE_enabled", "1").equals("1")) {
                activity.hotStillButton.setText(R.string.mode_and_system_hot_still_off);
                SystemProperties.set("BEE_enabled", "0");
            } else {
                activity.hotStillButton.setText(R.string.mode_and_system_hot_still_on);
                SystemProperties.set("BEE_enabled", "1");
            }
        } else if (v == activity.suplLogButton) {
            Log.v("SGPS/Activity", "supllog button is pressed");
            // This toggle tests for "1" rather than "0". Any value other than "1", the default
            // included, is treated as off and is set to "1".
            if (SystemProperties.get("SUPPLOG_enabled", "0").equals("1")) {
                activity.suplLogButton.setText(R.string.mode_and_system_supplog_off);
                SystemProperties.set("SUPPLOG_enabled", "0");
            } else {
                activity.suplLogButton.setText(R.string.mode_and_system_supplog_on);
                SystemProperties.set("SUPPLOG_enabled", "1");
            }
        } else if (v == activity.nmeaClearButton) {
            Log.v("SGPS/Activity", "NMEA Clear button is pressed");
            // Clearing replaces the log text with the reset_all_nmea string, not with an empty
            // string.
            activity.nmeaLogText.setText(R.string.reset_all_nmea);
        } else if (v == activity.nmeaSaveButton) {
            Log.v("SGPS/Activity", "NMEA Save button is pressed");
            activity.saveNmeaLog();
        } else if (v == activity.gpsHwTestButton) {
            Log.v("SGPS/Activity", "mBtnGPSHwTest Button is pressed");
            activity.startHwTest();
        } else if (v == activity.gpsJammingButton) {
            Log.v("SGPS/Activity", "mBtnGPSJamming Button is pressed");
            activity.startJammingTest();
        } else if (v == activity.startButton) {
            if (activity.isTestBusy()) {
                return;
            }
            Log.v("SGPS/Activity", "mBtnStart Button is pressed");
            activity.startRequested = true;
            activity.setStartButtonsEnabled(false);
            // startBundle is static. It is pointed at this click's Bundle so that fillStartBundle
            // can fill it, passed to resetGps, then set back to null.
            SgpsActivity.startBundle = gpsStartBundle;
            activity.fillStartBundle();
            // The TTFF text is reset to N/A before the reset, if that view exists.
            if (activity.ttffText != null) {
                activity.ttffText.setText("N/A");
            }
            activity.resetGps(SgpsActivity.startBundle, false, true);
            SgpsActivity.startBundle = null;
            activity.handler.sendEmptyMessageDelayed(1002, 200);
        } else if (v == activity.hotRadio) {
            // Each radio button saves an index in the start.mode preferences: hot 0, cold 1, warm
            // 2, full 3. Cold comes before warm here, although the buttons are ordered hot, warm,
            // cold.
            preferences = activity.getSharedPreferences("start.mode", Context.MODE_PRIVATE);
            preferences.edit().putInt("start.mode", 0).commit();
            Log.v("SGPS/Activity", "mRadioBtnHot Button is pressed");
        } else if (v == activity.coldRadio) {
            preferences = activity.getSharedPreferences("start.mode", Context.MODE_PRIVATE);
            preferences.edit().putInt("start.mode", 1).commit();
            Log.v("SGPS/Activity", "mRadioBtnCold Button is pressed");
        } else if (v == activity.warmRadio) {
            preferences = activity.getSharedPreferences("start.mode", Context.MODE_PRIVATE);
            preferences.edit().putInt("start.mode", 2).commit();
            Log.v("SGPS/Activity", "mRadioBtnWarm Button is pressed");
        } else if (v == activity.fullRadio) {
            preferences = activity.getSharedPreferences("start.mode", Context.MODE_PRIVATE);
            preferences.edit().putInt("start.mode", 3).commit();
            Log.v("SGPS/Activity", "mRadioBtnFull Button is pressed");
        } else if (v == activity.autoHotRadio) {
            // The auto radio buttons use the same indices in a separate start.mode.auto
            // preferences file.
            preferences = activity.getSharedPreferences("start.mode.auto", Context.MODE_PRIVATE);
            preferences.edit().putInt("start.mode.auto", 0).commit();
            Log.v("SGPS/Activity", "mRadioBtnAutoHot Button is pressed");
        } else if (v == activity.autoColdRadio) {
            preferences = activity.getSharedPreferences("start.mode.auto", Context.MODE_PRIVATE);
            preferences.edit().putInt("start.mode.auto", 1).commit();
            Log.v("SGPS/Activity", "mRadioBtnAutoCold Button is pressed");
        } else if (v == activity.autoWarmRadio) {
            preferences = activity.getSharedPreferences("start.mode.auto", Context.MODE_PRIVATE);
            preferences.edit().putInt("start.mode.auto", 2).commit();
            Log.v("SGPS/Activity", "mRadioBtnAutoWarm Button is pressed");
        } else if (v == activity.autoFullRadio) {
            preferences = activity.getSharedPreferences("start.mode.auto", Context.MODE_PRIVATE);
            preferences.edit().putInt("start.mode.auto", 3).commit();
            Log.v("SGPS/Activity", "mRadioBtnAutoFull Button is pressed");
        } else if (v == activity.optionButton) {
            activity.onOptionButtonClicked();
        } else if (v == activity.assertButton) {
            Log.d("SGPS/Activity", "mBtnAssert");
            // The button is locked in its asserting state only when neither static flag is set.
            // The command is sent on every click either way.
            if (!SgpsActivity.assertUnlocked && !SgpsActivity.assertCompleted) {
                activity.assertButton.setEnabled(false);
                activity.assertButton.setText(R.string.common_is_asserting);
            }
            activity.sendCommand("$PSPRD,00,5,1");
        } else if (v == activity.noiseScanButton) {
            // Noise scan needs sgpsSwitch to be checked, or a toast asks to turn it on. The
            // button's own label decides which action runs: "Start" arms a scan, and any other
            // label stops one.
            if (activity.sgpsSwitch.isChecked()) {
                if (activity.noiseScanButton.getText().equals("Start")) {
                    Log.v("SGPS/Activity", "mNoiseScan Start Button is pressed");
                    String sPeriod = activity.noisePeriodEdit.getText().toString();
                    String sTimes = activity.noiseTimesEdit.getText().toString();
                    String sMaxY = activity.noiseMaxYEdit.getText().toString();
                    // Each field is checked for length first and then for range. For example,
                    // period "3600" passes, "3601" fails the range check and "10000" fails the
                    // length check. Max Y must also be a multiple of ten, so 150 passes and 155
                    // fails.
                    if (sPeriod.length() < 1 || sPeriod.length() > 4) {
                        Toast.makeText(activity, "The input Period must between 0 and 3600", Toast.LENGTH_LONG).show();
                        return;
                    } else if (Integer.parseInt(sPeriod) < 0 || Integer.parseInt(sPeriod) > 3600) {
                        Toast.makeText(activity, "The input Period must between 0 and 3600", Toast.LENGTH_LONG).show();
                        return;
                    } else if (sTimes.length() < 1 || sTimes.length() > 3) {
                        Toast.makeText(activity, "The input Times must between 0 and 100", Toast.LENGTH_LONG).show();
                        return;
                    } else if (Integer.parseInt(sTimes) < 0 || Integer.parseInt(sTimes) > 100) {
                        Toast.makeText(activity, "The input Times must between 0 and 100", Toast.LENGTH_LONG).show();
                        return;
                    } else if (sMaxY.length() < 1 || sMaxY.length() > 3) {
                        Toast.makeText(activity, "The input Max Y must between 60 ~ 150", Toast.LENGTH_LONG).show();
                        return;
                    } else if (Integer.parseInt(sMaxY) < 60 || Integer.parseInt(sMaxY) > 150 || Integer.parseInt(sMaxY) % 10 != 0) {
                        Toast.makeText(activity, "The input Max Y must between 60 ~ 150 and can be divided by ten", Toast.LENGTH_LONG).show();
                        return;
                    } else if (!activity.createFileForSavingRssiLog()) {
                        Log.i("SGPS/Activity", "createFileForSavingRSSILog return false");
                        return;
                    } else {
                        // Arming stores the parsed period, times and max Y, zeroes both counters
                        // and sets noiseScanning.
                        activity.sampleLimit = Integer.parseInt(sPeriod);
                        activity.noiseTimes = Integer.parseInt(sTimes);
                        activity.noiseMaxY = Integer.parseInt(sMaxY);
                        activity.sampleCount = 0;
                        activity.timesDone = 0;
                        activity.noiseScanButton.setText("Stop");
                        activity.noiseScanning = true;
                        activity.noiseResultView.setText("");
                        activity.noiseResultView.setText("Average Result per Time: \n");
                        return;
                    }
                }
                // Stopping ends RSSI logging and clears the sample, average and point lists plus
                // both counters, so the next scan starts empty.
                Log.v("SGPS/Activity", "mNoiseScan Stop Button is pressed");
                activity.noiseScanning = false;
                activity.noiseScanButton.setText("Start");
                activity.stopSavingRssiLog();
                activity.noiseRssiList.clear();
                activity.rssiAverages.clear();
                activity.yList.clear();
                activity.sampleCount = 0;
                activity.timesDone = 0;
                return;
            }
            Log.v("SGPS/Activity", "msgpsSwitch is not checked");
            Toast.makeText(activity, "please turn on SGPS Switch", Toast.LENGTH_LONG).show();
        } else if (v == activity.customButton) {
            Log.v("SGPS/Activity", "Mode&System Custom Button is pressed");
            activity.showCustomSettings();
        }
    }
}
