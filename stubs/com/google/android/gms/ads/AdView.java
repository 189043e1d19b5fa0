/*
 * Stand-in for an ad service view that is not available here. It does nothing real: it is an
 * empty layout that never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty banner placeholder.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing; there is nothing to release.
     */
    public void destroy() {
    }
}
