/*
 * Tests the main menu by clicking its holders and reading what each one started. It then checks
 * the promotion dialog's rows, the row count the menu stores for a screen shape, and the one-time
 * promo warning. The language and settings tests reuse the click() and target() helpers. click()
 * consumes the started intent, so each started screen can be read only once.
 */
package com.valdario.sequin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.valdario.sequin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The main menu's buttons, promotion dialog, screen-ratio rows and promo warning. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** Clicks a view and lets its click animation run out; returns what was started. */
    static Intent click(Activity a, View v) {
        v.performClick();
        // One second of looper time lets the click animation end and any delayed start run before
        // the intent is read; the result is null when nothing was started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(a).getNextStartedActivity();
    }

    static String target(Intent i) {
        // Throws for a null or implicit intent, so use it only where a screen is expected.
        return i.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreensAndLinksAndBackFinishes() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(m.isFinishing());
        assertEquals(SequinPickerActivity.class.getName(), target(click(m, m.findViewById(R.id.customize_holder))));
        assertEquals(LotteryActivity.class.getName(), target(click(m, m.findViewById(R.id.lotteryHolder))));
        assertEquals(SettingsActivity.class.getName(), target(click(m, m.findViewById(R.id.settingHolder))));
        Intent more = click(m, m.findViewById(R.id.more_apps_holder));
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(m.getString(R.string.moreAppsLink), more.getDataString());

        View promo = m.findViewById(R.id.crossPromotingHolder);
        assertEquals(View.VISIBLE, promo.getVisibility());
        // The promo holder starts nothing; it opens a dialog with one row per promotion link.
        assertNull(click(m, promo));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView rows = dialog.findViewById(R.id.promotionRV);
        String[] links = m.getResources().getStringArray(R.array.promotion_link_array);
        assertEquals(links.length, rows.getChildCount());
        for (int i = 0; i < links.length; i++) {
            ImageView banner = rows.getChildAt(i).findViewById(R.id.main_promo_img);
            assertTrue("banner " + i, CustomizeTest.loaded(banner));
        }
        // Row 1 opens links[1], so the rows follow the link array's order.
        Intent row = click(m, rows.getChildAt(1));
        assertEquals(Intent.ACTION_VIEW, row.getAction());
        assertEquals(links[1], row.getDataString());
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());

        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void rowsExtraNumberFollowsScreenRatio() {
        // A 1:2 screen stores 10 extra rows and a 1:1.6 screen stores none; -1 would mean the key
        // was never written.
        assertEquals(10, rowsFor("w1080dp-h2160dp"));
        assertEquals(0, rowsFor("w1000dp-h1600dp"));
    }

    private static int rowsFor(String qualifiers) {
        // Qualifiers must be set before building so the activity sees that screen size.
        RuntimeEnvironment.setQualifiers(qualifiers);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        return m.getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE).getInt("RowsExtraNumber", -1);
    }

    @Test
    public void promoWarningShowsOnFirstResumeOnly() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertNotNull(warning.findViewById(R.id.promoWarningText));
        warning.findViewById(R.id.noBtn).performClick();
        assertFalse(warning.isShowing());
        // Neither a later resume nor a second menu shows the warning again, leaving one dialog in
        // total.
        c.pause().resume();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
