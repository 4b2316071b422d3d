// Stand-in for the analytics service's AppMeasurement (an analytics service, not rebuilt): it only
// keeps whether measurement is enabled, and sends nothing anywhere.
package com.google.android.gms.measurement;

public class AppMeasurement {
    private volatile boolean measurementEnabled;

    public AppMeasurement(boolean measurementEnabled) {
        this.measurementEnabled = measurementEnabled;
    }

    public void setMeasurementEnabled(boolean enabled) {
        this.measurementEnabled = enabled;
    }

    public boolean isMeasurementEnabled() {
        return measurementEnabled;
    }
}
