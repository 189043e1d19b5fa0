/*
 * Runs ApplicationClass.onCreate again over prepared LOCK and CACHE preferences. Robolectric
 * creates the application afresh for each test, so every test begins with the state one first
 * start left; the test then edits the preferences directly and calls onCreate to play a later
 * start. After each run the stored art counts must match the current sizes.
 */
package com.valdario.sequin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** ApplicationClass's lock state: first run, later runs with more art, old-data migration, cache. */
@RunWith(RobolectricTestRunner.class)
public class UnlockablesTest {

    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
    private final SharedPreferences lock = app.getSharedPreferences("LOCK", Context.MODE_PRIVATE);

    private Set<String> forUnlock() {
        return lock.getStringSet(app.getString(R.string.forUnlock), null);
    }

    private void assertCounts() {
        int[] names = {R.string.colorsForUnlockCount_1, R.string.colorsForUnlockCount_2,
                R.string.colorsForUnlockCount_3, R.string.imagesForUnlockCount};
        for (int i = 0; i < 4; i++) {
            // Three colour sets of 60 and 72 images; the default -1 makes a missing count fail.
            assertEquals(i < 3 ? 60 : 72, lock.getInt(app.getString(names[i]), -1));
        }
    }

    @Test
    public void firstRunUnlocksThreeGroupsEachAndLaterRunsAddOnlyNewGroups() {
        for (String set : new String[]{"sequin_color_", "sequin1_color_", "sequin2_color_"}) {
            for (int key : new int[]{0, 5, 10}) {
                assertFalse(set + key, lock.getBoolean(set + key, true));
            }
            // The first locked group, key 15, has no key at all, so contains is checked rather
            // than a default.
            assertFalse(lock.contains(set + 15));
        }
        for (int key : new int[]{0, 3, 6}) {
            assertFalse(lock.getBoolean("sequin_image_" + key, true));
        }
        assertCounts();

        // A later start finds one more colour group and one more image group than last time.
        lock.edit().putStringSet(app.getString(R.string.forUnlock), new HashSet<String>())
                .putInt(app.getString(R.string.colorsForUnlockCount_1), 55)
                .putInt(app.getString(R.string.imagesForUnlockCount), 69).commit();
        app.onCreate();
        // Count 55 means the last start knew colour groups up to 50, so group 55 is new; count 69
        // means images up to 66, so 69 is new. The set was emptied first and the untouched counts
        // of 60 add nothing, so these two keys are all it holds.
        assertEquals(new HashSet<>(Arrays.asList("sequin_color_55", "sequin_image_69")), forUnlock());
        // A group opened before keeps its state.
        assertFalse(lock.getBoolean("sequin_color_10", true));
        assertCounts();
    }

    @Test
    public void oldLockKeysMoveToCurrentSpacingOnce() {
        // clear() drops the first-start state; these counts and keys stand for data written when
        // groups were spaced differently.
        lock.edit().clear()
                .putBoolean("sequin_color_0", false)
                .putInt(app.getString(R.string.colorsForUnlockCount_1), 60)
                .putInt(app.getString(R.string.colorsForUnlockCount_2), 60)
                .putInt(app.getString(R.string.colorsForUnlockCount_3), 36)
                .putInt(app.getString(R.string.imagesForUnlockCount), 24)
                // Old spacing: colour groups at steps of 3, images at steps of 1.
                .putBoolean("sequin2_color_9", false)
                .putBoolean("sequin2_color_9_present", true)
                .putBoolean("sequin_image_1", false)
                .commit();
        app.onCreate();

        // Old group 3 of sequin2 (key 9 at step 3) is key 15 at step 5 and keeps both its false
        // and its _present badge; old image group 1 (key 1 at step 1) becomes key 3 the same way.
        assertFalse(lock.getBoolean("sequin2_color_15", true));
        assertTrue(lock.getBoolean("sequin2_color_15_present", false));
        // A group with no old key here is written true and listed for the lottery.
        assertTrue(lock.getBoolean("sequin2_color_10", false));
        assertFalse(lock.contains("sequin2_color_9"));
        assertFalse(lock.getBoolean("sequin_image_3", true));
        assertTrue(lock.getBoolean("sequin_image_6", false));
        assertFalse(lock.contains("sequin_image_1"));
        Set<String> migrated = forUnlock();
        assertTrue(migrated.containsAll(Arrays.asList("sequin2_color_10", "sequin_image_6",
                "sequin_color_5", "sequin1_color_0")));
        assertFalse(migrated.contains("sequin2_color_15") || migrated.contains("sequin_image_3")
                || migrated.contains("sequin_color_0"));
        // What the lottery may unlock is art that the choosers can show.
        for (String key : migrated) {
            // getIdentifier returns 0 when no drawable has that name.
            assertTrue(key, app.getResources().getIdentifier(key, "drawable", app.getPackageName()) != 0);
        }
        assertCounts();

        // Runs once: the next start leaves the migrated state alone.
        app.onCreate();
        // Equal to the first result, so the old-key step did not run again.
        assertEquals(migrated, forUnlock());
        assertFalse(lock.getBoolean("sequin2_color_15", true));
    }

    @Test
    public void cacheIsEmptiedOncePerVersionCode() throws Exception {
        SharedPreferences cache = app.getSharedPreferences("CACHE", Context.MODE_PRIVATE);
        // The start before this test has already stored 7, so running onCreate again with the same
        // number leaves the cache directory alone.
        assertEquals(7, cache.getInt("version", 0));
        File file = new File(app.getCacheDir(), "img");
        assertTrue(file.createNewFile());
        app.onCreate();
        assertTrue(file.exists());

        // A lower stored number makes the next start delete the cache file and store 7 again.
        cache.edit().putInt("version", 6).commit();
        app.onCreate();
        assertFalse(file.exists());
        assertEquals(7, cache.getInt("version", 0));
    }
}
