/*
 * Stand-in for the Mobile Ads SDK: no network and no ad service. loadAd marks the ad loaded, as if
 * one had been served; show() shows it once, then it is not loaded until the next loadAd.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private boolean loaded;

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
