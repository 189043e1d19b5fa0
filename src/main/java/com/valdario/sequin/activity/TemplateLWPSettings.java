/*
 * Runs the settings screen for the sequin live wallpaper: it shows previews of the front and back
 * faces, opens the chooser for one side, previews the wallpaper, asks the system to set it, and
 * hosts banner and native ads. Each click plays a shared button animation and records an action id
 * in idBtnClick, and the animation-end listener performs that action. The previews are rebuilt in
 * onResume from the "SEQUIN_DATA" preferences by joining a drawable-name prefix with a saved
 * index. The ad manager singleton gets this activity as its listener, and its callbacks switch
 * between the banner and native holders. An interstitial shown on back press finishes the activity
 * when it closes.
 */
package com.valdario.sequin.activity;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.signature.ObjectKey;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.valdario.sequin.AndroidLauncher;
import com.valdario.sequin.R;
import com.valdario.sequin.helpers.GlideApp;
import com.valdario.sequin.helpers.LocaleHelper;
import com.valdario.sequin.lwp.TemplateLiveWallpaper;
import com.valdario.sequin.manager.WebelinxAdManager;

public class TemplateLWPSettings extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {

    /**
     * One animation instance is shared by every button, and its end listener runs the pending
     * action, so a click only takes effect once the animation finishes.
     */
    Animation btnClickAnim;
    View frontSideBtn, backSideBtn, setWallPaperBtn;
    View wallPaperPreView;
    View homeBtn;
    ImageView frontPreView, backPreView;
    /**
     * Stays -1 until the first click, and -1 matches no case. The values 1 to 5 select the action
     * in onAnimationEnd. Because it is a single field, a later click that comes before the
     * animation ends replaces the earlier action.
     */
    int idBtnClick = -1;
    /**
     * Taken from the "CategoryNum" intent extra with a default of 1. It picks which chooser
     * activity openCategorySequin starts and is passed on to that activity.
     */
    int categoryNum;
    int clickActive = 0;
    RelativeLayout BannerHolder;
    RelativeLayout NativeHolder;
    /**
     * Set once a native ad is placed, so later banner loads keep the banner hidden under the
     * native ad.
     */
    private boolean nativeLoaded = false;
    Intent templateLWPSettingsIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If inflation fails, the user sees a toast and the activity finishes. The return stops
        // the lookups in initLayout from running against a layout that was never set.
        try {
            setContentView(R.layout.activity_template_lwpsettings);
        } catch (Exception e) {
            Toast.makeText(this,getString(R.string.errorTryAgainText),Toast.LENGTH_SHORT).show();
            finish();
            return;
        }catch (OutOfMemoryError e) {
            Toast.makeText(this,getString(R.string.errorTryAgainText),Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        templateLWPSettingsIntent = getIntent();
        // A missing extra falls back to category 1, which opens the colour chooser.
        categoryNum = templateLWPSettingsIntent.getIntExtra("CategoryNum",1);
        initLayout();
        initListeners();

        btnClickAnim = AnimationUtils.loadAnimation(this, R.anim.anim_btn_click);
        btnClickAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent;
                // Dispatches on the id stored by onClick. 1 and 2 open the front or back chooser,
                // 3 goes back, 4 opens the preview, and 5 sets the wallpaper.
                switch (idBtnClick) {
                    case 1:
                        /**Open front side activity*/
                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
                            FlurryAgent.logEvent("Front side opened");
                        }

                        openCategorySequin(true);
                        break;
                    case 2:
                        /**Open back side activity*/
                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
                            FlurryAgent.logEvent("Back side opened");
                        }
                        openCategorySequin(false);
                        break;
                    case 3:
                        /**Open home activity*/
                        onBackPressed();
                        break;
                    case 4:
                        /**Open AndroidLauncher activity*/
                        intent = new Intent(TemplateLWPSettings.this, AndroidLauncher.class);
                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
                            FlurryAgent.logEvent("Preview opened");
                        }
                        startActivity(intent);
                        break;
                    case 5:
                        /**Set wall paper */
                        try {
                            Context mContext = TemplateLWPSettings.this;
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
                            WallpaperInfo info = wallpaperManager.getWallpaperInfo();
                            if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
                                FlurryAgent.logEvent("Set wallpaper opened");
                            }
                            // When a wallpaper from this package is already active, it is cleared
                            // before the chooser opens. Both branches then send the same
                            // change-live-wallpaper intent aimed at TemplateLiveWallpaper.
                            if (info != null && info.getPackageName().equals(getPackageName())) {
                                wallpaperManager.clear();
                                Intent liveWallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                liveWallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(TemplateLWPSettings.this, TemplateLiveWallpaper.class));
                                startActivity(liveWallpaperIntent);
                            } else {
                                Intent liveWallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                liveWallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(TemplateLWPSettings.this, TemplateLiveWallpaper.class));
                                startActivity(liveWallpaperIntent);
                            }

                        } catch (Exception e) {
                            // Any failure here, such as no activity handling the live-wallpaper
                            // intent, only shows a toast and the screen stays open.
                            Toast.makeText(TemplateLWPSettings.this,getString(R.string.errorTryAgainText),Toast.LENGTH_SHORT).show();
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Creates the ad manager if none exists. The separate null check below still guards the
        // listener call in case construction left no instance.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext(), false);
        }
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        // This must run after initLayout, because it relies on BannerHolder having been looked up
        // there.
        initBannerAM();

    }
    /**Open category*/
    private void openCategorySequin(boolean side){
        Intent intent;
        SharedPreferences toEdit = getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE);
         switch (categoryNum){
             case 1:
                 intent = new Intent(TemplateLWPSettings.this, ColorChooseActivity.class);
                 setExtrasColor(intent,toEdit,side);

                 break;
             case 2:
                 intent = new Intent(TemplateLWPSettings.this, OctagonChooseActivity.class);
                 setExtrasColor(intent,toEdit,side);
                 break;
             case 3:
                 intent= new Intent(TemplateLWPSettings.this, DiamondChooseActivity.class);
                 setExtrasColor(intent,toEdit,side);
                 break;

                 case 4:
                 intent= new Intent(TemplateLWPSettings.this, ImagePickerActivity.class);
                 if(side) {
                     intent.putExtra("ImageIndex", toEdit.getInt("ImageIndexFront", 0));
                 }else  {
                     intent.putExtra("ImageIndex", toEdit.getInt("ImageIndexBack", 0));
                 }
                 break;
             case 5:
                 intent= new Intent(TemplateLWPSettings.this, PromoItemsActivity.class);
                 if(side) {
                     intent.putExtra("ImageIndex", toEdit.getInt("ImageIndexFront", 0));
                 }else  {
                     intent.putExtra("ImageIndex", toEdit.getInt("ImageIndexBack", 0));
                 }
                 break;
                 default:
                     intent = new Intent(TemplateLWPSettings.this, ColorChooseActivity.class);
                     setExtrasColor(intent,toEdit,side);
                     break;

         }
         intent.putExtra("Side", side);
         intent.putExtra("CategoryNum",categoryNum);
         startActivity(intent);
    }
    /**
     * Copies the chosen side's saved category (default 1) and colour index (default 0) into the
     * intent as "CategoryIndex" and "ColorIndex".
     */
    private void setExtrasColor(Intent intent,SharedPreferences toEdit, boolean side){
        if(side){

                    intent.putExtra("CategoryIndex",toEdit.getInt("CategoryFront",1));
                    intent.putExtra("ColorIndex",toEdit.getInt("ColorIndexFront",0));
        }else {
            intent.putExtra("CategoryIndex",toEdit.getInt("CategoryBack",1));
            intent.putExtra("ColorIndex",toEdit.getInt("ColorIndexBack",0));
        }
    }
    /**
     * A banner is added only when initLayout found the holder and an ad manager instance exists.
     */
    private void initBannerAM(){
        if (BannerHolder != null){
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(TemplateLWPSettings.this));
            } else {
                BannerHolder = findViewById(R.id.bannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(TemplateLWPSettings.this));
            }
        }
    }

    private void initLayout() {
        setWallPaperBtn = findViewById(R.id.setWallPaperHolder);
        wallPaperPreView = findViewById(R.id.wallPaperPreView);
        NativeHolder = findViewById(R.id.native_ad_holder);
        frontSideBtn = findViewById(R.id.frontCustomize);
        backSideBtn = findViewById(R.id.backCustomize);
        homeBtn = findViewById(R.id.backHolder);
        frontPreView = findViewById(R.id.frontCustomize_btn);
        backPreView = findViewById(R.id.btn_back_side);
        BannerHolder = findViewById(R.id.bannerHolder);
    }

    /**
     * All five views share this activity as their listener, and onClick tells them apart by view
     * id.
     */
    private void initListeners() {
        frontSideBtn.setOnClickListener(this);
        backSideBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
        setWallPaperBtn.setOnClickListener(this);
        wallPaperPreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case starts the click animation on the pressed view and stores the action id. The
        // actual navigation happens later, in the animation listener.
        switch (view.getId()) {
            case R.id.frontCustomize:
                /**Open front side customize activity*/
                frontSideBtn.startAnimation(btnClickAnim);
                idBtnClick = 1;
                break;
            case R.id.backCustomize:
                /**Open back side customize activity*/
                backSideBtn.startAnimation(btnClickAnim);
                idBtnClick = 2;
                break;
            case R.id.backHolder:
                /**Open home activity*/
                homeBtn.startAnimation(btnClickAnim);
                idBtnClick = 3;
                break;
            case R.id.wallPaperPreView:
                /**Open AndroidLauncher activity*/
                wallPaperPreView.startAnimation(btnClickAnim);
                idBtnClick = 4;
                break;
            case R.id.setWallPaperHolder:
                /**Open live wall paper activity*/
                setWallPaperBtn.startAnimation(btnClickAnim);
                idBtnClick = 5;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences toEdit;
         toEdit = getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE);
        // A fresh key on every resume makes Glide treat each load as new. The previews therefore
        // show changes made in a chooser instead of a cached image.
        ObjectKey signature = new ObjectKey(new Object());
        String namePreFix = getNamePreFix();

        try {
            // This flag is set true here and false in onPause, so it tells the ad manager whether
            // this screen is in the foreground.
            WebelinxAdManager.inApp = true;
            if (WebelinxAdManager.getInstance() != null) {
                WebelinxAdManager.getInstance().setAdManagerListener(this);
                WebelinxAdManager.getInstance().getNativeAd();
            }
            // Covers the case where the holder reference is null, by looking it up again and
            // loading a fresh banner.
            if (BannerHolder == null) {
                BannerHolder = findViewById(R.id.bannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(TemplateLWPSettings.this));
            }
            if (frontPreView != null) {
                // The drawable name is the prefix joined with the saved index. For example,
                // CategoryFront 2 with ColorIndexFront 7 gives "sequin1_color_7". getIdentifier
                // returns 0 when no drawable has that name.
                int id = getResources().getIdentifier(namePreFix + String.valueOf(toEdit.getInt(getKeyStringFront(), 0)) , "drawable", getPackageName());

                GlideApp
                        .with(this)
                        .load(id)
                        .signature(signature)
                        .into(frontPreView);
            }


            if (backPreView != null) {

                // For the back face, a missing saved index falls back to getDefValue. With
                // CategoryBack 1 and no "ColorIndexBack" stored, the index is 5, so the name is
                // the prefix followed by 5.
                int id = getResources().getIdentifier(namePreFix + String.valueOf(toEdit.getInt(getKeyStringBack(), getDefValue())), "drawable", getPackageName());
                GlideApp
                        .with(this)
                        .load(id)
                        .signature(signature)
                        .into(backPreView);
            }
        } catch (Exception e) {

        }catch (OutOfMemoryError e) {

        }
    }

    @Override
    public void onBackPressed() {

       // The activity finishes right away when there is no ad manager or showAd reports that no ad
       // was shown. Otherwise an interstitial is on screen and onInterstitialClose finishes the
       // activity.
       if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                    finish();
       }
    }
    /**
     * Maps the stored "CategoryFront" value (default 1) to a drawable-name prefix. 1 gives plain
     * colour, 2 and 3 give the sequin1 and sequin2 colour sets, 4 gives images and 5 gives promo
     * items. Any other value falls back to the colour prefix.
     */
    private String getNamePreFix(){
        String result = "sequin_color_";
        int category;
        SharedPreferences toEdit = getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE);
        category = toEdit.getInt("CategoryFront", 1);

                switch (category){
                    case 1:
                        result = "sequin_color_";
                        break;
                    case 2:
                        result = "sequin1_color_";
                        break;
                    case 3:
                        result = "sequin2_color_";
                        break;
                    case 4:
                        result = "sequin_image_";
                        break;
                    case 5:
                        result = "sequin_promo_";
                        break;
                        default:
                            result = "sequin_color_";
                            break;

                }

        return result;
    }
    /**
     * Categories 4 and 5 store their selection as an image index and all others as a colour index,
     * so the preference key follows the front category.
     */
    private String getKeyStringFront(){
        String result = "ColorIndexFront";
        int categoryFront;
        SharedPreferences toEdit = getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE);
        categoryFront = toEdit.getInt("CategoryFront", 1);

        if((categoryFront == 4)||(categoryFront == 5)){
            result = "ImageIndexFront";
        }

        return result;
    }
    /**
     * Same key choice as getKeyStringFront, but driven by "CategoryBack".
     */
    private String getKeyStringBack(){
        String result = "ColorIndexBack";
        int categoryBack;
        SharedPreferences toEdit = getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE);
        categoryBack = toEdit.getInt("CategoryBack", 1);

        if((categoryBack == 4)||(categoryBack == 5)){
            result = "ImageIndexBack";
        }

        return result;
    }
    /**
     * The default back index is 5 for colour categories and 3 for image categories 4 and 5. It is
     * used when no back selection has been saved yet.
     */
    private int getDefValue(){
        int result = 5;
        int categoryBack;
        SharedPreferences toEdit = getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE);
        categoryBack = toEdit.getInt("CategoryBack", 1);

        if((categoryBack == 4)||(categoryBack == 5)){
            result = 3;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        try {
            // Errors while clearing Glide's memory cache are swallowed so that super.onDestroy
            // still runs.
            GlideApp.get(this).clearMemory();
        } catch (Exception e) {

        }catch (OutOfMemoryError e) {

        }
        super.onDestroy();
        // The holder's first child is treated as the banner AdView and destroyed along with the
        // activity.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics sessions are opened here and closed in onStop, but only when the hasFlurry
        // string equals "yes", ignoring case.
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
    protected void attachBaseContext(Context newBase) {
        // Reads the language from the "Locale" preferences, defaulting to "en". The base context
        // is wrapped before super so that every resource, including the layout, uses that locale.
        SharedPreferences prefer = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        String lang = prefer.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, lang));
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {

        // Closing the interstitial started by onBackPressed completes the back navigation.
        finish();

    }
    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onRewardedVideoEnds(String placement, boolean rewarded) {

    }
    @Override
    public void onNativeClicked() {
        // A click on the native ad triggers a request for a new native ad, which arrives again
        // through onNativeLoaded.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {


        // A native ad replaces the banner: the banner is hidden and nativeLoaded is set. The
        // headline, body and call to action are cut to 30, 90 and 15 characters plus "..." by
        // reformatText.
        if (ad != null && NativeHolder != null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);
            UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad, null);

            // Set the appropriate view.
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.contentad_headline));
            nativeAdView.setMediaView(nativeAdView.findViewById(R.id.contentad_image));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.contentad_body));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.contentad_call_to_action));

            // Shorten the texts so they fit the layout.
            ((TextView) nativeAdView.getHeadlineView()).setText(reformatText(ad.getHeadline(), 30));
            ((TextView) nativeAdView.getBodyView()).setText(reformatText(ad.getBody(), 90));
            ((TextView) nativeAdView.getCallToActionView()).setText(reformatText(ad.getCallToAction(), 15));


            // Call the UnifiedNativeAdView's setNativeAd method to register the
            // NativeAdObject.
            nativeAdView.setNativeAd(ad);
            // Ensure that the parent view doesn't already contain an ad view.
            NativeHolder.removeAllViews();
            // Place the AdView into the parent.
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(nativeAdView);
            Log.v("NATIVE_TEST", "object received");

        } else {
            // When the ad or the holder is missing, only the native holder is hidden, and the
            // banner's visibility is left as it is.
            if (NativeHolder != null)
                NativeHolder.setVisibility(View.GONE);
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }
    /**
     * Text longer than size is cut to size characters plus "...", so the result can be size + 3
     * long. For example, a 40-character headline with size 30 becomes 33 characters. A missing text
     * (null) is returned as it is.
     */
    public CharSequence reformatText(final CharSequence text, final int size) {
        if (text != null && text.length() > size) {
            final CharSequence line = text.subSequence(0, size) + "...";
            return line;
        } else {
            return text;
        }
    }

    @Override
    public void onBannerClicked() {
        // A banner click destroys the current AdView and puts a new banner from the manager in its
        // place, provided a banner was present.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(TemplateLWPSettings.this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // The banner becomes visible only while no native ad has been placed.
        if (BannerHolder != null && !nativeLoaded) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        // A failed banner load hides the holder, and onBannerLoaded shows it again.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
