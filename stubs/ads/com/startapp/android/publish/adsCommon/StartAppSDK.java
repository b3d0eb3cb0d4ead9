/* Stand-in for the StartApp SDK's entry point: it keeps the app id that ads load with. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
    static String appId;

    /**
     * returnAdsEnabled is ignored here; in the StartApp SDK it decides whether return ads are
     * shown when the user comes back to the app.
     */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        StartAppSDK.appId = appId;
    }
}
