/*
 * Stand-in for the GNSS chip's legacy interface, for runs under Robolectric (the host). At SDK 35
 * Robolectric refuses the GpsStatus listener calls, its getGpsStatus throws and its NMEA and
 * extra-command calls keep nothing. This shadow hands each GpsStatus.Listener on to a
 * GnssStatus.Callback (events 1 to 4), each GpsStatus.NmeaListener on to an
 * OnNmeaMessageListener, builds getGpsStatus from the last GnssStatus and time to first fix, and
 * records every sendExtraCommand so a run can read what the engine was sent. Robolectric's own
 * simulateGnssStatus*, simulateNmeaMessage and simulateLocation then reach the app.
 */
package com.solberel.sgps;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(LocationManager.class)
public class ShadowGnssLocationManager extends ShadowLocationManager {
    /** One command the engine was sent: its name and extras. */
    public static final class ExtraCommand {
        public final String command;
        public final Bundle extras;

        ExtraCommand(String command, Bundle extras) {
            this.command = command;
            this.extras = extras;
        }
    }

    private final Map<GpsStatus.Listener, GnssStatus.Callback> statusCallbacks = new HashMap<>();
    private final Map<GpsStatus.NmeaListener, OnNmeaMessageListener> nmeaListeners = new HashMap<>();
    private final List<ExtraCommand> extraCommands = Collections.synchronizedList(new ArrayList<>());
    private volatile GnssStatus lastStatus = new GnssStatus.Builder().build();
    private volatile int timeToFirstFix;

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        GnssStatus.Callback callback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                timeToFirstFix = 0;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
            }

            @Override
            public void onStopped() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                timeToFirstFix = ttffMillis;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                lastStatus = status;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
        statusCallbacks.put(listener, callback);
        return registerGnssStatusCallback(callback, new Handler(Looper.getMainLooper()));
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        GnssStatus.Callback callback = statusCallbacks.remove(listener);
        if (callback != null) {
            unregisterGnssStatusCallback(callback);
        }
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(lastStatus, timeToFirstFix);
    }

    @Implementation
    protected boolean addNmeaListener(GpsStatus.NmeaListener listener) {
        OnNmeaMessageListener wrapper = (message, timestamp) -> listener.onNmeaReceived(timestamp, message);
        nmeaListeners.put(listener, wrapper);
        return addNmeaListener(wrapper, new Handler(Looper.getMainLooper()));
    }

    @Implementation
    protected void removeNmeaListener(GpsStatus.NmeaListener listener) {
        OnNmeaMessageListener wrapper = nmeaListeners.remove(listener);
        if (wrapper != null) {
            removeNmeaListener(wrapper);
        }
    }

    @Implementation
    protected boolean sendExtraCommand(String provider, String command, Bundle extras) {
        extraCommands.add(new ExtraCommand(command, extras));
        return true;
    }

    /** Every command sent so far, oldest first. */
    public List<ExtraCommand> getExtraCommands() {
        synchronized (extraCommands) {
            return new ArrayList<>(extraCommands);
        }
    }
}
