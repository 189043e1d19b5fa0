/*
 * Stand-in for an analytics service that is not available here. It does nothing real: no
 * session is started and no event is sent.
 */
package com.flurry.android;

import android.content.Context;

/**
 * Every method returns at once.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    /**
     * Collects nothing; build does nothing.
     */
    public static class Builder {

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
