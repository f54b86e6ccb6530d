// Stand-in for AdMob's InterstitialAd: loading is local and immediate (no network), and showing
// only records that it was shown, so a run can see which interstitials the app's rules let through.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = adUnitId != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            shown = true;
            loaded = false;
        }
    }

    public boolean isShown() {
        return shown;
    }
}
