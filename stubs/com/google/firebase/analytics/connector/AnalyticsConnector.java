// Stand-in for firebase-analytics-connector's interface; the project's AnalyticsConnectorImpl
// implements no member of it.
package com.google.firebase.analytics.connector;

public interface AnalyticsConnector {
}
