/* Stand-in for the Mobile Ads SDK, with no network: loadAd marks the ad loaded; show() uses it. */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private boolean loaded;

    public void loadAd(String adUnitId, AdRequest request) {
        // Loaded at once, whereas the SDK loads asynchronously.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
