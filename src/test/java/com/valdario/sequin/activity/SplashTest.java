package com.valdario.sequin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.valdario.sequin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The splash runs its logo chain and opens the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void pauseFrames() {
        // Otherwise each frame moves the clock at once and setup() alone runs the whole splash.
        ShadowChoreographer.setPaused(true);
    }

    /** Moves the clock frame by frame (view animations advance one frame per clock step). */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 16) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    @Test
    public void logoChainRunsThenMainMenuOpensAndSplashFinishes() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View logo = launcher.findViewById(R.id.logo);
        View loading = launcher.findViewById(R.id.bottomHolder);
        assertFalse(launcher.isFinishing());
        assertEquals(View.INVISIBLE, logo.getVisibility());
        idle(2500);
        // account logo in, then out while the app logo comes in, then the app logo moves up
        assertTrue(launcher.accountExit.hasEnded());
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertTrue(launcher.logoAppMoveUp.hasEnded());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        idle(launcher.getResources().getInteger(R.integer.loadingTime) - 2500 + 200);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void pausedSplashWaitsAndOpensMainMenuOneSecondAfterResume() {
        ActivityController<LauncherActivity> c = Robolectric.buildActivity(LauncherActivity.class).setup();
        idle(500);
        c.pause();
        idle(10000);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.resume();
        idle(800);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        idle(400);
        assertEquals(MainActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
