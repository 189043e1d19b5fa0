/*
 * Exercises the lottery screen and its reminder by seeding and reading the "LOCK" preferences
 * file, whose keys are the values of string resources, and by moving the main looper's clock with
 * idle(). The shared state is the tickets, the rewards left, the set of names still to unlock and
 * the time of the last play. Seeding these before open() chooses a case, such as a sure win with
 * four rewards or a sure loss with none. Countdown checks mix the looper clock with real sleeps,
 * since the ticks come from a timer thread that posts to the main thread.
 */
package com.valdario.sequin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valdario.sequin.R;
import com.valdario.sequin.notification.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The lottery (tickets, rewards, the won group, the 24 h wait) and its reminder notification. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

    /**
     * 86,400,000 ms, the wait after the last ticket and the reminder's delay.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences lock = app.getSharedPreferences("LOCK", Context.MODE_PRIVATE);

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds, creates and resumes the screen, then runs 100 ms of posted main-thread work so its
     * first state is in place.
     */
    private LotteryActivity open() {
        LotteryActivity a = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        assertFalse(a.isFinishing());
        idle(100);
        return a;
    }

    private String str(int id) {
        return app.getString(id);
    }

    private void put(int key, int value) {
        lock.edit().putInt(str(key), value).commit();
    }

    private int get(int key) {
        // -1 marks a key the screen has not written, unlike a stored zero.
        return lock.getInt(str(key), -1);
    }

    /**
     * Backdates the last play; with no tickets left, this sets how much of the 24 h wait remains.
     */
    private void lastPlayedAgo(long ms) {
        lock.edit().putLong(str(R.string.lotteryTime), System.currentTimeMillis() - ms).commit();
    }

    private Set<String> forUnlock() {
        // Copies the stored set because a set from SharedPreferences must not be changed in place;
        // it throws if the screen never wrote the set.
        return new HashSet<>(lock.getStringSet(str(R.string.forUnlock), null));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String text(LotteryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The resource Glide was asked to show in the view. */
    private Object shown(LotteryActivity a, int id) throws Exception {
        return CustomizeTest.glideModel(a.findViewById(id));
    }

    private int fullPins(LotteryActivity a) throws Exception {
        int full = 0;
        for (int id : new int[]{R.id.pin_0, R.id.pin_1, R.id.pin_2, R.id.pin_3}) {
            // A pin counts as full when Glide was given the full-pin drawable, so the count
            // mirrors the tickets shown.
            full += shown(a, id).equals(R.drawable.pin_full) ? 1 : 0;
        }
        return full;
    }

    private void play(LotteryActivity a) {
        a.findViewById(R.id.startButton).performClick();
        idle(500);
    }

    /** Polls while the countdown's timer thread posts its ticks; returns the button's text. */
    private String awaitText(LotteryActivity a, String pattern) throws Exception {
        // Makes up to 400 polls with 10 ms of real sleep each, about 4 s, and runs what the timer
        // posted without moving the clock. It stops early on a match or when the screen finishes,
        // and returns the text either way, leaving the assert to the caller.
        for (int i = 0; i < 400 && !a.isFinishing() && !text(a, R.id.startText).matches(pattern); i++) {
            Thread.sleep(10);
            idle(0);
        }
        return text(a, R.id.startText);
    }

    @Test
    public void firstVisitPlayWinsAGroupAfterTheAnimation() throws Exception {
        LotteryActivity a = open();
        assertEquals(4, get(R.string.numberOfTickets));
        int rewards = get(R.string.numberOfRewards);
        assertTrue(rewards == 2 || rewards == 3);
        assertEquals(4, fullPins(a));

        // Four rewards make the play a sure win, as the odds test shows.
        put(R.string.numberOfRewards, 4);
        Set<String> before = forUnlock();
        play(a);
        assertEquals(3, get(R.string.numberOfTickets));
        assertEquals(3, fullPins(a));
        assertEquals(str(R.string.pleaseWaitText), text(a, R.id.lotteryInfoText));
        assertTrue(((AnimationDrawable) a.findViewById(R.id.lotteryImage).getBackground()).isRunning());
        a.onBackPressed();
        assertFalse(a.isFinishing());

        idle(2500);
        Set<String> after = forUnlock();
        // The win removes exactly one name from the set. The set difference recovers that name,
        // whose stored flag is now false and whose _present flag is true.
        assertEquals(before.size() - 1, after.size());
        before.removeAll(after);
        String won = before.iterator().next();
        assertFalse(lock.getBoolean(won, true));
        assertTrue(lock.getBoolean(won + "_present", false));
        assertEquals(3, get(R.string.numberOfRewards));
        // Names starting with sequin_image_ count as images and the rest as colors; the reward
        // view shows the drawable of that name.
        assertEquals(str(won.startsWith("sequin_image_") ? R.string.wonImageText
                : R.string.wonColor_1Text), text(a, R.id.lotteryInfoText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rewardImageSong).getVisibility());
        assertEquals(app.getResources().getIdentifier(won, "drawable", app.getPackageName()),
                shown(a, R.id.rewardImageSong));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void lastTicketStartsTheWaitAndSchedulesTheReminder() throws Exception {
        // One ticket and no rewards force a loss that uses the last ticket, which stamps the time
        // and starts the wait.
        put(R.string.numberOfTickets, 1);
        put(R.string.numberOfRewards, 0);
        LotteryActivity a = open();
        long start = System.currentTimeMillis();
        play(a);
        idle(2500);
        assertEquals(str(R.string.lostlotteryText), text(a, R.id.lotteryInfoText));
        assertEquals(0, fullPins(a));
        long stamped = lock.getLong(str(R.string.lotteryTime), 0);
        assertTrue(stamped >= start && stamped <= System.currentTimeMillis());
        // The countdown starts one second under 24 h and must tick down again about a second
        // later.
        assertEquals("23:59:59", awaitText(a, "23:59:59"));
        assertEquals("23:59:58", awaitText(a, "23:59:58"));
        assertEquals(View.GONE, a.findViewById(R.id.rewardVideoHolder).getVisibility());

        // The reminder: an alarm in 24 h whose broadcast posts notification 45 opening the app.
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - stamped - DAY) < 1000);
        // Sending the alarm's PendingIntent delivers the broadcast, which idle(0) then runs.
        alarm.operation.send();
        idle(0);
        Notification n = shadowOf(notifications()).getNotification(45);
        assertEquals(str(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(str(R.string.reminderLotteryText), n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void reminderWithAnotherIdPostsNothing() {
        // With id 44 instead of the reminder's 45, the receiver posts nothing.
        new AlarmReceiver().onReceive(app, new Intent().putExtra("idNotification", 44)
                .putExtra("alarm_message", "msg").putExtra("app_name", "app"));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void oddsFollowTicketsAndRewardsLeft() {
        LotteryActivity a = open();
        Set<String> all = forUnlock();
        int[] wins = new int[5];
        // Each run resets the tickets and the unlock set so every play starts from the same state;
        // wins is indexed by the rewards count, hence five slots.
        for (int rewards : new int[]{0, 2, 4}) {
            for (int i = 0; i < 200; i++) {
                a.numberOfTickets = 4;
                lock.edit().putStringSet(str(R.string.forUnlock), new HashSet<>(all))
                        .putInt(str(R.string.numberOfRewards), rewards).commit();
                a.startLottery();
                wins[rewards] += a.giveReward ? 1 : 0;
            }
        }
        // Zero rewards never win and four always do. For two rewards, 200 plays expect 90 wins,
        // and the window of 50 to 130 leaves room for chance.
        assertEquals(0, wins[0]);
        // 4 tickets and 2 rewards: a play wins 45 times in 100.
        assertTrue(wins[2] > 50 && wins[2] < 130);
        assertEquals(200, wins[4]);
    }

    @Test
    public void countdownRefillAndUnlockedEverything() throws Exception {
        // Opened again within 24 h: the countdown shows what is left.
        put(R.string.numberOfTickets, 0);
        // Leaves 3,723.5 s, which is 1 h 2 min 3.5 s, so the display reaches 01:02:02 within the
        // polling window.
        lastPlayedAgo(DAY - 3723_500L);
        LotteryActivity waiting = open();
        assertEquals(str(R.string.comeBackText), text(waiting, R.id.lotteryInfoText));
        assertEquals("01:02:02", awaitText(waiting, "01:02:02"));
        waiting.onBackPressed();

        // The countdown's end opens the screen anew.
        lastPlayedAgo(DAY - 2400);
        // About 2.4 s remain. The pattern "never" matches no text, so awaitText just waits until
        // the screen finishes itself and starts the lottery again.
        LotteryActivity ending = open();
        awaitText(ending, "never");
        assertTrue(ending.isFinishing());
        assertEquals(LotteryActivity.class.getName(),
                shadowOf(ending).getNextStartedActivity().getComponent().getClassName());

        // Destroyed mid-countdown (a rotation): its countdown ends with it and opens nothing.
        lastPlayedAgo(DAY - 1600);
        // 1.6 s are left and the screen is torn down at once; the real sleep lets the timer thread
        // run before its posts are drained.
        ActivityController<LotteryActivity> destroyed = Robolectric.buildActivity(LotteryActivity.class).setup();
        destroyed.pause().stop().destroy();
        Thread.sleep(1500);
        idle(0);
        assertNull(shadowOf(destroyed.get()).getNextStartedActivity());

        // Over 24 h later the tickets are back.
        lastPlayedAgo(DAY + 1000);
        // The stored zero from above is replaced by a full 4 on opening.
        open();
        assertEquals(4, get(R.string.numberOfTickets));

        // Nothing left to win: the ticket is kept and the stored count is reset to 4.
        put(R.string.numberOfTickets, 2);
        LotteryActivity a = open();
        // Emptied after open and before the play, so it is the play that meets the empty set.
        lock.edit().putStringSet(str(R.string.forUnlock), new HashSet<String>()).commit();
        play(a);
        assertEquals(str(R.string.unlockedEverythingText), text(a, R.id.lotteryInfoText));
        assertEquals(4, get(R.string.numberOfTickets));
        // The screen still shows two full pins, so the ticket was not spent.
        assertEquals(2, fullPins(a));
    }
}
