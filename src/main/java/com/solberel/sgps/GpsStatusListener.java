/*
 * Handles GPS engine status events for SgpsActivity, turning each into a status text and updates
 * of the activity's test fields. A start event records the start time, arms the top-SNR reset and,
 * in an accuracy test, arms the first-fix location record. A first-fix event stores the TTFF and
 * fills test results. Each satellite status event caches the GpsStatus for the location listener,
 * refreshes the satellite display and averages SNR for the strongest satellites within a time
 * window. When the location listener has armed recordSatellites, it also stores one snapshot of
 * per-constellation satellite counts.
 */
package com.solberel.sgps;

import android.location.GpsSatellite;
import android.graphics.Color;
import android.location.GpsStatus;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

final class GpsStatusListener implements GpsStatus.Listener
{
    
    /**
     * Shared activity holding all state; the location listener reads and writes the same fields.
     */
    final SgpsActivity activity;
    
    GpsStatusListener(SgpsActivity sgpsactivity)
    {
        activity = sgpsactivity;
    }

    /**
     * Called with the TTFF read from the status for the first-fix event.
     */
    private void onFirstFix(int ttff)
    {
        Log.d("SGPS/Activity", (new StringBuilder()).append("Time stamp[onFirstFix]->").append((new Date()).getTime()).toString());
        Log.v("SGPS/Activity", (new StringBuilder()).append("Enter onFirstFix function: ttff = ").append(ttff).toString());
        // currentTimes is read before any state changes and later passed to getTtffResult for this
        // run.
        int currentTimes = activity.currentTestNumber;
        // Cancels handler message 1000, as the location listener's first-fix path also does.
        activity.handler.removeMessages(1000);
        activity.ttff = ttff;
        if(ttff != activity.ttff)
        {
            Log.w("SGPS/Activity", "ttff != mTTFF");
            activity.ttff = ttff;
        }
        activity.firstFix = true;
	// Toast shows the TTFF formatted with the same unit string used in the TTFF view.
	Toast.makeText(activity, String.format(this.activity.getString(0x7f07006c), ttff, this.activity.getString(0x7f070077)), Toast.LENGTH_LONG).show();
        TextView textview = activity.findViewById(0x7f0a00b0);
        textview.setText((new StringBuilder()).append(activity.ttff).append(activity.getString(0x7f070077)).toString());
        textview.setTextColor(Color.GREEN);
        // A TTFF test stores a result for the run and the TTFF; an accuracy test stores only the
        // TTFF.
        if(activity.isTtffTest())
        {
            activity.ttffResult = activity.getTtffResult(currentTimes);
            activity.ttffTime = activity.ttff;
        }
        if(activity.isLocationAccuracyTest())
            activity.ttffTime = activity.ttff;
    }

    /**
     * Returns true as soon as one satellite reports usedInFix, and false for an empty or
     * all-unused list; the loop runs while holding this listener's monitor.
     */
    private boolean isAnySatelliteUsedInFix(Iterable<GpsSatellite> iterable)
    {
        boolean flag;
        synchronized (this)
        {

            Iterator<GpsSatellite> iterator = iterable.iterator();
            do
            {
                if(!iterator.hasNext())
                {
                    flag = false;
                    break;
                }
                if(iterator.next().usedInFix())
                {
                    flag = true;
                    break;
                }
            } while(true);
        }
        return flag;
    }

    /**
     * Each range helper widens one running min/max pair in the activity to include the given
     * count; their starting values come from the activity.
     */
    private void updateBeidouInUsedRange(int count)
    {
        if(count < activity.minBeidouInUsed)
        {
            activity.minBeidouInUsed = count;
        }
        if(count > activity.maxBeidouInUsed)
        {
            activity.maxBeidouInUsed = count;
        }
    }

    private void updateBeidouViewRange(int count)
    {
        if(count < activity.minBeidouView)
        {
            activity.minBeidouView = count;
        }
        if(count > activity.maxBeidouView)
        {
            activity.maxBeidouView = count;
        }
    }

    private void updateGlonassInUsedRange(int count)
    {
        if(count < activity.minGlonassInUsed)
        {
            activity.minGlonassInUsed = count;
        }
        if(count > activity.maxGlonassInUsed)
        {
            activity.maxGlonassInUsed = count;
        }
    }

