/*
 * init, called from ApplicationController, builds the single instance and starts loading an
 * interstitial; getInstance returns null before that. showInterstitial does nothing until an ad is
 * loaded, and after showing one it starts loading the next.
 */
package com.zennomex.videomute.utils;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsHelper {

    private static AdsHelper instance;
    private final InterstitialAd interstitialAd;

    private AdsHelper(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd();
    }

    public static void init(Context context) {
        instance = new AdsHelper(context);
    }

    public static AdsHelper getInstance() {
        return instance;
    }

    public void showBanner(AdView adView) {
        adView.loadAd();
    }

    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.loadAd();
        }
    }
}
