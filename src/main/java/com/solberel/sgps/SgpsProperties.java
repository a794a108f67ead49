/*
 * Reads and writes the system properties that switch the GPS engine's debug outputs and options,
 * through the framework's android.os.SystemProperties.
 */
package com.solberel.sgps;

import android.os.SystemProperties;

final class SgpsProperties {
    private SgpsProperties() {
    }

    static String get(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    static void set(String key, String value) {
        SystemProperties.set(key, value);
    }
}
