/*
 * Receives location fixes for SgpsActivity and writes them into the activity's views and test
 * fields, sharing that state with the status listener. On the first fix after a start, it takes
 * the time to first fix from the GpsStatus that the status listener cached. In a location-accuracy
 * test, it records the distance of that fix from the reference location and arms satellite
 * recording for the next status event. Each fix is kept in activity.lastLocation so the next one
 * can show the distance moved. Provider enable and disable events only refresh the provider status
 * text.
 */
package com.solberel.sgps;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

final class GpsLocationListener implements LocationListener
{
    /**
     * Shared activity whose fields hold all state; this listener keeps none of its own.
     */
    final SgpsActivity activity;
    
    GpsLocationListener(SgpsActivity sgpsactivity)
    {
        activity = sgpsactivity;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        Log.d("SGPS/Activity", "Enter onLocationChanged function");
        // firstFix is normally set by the status listener's first-fix event; this branch covers a
        // location arriving first, pulling the TTFF from the last cached GpsStatus. If no status
        // has been cached yet, firstFix stays false and the next location tries again.
        if(!activity.firstFix)
        {
            Log.w("SGPS/Activity", "mFirstFix is false, onLocationChanged");
            if(activity.gpsStatus != null)
            {
                int ttff = activity.gpsStatus.getTimeToFirstFix();
                // Cancels pending handler message 1000 before marking the fix, the same step the
                // status listener's first-fix path takes.
                activity.handler.removeMessages(1000);
                activity.ttff = ttff;
                activity.firstFix = true;
                TextView textview = activity.findViewById(0x7f0a00b0);
                textview.setText((new StringBuilder()).append(activity.ttff).append(activity.getString(0x7f070077)).toString());
                textview.setTextColor(Color.GREEN);
            }
        } else
        {
            Log.d("SGPS/Activity", (new StringBuilder()).append("Time stamp[onLocationChanged]->").append((new Date()).getTime()).toString());
        }
        if(activity.showLocationToast)
        {
            // Toast text is the fix time, a line break, then latitude and longitude, each cut to
            // at most 12 characters, e.g. 31.2304165432109 becomes 31.230416543.
            String timeLine = (new StringBuilder()).append((new Date(location.getTime())).toString()).append("\n").toString();
            String latitude = String.valueOf(location.getLatitude());
            if(latitude.length() > 12)
                latitude = latitude.substring(0, 12);
            String latitudeLine = (new StringBuilder()).append(timeLine).append(latitude).append(",").toString();
            String longitude = String.valueOf(location.getLongitude());
            if(longitude.length() > 12)
                longitude = longitude.substring(0, 12);
            String toastText = (new StringBuilder()).append(latitudeLine).append(longitude).toString();
            // One Toast is created and then reused, so rapid fixes replace its text instead of
            // stacking new toasts.
            if(activity.locationToast == null)
            {
                activity.locationToast = Toast.makeText(activity, toastText, Toast.LENGTH_SHORT);
                activity.locationToast.setGravity(Gravity.BOTTOM, 0, 150);
            } else
            {
                activity.locationToast.setText(toastText);
            }
            activity.locationToast.show();
        }
        // Date counts years from 1900 and months from 0, hence the added 1900 and 1. The timezone
        // offset is Date's offset in minutes, printed with a sign, so the line reads like GMT -480
        // followed by year/month/day.
        Date date = new Date(location.getTime());
        String dateText = String.format("%s %+02d %04d/%02d/%02d", "GMT", date.getTimezoneOffset(),
            1900 + date.getYear(), 1 + date.getMonth(), date.getDate());
        String timeText = String.format("%02d:%02d:%02d", date.getHours(), date.getMinutes(), date.getSeconds());
        TextView timeView = activity.findViewById(0x7f0a00b2);
        // Only the time view is null-checked before use.
        if(timeView != null)
            timeView.setText(timeText);
        TextView dateView = activity.findViewById(0x7f0a00b1);
        dateView.setText(dateText);
        // showFirstLocation is cleared here, so only the first fix after it is set fills the
        // first-position views.
        if(activity.showFirstLocation)
        {
            activity.showFirstLocation = false;
            TextView firstLongitudeView = activity.findViewById(0x7f0a00b4);
            String firstLongitude = String.valueOf(location.getLongitude());
            firstLongitudeView.setText(firstLongitude);
            TextView firstLatitudeView = activity.findViewById(0x7f0a00b3);
            String firstLatitude = String.valueOf(location.getLatitude());
            firstLatitudeView.setText(firstLatitude);
        }
        // Runs once per start in an accuracy test. The status listener sets locationWhenFirstFix
        // on the start event, and this clears it while setting recordSatellites, so the next
        // satellite status stores the satellite counts for the same run. distanceCount indexes the
        // distance, latitude and longitude arrays and advances by one per run.
        if(activity.isLocationAccuracyTest() && activity.locationWhenFirstFix)
        {
            activity.recordSatellites = true;
            activity.locationWhenFirstFix = false;
            float distance = location.distanceTo(activity.referenceLocation);
            Log.d("SGPS/Activity", (new StringBuilder()).append("location la is ").append(location.getLatitude()).append(" , lo is ").append(location.getLongitude()).append(" , distance is ").append(distance).append(", mDistanceCont is ").append(activity.distanceCount).append("\n").toString());
            activity.distances[activity.distanceCount] = distance;
            activity.latitudes[activity.distanceCount] = location.getLatitude();
            activity.longitudes[activity.distanceCount] = location.getLongitude();
            activity.distanceCount = 1 + activity.distanceCount;
        }
        TextView latitudeView = activity.findViewById(0x7f0a00b6);
        String latitudeText = String.valueOf(location.getLatitude());
        latitudeView.setText(latitudeText);
        TextView longitudeView = activity.findViewById(0x7f0a00b7);
        String longitudeText = String.valueOf(location.getLongitude());
        longitudeView.setText(longitudeText);
        TextView altitudeView = activity.findViewById(0x7f0a00b8);
        String altitudeText = String.valueOf(location.getAltitude());
        altitudeView.setText(altitudeText);
        TextView accuracyView = activity.findViewById(0x7f0a00b9);
        String accuracyText = String.valueOf(location.getAccuracy());
        accuracyView.setText(accuracyText);
        TextView bearingView = activity.findViewById(0x7f0a00ba);
        String bearingText = String.valueOf(location.getBearing());
        bearingView.setText(bearingText);
        TextView speedView = activity.findViewById(0x7f0a00bb);
        String speedText = String.valueOf(location.getSpeed());
        speedView.setText(speedText);
        // A TTFF of 60000 ms or more shows N/A. Otherwise, once the top-SNR list has been picked,
        // each entry of topPrns is shown with the averaged SNR that the status listener collected.
        if(activity.gpsStatus != null && activity.gpsStatus.getTimeToFirstFix() >= 60000)
        {
            activity.topSnrView.setText("N/A");
        } else
        if(activity.firstFix && !activity.resetTopSatellites && !activity.isLocationAccuracyTest())
        {
            // Each entry: PRN followed by its average SNR
            String snrText = "";
            for(int k = 0; k < activity.topPrns.length; k++)
            {
                snrText = (new StringBuilder()).append(snrText).append(activity.topPrns[k]).append(",").toString();
                // Entries with no samples show just the PRN. The average casts the float sum to
                // int before integer division, e.g. a sum of 95.5 over 3 samples gives 95 / 3 =
                // 31.
                if(activity.snrCounts[k] != 0)
                    snrText = (new StringBuilder()).append(snrText).append((int)activity.snrSums[k] / activity.snrCounts[k]).toString();
                snrText = (new StringBuilder()).append(snrText).append("  ").toString();
            }

            activity.topSnrView.setText(snrText);
        }
        // No distance is shown for the first fix, since there is no previous location yet.
        if(activity.lastLocation != null)
        {
            TextView distanceView = activity.findViewById(0x7f0a00bf);
            String distanceText = String.valueOf(location.distanceTo(activity.lastLocation));
            distanceView.setText(distanceText);
        }
        // TTFF and both status texts are rewritten on every fix, so they stay current even when no
        // status event has refreshed them.
        TextView ttffView = activity.findViewById(0x7f0a00b0);
        ttffView.setText((new StringBuilder()).append(activity.ttff).append(activity.getString(0x7f070077)).toString());
        ttffView.setTextColor(Color.GREEN);
        ((TextView)activity.findViewById(0x7f0a00ae)).setText(activity.providerStatus);
        ((TextView)activity.findViewById(0x7f0a00af)).setText(activity.gpsStatusText);
        // Stored last so the distance above compares against the previous fix, not this one.
        activity.lastLocation = location;
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        Log.v("SGPS/Activity", "Enter onProviderDisabled function");
        activity.providerStatus = String.format(activity.getString(0x7f070070, "gps"));
        ((TextView)activity.findViewById(0x7f0a00ae)).setText(activity.providerStatus);
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        Log.v("SGPS/Activity", "Enter onProviderEnabled function");
        // Clears ttff when the provider is enabled again; it stays 0 until a first-fix path sets
        // it.
        activity.providerStatus = String.format(activity.getString(0x7f07006f, "gps"));
        ((TextView)activity.findViewById(0x7f0a00ae)).setText(activity.providerStatus);
        activity.ttff = 0;
    }

    /**
     * Status changes are only logged.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        Log.v("SGPS/Activity", "Enter onStatusChanged function");
    }
}
