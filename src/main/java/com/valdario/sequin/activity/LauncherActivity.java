/*
 * Shows a splash sequence, spins a loading image and waits a set time for a start interstitial
 * before opening MainActivity. The animations form a chain: the account logo enters, after delay_1
 * it exits while the app logo enters, and after delay_2 the app logo moves up and the loading
 * holder slides in, with the background fading in alongside. A loadingTime countdown checks on
 * each tick whether the start ad has reported loaded and, if so, shows it; closing the ad then
 * opens the main screen. If no ad is shown during the countdown, its onFinish asks the ad manager
 * to show the start ad and opens the main screen directly when that returns false. The flags
 * showAppStart, resumeCounter and startAdLoaded tie the countdowns, the ad callbacks and the pause
 * and resume handling together.
 */
package com.valdario.sequin.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.valdario.sequin.R;
import com.valdario.sequin.helpers.CountDownTimer;
import com.valdario.sequin.helpers.LocaleHelper;
import com.valdario.sequin.manager.WebelinxAdManager;

public class LauncherActivity extends Activity implements WebelinxAdManager.AdManagerListener {

    /**
     * Length of the main countdown in milliseconds, read from R.integer.loadingTime; it also sets
     * the spin period and the window in which the ad can be shown.
     */
    int loadingTime;
    /**
     * Set only in onPause when the main countdown exists, and cleared by showStartAd, so onResume
     * touches the timers only after a pause that interrupted the countdown.
     */
    boolean resumeCounter = false;
    /**
     * Becomes true once the interstitial named by R.string.StartAd reports loaded; the tick
     * handlers show the ad only after that.
     */
    boolean startAdLoaded;
    /**
     * True while loading is still running; each countdown's onFinish clears it, which stops
     * onResume from starting the one-second countdown afterwards.
     */
    boolean showAppStart = true;
    ImageView logoApp;
    ImageView logoAccount;
    ConstraintLayout avi;
    ImageView rotationImage;
    ImageView bgApp;

