/*
 * Callbacks to show signal and satellite lists and to report busy-state changes.
 */
package com.solberel.sgps;

import java.util.List;

interface ScanDisplay {
    void showSignals(List signals);

    void showSatellites(List satellites);

    void onBusyChanged(boolean busy);
}
