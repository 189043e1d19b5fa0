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
        assertEquals(20, constants.colors.size());
        assertEquals(20, constants.colors_1.size());
        assertEquals(20, constants.colors_2.size());
        assertEquals(12, constants.images.size());
        assertEquals(12, constants.sequin_promo.size());

        SharedPreferences lock = app.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        assertEquals(new HashSet<>(Arrays.asList("sequin_color_15", "sequin1_color_15",
                        "sequin2_color_15", "sequin_image_9")),
                lock.getStringSet(app.getString(R.string.forUnlock), null));
        assertFalse(lock.getBoolean("sequin_color_10", true));
        assertFalse(lock.getBoolean("sequin_image_6", true));

        // The splash runs an endless animation: frames advance the clock only when the test does.
        ShadowChoreographer.setPaused(true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertFalse(launcher.isFinishing());
        int loadingTime = app.getResources().getInteger(R.integer.loadingTime);
        ShadowLooper.idleMainLooper(loadingTime + 500, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