    Animation logoAppMoveUp;
    Animation aviEnter;
    Animation logoEnter;
    Animation accountExit;
    Animation accountEnter;
    CountDownTimer mCountDownTimer;
    /**
     * Built in initLoading but started only by onResume, as a short one-second ending after the
     * app returns from a pause during loading.
     */
    CountDownTimer mCountDownTimerSecond = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        Log.v("APP_START", "start_app");
        // The constructed object is not kept; the shared instance is read back through
        // getInstance, which can be null, so every use in this class checks it first.
        new WebelinxAdManager(this.getApplicationContext(), true);
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        startAdLoaded = false;
        initLoading();
        startAnimation();
    }
    /**
     * Every animation must be built before accountEnter starts, because its end listener starts
     * logoEnter, whose end listener in turn starts logoAppMoveUp and aviEnter.
     */
    private void startAnimation() {
        logoAppMoveUp = AnimationUtils.loadAnimation(this, R.anim.logo_move_up);

        // fillAfter keeps the logo at its moved-up position once the move ends instead of snapping
        // back.
        logoAppMoveUp.setFillAfter(true);
        setAccountEnter();
        setAccountExit();
        setLogoEnter();
        setLoadingEnter();
        logoAccount.startAnimation(accountEnter);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(bgApp, "alpha", 0f, 1f);
        fadeAnim.setDuration(getResources().getInteger(R.integer.fade_in_time));
        fadeAnim.start();
    }

    private void setLoadingEnter() {
        // Any string value other than the four direction names falls back to entering from the
        // left.
        switch (getString(R.string.loadingIndicatorEnter)) {
            case "left":
                aviEnter = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
                break;
            case "right":
                aviEnter = AnimationUtils.loadAnimation(this, R.anim.right_to_center);
                break;
            case "top":
                aviEnter = AnimationUtils.loadAnimation(this, R.anim.top_to_center);
                break;
            case "bottom":
                aviEnter = AnimationUtils.loadAnimation(this, R.anim.bottom_to_center);
                break;
            default:
                aviEnter = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
                break;
        }
        // fillBefore and fillAfter hold the first and last frames, so the holder sits at its start
        // offset before the animation begins and stays where it ends afterwards.
        aviEnter.setFillBefore(true);
        aviEnter.setFillAfter(true);

    }

    private void setLogoEnter() {
        switch (getString(R.string.logoAppEnter)) {
            case "left":
                logoEnter = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
                break;
            case "right":
                logoEnter = AnimationUtils.loadAnimation(this, R.anim.right_to_center);
                break;
            case "top":
                logoEnter = AnimationUtils.loadAnimation(this, R.anim.top_to_center);
                break;
            case "bottom":
                logoEnter = AnimationUtils.loadAnimation(this, R.anim.bottom_to_center);
                break;
            default:
                logoEnter = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
                break;
        }
        logoEnter.setFillBefore(true);
        logoEnter.setFillAfter(true);
        // When the logo has fully entered, a delay_2 countdown waits before the holder is made
        // visible and slides in while the logo moves up; the 500 ms tick does nothing.
        logoEnter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                new CountDownTimer(getResources().getInteger(R.integer.delay_2), 500) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        avi.setVisibility(View.VISIBLE);
                        // Drops the enter animation still held by fillAfter before the move-up
                        // starts on the same view.
                        logoApp.clearAnimation();
                        logoApp.startAnimation(logoAppMoveUp);
                        avi.startAnimation(aviEnter);
                        Log.v("APP_START", "start_move_up");
                    }
                }.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void setAccountExit() {
        // Unlike the enter animations, which fall back to coming from the left, an unknown value
        // here exits to the right.
        switch (getString(R.string.accountExit)) {
            case "left":
                accountExit = AnimationUtils.loadAnimation(this, R.anim.center_to_left);
                break;
            case "right":
                accountExit = AnimationUtils.loadAnimation(this, R.anim.center_to_right);
                break;
            case "top":
                accountExit = AnimationUtils.loadAnimation(this, R.anim.center_to_top);
                break;
            case "bottom":
                accountExit = AnimationUtils.loadAnimation(this, R.anim.center_to_bottom);
                break;
            default:
                accountExit = AnimationUtils.loadAnimation(this, R.anim.center_to_right);
                break;
        }
        // With fillAfter false, the exit transform is not kept once the animation ends.
        accountExit.setFillAfter(false);
    }

    private void setAccountEnter() {
        switch (getString(R.string.accountEnter)) {
            case "left":
                accountEnter = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
                break;
            case "right":
                accountEnter = AnimationUtils.loadAnimation(this, R.anim.right_to_center);
                break;
            case "top":
                accountEnter = AnimationUtils.loadAnimation(this, R.anim.top_to_center);
                break;
            case "bottom":
                accountEnter = AnimationUtils.loadAnimation(this, R.anim.bottom_to_center);
                break;
            default:
                accountEnter = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
                break;
        }
        accountEnter.setFillBefore(true);
        accountEnter.setFillAfter(true);
        // The end of the account logo's entry drives the next stage: after delay_1 it starts the
        // exit, reveals the app logo and starts the logo's entry.
        accountEnter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new CountDownTimer(getResources().getInteger(R.integer.delay_1), 500) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        logoAccount.clearAnimation();
                        logoAccount.startAnimation(accountExit);
                        logoApp.setVisibility(View.VISIBLE);
                        logoApp.startAnimation(logoEnter);
                        Log.v("APP_START", "start_account");
                    }
                }.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Must run before startAnimation, since it assigns the views that the animation setup and its
     * listeners use.
     */
    private void initLoading() {
        showAppStart = true;
        avi = findViewById(R.id.bottomHolder);
        logoApp = findViewById(R.id.logo);
        logoAccount = findViewById(R.id.loading_logo_account);
        bgApp = findViewById(R.id.background);

        rotationImage = findViewById(R.id.loading_animation_rotation);
        loadingTime = getResources().getInteger(R.integer.loadingTime);

        // Five full turns, 1800 degrees, around the view's centre per cycle, repeated without end;
        // with a loadingTime of 5000, one cycle lasts 6000 ms.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f * 5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(loadingTime + 1000);
        anim.setRepeatCount(Animation.INFINITE);

        // The spin starts only when findViewById found the rotating image.
        if (rotationImage != null)
            rotationImage.startAnimation(anim);

        mCountDownTimer = new CountDownTimer(loadingTime, 250) {
            public void onTick(long millisUntilFinished) {
                // The test reduces to millisUntilFinished >= 3000; with loadingTime 8000, a tick
                // at 5000 shows a loaded ad and one at 2750 does not, leaving the last attempt to
                // onFinish.
                if (loadingTime - millisUntilFinished <= (loadingTime - 3000) && startAdLoaded) {
                    showStartAd();
                }
            }

            public void onFinish() {
                Log.v("APP_START", "start_done");
                // showStartAd() returning false means no ad will appear, so the main screen opens
                // here. When it returns true, onInterstitialClose opens it instead. Either way the
                // start is over, so a pause for the ad does not make onResume count again.
                showAppStart = false;
                if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showStartAd()) {
                    mCountDownTimer = null;
                    startMain();
                }

            }
        }.start();


        // Not started here; onResume starts it. Its onFinish mirrors the main countdown's, ending
        // the start after one second.
        mCountDownTimerSecond = new CountDownTimer(1000, 200) {
            public void onTick(long millisUntilFinished) {
                if (loadingTime - millisUntilFinished <= (loadingTime - 3000) && startAdLoaded) {
                    showStartAd();
                }
            }

            public void onFinish() {
                showAppStart = false;
                if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showStartAd()) {
                    mCountDownTimerSecond = null;
                    startMain();
                }

            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();

        WebelinxAdManager.inApp = false;

        // Only the main countdown is paused; resumeCounter records that onResume has something to
        // restore.
        if (mCountDownTimer != null) {
            mCountDownTimer.pause();
            resumeCounter = true;
        }

    }

    @Override
    public void onResume() {
        // Any exception thrown in this block, including one from super.onResume, is caught and
        // dropped.
        try {
            super.onResume();

            WebelinxAdManager.inApp = true;

            // While loading is still running, the paused countdown is cancelled and the one-second
            // countdown started instead of resuming the rest of the wait; once showAppStart is
            // false, the paused countdown is resumed.
            if (showAppStart && resumeCounter) {
                Log.e("TAG", "Second Counter Started");
                mCountDownTimer.cancel();
                mCountDownTimerSecond.start();
            } else if (mCountDownTimer != null && resumeCounter) {
                mCountDownTimer.resume();
            }
        } catch (Exception e) {
        }
    }


    /**
     * finish removes the launcher from the back stack, so Back in MainActivity does not return
     * here. Reached from either countdown's onFinish when no ad will show, or from
     * onInterstitialClose.
     */
    private void startMain() {
        Intent i = new Intent(LauncherActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Banner, native and rewarded callbacks are left empty; only interstitial load and close
     * affect the launch.
     */
    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {
    }

    @Override
    public void onNativeClicked() {
    }

    @Override
    public void onInterstitialLoaded(String AdName) {
        // Only the start ad's name counts, compared without regard to case; other interstitials
        // loading leave the flag unchanged.
        if (AdName.equalsIgnoreCase(getString(R.string.StartAd))) {
            startAdLoaded = true;
        }
    }

    /**
     * Cancels and nulls both countdowns so neither onFinish can open the main screen while the ad
     * is up, and clears resumeCounter so the pause caused by the ad does not restart a countdown
     * on return.
     */
    private void showStartAd() {
        if (WebelinxAdManager.getInstance() != null) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            if (mCountDownTimerSecond != null) {
                mCountDownTimerSecond.cancel();
                mCountDownTimerSecond = null;
            }
            logoAccount.clearAnimation();
            logoApp.clearAnimation();
            resumeCounter = false;
            WebelinxAdManager.getInstance().showStartAd();
        }
    }

    @Override
    public void onInterstitialShow(String AdName) {

    }

    /**
     * Opens the main screen whatever the ad's name, so any interstitial closing while this
     * listener is set ends the launcher.
     */
    @Override
    public void onInterstitialClose(String AdName) {
        startMain();
    }

    /**
     * Not calling super stops the default Back action from finishing the launcher while it loads.
     */
    @Override
    public void onBackPressed() {
        // Do Nothing
    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onRewardedVideoEnds(String AdName, boolean reward) {
    }

    /**
     * Runs before onCreate, so every resource lookup in this class, including the direction
     * strings and the start ad name, goes through the context returned by LocaleHelper.wrap for
     * the saved language, which is "en" when none is stored.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        String result = prefs.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, result));
    }
}