    private void updateGlonassViewRange(int count)
    {
        if(count < activity.minGlonassView)
        {
            activity.minGlonassView = count;
        }
        if(count > activity.maxGlonassView)
        {
            activity.maxGlonassView = count;
        }
    }

    private void updateGpsInUsedRange(int count)
    {
        if(count < activity.minGpsInUsed)
        {
            activity.minGpsInUsed = count;
        }
        if(count > activity.maxGpsInUsed)
        {
            activity.maxGpsInUsed = count;
        }
    }

    private void updateGpsViewRange(int count)
    {
        if(count < activity.minGpsView)
        {
            activity.minGpsView = count;
        }
        if(count > activity.maxGpsView)
        {
            activity.maxGpsView = count;
        }
    }

    /**
     * Counts satellites in view and in use per constellation from one status snapshot, widens the
     * min/max ranges and stores the counts at slot satelliteTestCount of the activity's arrays.
     * Ends by clearing recordSatellites even for a null list, so each arming by the location
     * listener yields one snapshot.
     */
    private void updateSatelliteTracking(Iterable<GpsSatellite> iterable)
    {
        if(iterable != null)
        {
            Log.d("SGPS/Activity", "setSatelliteInusedOrTracking");
            int gpsViewNum = 0;
            int glonassInUsedNum = 0;
            int glonassViewNum = 0;
            int beidouInUsedNum = 0;
            int beidouViewNum = 0;
            int totalInUsedNum = 0;
            int gpsInUsedNum = 0;
            int trackingOnlyNum = 0;
            Iterator<GpsSatellite> iterator = iterable.iterator();
            int totalViewNum = 0;
            do
            {
                if(!iterator.hasNext())
                    break;
                GpsSatellite satellite = iterator.next();
                int prn = satellite.getPrn();
                // Every satellite counts toward the total in view; a PRN outside the three ranges
                // counts only there.
                totalViewNum++;
                // PRN ranges: 1-32 GPS, 65-92 GLONASS, 151-187 BeiDou
                if(prn >= 1 && prn <= 32)
                {
                    gpsViewNum++;
                } else
                if(prn >= 65 && prn <= 92)
                    glonassViewNum++;
                else
                if(prn >= 151 && prn <= 187)
                    beidouViewNum++;
                // In-use and tracking-only counts are taken only when activity.isUsedInFix(0)
                // returns true; otherwise they stay 0. A satellite in use is split by the same PRN
                // ranges, and one not in use counts as tracking only.
                if(activity.isUsedInFix(0))
                    if(activity.isUsedInFix(prn))
                    {
                        totalInUsedNum++;
                        if(prn >= 1 && prn <= 32)
                        {
                            gpsInUsedNum++;
                        } else
                        if(prn >= 65 && prn <= 92)
                            glonassInUsedNum++;
                        else
                        if(prn >= 151 && prn <= 187)
                            beidouInUsedNum++;
                    } else
                    {
                        trackingOnlyNum++;
                    }
            } while(true);
            Log.d("SGPS/Activity", (new StringBuilder()).append("setSatelliteInusedOrTracking totalInUsedNum is ").append(totalInUsedNum).append(" , totalViewNum is ").append(totalViewNum).append(", gpsInUsedNum is ").append(gpsInUsedNum).append(" , gpsViewNum is ").append(gpsViewNum).append(" , glonassInUsedNum is ").append(glonassInUsedNum).append(" , glonassViewNum is ").append(glonassViewNum).append(" , beidouInUsedNum is ").append(beidouInUsedNum).append(" , beidouViewNum is ").append(beidouViewNum).toString());
            updateTotalInUsedRange(totalInUsedNum);
            updateTotalViewRange(totalViewNum);
            updateGpsInUsedRange(gpsInUsedNum);
            updateGpsViewRange(gpsViewNum);
            updateGlonassInUsedRange(glonassInUsedNum);
            updateGlonassViewRange(glonassViewNum);
            updateBeidouInUsedRange(beidouInUsedNum);
            updateBeidouViewRange(beidouViewNum);
            activity.totalInUsedNums[activity.satelliteTestCount] = totalInUsedNum;
            activity.totalViewNums[activity.satelliteTestCount] = totalViewNum;
            activity.gpsInUsedNums[activity.satelliteTestCount] = gpsInUsedNum;
            activity.gpsViewNums[activity.satelliteTestCount] = gpsViewNum;
            activity.glonassInUsedNums[activity.satelliteTestCount] = glonassInUsedNum;
            activity.glonassViewNums[activity.satelliteTestCount] = glonassViewNum;
            activity.beidouInUsedNums[activity.satelliteTestCount] = beidouInUsedNum;
            activity.beidouViewNums[activity.satelliteTestCount] = beidouViewNum;
            // Tracking-only counts use their own index, trackingTestCount, which advances together
            // with satelliteTestCount.
            activity.trackingOnlyNums[activity.trackingTestCount] = trackingOnlyNum;
            // Slots advance only while satelliteTestCount is below currentTestNumber; once it reaches
            // that value, later snapshots overwrite the same slot.
            if(activity.satelliteTestCount < activity.currentTestNumber)
            {
                activity.satelliteTestCount = 1 + activity.satelliteTestCount;
                activity.trackingTestCount = 1 + activity.trackingTestCount;
            }
            Log.d("SGPS/Activity", (new StringBuilder()).append("setSatelliteInusedOrTracking mSatelliteTestCont is ").append(activity.satelliteTestCount).append(" , mCurrentTimes is ").append(activity.currentTestNumber).toString());
        }
        activity.recordSatellites = false;
    }

