// Stand-in for the analytics service's start parameters: the data collection default read from
// the bundle that the caller fills (on when the bundle does not say).
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

public final class InitParams {
    final boolean dataCollectionDefaultEnabled;

    private InitParams(boolean dataCollectionDefaultEnabled) {
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public static InitParams fromBundle(Bundle bundle) {
        return new InitParams(bundle == null || bundle.getBoolean("dataCollectionDefaultEnabled", true));
    }
}
