/*
 * Shows a settings screen with back, language, rate, share and privacy entries, plus an area for
 * either a banner or a native ad. A click starts one shared click animation on the tapped view and
 * stores a numeric code in idBtnClick, and the animation's end listener reads that code to run the
 * action. Ads come from the WebelinxAdManager singleton: this activity creates it if absent,
 * registers itself as its listener in onCreate and again in onResume, and swaps between banner and
 * native views in the callbacks. Back navigation first asks the manager for an interstitial and
 * finishes either at once or when that interstitial closes. Flurry events and sessions are logged
 * only when the hasFlurry string resource equals "yes", ignoring case.
 */
package com.valdario.sequin.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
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
import com.valdario.sequin.helpers.GlideApp;
import com.valdario.sequin.helpers.LocaleHelper;
import com.valdario.sequin.manager.WebelinxAdManager;

public class SettingsActivity extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {
    View btnBack;
    ConstraintLayout constraintLanguage;
    ConstraintLayout constraintShare;
    ConstraintLayout constraintRate;
    ConstraintLayout constraintPrivacy;
    Animation btnClickAnim;
    /**
     * Code of the last tapped control: 1 back, 2 language, 3 rate, 4 share, 5 privacy. It is -1
     * until the first click, and any value outside 1 to 5 makes the animation end do nothing.
     */
    int idBtnClick = -1;
    ImageView bgImage;
    RelativeLayout BannerHolder;

    RelativeLayout NativeHolder;

