/*
 * Runs a daily lottery screen in which each of up to four stored tickets can randomly unlock one
 * item from a saved set of locked color and image keys. The "LOCK" preferences hold the ticket
 * count, the number of prizes still owed, the locked set and the time the last batch ran out.
 * onCreate reads them through getCurrentNumberOfTickets; a tap runs the click animation, then
 * startLottery, and a 2.5 second countdown passes the result to stopLottery. Once tickets reach
 * zero, a one-second Timer counts down the 24 hour wait on the UI thread and relaunches the
 * activity when it ends. A rewarded video cuts three hours from that wait, applied both to the
 * in-memory countdown and to the stored timestamp.
 */
package com.valdario.sequin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.valdario.sequin.ApplicationClass;
import com.valdario.sequin.R;
import com.valdario.sequin.helpers.FontTextView;
import com.valdario.sequin.helpers.GlideApp;
import com.valdario.sequin.helpers.LocaleHelper;
import com.valdario.sequin.helpers.TextViewLottery;
import com.valdario.sequin.manager.WebelinxAdManager;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class LotteryActivity extends Activity implements WebelinxAdManager.AdManagerListener {

    // For Banner
    RelativeLayout BannerHolder;
    View backButton;
    ConstraintLayout startButton;
    AnimationDrawable frameAnimation;
    ConstraintLayout rewardHolder;
    boolean startedLottery = false;
    /**
     * 24 hours in milliseconds (86,400,000): the wait, measured from the stored lotteryTime,
     * before tickets are refilled.
     */
    private static final long TIME_TILL_NEXT_LOTTERY = 24 * 60 * 60 * 1000;
    /**
     * Three hours (10,800,000 ms) removed from the wait for each granted rewarded video.
     */
    private static final long REWARD_TIME = 3 * 60 * 60 * 1000;
    /**
     * In-memory copy of the stored ticket count; useTicket keeps it in step with preferences and
     * updateTickets draws it as filled pins.
     */
    int numberOfTickets = 1;
    ImageView lotteryImage;
    ImageView pin_0, pin_1, pin_2, pin_3;
    FontTextView startText;
    TextViewLottery lotteryInfo;
    Timer timer;
    private TimerTask timerTask;
    /**
     * Preference key of the item won by the latest draw; startLottery sets it and stopLottery
     * derives the message and drawable name from it.
     */
    String unlocked;
    /**
     * Milliseconds until tickets refill; set by getCurrentNumberOfTickets or stopLottery, lowered
     * by every timer tick and shortened by rewarded videos.
     */
    long timeLeft;
    /**
     * Snapshot of timeLeft taken when the rewarded video is opened, used in onRewardedVideoEnds to
     * measure how far the countdown moved meanwhile.
     */
    long timeTemp;

    SharedPreferences sharedPrefNotif;

    /**
     * Which button's click animation is running: 1 for start, 2 for back; the animation end
     * listener dispatches on it.
     */
    int idBtnClick = -1;
    Animation btnClickAnim;

    ImageView rewardImage;
    /**
     * Outcome of the current draw, set in startLottery and read by stopLottery when the countdown
     * ends.
     */
    boolean giveReward = false;

    /**
     * Guards startLotteryAgain so the activity relaunches only once, even if several ticks or
     * callbacks reach it.
     */
    boolean startedRecreate = false;


    /**
     * A fresh ObjectKey per activity instance, so Glide cache keys for reward images differ from
     * those of earlier instances.
     */
    Key glideSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If inflating the layout fails, including running out of memory, a toast is shown and
            // the activity closes before any view lookup runs.
            setContentView(R.layout.activity_lottery);
        } catch (Exception | OutOfMemoryError e) {
            Toast.makeText(LotteryActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        glideSignature = new ObjectKey(new Object());
        sharedPrefNotif = getSharedPreferences("NOTIFICATION", Context.MODE_PRIVATE);

        rewardVideoFunction();
        startText = findViewById(R.id.startText);
        lotteryInfo = findViewById(R.id.lotteryInfoText);
        timer = new Timer();
        pin_0 = findViewById(R.id.pin_0);
        pin_1 = findViewById(R.id.pin_1);
        pin_2 = findViewById(R.id.pin_2);
        pin_3 = findViewById(R.id.pin_3);
        // May start the countdown, so timer, startText and lotteryInfo are all assigned above; the
        // ticks write to startText, and lotteryInfo receives the come-back message.
        numberOfTickets = getCurrentNumberOfTickets();
        updateTickets();

        BannerHolder = findViewById(R.id.bannerHolder);
        backButton = findViewById(R.id.backHolder);
        startButton = findViewById(R.id.startButton);
        lotteryImage = findViewById(R.id.lotteryImage);
        try {
            // Frame animation used while drawing; if loading it fails, a single static frame is
            // loaded through Glide and frameAnimation stays null, which later code checks before
            // use.
            lotteryImage.setBackgroundResource(R.drawable.lotery);
            frameAnimation = (AnimationDrawable) lotteryImage.getBackground();
        } catch (Exception | OutOfMemoryError e) {
            if (lotteryImage != null) {
                try{
                    GlideApp.with(this).load(R.drawable.lotery_1).into(lotteryImage);
                }catch (OutOfMemoryError e1) {
                    Log.v("TAG", "OOM happened");
                }
            }
        }
        rewardImage = findViewById(R.id.rewardImageSong);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.startAnimation(btnClickAnim);
                idBtnClick = 2;
            }
        });
        // The start listener is attached only when tickets exist at creation; during the wait a
        // tap on the button does nothing while the countdown text runs.
        if(numberOfTickets > 0){
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!startedLottery) {
                        if (checkForTickets()) {
                            startButton.startAnimation(btnClickAnim);
                            idBtnClick = 1;
                        }
                    }
                }
            });
        }

        // Clicks only start this animation; the real action runs in onAnimationEnd, chosen by
        // idBtnClick.
        btnClickAnim = AnimationUtils.loadAnimation(this, R.anim.anim_btn_click);
        btnClickAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (idBtnClick) {
                    case 1:
                            // startedLottery blocks further start taps and the back button until
                            // stopLottery clears it.
                            startedLottery = true;
                            startLottery();
                        break;
                    case 2:
                        onBackPressed();
                        break;
                }
            }
        });

        // Creates the ad manager if none exists, then registers this activity for interstitial,
        // banner and rewarded video callbacks.
        if(WebelinxAdManager.getInstance() == null){
            new WebelinxAdManager(getApplicationContext(), false);
        }
        if(WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        initBannerAM();
    }

    /**
     * Puts the manager's banner view into the holder; when no manager instance exists, the holder
     * is left empty.
     */
    private void initBannerAM() {
        if(BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = findViewById(R.id.bannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    /**
     * Spends one ticket, persists the new count under the numberOfTickets key, then redraws the
     * pins.
     */
    void useTicket(){
        numberOfTickets--;
        SharedPreferences sharedPref;
        sharedPref = getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(getString(R.string.numberOfTickets), numberOfTickets);
        editor.apply();
        updateTickets();
    }

    /**
     * Fills pins from pin_0 upward: with 3 tickets, pin_0 to pin_2 are full and pin_3 is empty. A
     * count outside 1 to 4, such as 0, shows all four empty. Load failures are logged and leave
     * the pins as they were.
     */
    private void updateTickets() {
        try{
            switch(numberOfTickets){
                case 1:
                    GlideApp.with(this).load(R.drawable.pin_empty).into(pin_3);
                    GlideApp.with(this).load(R.drawable.pin_empty).into(pin_2);
                    GlideApp.with(this).load(R.drawable.pin_empty).into(pin_1);
                    GlideApp.with(this).load(R.drawable.pin_full).into(pin_0);
                    break;
                case 2:
                    GlideApp.with(this).load(R.drawable.pin_empty).into(pin_3);
                    GlideApp.with(this).load(R.drawable.pin_empty).into(pin_2);
                    GlideApp.with(this).load(R.drawable.pin_full).into(pin_1);
                    GlideApp.with(this).load(R.drawable.pin_full).into(pin_0);
                    break;
                case 3:
                    GlideApp.with(this).load(R.drawable.pin_empty).into(pin_3);
                    GlideApp.with(this).load(R.drawable.pin_full).into(pin_2);
                    GlideApp.with(this).load(R.drawable.pin_full).into(pin_1);
                    GlideApp.with(this).load(R.drawable.pin_full).into(pin_0);
                    break;
                case 4:
                    GlideApp.with(this).load(R.drawable.pin_full).into(pin_3);
                    GlideApp.with(this).load(R.drawable.pin_full).into(pin_2);
                    GlideApp.with(this).load(R.drawable.pin_full).into(pin_1);
                    GlideApp.with(this).load(R.drawable.pin_full).into(pin_0);
                    break;
                default:
                    GlideApp.with(this).load(R.drawable.pin_empty).into(pin_3);
                    GlideApp.with(this).load(R.drawable.pin_empty).into(pin_2);
                    GlideApp.with(this).load(R.drawable.pin_empty).into(pin_1);
                    GlideApp.with(this).load(R.drawable.pin_empty).into(pin_0);
                    break;
            }
        }catch (Exception | OutOfMemoryError e){
            Log.v("TAG", "OOM happened");
        }
    }


    /**
     * Performs one draw: plays the animation, decides whether this ticket wins, spends the ticket,
     * stores any won item, then schedules stopLottery.
     */
    void startLottery(){
        lotteryInfo.setText(R.string.pleaseWaitText);
        rewardImage.setVisibility(View.INVISIBLE);

        lotteryImage.setVisibility(View.VISIBLE);
        try{
            if (frameAnimation != null) {
                frameAnimation.start();
            }
        }catch (Exception | OutOfMemoryError e){
            if (lotteryImage != null) {
                try{
                    GlideApp.with(this).load(R.drawable.lotery_2).into(lotteryImage);
                }catch (OutOfMemoryError e1) {
                    Log.v("TAG", "OOM happened");
                }
            }
        }
        SharedPreferences sharedPrefLock = getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        // Copies the stored set into a new HashSet before editing, because the instance returned
        // by getStringSet must not be modified in place.
        Set<String> newArray = new HashSet<String>();
        newArray.addAll(sharedPrefLock.getStringSet(getString(R.string.forUnlock), new HashSet<String>()));
        // How many of the remaining tickets still owe a prize; getCurrentNumberOfTickets sets it
        // to 2 or 3 at each refill.
        int noReward = sharedPrefLock.getInt(getResources().getString(R.string.numberOfRewards), 0);

        SharedPreferences.Editor editor = sharedPrefLock.edit();

        if (!newArray.isEmpty()){
            Random r = new Random();

            // Only tickets beyond the owed prizes may lose. Example: 4 tickets and 2 owed prizes
            // leave 2 spare, so this draw wins with a 45% chance (55 to 99 out of 0 to 99). With 2
            // tickets and 2 owed prizes none is spare and the draw must win.
            int howMuchToUse = numberOfTickets - noReward;

            if(noReward > 0){
                if(howMuchToUse > 0) {
                    int chance = r.nextInt(100);
                    giveReward = chance >= 55;


                }else{
                    giveReward = true;
                }
            }else{
                giveReward = false;
            }
            // The ticket is spent before the prize is stored, so numberOfTickets is already
            // decremented when stopLottery checks for zero.
            useTicket();
            if(giveReward) {
                noReward--;
                // Picks a uniformly random locked key and removes it from the set. It stores false
                // under the key itself and true under the key plus "_present", and writes these
                // with the updated set and prize count in one apply.
                int randomIndex = r.nextInt(newArray.size());
                unlocked = (String) newArray.toArray()[randomIndex];
                if (newArray.contains(unlocked)) {
                    newArray.remove(unlocked);
                }
                editor.putBoolean(unlocked, false);
                editor.putBoolean(unlocked + "_present", true);
                editor.putStringSet(getString(R.string.forUnlock), newArray);
                editor.putInt(getString(R.string.numberOfRewards), noReward);

                editor.apply();

            }
            // After 2.5 seconds the draw ends in stopLottery; the 500 ms ticks do nothing, and any
            // exception from stopLottery is swallowed.
            new CountDownTimer(2500, 500) {
                @Override
                public void onTick(long millisUntilFinished) { }

                @Override
                public void onFinish() {
                    try{
                        stopLottery();
                    }catch (Exception e){
                    }
                }
            }.start();
        }else{
            // With nothing left to unlock, no ticket is spent; the stored count is set to 4 while
            // the in-memory count is left unchanged.
            if(frameAnimation != null) {
                frameAnimation.stop();
            }
            lotteryInfo.setText(R.string.unlockedEverythingText);
            startedLottery = false;
            editor.putInt(getString(R.string.numberOfTickets), 4);
            editor.apply();
        }

    }

    /**
     * Loads the won drawable into the view and shows it; a null view or type -1 does nothing.
     */
    private void showRewardImage(ImageView rewardImage, int typeToUnlock, int idImage){
        if(rewardImage != null && typeToUnlock != -1){
            try{
                GlideApp.with(this).load(idImage).signature(glideSignature).into(rewardImage);
            }catch (Exception | OutOfMemoryError e){
                Log.v("TAG", "OOM happened");
            }
            rewardImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends a draw by rewinding the animation to its first frame and showing the win or loss
     * message; if no tickets remain it also begins the wait described below.
     */
    void stopLottery(){
        startedLottery = false;
        if(frameAnimation!=null) {
            frameAnimation.stop();
            frameAnimation.selectDrawable(0);
        }
        if(giveReward) {
            lotteryImage.setVisibility(View.INVISIBLE);
            // All three color families share one message and images use another. The picture shown
            // is the drawable whose resource name equals the won key.
            int title = whatYouGet();
            switch (title){
                case 1:
                    lotteryInfo.setText(R.string.wonColor_1Text);
                    int imageColour1 = getResources().getIdentifier(unlocked, "drawable", getPackageName());
                    showRewardImage(rewardImage, title, imageColour1);
                    break;
                case 2:
                    lotteryInfo.setText(R.string.wonColor_1Text);
                    int imageColour2 = getResources().getIdentifier(unlocked, "drawable", getPackageName());
                    showRewardImage(rewardImage, title, imageColour2);
                    break;
                case 3:
                    lotteryInfo.setText(R.string.wonColor_1Text);
                    int imageColour3 = getResources().getIdentifier(unlocked, "drawable", getPackageName());
                    showRewardImage(rewardImage, title, imageColour3);
                    break;
                case 4:
                    lotteryInfo.setText(R.string.wonImageText);
                    int image = getResources().getIdentifier(unlocked, "drawable", getPackageName());
                    showRewardImage(rewardImage, title, image);
                    break;
                case -1:
                    lotteryInfo.setText(R.string.lostlotteryText);
                    break;
                default:
                    break;
            }

        }else{
            lotteryInfo.setText(R.string.lostlotteryText);
        }
        // The last ticket starts the 24 h wait. lotteryTime is stamped now, a reminder is
        // scheduled with id LOTTERY_TIMER_CODE, and the countdown begins.
        if(numberOfTickets == 0){
            SharedPreferences sharedPref = getSharedPreferences("LOCK", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            long currentTimeMillis = System.currentTimeMillis();
            editor.putLong(getString(R.string.lotteryTime), currentTimeMillis);
            editor.apply();
            timeLeft = TIME_TILL_NEXT_LOTTERY;
            ApplicationClass.sendNotification(getString(R.string.reminderLotteryText), timeLeft, ApplicationClass.LOTTERY_TIMER_CODE, false);
            putBooleanLotteryOn();
            startTimer();
            // Analytics events are sent only when the hasFlurry string resource is "yes"; the same
            // check guards the session calls in onStart and onStop.
            if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
                FlurryAgent.logEvent("Lottery played");
            }
        }
    }


    /**
     * Tapping the reward holder opens a rewarded video and halts the countdown, keeping the
     * current timeLeft in timeTemp. A cancelled Timer cannot schedule again, which is why
     * onRewardedVideoEnds creates a new one.
     */
    private void rewardVideoFunction(){
        rewardHolder = findViewById(R.id.rewardVideoHolder);
        rewardHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(WebelinxAdManager.getInstance() != null) {
                    WebelinxAdManager.getInstance().showUnityAdReward();
                    if(timer != null) {
                        timer.cancel();
                    }
                    if(timerTask != null) {
                        timerTask.cancel();
                    }
                    timeTemp = timeLeft;
                }
            }
        });
    }

    /**
     * Classifies the won key by substring: 3, 2 and 1 for the three color families, 4 for images,
     * and -1 for anything else, which stopLottery shows as a loss.
     */
    private int whatYouGet() {
        if(unlocked.contains("sequin2_color_")){
            return 3;
        }else if(unlocked.contains("sequin1_color_")){
            return 2;
        }else if(unlocked.contains("sequin_color_")){
            return 1;
        }else if(unlocked.contains("sequin_image_")){
            return 4;
        }

        return -1;
    }

    boolean checkForTickets(){
        return numberOfTickets > 0;
    }

    /**
     * Computes timeLeft from the stored lotteryTime, then returns the stored ticket count,
     * refilling it when it is empty and the wait is over. Example: a stamp from 25 hours ago gives
     * timeLeft of minus one hour, and with zero tickets the store is reset and 4 is returned. On
     * first run both stored values default to 0, so the refill happens at once.
     */
    int getCurrentNumberOfTickets() {
        SharedPreferences activeTime = getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        long timeNow = System.currentTimeMillis();
        long time = activeTime.getLong(getString(R.string.lotteryTime), 0);
        long timePassedSinceLast = timeNow - time;
        timeLeft = TIME_TILL_NEXT_LOTTERY - timePassedSinceLast;
        int numberOfTickets = activeTime.getInt(getResources().getString(R.string.numberOfTickets), 0);

        SharedPreferences.Editor editor = activeTime.edit();
        if(numberOfTickets == 0) {
            if (timeNow > (time + TIME_TILL_NEXT_LOTTERY)) {
                editor.putInt(getString(R.string.numberOfTickets), 4);
                Random r = new Random();
                // nextInt(3) yields 0, 1 or 2; 0 becomes 2 and 1 becomes 3, so owed prizes are 2
                // or 3, with 2 twice as likely.
                int howManyRewards = r.nextInt(3);
                if(howManyRewards < 2){
                    howManyRewards = howManyRewards + 2;
                }
                editor.putInt(getResources().getString(R.string.numberOfRewards), howManyRewards);
                editor.apply();
                return 4;
            } else {
                // Still waiting: show the come-back message and start the countdown from timeLeft.
                if (lotteryInfo != null) {
                    lotteryInfo.setText(R.string.comeBackText);
                }
                startTimer();
            }
        }

        return numberOfTickets;
    }

    /**
     * Ticks every second, starting at once, each time on the UI thread. A tick first subtracts
     * 1000, so a timeLeft of 3,726,000 displays 01:02:05. At 500 ms or less the timer is cancelled
     * and the activity relaunches to reread tickets. Each tick also refreshes the rewarded video
     * button.
     */
    void startTimer(){
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeLeft = timeLeft - 1000;
                        if(timeLeft > 500) {
                            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeLeft),
                                    TimeUnit.MILLISECONDS.toMinutes(timeLeft) % TimeUnit.HOURS.toMinutes(1),
                                    TimeUnit.MILLISECONDS.toSeconds(timeLeft) % TimeUnit.MINUTES.toSeconds(1));
                            startText.setText(hms);
                            checkRewardedVideo();
                        }else{
                            timer.cancel();
                            startLotteryAgain();
                        }
                    }
                });
            }
        };

        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Starts this screen as a new instance and closes the current one, so onCreate reloads the
     * refilled ticket state.
     */
    private void startLotteryAgain() {
        if(!startedRecreate) {
            startedRecreate = true;
            Intent i = new Intent(LotteryActivity.this, LotteryActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Wraps the base context with the language saved in "Locale" preferences, defaulting to "en",
     * so string resources resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences langPref;
        langPref = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        String lang = langPref.getString("Language", "en");
        Context newContext = LocaleHelper.wrap(newBase, lang);

        super.attachBaseContext(newContext);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // inApp is true while this activity is in the foreground and cleared again in onPause; the
        // ad listener is re-registered on every resume.
        WebelinxAdManager.inApp = true;
        if(WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        if(BannerHolder == null){
            BannerHolder = findViewById(R.id.bannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Back is ignored during a draw. If the manager shows an interstitial, finishing waits for
     * onInterstitialClose; otherwise the countdown is cancelled and the activity finishes now.
     */
    @Override
    public void onBackPressed() {
        if(!startedLottery){
            if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                if(timer != null){
                    timer.cancel();
                }
                if(timerTask != null){
                    timerTask.cancel();
                }
                finish();
            }
        }
    }

    /**
     * Finishes only for the interstitial with the Ad tag, cancelling the countdown first so no
     * further tick is queued for a finished activity.
     */
    @Override
    public void onInterstitialClose(String tag) {
        if (tag.equalsIgnoreCase(getResources().getString(R.string.Ad)) ) {
            if(timer != null){
                timer.cancel();
            }
            if(timerTask != null){
                timerTask.cancel();
            }
            finish();
        }
    }

    @Override
    public void onInterstitialLoaded(String tag) {
    }

    @Override
    public void onInterstitialShow(String tag) {

    }

    /**
     * Replaces a clicked banner: the first child is destroyed as an AdView and a fresh banner from
     * the manager takes its place.
     */
    @Override
    public void onBannerClicked() {
        if(BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }


    @Override
    public void onBannerLoaded() {
        if(BannerHolder != null) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        // A failed banner hides the holder entirely; onBannerLoaded shows it again.
        if(BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRewardedVideoEnds(String tag, boolean granted) {
        // A new Timer is needed because opening the video cancelled the old one. Example for a
        // granted video: with timeLeft and timeTemp both 10 hours, timeTemp becomes 0 and timeLeft
        // becomes 7 hours.
        timer = new Timer();
        if (tag.equalsIgnoreCase(getResources().getString(R.string.RewardVideo))  && granted) {
            if (timeLeft >= REWARD_TIME) {
                timeTemp = timeTemp - timeLeft;
                timeLeft = timeLeft - (timeTemp + REWARD_TIME);
                // Moves the stored lotteryTime three hours earlier, matching the shortened
                // timeLeft so that a relaunch computes the same wait.
                updateSharedPref();
                if(timeLeft > 0) {
                    // Reschedules the reminder for the new remaining time under the same id.
                    ApplicationClass.sendNotification(getString(R.string.reminderLotteryText), timeLeft, ApplicationClass.LOTTERY_TIMER_CODE, true);
                    putBooleanLotteryOn();
                    if(rewardImage != null){
                        rewardImage.setVisibility(View.INVISIBLE);
                    }
                    if(lotteryImage != null){
                        lotteryImage.setVisibility(View.VISIBLE);
                    }
                    if(lotteryInfo != null){
                        lotteryInfo.setText(R.string.comeBackText);
                    }
                    startTimer();
                }else{
                    startLotteryAgain();
                }
            } else {
                timeLeft = 0;
                // Less than three hours remained, so the wait is zeroed. Example: with 2 hours
                // left the stamp was 22 hours ago; after the shift it is 25 hours ago, and the
                // relaunch refills the tickets.
                updateSharedPref();
                startLotteryAgain();
            }
        } else {
            // Not granted or another tag: restore the waiting view and resume the countdown from
            // the value it held when the video opened.
            if(rewardImage != null){
                rewardImage.setVisibility(View.INVISIBLE);
            }
            if(lotteryImage != null){
                lotteryImage.setVisibility(View.VISIBLE);
            }
            if(lotteryInfo != null){
                lotteryInfo.setText(R.string.comeBackText);
            }
            startTimer();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Clears Glide's memory cache, then stops the countdown and destroys the banner ad
            // view.
            GlideApp.get(this).clearMemory();
        } catch (Exception | OutOfMemoryError e) {
        }
        super.onDestroy();
        if(timer != null) {
            timer.cancel();
        }
        if(BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.onStartSession(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    /**
     * Shifts the stored lotteryTime back by REWARD_TIME; a missing stamp is read as 0.
     */
    private void updateSharedPref() {
        SharedPreferences sharedPref = getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        long timeLotteryTaken = sharedPref.getLong(getString(R.string.lotteryTime), 0);
        editor.putLong(getString(R.string.lotteryTime), timeLotteryTaken - REWARD_TIME);
        editor.apply();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {
    }

    /**
     * Called whenever the lottery reminder is scheduled, in stopLottery and after a granted video,
     * so the flag and the notification are set together.
     */
    private void putBooleanLotteryOn(){
        SharedPreferences.Editor spe = sharedPrefNotif.edit();
        // Uses the same id as the notification scheduled alongside it.
        spe.putBoolean(String.valueOf(ApplicationClass.LOTTERY_TIMER_CODE), false);
        spe.apply();
    }

    /**
     * Shows the reward holder only while a rewarded video is ready; it runs on every countdown
     * tick, so the button can appear and disappear during the wait.
     */
    private void checkRewardedVideo(){
        if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().checkIfRewardIsReady()) {
            if (rewardHolder != null && rewardHolder.getVisibility() != View.VISIBLE) {
                rewardHolder.setVisibility(View.VISIBLE);
            }
        } else {
            if (rewardHolder != null && rewardHolder.getVisibility() == View.VISIBLE) {
                rewardHolder.setVisibility(View.GONE);
            }
        }
    }


}
