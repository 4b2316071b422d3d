// Stand-in for the analytics service's runtime (an analytics service, not rebuilt): one per
// process, holding the AppMeasurement started with the first parameters it was given.
package com.google.android.gms.measurement.internal;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public final class MeasurementRuntime {
    private static MeasurementRuntime instance;
    private final AppMeasurement appMeasurement;

    private MeasurementRuntime(InitParams params) {
        this.appMeasurement = new AppMeasurement(params.dataCollectionDefaultEnabled);
    }

    public static synchronized MeasurementRuntime getInstance(Context context, InitParams params) {
        if (instance == null) {
            instance = new MeasurementRuntime(params);
        }
        return instance;
    }

    public AppMeasurement getAppMeasurement() {
        return appMeasurement;
    }
}
