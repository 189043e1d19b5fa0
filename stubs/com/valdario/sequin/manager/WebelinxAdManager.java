/*
 * Stand-in for an ad service that is not available here. It does nothing real: no ad is ever
 * loaded or shown, and no listener callback is ever made.
 */
package com.valdario.sequin.manager;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Keeps the last built instance for getInstance(). Every "show" method reports that no ad was
 * shown, so callers take their no-ad path at once.
 */
public class WebelinxAdManager {

    /**
     * Written by the activities: true between onResume and onPause. Not read here.
     */
    public static boolean inApp = false;

    private static WebelinxAdManager instance;

    private AdManagerListener adManagerListener;

    /**
     * The context and flag are not used; the new object becomes the shared instance.
     */
    public WebelinxAdManager(Context context, boolean isStart) {
        instance = this;
    }

    /**
     * The most recently built manager, or null before the first one is built.
     */
    public static WebelinxAdManager getInstance() {
        return instance;
    }

    /**
     * Kept only so the listener has an owner; it is never called.
     */
    public void setAdManagerListener(AdManagerListener listener) {
        adManagerListener = listener;
    }

    /**
     * No interstitial exists, so this is always false.
     */
    public boolean showAd(String placement) {
        return false;
    }

    /**
     * No start ad exists, so this is always false.
     */
    public boolean showStartAd() {
        return false;
    }

    /**
     * No video ad exists, so this is always false.
     */
    public boolean showUnityAd() {
        return false;
    }

    /**
     * Does nothing; no reward ever ends, so onRewardedVideoEnds is never called.
     */
    public void showUnityAdReward() {
    }

    /**
     * No rewarded ad is ever ready.
     */
    public boolean checkIfRewardIsReady() {
        return false;
    }

    /**
     * A new, empty banner view each call, so callers can add it to a holder and later destroy it.
     */
    public AdView getBanner(Context context) {
        return new AdView(context);
    }

    /**
     * Does nothing; onNativeLoaded is never called.
     */
    public void getNativeAd() {
    }

    /**
     * Does nothing.
     */
    public void loadUnityExitAd(Context context) {
    }

    /**
     * Does nothing.
     */
    public void exitApp() {
    }

    /**
     * The callbacks the activities implement. This stand-in never calls them.
     */
    public interface AdManagerListener {

        void onInterstitialLoaded(String placement);

        void onInterstitialShow(String placement);

        void onInterstitialClose(String placement);

        void onRewardedVideoEnds(String placement, boolean rewarded);

        void onBannerLoaded();

        void onBannerClicked();

        void onBannerFailedToLoad();

        void onNativeLoaded(UnifiedNativeAd nativeAd);

        void onNativeClicked();
    }
}
