/*
 * Main menu screen that routes button presses through a shared press animation to other screens,
 * hosts banner and native ads supplied by the WebelinxAdManager singleton, and gates leaving the
 * app behind an exit ad. Each press stores an action id in onClick, and onAnimationEnd reads it to
 * decide what to open. The ad manager reports through the listener callbacks below, which toggle
 * the banner and native holders. The back-press flow shares the "ExitAd" flag in the
 * "<package>.Exit" preferences with onInterstitialClose and onDestroy. onCreate also stores an
 * extra-rows count derived from the screen's physical aspect ratio for other screens to read.
 */
package com.valdario.sequin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.valdario.sequin.R;
import com.valdario.sequin.adapter.PromotionAdapter;
import com.valdario.sequin.helpers.Constants;
import com.valdario.sequin.helpers.GlideApp;
import com.valdario.sequin.helpers.LocaleHelper;
import com.valdario.sequin.manager.WebelinxAdManager;

public class MainActivity extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {
    /**
     * Filled by initLayout; crossPromotingHolder is null-checked before use in onCreate.
     */
    View btnLottery, btnSetting, crossPromotingHolder, btnCustomizeWallPaper, btnMoreApps;
    Animation btnClickAnim;
    /**
     * Stays -1 until a button is pressed; onClick sets 1 to 5 and onAnimationEnd maps each value
     * to an action. Because all buttons share one animation, the most recent press decides what
     * runs.
     */
    int idBtnClick = -1;
    RelativeLayout BannerHolder, NativeHolder;
    /**
     * Set once a native ad is shown and never cleared here, so later onBannerLoaded calls keep the
     * banner hidden.
     */
    private boolean nativeLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation failure, including running out of memory, closes the screen instead of
        // crashing.
        try {
            setContentView(R.layout.activity_main);
        } catch (Exception | OutOfMemoryError e) {
            finish();
        }
        // Publishes this activity on the Constants singleton so other code can reach it.
        Constants.getInstance().mainActivity = this;

