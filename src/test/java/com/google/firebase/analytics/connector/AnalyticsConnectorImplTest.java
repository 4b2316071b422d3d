/*
 * Checks two things about the analytics connector: getInstance returns one shared connector
 * whatever FirebaseApp it is given, and app measurement switches on and off with each
 * DataCollectionDefaultChange event. The test Subscriber captures the handlers the connector
 * registers for that event. publish then calls those handlers directly, so each event takes effect
 * before the next assertion.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.InitParams;
import com.google.android.gms.measurement.internal.MeasurementRuntime;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {

    @Test
    public void oneInstanceWhoseMeasurementFollowsTheDataCollectionDefault() {
        Context context = RuntimeEnvironment.getApplication();
        List<EventHandler<? super DataCollectionDefaultChange>> handlers = new ArrayList<>();
        // Keeps only handlers for DataCollectionDefaultChange; the executor is ignored because
        // publish runs the handlers in place.
        Subscriber subscriber = new Subscriber() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
                if (type == DataCollectionDefaultChange.class) {
                    handlers.add((EventHandler<? super DataCollectionDefaultChange>) handler);
                }
            }
        };

        AnalyticsConnector first = AnalyticsConnectorImpl.getInstance(new FirebaseApp(true, false), context, subscriber);
        AnalyticsConnector second = AnalyticsConnectorImpl.getInstance(new FirebaseApp(false, true), context, subscriber);
        // The second call, with an app built from different flags, gets back the same object as
        // the first.
        assertSame(first, second);

        // Measurement is reached through the runtime built from an empty Bundle and starts
        // disabled.
        AppMeasurement measurement = MeasurementRuntime.getInstance(context, InitParams.fromBundle(new Bundle())).getAppMeasurement();
        assertFalse(measurement.isMeasurementEnabled());
        publish(handlers, true);
        assertTrue(measurement.isMeasurementEnabled());
        publish(handlers, false);
        assertFalse(measurement.isMeasurementEnabled());
    }

    /**
     * Wraps the flag in an Event and hands it to every captured handler synchronously; the cast is
     * needed because each handler was stored under a supertype bound.
     */
    @SuppressWarnings("unchecked")
    private static void publish(List<EventHandler<? super DataCollectionDefaultChange>> handlers, boolean enabled) {
        Event<DataCollectionDefaultChange> event = new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(enabled));
        for (EventHandler<? super DataCollectionDefaultChange> handler : handlers) {
            ((EventHandler<DataCollectionDefaultChange>) handler).handle(event);
        }
    }
}