    /**
     * Once a native ad is shown this stays true, so onBannerLoaded no longer makes the banner
     * visible and the two ads do not appear together; nothing in this class resets it.
     */
    private boolean nativeLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout fails, including running out of memory, a toast is shown and the
        // screen closes; the return skips the view lookups below, which need the layout.
        try {
            setContentView(R.layout.activity_settings);
        } catch (Exception | java.lang.OutOfMemoryError e) {
            Toast.makeText(SettingsActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initLayouts();
        initListeners();

        btnClickAnim = AnimationUtils.loadAnimation(this, R.anim.anim_btn_click);
        // One listener serves all five controls because they share this Animation object; the
        // switch on idBtnClick tells them apart.
        btnClickAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The action for the clicked button runs once its click animation has finished
                switch (idBtnClick) {
                    case 1: {
                        onBackPressed();
                    }
                    break;
                    case 2: {
                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                            FlurryAgent.logEvent("Language opened");
                        Intent i= new Intent(SettingsActivity.this,LanguageActivity.class);
                        startActivity(i);
                    }
                    break;
                    case 3: {
                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                            FlurryAgent.logEvent("Rate opened");
                        // The rate link opens with ACTION_VIEW; if no app can handle it, the
                        // ActivityNotFoundException is caught and a toast is shown instead of
                        // crashing.
                        Uri uri = Uri.parse(getString(R.string.rateLink));
                        Intent _intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(_intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(SettingsActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    case 4: {
                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                            FlurryAgent.logEvent("Share opened");
                        // The share sends the app name as the subject and the same rate link as
                        // the text.
                        ShareToAll(getString(R.string.app_name),getString(R.string.rateLink));
                    }
                    break;
                    case 5: {
                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                            FlurryAgent.logEvent("Privacy opened");
                        startActivity(new Intent(SettingsActivity.this, PrivacyPolicyActivity.class));
                    }
                    break;

                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The manager is built with the application context rather than this activity; the second
        // check still guards the case where getInstance returns null after construction.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(this.getApplicationContext(), false);
        }
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        initBannerAM();

    }

    /**
     * Adds the manager's banner to BannerHolder when the holder was found in initLayouts and a
     * manager exists; with a null holder nothing happens, and onResume looks the holder up again.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(SettingsActivity.this));
            else {
                BannerHolder = findViewById(R.id.bannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(SettingsActivity.this));
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception or out-of-memory error while clearing Glide's memory cache is
            // swallowed, so teardown still reaches super.onDestroy.
            GlideApp.get(SettingsActivity.this).clearMemory();
        } catch (Exception | java.lang.OutOfMemoryError e) {

        }
        super.onDestroy();
        // The first child is cast to AdView, which relies on the holder containing only the view
        // returned by getBanner.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) ((AdView) BannerHolder.getChildAt(0)).destroy();

    }

    @Override
    public void onBackPressed() {
        // showAd gets the Ad string resource; a true result means an interstitial is showing, and
        // the screen then stays open until onInterstitialClose calls finish. With no manager or a
        // false result, finish runs right away.
        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad)))
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag on the manager class, true while this screen is in the foreground and
        // cleared in onPause.
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            // A new native ad is requested on every resume, and the result arrives through
            // onNativeLoaded.
            WebelinxAdManager.getInstance().getNativeAd();
        }
        // The holder is looked up, emptied and given a banner only while BannerHolder is still
        // null, so an ordinary resume does not add a second banner.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.bannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(SettingsActivity.this));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.onEndSession(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language code saved under "Language" in the "Locale" preferences, "en" if unset,
        // wraps the base context before any resources load, so this screen's strings follow the
        // chosen language.
        String languageToLoad = newBase.getSharedPreferences("Locale", MODE_PRIVATE).getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, languageToLoad));
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    private void initLayouts() {
        btnBack = findViewById(R.id.backHolder);
        BannerHolder = findViewById(R.id.bannerHolder);
        NativeHolder = findViewById(R.id.native_ad_holder);

        constraintLanguage = findViewById(R.id.languagesCardHolder);
        constraintRate = findViewById(R.id.rateCardHolder);
        constraintShare = findViewById(R.id.shareCardHolder);
        constraintPrivacy = findViewById(R.id.privacyCardHolder);
    }

    private void initListeners() {
        btnBack.setOnClickListener(this);
        constraintLanguage.setOnClickListener(this);
        constraintRate.setOnClickListener(this);
        constraintShare.setOnClickListener(this);
        constraintPrivacy.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHolder: {
                // The animation starts before idBtnClick is set, but both happen in this one
                // UI-thread call, so the end callback, which runs later on the UI thread, reads
                // the new code.
                btnBack.startAnimation(btnClickAnim);
                idBtnClick = 1;
            }
            break;
            case R.id.languagesCardHolder:{
                constraintLanguage.startAnimation(btnClickAnim);
                idBtnClick = 2;}
            break;
            case R.id.rateCardHolder: {
                constraintRate.startAnimation(btnClickAnim);
                idBtnClick = 3;
            }
            break;
            case R.id.shareCardHolder: {
                constraintShare.startAnimation(btnClickAnim);
                idBtnClick = 4;

            }
            break;
            case R.id.privacyCardHolder: {
                constraintPrivacy.startAnimation(btnClickAnim);
                idBtnClick = 5;
            }
            break;
        }
    }
    /**
     * Builds a plain-text ACTION_SEND intent whose subject is the first argument and whose body is
     * the second, and shows it in a chooser titled by the shareLinkTexk resource.
     */
    public void ShareToAll(String applink ,String link) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, applink);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareLinkTexk)));
    }


    @Override
    public void onBannerLoaded() {
        // The banner becomes visible on load only if no native ad has been shown yet.
        if(BannerHolder!=null&&!nativeLoaded)BannerHolder.setVisibility(View.VISIBLE);
    }

    /**
     * After a banner click the current AdView is destroyed, the holder is emptied and a new banner
     * from the manager is added; a missing or empty holder returns early.
     */
    @Override
    public void onBannerClicked() {
        if (BannerHolder == null || BannerHolder.getChildCount() <= 0)
            return;
        ((AdView) BannerHolder.getChildAt(0)).destroy();
        BannerHolder.removeAllViews();
        if (WebelinxAdManager.getInstance() != null)
            BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(SettingsActivity.this));
    }

    @Override
    public void onInterstitialLoaded(String placementId) {

    }

    @Override
    public void onInterstitialShow(String placementId) {

    }

    @Override
    public void onInterstitialClose(String placementId) {
        // Every interstitial close reported to this listener finishes the screen, and this is how
        // back navigation completes when onBackPressed showed an ad.
        finish();
    }

    @Override
    public void onBannerFailedToLoad() {
        // A failed banner hides its holder, so it takes up no space.
        if(BannerHolder!=null)BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoEnds(String placementId, boolean successful) {

    }

    @Override
    public void onNativeClicked() {
        // A click on the native ad requests a new one, which replaces the current view through
        // onNativeLoaded.
        if (WebelinxAdManager.getInstance()!= null) WebelinxAdManager.getInstance().getNativeAd();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        // A non-null ad hides the banner and fills NativeHolder; a null ad, or no holder, takes
        // the else branch, which hides the native holder if it exists.
        if (unifiedNativeAd != null&&NativeHolder!=null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);
            // Inflated with no parent; the layout's ids are then bound to the headline, media,
            // body and call-to-action roles so the casts to TextView below find those views.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad, null);

            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            ((TextView) adView.getHeadlineView()).setText(reformatText(unifiedNativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(unifiedNativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(unifiedNativeAd.getCallToAction(), 15));
            // The texts above are cut by reformatText to 30, 90 and 15 characters, so a
            // 40-character headline shows its first 30 characters plus "..."; setNativeAd then
            // ties the ad to the filled view.
            adView.setNativeAd(unifiedNativeAd);

            // The holder is emptied first so that a reloaded ad replaces the old view instead of
            // stacking under it.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
            Log.v("NATIVE_TEST", "object received");
        } else {
            if (NativeHolder != null) NativeHolder.setVisibility(View.GONE);
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    /**
     * Cuts text longer than maxLength and appends "...", so the result can be maxLength + 3 chars,
     * e.g. "Hello world" with 5 gives "Hello...". A missing text (null) is returned as it is.
     */
    public CharSequence reformatText(CharSequence text, int maxLength) {
        // For example, the call-to-action "Install now for free" (20 chars) with limit 15 becomes
        // "Install now for..." (18 chars); text exactly at the limit is returned unchanged.
        if (text != null && text.length() > maxLength) return text.subSequence(0, maxLength) + "...";
        return text;
    }
}
