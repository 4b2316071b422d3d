/*
 * Builds one shared analytics connector backed by the measurement runtime's AppMeasurement, using
 * double-checked locking on a volatile field. Only the arguments of the first call that creates it
 * take effect; later calls return the same instance whatever app, context or subscriber they pass.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.InitParams;
import com.google.android.gms.measurement.internal.MeasurementRuntime;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    private static volatile AnalyticsConnector instance;
    private final AppMeasurement appMeasurement;
    final Map<String, Object> listeners;

    private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.listeners = new ConcurrentHashMap<>();
    }

    public static AnalyticsConnector getInstance(FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    // Stays empty for a non-default app, so only the default app hands its data
                    // collection setting to the runtime.
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        // Keep measurement in step with later changes of the data collection default.
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            boolean enabled = event.getPayload().enabled;
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) instance).appMeasurement.setMeasurementEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(MeasurementRuntime.getInstance(context, InitParams.fromBundle(bundle)).getAppMeasurement());
                }
            }
        }
        return instance;
    }
}
