/*
 * Checks the app's start in its own order: first what the Application left in Constants and in the
 * LOCK preferences before any activity exists, then that the splash starts MainActivity once the
 * main looper's clock has passed loadingTime.
 */
package com.valdario.sequin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valdario.sequin.activity.LauncherActivity;
import com.valdario.sequin.activity.MainActivity;
import com.valdario.sequin.helpers.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The app's start: the Application fills the lists and the lock state, then the splash opens the
 * main menu after loadingTime.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationSetsUpUnlockablesAndSplashOpensMainMenu() {
        Context app = RuntimeEnvironment.getApplication();
        Constants constants = Constants.getInstance();
        // These sizes fix the group counts checked below: 60 colours in steps of 5 give twelve
        // groups (keys 0 to 55), and 72 images in steps of 3 give twenty-four (keys 0 to 69).
        assertEquals(60, constants.colors.size());
        assertEquals(60, constants.colors_1.size());
        assertEquals(60, constants.colors_2.size());
        assertEquals(72, constants.images.size());
        assertEquals(12, constants.sequin_promo.size());

        // Every group but the first three of each set waits for the lottery.
        Set<String> locked = new HashSet<>();
        // Keys 15 to 55 are nine per colour set, 27 over the three sets; image keys 9 to 69 add
        // 21, so 48 keys in all.
        for (int key = 15; key <= 55; key += 5) {
            locked.addAll(Arrays.asList("sequin_color_" + key, "sequin1_color_" + key, "sequin2_color_" + key));
        }
        for (int key = 9; key <= 69; key += 3) locked.add("sequin_image_" + key);
        SharedPreferences lock = app.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        // The whole set is compared, so one extra or missing key fails.
        assertEquals(locked, lock.getStringSet(app.getString(R.string.forUnlock), null));
        // The default true makes a missing key fail, so an unlocked group must be stored as false,
        // not just left out.
        assertFalse(lock.getBoolean("sequin_color_10", true));
        assertFalse(lock.getBoolean("sequin_image_6", true));

        // The splash runs an endless animation: frames advance the clock only when the test does.
        ShadowChoreographer.setPaused(true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertFalse(launcher.isFinishing());
        int loadingTime = app.getResources().getInteger(R.integer.loadingTime);
        // The extra 500 ms of looper time makes sure the splash's delayed start has run.
        ShadowLooper.idleMainLooper(loadingTime + 500, TimeUnit.MILLISECONDS);

        // null here means the splash started nothing within that time.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
