/*
 * Prepares shared app state at process start: it fills the Constants item lists, brings the "LOCK"
 * preferences in line with them, starts Flurry analytics when enabled, clears the cache after a
 * version change and creates the ad manager. The preference steps depend on order, since each
 * writes the current list sizes as stored counts that the next step, and the next start, compare
 * against. Static helpers use appContext to schedule reminder alarms through AlarmReceiver and to
 * delete cache files, while the memory callbacks pass trim requests on to Glide.
 */
package com.valdario.sequin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.valdario.sequin.helpers.Constants;
import com.valdario.sequin.helpers.GlideApp;
import com.valdario.sequin.manager.WebelinxAdManager;
import com.valdario.sequin.notification.AlarmReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplicationClass extends MultiDexApplication {


    /**
     * The lottery reminder's notification id, alarm request code and "NOTIFICATION" key.
     */
    public static final int LOTTERY_TIMER_CODE = 45;
    /**
     * Assigned in onCreate before any step that uses it; before that it is null, which
     * sendNotification would hit with a NullPointerException and deleteCache would swallow in its
     * catch.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        checkAppReplacingState();
        // Must be set before the next three calls and deleteCache, which all open preferences
        // through this field.
        appContext = getApplicationContext();

        // The lists must exist first, because both preference steps store their sizes as counts
        // and setUnlockables also uses them as loop limits.
        loadCountNum();
        // After a migration the stored counts equal the list sizes, so every loop in
        // setUnlockables starts at its end and adds nothing; on a new install the counts are still
        // 0 and every item is processed.
        migrateSharedPref();
        setUnlockables();

        // Analytics start only when the hasFlurry string equals "yes" in any letter case; the
        // agent also records uncaught exceptions.
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10)
                    .withLogLevel(Log.VERBOSE)
                    .build(this, getString(R.string.flurryId));
        }

        deleteCache(appContext);

        // The instance is not kept; it is built only for what its constructor does.
        new WebelinxAdManager(this, true);
    }
    /**
     * Runs only once, and only on data that has a "sequin_color_0" key. It moves old lock keys to
     * the current key spacing and collects the still-locked keys into the forUnlock set. A new
     * install, which has no such key yet, is marked done at once. The loops run downwards, so a
     * new key is written after the removal of the old key with the same name.
     */
    private void migrateSharedPref() {
        SharedPreferences preferences = appContext.getSharedPreferences("LOCK", MODE_PRIVATE);
        SharedPreferences.Editor pe = preferences.edit();
        Set<String> forUnlock = new HashSet<>();
        // Sizes match the most entries any loop below stores: 36 / 3 = 12 and 60 / 5 = 12 for
        // colours, 24 for images.
        boolean[] locks_s_col2_new = new boolean[12];
        boolean[] presents_s_col_2_new = new boolean[12];
        boolean[] locks_s_img_new = new boolean[24];
        boolean[] presents_s_img_new = new boolean[24];
        boolean[] locks_s_col_new = new boolean[12];
        boolean[] locks_s_col1_new = new boolean[12];
        if (preferences.contains("sequin_color_0")) {
            if (!preferences.getBoolean("MigrationDone", false)) {
                // These counts come from an earlier setUnlockables run; a missing count reads as
                // 0, matches no branch, and leaves only an empty forUnlock set and the current
                // sizes to be written.
                int col1 = preferences.getInt(getString(R.string.colorsForUnlockCount_1), 0);
                int col2 = preferences.getInt(getString(R.string.colorsForUnlockCount_2), 0);
                int col3 = preferences.getInt(getString(R.string.colorsForUnlockCount_3), 0);
                int img = preferences.getInt(getString(R.string.imagesForUnlockCount), 0);
                // With 36 stored colours the keys sit every third index; each of the 12 entries
                // moves to five-step spacing, e.g. i = 4 moves "sequin2_color_12" to
                // "sequin2_color_20", and an absent lock key counts as locked.
                if (col3 == 36) {
                    for (int i = col3 / 3 - 1; i >= 0; i--) {
                        locks_s_col2_new[i] = preferences.getBoolean("sequin2_color_" + (i * 3), true);
                        presents_s_col_2_new[i] = preferences.getBoolean("sequin2_color_" + (i * 3) + "_present", false);
                        pe.remove("sequin2_color_" + (i * 3));
                        pe.remove("sequin2_color_" + (i * 3) + "_present");
                        pe.putBoolean("sequin2_color_" + (i * 5), locks_s_col2_new[i]);
                        pe.putBoolean("sequin2_color_" + (i * 5) + "_present", presents_s_col_2_new[i]);
                        if (locks_s_col2_new[i]) {
                            forUnlock.add("sequin2_color_" + (i * 5));
                        }
                    }
                } else if (col3 == 60) {
                    for (int i = 0; i < col3 / 3; i++) {
                        if (i < col3 / 5) {
                            locks_s_col2_new[i] = preferences.getBoolean("sequin2_color_" + (i * 5), true);
                            presents_s_col_2_new[i] = preferences.getBoolean("sequin2_color_" + (i * 5), false);
                            if (locks_s_col2_new[i]) {
                                forUnlock.add("sequin2_color_" + (i * 5));
                            }
                        } else {
                            pe.remove("sequin2_color_" + (i * 5));
                            pe.remove("sequin2_color_" + (i * 5) + "_present");
                        }
                    }
                }
                // With 24 stored images each moves from index i to i * 3, e.g. "sequin_image_5"
                // becomes "sequin_image_15".
                if (img == 24) {
                    for (int i = img - 1; i >= 0; i--) {
                        locks_s_img_new[i] = preferences.getBoolean("sequin_image_" + (i), true);
                        presents_s_img_new[i] = preferences.getBoolean("sequin_image_" + (i) + "_present", false);
                        pe.remove("sequin_image_" + (i));
                        pe.remove("sequin_image_" + (i) + "_present");
                        pe.putBoolean("sequin_image_" + (i * 3), locks_s_img_new[i]);
                        pe.putBoolean("sequin_image_" + (i * 3) + "_present", presents_s_img_new[i]);
                        if (locks_s_img_new[i]) {
                            forUnlock.add("sequin_image_" + (i * 3));
                        }
                    }
                } else if (img == 72) {
                    for (int i = 0; i < img; i++) {
                        if (i < img / 3) {
                            locks_s_img_new[i] = preferences.getBoolean("sequin_image_" + (i * 3), true);
                            presents_s_img_new[i] = preferences.getBoolean("sequin_image_" + (i * 3), false);
                            if (locks_s_img_new[i]) {
                                forUnlock.add("sequin_image_" + (i * 3));
                            }
                        } else {
                            pe.remove("sequin_image_" + (i * 3));
                            pe.remove("sequin_image_" + (i * 3) + "_present");
                        }
                    }
                }
                // Keys stay in place; only locked entries at indices 0, 5, ..., 55 are queued, and
                // the next block does the same for "sequin1_color_".
                if (col1 == 60) {
                    for (int i = 0; i < col1 / 5; i++) {
                        locks_s_col_new[i] = preferences.getBoolean("sequin_color_" + (i * 5), true);
                        if (locks_s_col_new[i]) {
                            forUnlock.add("sequin_color_" + (i * 5));
                        }
                    }
                }
                if (col2 == 60) {
                    for (int i = 0; i < col2 / 5; i++) {
                        locks_s_col1_new[i] = preferences.getBoolean("sequin1_color_" + (i * 5), true);
                        if (locks_s_col1_new[i]) {
                            forUnlock.add("sequin1_color_" + (i * 5));
                        }
                    }
                }
                // Replaces any stored forUnlock set with just the keys collected here, and the
                // counts become the current sizes so setUnlockables skips every item already
                // known.
                pe.putStringSet(getString(R.string.forUnlock), forUnlock);
                pe.putInt(getString(R.string.colorsForUnlockCount_1), Constants.getInstance().colors.size());
                pe.putInt(getString(R.string.colorsForUnlockCount_2), Constants.getInstance().colors_1.size());
                pe.putInt(getString(R.string.colorsForUnlockCount_3), Constants.getInstance().colors_2.size());
                pe.putInt(getString(R.string.imagesForUnlockCount), Constants.getInstance().images.size());
                pe.apply();
            }
        }
        // Reached on every path, including a new install and data already migrated, so the steps
        // above never run a second time.
        pe.putBoolean("MigrationDone", true);
        pe.apply();
    }

    /**
     * Each list is replaced by a new one filled by Constants.listRaw for its key prefix; their
     * sizes serve as item counts for both preference steps.
     */
    private void loadCountNum() {
        Constants.getInstance().colors = new ArrayList<>();
        Constants.getInstance().listRaw("sequin_color_", getApplicationContext(),
                Constants.getInstance().colors);

        Constants.getInstance().colors_1 = new ArrayList<>();
        Constants.getInstance().listRaw("sequin1_color_", getApplicationContext(),
                Constants.getInstance().colors_1);

        Constants.getInstance().colors_2 = new ArrayList<>();
        Constants.getInstance().listRaw("sequin2_color_", getApplicationContext(),
                Constants.getInstance().colors_2);

        Constants.getInstance().images = new ArrayList<>();
        Constants.getInstance().listRaw("sequin_image_", getApplicationContext(),
                Constants.getInstance().images);

        Constants.getInstance().sequin_promo = new ArrayList<>();
        Constants.getInstance().listRaw("sequin_promo_", getApplicationContext(),
                Constants.getInstance().sequin_promo);
    }

    /**
     * Handles only items added since the counts were stored: each loop walks groups from stored
     * count / step to list size / step, so a stored col1 of 40 with 60 colours gives i = 8 to 11,
     * keys "sequin_color_40" to "sequin_color_55". A group is unlocked outright on a first run
     * when among the first three, unlocked and marked present when listed in instantUnlock, and
     * otherwise queued in forUnlock.
     */
    void setUnlockables() {
        SharedPreferences preferences = appContext.getSharedPreferences("LOCK", MODE_PRIVATE);
        // Copied because Android forbids changing the set returned by getStringSet.
        Set<String> unlockSet = new HashSet<>(preferences.getStringSet(getString(R.string.forUnlock), new HashSet<String>()));
        int col1 = preferences.getInt(getString(R.string.colorsForUnlockCount_1), 0);
        int col2 = preferences.getInt(getString(R.string.colorsForUnlockCount_2), 0);
        int col3 = preferences.getInt(getString(R.string.colorsForUnlockCount_3), 0);
        int img = preferences.getInt(getString(R.string.imagesForUnlockCount), 0);
        String[] array = appContext.getResources().getStringArray(R.array.instantUnlock);
        List<String> unlockinList = new ArrayList<>();
        for (String s : array) {
            unlockinList.add(s);
        }
        SharedPreferences.Editor pe = preferences.edit();
        for (int i = col1 / 5; i < Constants.getInstance().colors.size() / 5; i++) {
            // Only when the count is 0, i.e. a first run, are i = 0, 1, 2 (indices 0, 5, 10)
            // unlocked, without a present flag.
            if (i * 5 <= 10 && col1 == 0) {
                pe.putBoolean("sequin_color_" + (i * 5), false);
            } else {
                if (!unlockinList.isEmpty()) {
                    // Colour groups are looked up in instantUnlock by group number i, e.g.
                    // "sequin_color_3" for the key at index 15.
                    if (unlockinList.contains("sequin_color_" + i)) {
                        pe.putBoolean("sequin_color_" + (i * 5), false);
                        pe.putBoolean("sequin_color_" + (i * 5) + "_present", true);
                        continue;
                    }
                }
                // The set may already hold keys from earlier runs; adding one again changes
                // nothing.
                unlockSet.add("sequin_color_" + (i * 5));
            }
        }
        // Same pattern for "sequin1_color_" and "sequin2_color_" keys, each bounded by its own
        // stored count and list size.
        for (int i = col2 / 5; i < Constants.getInstance().colors_1.size() / 5; i++) {
            if (i * 5 <= 10 && col2 == 0) {
                pe.putBoolean("sequin1_color_" + (i * 5), false);
            } else {
                if (!unlockinList.isEmpty()) {
                    if (unlockinList.contains("sequin1_color_" + i)) {
                        pe.putBoolean("sequin1_color_" + (i * 5), false);
                        pe.putBoolean("sequin1_color_" + (i * 5) + "_present", true);
                        continue;
                    }
                }
                unlockSet.add("sequin1_color_" + (i * 5));
            }
        }
        for (int i = col3 / 5; i < Constants.getInstance().colors_2.size() / 5; i++) {
            if (i * 5 <= 10 && col3 == 0) {
                pe.putBoolean("sequin2_color_" + (i * 5), false);
            } else {
                if (!unlockinList.isEmpty()) {
                    if (unlockinList.contains("sequin2_color_" + i)) {
                        pe.putBoolean("sequin2_color_" + (i * 5), false);
                        pe.putBoolean("sequin2_color_" + (i * 5) + "_present", true);
                        continue;
                    }
                }
                unlockSet.add("sequin2_color_" + (i * 5));
            }
        }
        // Images use steps of 3: a first run unlocks indices 0, 3 and 6, and instantUnlock names
        // are matched by the full index i * 3.
        for (int i = img / 3; i < Constants.getInstance().images.size() / 3; i++) {
            if (i * 3 <= 6 && img == 0) {
                pe.putBoolean("sequin_image_" + (i * 3), false);
            } else {
                if (!unlockinList.isEmpty()) {
                    if (unlockinList.contains("sequin_image_" + (i * 3))) {
                        pe.putBoolean("sequin_image_" + (i * 3), false);
                        pe.putBoolean("sequin_image_" + (i * 3) + "_present", true);
                        continue;
                    }
                }
                unlockSet.add("sequin_image_" + (i * 3));
            }
        }
        // Storing the sizes makes every loop start at the current end next time, so only items
        // added in a later build are handled again.
        pe.putStringSet(getString(R.string.forUnlock), unlockSet);
        pe.putInt(getString(R.string.colorsForUnlockCount_1), Constants.getInstance().colors.size());
        pe.putInt(getString(R.string.colorsForUnlockCount_2), Constants.getInstance().colors_1.size());
        pe.putInt(getString(R.string.colorsForUnlockCount_3), Constants.getInstance().colors_2.size());
        pe.putInt(getString(R.string.imagesForUnlockCount), Constants.getInstance().images.size());
        pe.apply();
    }

    /**
     * Schedules a one-shot alarm unlockLength milliseconds from now (3600000 fires an hour later)
     * that broadcasts the app name, message and id to AlarmReceiver. With notificationId as
     * request code and FLAG_UPDATE_CURRENT, a later call with the same id reuses the
     * PendingIntent, updating its extras and replacing the earlier alarm.
     */
    public static void sendNotification(String sourceWords, long unlockLength, int notificationId, boolean cancelPending) {
        Uri link = Uri.parse(appContext.getString(R.string.rateLink));
        Intent intent = new Intent("notification", link, appContext, AlarmReceiver.class);
        intent.putExtra("app_name", appContext.getString(R.string.app_name));
        intent.putExtra("alarm_message", sourceWords);
        intent.putExtra("idNotification", notificationId);

        AlarmManager am = (AlarmManager)appContext.getSystemService(ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(appContext, notificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (cancelPending && am != null) {
            // Removes the earlier alarm for this id before the new one is set.
            am.cancel(sender);
            am = (AlarmManager)appContext.getSystemService(ALARM_SERVICE);
        }
        if (am != null) {
            // Below API 19 set() fires at the exact time; from 19 on it may be deferred, so the
            // setExact variants are used.
            if (Build.VERSION.SDK_INT < 19) {
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + unlockLength, sender);
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    // Wakes up the device in Doze Mode
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + unlockLength, sender);
                } else {
                    // Wakes up the device in Idle Mode
                    am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + unlockLength, sender);
                }
            }
        }
    }

    /**
     * Compares the "version" stored in CACHE preferences (0 when absent) with the installed
     * versionCode (1 when the lookup fails) and empties the cache directory on any difference,
     * including the first start. Exceptions are dropped, and deleteDir's result is ignored, so the
     * version is stored even if some files remain.
     */
    public static void deleteCache(Context context) {
        int version;
        try {
            try {
                PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                version = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                version = 1;
            }
            SharedPreferences preferences = appContext.getSharedPreferences("CACHE", MODE_PRIVATE);
            int newVersion = preferences.getInt("version", 0);
            if (newVersion != version) {
                deleteDir(context.getCacheDir());
                SharedPreferences.Editor pe = preferences.edit();
                pe.putInt("version", version);
                pe.apply();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Deletes depth first and returns false at the first item that fails, leaving the rest; a null
     * path, or one that is neither directory nor file, returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteDir(new File(dir, children[i]))) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideApp.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        GlideApp.get(this).trimMemory(level);
    }

    /**
     * When getResources() returns null the process ends itself, before any other startup step
     * reads strings or preferences.
     */
    private void checkAppReplacingState() {
        if (getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
