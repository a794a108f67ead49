/*
 * Holds one signal entry's index, its peak, level and noise readings, and some status flags.
 * Samples sort by index alone.
 */
package com.solberel.sgps;

public final class RssiSample implements Comparable {
    boolean locked;

    int index;

    boolean enabled;

    boolean valid;

    boolean active;

    float peak;

    float level;

    float noise;

    RssiSample(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public float getPeak() {
        return this.peak;
    }

    public float getLevel() {
        return this.level;
    }

    public float getNoise() {
        return this.noise;
    }

    public boolean isValid() {
        return this.valid;
    }

    @Override
    public int compareTo(Object o) {
        return compareIndex((RssiSample) o);
    }

    /**
     * Returns 1, -1 or 0 by index only, so two samples with the same index compare equal whatever
     * their readings. compareTo casts its argument, so it must be an RssiSample.
     */
    public int compareIndex(RssiSample o) {
        if (this.index > o.index)
            return 1;
        if (this.index < o.index) {
            return -1;
        }
        return 0;
    }

}
