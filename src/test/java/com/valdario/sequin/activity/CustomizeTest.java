/*
 * Drives the category picker, the wallpaper settings screen and the five choosers, preparing
 * SEQUIN_DATA and LOCK preferences by hand and reading back what the screens wrote. Each screen is
 * built through start, which idles the main looper and requires it to stay open, and each tap goes
 * through click, which also moves the looper clock on. Images are checked by waiting for Glide and
 * comparing the resource its request was given; the chooser scenarios all run through pick, driven
 * by the CHOOSERS table.
 */
package com.valdario.sequin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.SingleRequest;
import com.valdario.sequin.AndroidLauncher;
import com.valdario.sequin.R;
import com.valdario.sequin.lwp.TemplateLiveWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Category picker, wallpaper settings and the five choosers. */
@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = app.getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE);

    /** Stores SEQUIN_DATA ints given as key, value pairs. */
    private void store(Object... kv) {
        // clear() first, so keys from an earlier loop pass cannot leak into the next one.
        SharedPreferences.Editor e = data.edit().clear();
        for (int i = 0; i < kv.length; i += 2) e.putInt((String) kv[i], (Integer) kv[i + 1]);
        e.commit();
    }

    /** Checks both categories and the front and back index stored under key ("Color"/"Image"). */
    private void assertData(String key, int category, int front, int back) {
        // The screens write the category to both sides, so both keys must agree.
        assertEquals(category, data.getInt("CategoryFront", -1));
        assertEquals(category, data.getInt("CategoryBack", -1));
        assertEquals(key + " front", front, data.getInt(key + "IndexFront", -1));
        assertEquals(key + " back", back, data.getInt(key + "IndexBack", -1));
    }

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent extras) {
        // putExtras copies the given intent's extras onto an explicit intent for cls; the idle
        // after setup() lets work posted during start-up finish before the checks.
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(app, cls).putExtras(extras)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.get().isFinishing());
        return c;
    }

    private static void click(View v) {
        assertTrue(v.performClick());
        // One second of looper time lets work the click posted with a delay of up to a second run
        // before the caller checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Checks the next started activity and its extras (CategoryIndex for colour categories). */
    private static void assertOpened(Activity a, Class<?> cls, int category, boolean side, String key, int index) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(category, i.getIntExtra("CategoryNum", 0));
        // The default !side makes a missing extra fail whichever side is expected.
        assertEquals(side, i.getBooleanExtra("Side", !side));
        assertEquals(index, i.getIntExtra(key + "Index", -1));
        // Only colour categories are checked for CategoryIndex, which there equals the category
        // number.
        if (key.equals("Color")) assertEquals(category, i.getIntExtra("CategoryIndex", 0));
    }

    /** Glide decodes on its own threads: idles the main looper until the view has a drawable. */
    static boolean loaded(ImageView v) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds.
        for (int i = 0; i < 500 && v.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return v.getDrawable() != null;
    }

    /** Asserts the view shows a drawable that Glide loaded from the named resource. */
    private void assertShows(String name, Activity a, int id) throws Exception {
        ImageView v = a.findViewById(id);
        assertTrue(name, loaded(v));
        // getIdentifier gives the resource id for the name and Glide's model is compared with it,
        // so the check covers which drawable was asked for, not just that one appeared.
        assertEquals(name, app.getResources().getIdentifier(name, "drawable", app.getPackageName()),
                glideModel(v));
    }

    /** The resource Glide was asked to show in the view (Glide 4.8's SingleRequest.model). */
    static Object glideModel(View v) throws Exception {
        // Glide keeps its request in the view's tag; model is private, so it is read by
        // reflection.
        Field model = SingleRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return model.get(v.getTag());
    }

    @Test
    public void categoryPickerHighlightsOpensAndAsksBeforeSwitching() throws Exception {
        // Category 2, the octagon set, is stored on both sides, with front index 10 and back 0.
        store("CategoryFront", 2, "CategoryBack", 2, "ColorIndexFront", 10, "ColorIndexBack", 0);
        ActivityController<SequinPickerActivity> c = start(SequinPickerActivity.class, new Intent());
        SequinPickerActivity a = c.get();
        // Only the stored category's button should show its _on image.
        String[] names = {"1_off", "2_on", "3_off", "4_off", "special_off"};
        int[] ids = {R.id.btn_first_bg, R.id.btn_octagon_bg, R.id.btn_diamond_bg, R.id.btn_images_bg,
                R.id.btn_sequin_promo_bg};
        for (int i = 0; i < 5; i++) assertShows("btn_sequin_" + names[i], a, ids[i]);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sequinPromoHolder).getVisibility());

        // Tapping the stored category opens settings for the front side with its stored index 10,
        // with no dialog.
        click(a.findViewById(R.id.octagonCardHolder));
        assertOpened(a, TemplateLWPSettings.class, 2, true, "Color", 10);

        click(a.findViewById(R.id.imagePickCardHolder));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No closes the dialog without starting anything or touching the stored data.
        click(dialog.findViewById(R.id.noBtn));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertData("Color", 2, 10, 0);

        click(a.findViewById(R.id.imagePickCardHolder));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn));
        // Yes writes the image defaults, category 4 with front 0 and back 3, and opens settings
        // for the front side at index 0.
        assertOpened(a, TemplateLWPSettings.class, 4, true, "Image", 0);
        assertData("Image", 4, 0, 3);
        // Pausing and resuming must bring the highlights in line with the data just written.
        c.pause().resume();
        assertShows("btn_sequin_4_on", a, R.id.btn_images_bg);
        assertShows("btn_sequin_2_off", a, R.id.btn_octagon_bg);
    }

    /** Each card, confirmed, writes its category's defaults and opens settings for the back side. */
    @Test
    public void everyCategoryCardSwitchesToItsDefaults() throws Exception {
        int[] cards = {R.id.colorPickCardHolder, R.id.octagonCardHolder, R.id.diamondCardHolder,
                R.id.imagePickCardHolder, R.id.sequinPromoHolder};
        for (int category = 1; category <= 5; category++) {
            String key = category <= 3 ? "Color" : "Image";
            // other is never the category under test, so every card must ask before switching;
            // back is the group size, the default back index.
            int other = category == 1 ? 2 : 1, back = category <= 3 ? 5 : 3;
            store("CategoryFront", other, "CategoryBack", other, key + "IndexFront", 9, key + "IndexBack", 7);
            // Side false makes the settings screen open for the back side.
            SequinPickerActivity a = start(SequinPickerActivity.class, new Intent().putExtra("Side", false)).get();
            click(a.findViewById(cards[category - 1]));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn));
            assertOpened(a, TemplateLWPSettings.class, category, false, key, back);
            assertData(key, category, 0, back);
        }
    }

    @Test
    public void wallpaperSettingsShowsPreviewsOpensChooserPreviewAndSetsWallpaper() throws Exception {
        // Octagon category with front index 5 and back 15, whose previews are sequin1_color_5 and
        // sequin1_color_15.
        store("CategoryFront", 2, "CategoryBack", 2, "ColorIndexFront", 5, "ColorIndexBack", 15);
        ActivityController<TemplateLWPSettings> c =
                start(TemplateLWPSettings.class, new Intent().putExtra("CategoryNum", 2));
        TemplateLWPSettings a = c.get();
        assertShows("sequin1_color_5", a, R.id.frontCustomize_btn);
        assertShows("sequin1_color_15", a, R.id.btn_back_side);

        click(a.findViewById(R.id.frontCustomize));
        // The front button opens the octagon chooser for the front side with index 5.
        assertOpened(a, OctagonChooseActivity.class, 2, true, "Color", 5);

        click(a.findViewById(R.id.wallPaperPreView));
        assertEquals(AndroidLauncher.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        click(a.findViewById(R.id.setWallPaperHolder));
        Intent set = shadowOf(a).getNextStartedActivity();
        // Setting the wallpaper goes through the system live-wallpaper changer with
        // TemplateLiveWallpaper named as the component.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, set.getAction());
        assertEquals(new ComponentName(a, TemplateLiveWallpaper.class),
                set.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // A chooser saved while settings was in the background: resuming shows the new pick.
        c.pause().stop();
        // Written while the screen is stopped, so only the restart can bring these values in.
        data.edit().putInt("ColorIndexFront", 10).putInt("ColorIndexBack", 0).commit();
        c.restart().resume();
        assertShows("sequin1_color_10", a, R.id.frontCustomize_btn);
        assertShows("sequin1_color_0", a, R.id.btn_back_side);

        // An ad with only a headline, taken from SettingsTest, must still make the ad holder
        // visible.
        a.onNativeLoaded(SettingsTest.headlineOnlyAd());
        assertEquals(View.VISIBLE, a.findViewById(R.id.native_ad_holder).getVisibility());
    }

    /** The five choosers: class, recycler, category, index key, group size (= reset index), prefix, rows. */
    private static final Object[][] CHOOSERS = {
            {ColorChooseActivity.class, R.id.recyclerView_1, 1, "Color", 5, "sequin_color_", 12},
            {OctagonChooseActivity.class, R.id.recyclerView_2, 2, "Color", 5, "sequin1_color_", 12},
            {DiamondChooseActivity.class, R.id.recyclerView_3, 3, "Color", 5, "sequin2_color_", 12},
            {ImagePickerActivity.class, R.id.recyclerView_1, 4, "Image", 3, "sequin_image_", 24},
            {PromoItemsActivity.class, R.id.recyclerView_1, 5, "Image", 3, "sequin_promo_", 4}};

    /** Each category's back button opens its chooser with the stored back index and previews it. */
    @Test
    public void settingsOpensTheChooserAndBackPreviewOfEachCategory() throws Exception {
        for (Object[] t : CHOOSERS) {
            int category = (Integer) t[2];
            // Both index keys are written, so whichever one the category reads finds 7 for colours
            // or 4 for images.
            store("CategoryFront", category, "CategoryBack", category, "ColorIndexBack", 7, "ImageIndexBack", 4);
            TemplateLWPSettings a = start(TemplateLWPSettings.class, new Intent().putExtra("CategoryNum", category)).get();
            int index = t[3].equals("Color") ? 7 : 4;
            // The preview name is the chooser's prefix plus that index, e.g. sequin_color_7 for
            // category 1.
            assertShows(t[5] + "" + index, a, R.id.btn_back_side);
            click(a.findViewById(R.id.backCustomize));
            assertOpened(a, (Class<?>) t[0], category, false, (String) t[3], index);
        }
    }

    private static View cell(Activity a, int recycler, int row, int id) {
        // findViewByPosition returns null for rows not laid out, so only rows on screen can be
        // checked; pick looks at rows 0 to 3.
        return ((RecyclerView) a.findViewById(recycler)).getLayoutManager().findViewByPosition(row).findViewById(id);
    }

    /**
     * Opens chooser t as settings would, with storedCategory saved (front index one group, back 0),
     * checks rows, lock, badge and marker, taps the row (its badge set) and then the button.
     */
    @SuppressWarnings("unchecked")
    private void pick(Object[] t, int storedCategory, boolean side, int row, int button) throws Exception {
        // g is the group size; the badge key uses the row's first index, e.g. row 2 of a colour
        // set gives sequin_color_10_present.
        int recycler = (Integer) t[1], category = (Integer) t[2], g = (Integer) t[4];
        String key = (String) t[3], badge = t[5] + "" + row * g + "_present";
        // Front index g is row 1 and back 0 is row 0 of whichever category is stored.
        store("CategoryFront", storedCategory, "CategoryBack", storedCategory, key + "IndexFront", g, key + "IndexBack", 0);
        SharedPreferences lock = app.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = lock.edit().putBoolean(badge, true);
        // Row 3 (key 15 for colours, 9 for images) is written for all five choosers, true only for
        // t, which also undoes a lock an earlier pass left on another chooser.
        for (Object[] o : CHOOSERS) e.putBoolean(o[5] + "" + 3 * (Integer) o[4], o == t); // only t's row 3 locked
        e.commit();
        // The extras match what settings sends: the side, the chooser's category, the stored
        // category, and the index of the side being edited.
        Activity a = start((Class<Activity>) t[0], new Intent().putExtra("Side", side).putExtra("CategoryNum", category)
                .putExtra("CategoryIndex", storedCategory).putExtra(key + "Index", side ? g : 0)).get();
        // Rows are groups: 60 / 5 = 12 for each colour set, 72 / 3 = 24 images, and 4 for the
        // promo pack.
        assertEquals(t[6], ((RecyclerView) a.findViewById(recycler)).getAdapter().getItemCount());
        // The marker shows only when the chooser's category is the stored one: row 1 for the front
        // (index g), row 0 for the back (index 0), none otherwise.
        int marked = storedCategory != category ? -1 : side ? 1 : 0;
        for (int r = 0; r < 4; r++)
            assertEquals(t[5] + " row " + r, r == marked,
                    cell(a, recycler, r, R.id.image_selected).getVisibility() == View.VISIBLE);
        if (category != 5) { // the promo pack has no locks or badges
            // A locked row shows the lock and hides its image; the badge row shows the present
            // mark.
            assertEquals(View.VISIBLE, cell(a, recycler, 3, R.id.isLockedImg).getVisibility());
            assertEquals(View.INVISIBLE, cell(a, recycler, 3, R.id.image).getVisibility());
            assertEquals(View.VISIBLE, cell(a, recycler, row, R.id.presentImg).getVisibility());
        }
        // Waits for Glide so the row to be tapped has its image.
        assertTrue(loaded((ImageView) cell(a, recycler, row, R.id.image)));
        click(cell(a, recycler, row, R.id.image));
        // The tap clears the row's badge; the default true makes a missing key fail.
        assertFalse(lock.getBoolean(badge, true));
        assertEquals(View.VISIBLE, cell(a, recycler, row, R.id.image_selected).getVisibility());
        // When another row was marked, its marker is now gone.
        if (marked >= 0 && marked != row)
            assertEquals(View.GONE, cell(a, recycler, marked, R.id.image_selected).getVisibility());
        click(a.findViewById(button));
        // Save and back both finish the chooser.
        assertTrue(a.isFinishing());
    }

    /** One chooser end to end: groups, lock, badge, marker, save. */
    @Test
    public void colourChooserShowsGroupsMovesMarkerAndSaves() throws Exception {
        // Colour set 1 stored, front side, row 2: the front becomes 2 x 5 = 10 and the back stays
        // 0.
        pick(CHOOSERS[0], 1, true, 2, R.id.saveHolder);
        assertData("Color", 1, 10, 0);
    }

    @Test
    public void choosersSaveByTheCategoryRulesAndBackWritesNothing() throws Exception {
        for (Object[] t : CHOOSERS) {
            String key = (String) t[3];
            int category = (Integer) t[2], g = (Integer) t[4], other = category == 1 ? 2 : 1;
            // Same category, back side, row 2: the back becomes 2g and the front keeps g.
            pick(t, category, false, 2, R.id.saveHolder); // same category: the edited side only
            assertData(key, category, g, 2 * g);
            // Another category, front side, row 0: the category switches, the front is 0 and the
            // back falls back to its default g.
            pick(t, other, true, 0, R.id.saveHolder); // another category: the other side reset
            assertData(key, category, 0, g);
            // Another category, back side, row 1: the back is g and the front is reset to 0.
            pick(t, other, false, 1, R.id.saveHolder);
            assertData(key, category, 0, g);
            // Back leaves the data as pick stored it: the other category with front g and back 0.
            pick(t, other, true, 1, R.id.backHolder);
            assertData(key, other, g, 0);
        }
    }
}