        // initListeners needs the fields initLayout found; a view missing from the layout raises
        // NullPointerException there, and the screen is closed.
        try {
            initLayout();
            initListeners();
        } catch (NullPointerException e) {
            finish();
        }
        // One animation instance serves every button, so navigation waits until the press
        // animation finishes.
        btnClickAnim = AnimationUtils.loadAnimation(this, R.anim.anim_btn_click);
        btnClickAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An id of -1 or any value outside 1 to 5 does nothing.
                switch (idBtnClick) {
                    case 1:
                        Intent i = new Intent(MainActivity.this, SequinPickerActivity.class);
                        startActivity(i);
                        break;
                    case 2:
                        Intent intent_lottery = new Intent(MainActivity.this, LotteryActivity.class);
                        startActivity(intent_lottery);
                        break;
                    case 3:
                        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        // If no app can handle the link, startActivity throws and a short error
                        // toast is shown instead.
                        Intent more = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.moreAppsLink)));
                        try {
                            startActivity(more);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 5:
                        showPromotion();
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // When no manager exists one is created; the following check runs after that, so the
        // listener and exit ad are configured whenever getInstance then returns an instance.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(MainActivity.this, false);
        }
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().loadUnityExitAd(MainActivity.this);
        }
        // Runs after the manager setup so its banner can be added to the holder.
        initBannerAM();
        getScreenInches();
        // The cross-promotion button is shown and made clickable only when the resource string
        // equals "yes" (any case) and the view exists in the layout.
        if (getString(R.string.cross_promoting).equalsIgnoreCase("yes") && crossPromotingHolder != null) {
            crossPromotingHolder.setVisibility(View.VISIBLE);
            crossPromotingHolder.setOnClickListener(this);
        }
    }

    /**
     * Logs a Flurry event when Flurry is enabled, then opens a dialog listing PromotionAdapter
     * items in a vertical RecyclerView with dividers; the cancel button closes it.
     */
    public void showPromotion() throws ActivityNotFoundException {
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.logEvent("App_Promotion");
        }
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.promotion_dialog);
        RecyclerView rv = dialog.findViewById(R.id.promotionRV);
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        PromotionAdapter adapter = new PromotionAdapter(this);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Stores "RowsExtraNumber" in the "SEQUIN_DATA" preferences from the display's physical
     * height-to-width ratio in inches.
     */
    private void getScreenInches() {
        int yScreenInches;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double width = ((double) metrics.widthPixels / metrics.xdpi);
        double height = ((double) metrics.heightPixels / metrics.ydpi);
        SharedPreferences.Editor spEditor = getSharedPreferences("SEQUIN_DATA", MODE_PRIVATE).edit();
        // Example: a 3.0 by 6.0 inch display gives ratio 2.0; (2.0 − 1.67) / 0.06 is about 5.5,
        // truncated to 5.
        double actualWidthHeightRatio = (height) / (width);
        double defaultRatio = 1.67f;
        // Each 0.06 of aspect ratio above the default adds rows
        if (actualWidthHeightRatio > defaultRatio) {
            yScreenInches = (int) ((actualWidthHeightRatio - defaultRatio) / 0.06f);
        } else {
            // Ratios below 1.67 give a negative count, which the next step stores as 0.
            yScreenInches = -(int) ((defaultRatio - actualWidthHeightRatio) / 0.06f);
        }
        // Positive counts are doubled, so the example above stores 10. A ratio of 1.70 gives 0.03
        // / 0.06 = 0.5, truncated to 0, so it stores 0.
        if (yScreenInches > 0) {
            spEditor.putInt("RowsExtraNumber", yScreenInches * 2);
        } else {
            spEditor.putInt("RowsExtraNumber", 0);
        }
        spEditor.apply();
    }


    /**
     * Adds the manager's banner view to the holder only when both the holder and the manager
     * exist.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(MainActivity.this));
            } else {
                BannerHolder = findViewById(R.id.bannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(MainActivity.this));
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag on the manager, set on every resume.
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            // Requests a fresh native ad on each resume; the result arrives through
            // onNativeLoaded.
            WebelinxAdManager.getInstance().getNativeAd();
        }
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.bannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(MainActivity.this));
            }
        }
        // "Dialog_Show" in the "PROMO_PACK" preferences makes the promo warning appear at most
        // once while the feature is enabled. Disabling the feature resets the flag, so enabling it
        // again shows the dialog again.
        SharedPreferences prefs1 = getSharedPreferences("PROMO_PACK", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs1.edit();

        if (getResources().getString(R.string.hasSequinPromoPack).equalsIgnoreCase("yes")) {
            if (!prefs1.getBoolean("Dialog_Show", false)) {
                // The flag is recorded before the dialog is shown and committed by the apply
                // below, which both branches reach.
                editor.putBoolean("Dialog_Show", true);
                final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
                dialog.setContentView(R.layout.promo_warning_dialog);
                ImageView noBtn = dialog.findViewById(R.id.noBtn);
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        } else {
            editor.putBoolean("Dialog_Show", false);
        }
        editor.apply();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the saved language ("en" if none is stored) and wraps the base context before
        // super, so this activity's resources use that locale.
        SharedPreferences sp = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        String lang = sp.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, lang));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session opens and closes in onStart and onStop, gated by the same resource
        // string.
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

    /**
     * Only looks up views; a null result surfaces as a NullPointerException in initListeners,
     * which onCreate catches.
     */
    private void initLayout() throws NullPointerException {
        BannerHolder = findViewById(R.id.bannerHolder);
        NativeHolder = findViewById(R.id.native_ad_holder);
        btnLottery = findViewById(R.id.lotteryHolder);
        btnSetting = findViewById(R.id.settingHolder);
        crossPromotingHolder = findViewById(R.id.crossPromotingHolder);
        btnCustomizeWallPaper = findViewById(R.id.customize_holder);
        btnMoreApps = findViewById(R.id.more_apps_holder);
    }

    private void initListeners() throws NullPointerException {
        btnLottery.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnMoreApps.setOnClickListener(this);
        btnCustomizeWallPaper.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only records the action and starts the animation; the action itself runs in
        // onAnimationEnd.
        switch (v.getId()) {
            case R.id.customize_holder:
                btnCustomizeWallPaper.startAnimation(btnClickAnim);
                idBtnClick = 1;
                break;
            case R.id.lotteryHolder:
                btnLottery.startAnimation(btnClickAnim);
                idBtnClick = 2;
                break;
            case R.id.settingHolder:
                btnSetting.startAnimation(btnClickAnim);
                idBtnClick = 3;
                break;
            case R.id.more_apps_holder:
                btnMoreApps.startAnimation(btnClickAnim);
                idBtnClick = 4;
                break;
            case R.id.crossPromotingHolder:
                crossPromotingHolder.startAnimation(btnClickAnim);
                idBtnClick = 5;
                break;
        }
    }

    /**
     * When the exit flag is set, the screen finishes. Otherwise the manager is asked to show its
     * exit ad, and a false result means no ad was shown, so the screen finishes. While the ad is
     * shown the screen stays open until onInterstitialClose. With no manager instance, back does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences sp = getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE);
        Boolean exitAp = sp.getBoolean("ExitAd", false);
        if (exitAp) {
            finish();
        } else if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showUnityAd()) {
            finish();
        }
    }

    @Override
    public void onInterstitialLoaded(String placementId) {

    }

    @Override
    public void onInterstitialShow(String placementId) {

    }

    @Override
    public void onInterstitialClose(String placementId) {
        // Only the exit-ad placement sets the flag; calling onBackPressed again then takes the
        // finish branch.
        if (placementId.equalsIgnoreCase(getString(R.string.ExitAd))) {
            SharedPreferences sp = getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE);
            sp.edit().putBoolean("ExitAd", true).apply();
            onBackPressed();
        }
    }

    @Override
    public void onRewardedVideoEnds(String placementId, boolean rewarded) {

    }

    @Override
    public void onNativeClicked() {
        // Requests a replacement native ad after a click.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
        }
    }

    /**
     * A non-null ad replaces the banner: the native_ad layout is inflated and its views are
     * registered and filled, with headline, body and call-to-action cut to 30, 90 and 15
     * characters by reformatText. A null ad hides the native holder.
     */
    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        if (unifiedNativeAd != null && NativeHolder != null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad, null);
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            ((TextView) adView.getHeadlineView()).setText(reformatText(unifiedNativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(unifiedNativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(unifiedNativeAd.getCallToAction(), 15));
            // Called after the asset views are assigned and filled, so the ad is bound to a view
            // that is already populated.
            adView.setNativeAd(unifiedNativeAd);
            // Clears any previous native view so that only one is shown.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
            Log.v("NATIVE_TEST", "object received");
        } else {
            if (NativeHolder != null) {
                NativeHolder.setVisibility(View.GONE);
            }
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    /**
     * Text longer than length keeps its first length characters plus "..."; a 35-character title
     * with length 30 becomes 33 characters. Text at or under length, or null, is returned
     * unchanged.
     */
    public CharSequence reformatText(CharSequence title, int length) {
        if (title != null && title.length() > length) {
            CharSequence subString = title.subSequence(0, length);
            return subString + "...";
        }
        return title;
    }

    @Override
    public void onBannerLoaded() {
        // Shows the banner only while no native ad has been displayed.
        if (BannerHolder != null) {
            if (!nativeLoaded){
                BannerHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBannerClicked() {
        // Replaces the clicked banner: the first child is cast to AdView and destroyed, then a new
        // banner is requested from the manager.
        if (BannerHolder != null) {
            if (BannerHolder.getChildCount() > 0) {
                AdView adView = (AdView) BannerHolder.getChildAt(0);
                adView.destroy();
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(MainActivity.this));
                }
            }
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        // A failed banner hides its holder so it takes no space.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Any failure while clearing Glide's memory cache is ignored so that teardown continues.
        try {
            GlideApp.get(this).clearMemory();
        } catch (Exception | OutOfMemoryError e) {

        }
        super.onDestroy();
        // Resets the exit flag so that on the next launch the back button again asks for the exit
        // ad.
        getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE).edit().putBoolean("ExitAd", false).apply();
        // Destroys the banner AdView, assumed to be the holder's first child.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.logEvent("Exit app");
        }
        if (WebelinxAdManager.getInstance() != null) {
            // Lets the manager run its own exit handling last.
            WebelinxAdManager.getInstance().exitApp();
        }
    }
}
