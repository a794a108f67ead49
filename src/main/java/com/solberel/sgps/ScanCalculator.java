/*
 * Declares a calculation over parallel signal, level, peak and noise arrays with a count, time and
 * fix array, returning an int.
 */
package com.solberel.sgps;

public interface ScanCalculator {
    public abstract int calculate(int[] signals, float[] levels,
                                  float[] peaks, float[] noises, int count, int utcTime, int[] fix);
}
