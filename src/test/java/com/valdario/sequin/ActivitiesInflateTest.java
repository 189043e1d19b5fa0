/*
 * Builds each of thirteen screens in turn from its plain default intent, brings it through create,
 * start, resume and visible, then requires that it is not finishing and that its content root
 * holds an inflated view. Both checks carry the screen's simple class name, so a failure names the
 * screen.
 */
package com.valdario.sequin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.valdario.sequin.activity.ColorChooseActivity;
import com.valdario.sequin.activity.DiamondChooseActivity;
import com.valdario.sequin.activity.ImagePickerActivity;
import com.valdario.sequin.activity.LanguageActivity;
import com.valdario.sequin.activity.LauncherActivity;
import com.valdario.sequin.activity.LotteryActivity;
import com.valdario.sequin.activity.MainActivity;
import com.valdario.sequin.activity.OctagonChooseActivity;
import com.valdario.sequin.activity.PrivacyPolicyActivity;
import com.valdario.sequin.activity.PromoItemsActivity;
import com.valdario.sequin.activity.SequinPickerActivity;
import com.valdario.sequin.activity.SettingsActivity;
import com.valdario.sequin.activity.TemplateLWPSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;
import java.util.List;

/**
 * Every screen's layout inflates with the views its onCreate looks up: an activity that fails
 * there shows a toast and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesInflateTest {

    @Test
    public void everyActivityInflatesItsLayoutAndStaysOpen() {
        // With the choreographer paused, frame callbacks run only when the test moves them on, so
        // a screen with an endless animation cannot keep the looper busy while setup() idles it;
        // it is set once, before the first screen is built.
        ShadowChoreographer.setPaused(true);
        List<Class<? extends Activity>> screens = Arrays.asList(LauncherActivity.class,
                MainActivity.class, SequinPickerActivity.class, TemplateLWPSettings.class,
                ColorChooseActivity.class, OctagonChooseActivity.class, DiamondChooseActivity.class,
                ImagePickerActivity.class, PromoItemsActivity.class, LotteryActivity.class,
                SettingsActivity.class, LanguageActivity.class, PrivacyPolicyActivity.class);
        for (Class<? extends Activity> screen : screens) {
            // setup() runs create, start, postCreate, resume and visible, so everything onCreate
            // does has happened before the checks.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertFalse(screen.getSimpleName(), activity.isFinishing());
            ViewGroup content = activity.findViewById(android.R.id.content);
            // android.R.id.content is the frame that setContentView fills; no child means no
            // layout reached the window.
            assertTrue(screen.getSimpleName(), content.getChildCount() > 0);
        }
    }
}
