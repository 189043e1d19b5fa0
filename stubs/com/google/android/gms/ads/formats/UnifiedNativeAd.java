/*
 * Stand-in for an ad service type that is not available here. It does nothing real: no instance
 * is ever handed to the app by the ad manager stand-in.
 */
package com.google.android.gms.ads.formats;

/**
 * The text assets of a native ad. All are empty here.
 */
public class UnifiedNativeAd {

    public String getHeadline() {
        return "";
    }

    public String getBody() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }
}