    /**
     * Keeps the SNR sums and sample counts behind the top-SNR averages shown by the location
     * listener. With resetTopSatellites set, as the start event leaves it, it picks the strongest
     * satellites; otherwise it adds samples for those already picked.
     */
    private void updateTopSatelliteSnr(Iterable<GpsSatellite> iterable)
    {
        ArrayList<GpsSatellite> satellites = new ArrayList<>();
        Iterator<GpsSatellite> iterator = iterable.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            GpsSatellite satellite = iterator.next();
            satellites.add(satellite);
        } while(true);
        if(activity.resetTopSatellites)
        {
            activity.resetTopSatellites = false;
            // Sort by SNR, strongest first
            for(int i = 0; i < satellites.size(); i++)
            {
                // Bubble sort in descending SNR order; after pass i the last i entries are in
                // place, so each pass stops i earlier.
                for(int j = 0; j < -i + satellites.size() - 1; j++)
                    if(satellites.get(j).getSnr() < satellites.get(j + 1).getSnr())
                    {
                        GpsSatellite weaker = satellites.get(j);
                        satellites.set(j, satellites.get(j + 1));
                        satellites.set(j + 1, weaker);
                    }

            }

            // At most five are picked; with 3 satellites count is 3, and the later slots of
            // topPrns keep their earlier values.
            int count;
            if(satellites.size() < 5)
                count = satellites.size();
            else
                count = 5;
            int k = 0;
            while(k < count) 
            {
                activity.topPrns[k] = satellites.get(k).getPrn();
                // Each pick starts its sum at the current SNR and adds one to its sample count.
                activity.snrSums[k] = satellites.get(k).getSnr();
                activity.snrCounts[k] = 1 + activity.snrCounts[k];
                k++;
            }
        } else
        {
            for(int i = 0; i < satellites.size(); i++)
            {
                for(int j = 0; j < activity.topPrns.length; j++)
                    if(activity.topPrns[j] == satellites.get(i).getPrn() && satellites.get(i).getSnr() != 0.0F)
                    {
                        activity.snrSums[j] = activity.snrSums[j] + satellites.get(i).getSnr();
                        activity.snrCounts[j] = 1 + activity.snrCounts[j];
                    }

            }

        }
    }

    private void updateTotalInUsedRange(int count)
    {
        if(count < activity.minTotalInUsed)
        {
            activity.minTotalInUsed = count;
        }
        if(count > activity.maxTotalInUsed)
        {
            activity.maxTotalInUsed = count;
        }
    }

    private void updateTotalViewRange(int count)
    {
        if(count < activity.minTotalView)
        {
            activity.minTotalView = count;
        }
        if(count > activity.maxTotalView)
        {
            activity.maxTotalView = count;
        }
    }

    @Override
    public void onGpsStatusChanged(int event)
    {
        Log.v("SGPS/Activity", "Enter onGpsStatusChanged function");
        // The status is fetched anew for every event; the satellite-status case later caches it in
        // activity.gpsStatus.
        GpsStatus gpsstatus = activity.locationManager.getGpsStatus(null);
        switch(event)
        {
        // Logged as GPS_EVENT_STARTED. Records the start time that bounds the SNR window and, in
        // an accuracy test, arms locationWhenFirstFix so the next location is recorded against the
        // reference.
        case GpsStatus.GPS_EVENT_STARTED:
            Log.d("SGPS/Activity", (new StringBuilder()).append("Time stamp[GPS_EVENT_STARTED]->").append((new Date()).getTime()).toString());
            activity.startSearchTime = (new Date()).getTime();
            Log.d("SGPS/Activity", (new StringBuilder()).append("mStartSerchTime  is ").append(activity.startSearchTime).toString());
            if(activity.isLocationAccuracyTest())
            {
                activity.recordSatellites = false;
                activity.locationWhenFirstFix = true;
                Log.d("SGPS/Activity", (new StringBuilder()).append("locationWhenFirstFix is ").append(activity.locationWhenFirstFix).toString());
            }
            // Both flags are re-armed on each start: searchingFirstSatellite for timing the first
            // status report, and resetTopSatellites for re-picking the strongest satellites.
            activity.searchingFirstSatellite = true;
            activity.resetTopSatellites = true;
            activity.gpsStatusText = activity.getString(0x7f070071);
            break;

        case GpsStatus.GPS_EVENT_STOPPED:
            Log.d("SGPS/Activity", "GPS_EVENT_STOPPED");
            activity.gpsStatusText = activity.getString(0x7f070072);
            break;

        case GpsStatus.GPS_EVENT_FIRST_FIX:
            // Hands the TTFF from the fresh status to onFirstFix before the status text changes.
            onFirstFix(gpsstatus.getTimeToFirstFix());
            activity.gpsStatusText = activity.getString(0x7f070073);
            break;

        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
            Log.d("SGPS/Activity", "GPS_EVENT_SATELLITE_STATUS is receive!!");
            // In an accuracy test, only the first status report after a start records its time.
            if(activity.searchingFirstSatellite && activity.isLocationAccuracyTest())
            {
                activity.searchingFirstSatellite = false;
                activity.searchFirstSatelliteTime = (new Date()).getTime();
                Log.d("SGPS/Activity", (new StringBuilder()).append("mSerchFirstSateTime  is ").append(activity.searchFirstSatelliteTime).toString());
            }
            long now = (new Date()).getTime();
            // SNR is sampled only outside accuracy tests, after a first fix of at most 60000 ms,
            // and only between 61000 and 180000 ms after the start event; e.g. a report 90 s after
            // start qualifies, one at 200 s does not.
            if(activity.firstFix && gpsstatus.getTimeToFirstFix() <= 60000 && now - activity.startSearchTime >= 61000L && now - activity.startSearchTime <= 180000L && !activity.isLocationAccuracyTest())
                updateTopSatelliteSnr(gpsstatus.getSatellites());
            // A status report arrived, so the activity's miss counter starts over.
            activity.statusMissCount = 0;
            // Screen updates and the no-fix check are skipped while the activity's static paused
            // or stopped flag is set; recording still runs.
            if(!SgpsActivity.paused && !SgpsActivity.stopped)
                activity.updateSatelliteStatus(gpsstatus.getSatellites());
            // Set by the location listener after the first location of an accuracy run;
            // updateSatelliteTracking clears it again.
            if(activity.recordSatellites)
                updateSatelliteTracking(gpsstatus.getSatellites());
            if(!SgpsActivity.paused && !SgpsActivity.stopped)
            {
                // With no satellite in use, this calls activity.onNoFix and shows the no-fix text;
                // any satellite in use shows the other text.
                if(!isAnySatelliteUsedInFix(gpsstatus.getSatellites()))
                {
                    activity.onNoFix();
                    activity.gpsStatusText = activity.getString(0x7f070074);
                } else
                {
                    activity.gpsStatusText = activity.getString(0x7f070075);
                }
            }
            // Cached for onLocationChanged, which reads its TTFF when a location arrives before
            // the first-fix event.
            activity.gpsStatus = gpsstatus;
            break;

        default:
            break;
        }
        // Runs for every event, including unhandled ones, which show the previous text again.
        TextView statusView = activity.findViewById(0x7f0a00af);
        statusView.setText(activity.gpsStatusText);
        Log.v("SGPS/Activity", (new StringBuilder()).append("onGpsStatusChanged:").append(event).append(" Status:").append(activity.gpsStatusText).toString());
    }
}
