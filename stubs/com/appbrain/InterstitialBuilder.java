// Stand-in for the AppBrain ad SDK's interstitials, which are not rebuilt here: nothing is loaded,
// and show only logs that no ad was shown.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class InterstitialBuilder {

    private AdId adId;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        this.adId = adId;
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        return this;
    }

    public boolean show(Context context) {
        Log.i("AppBrain", "interstitial " + adId + " not shown");
        return false;
    }
}
