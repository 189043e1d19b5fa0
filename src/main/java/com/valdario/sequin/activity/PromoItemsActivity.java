/*
 * Lets the user pick an image for the front or back of the sequin from a three-column grid, and
 * saves the choice to the SEQUIN_DATA preferences. The side and the starting image index come from
 * the intent, while the starting category is read from the stored CategoryFront or CategoryBack
 * value. itemClicked updates indexImage, stateCategory and the changeCategory flag, and the save
 * button writes them only after its click animation ends. Leaving may show an interstitial first,
 * in which case onInterstitialClose finishes the activity, and a banner in BannerHolder follows
 * the ad manager's callbacks.
 */
package com.valdario.sequin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.valdario.sequin.R;
import com.valdario.sequin.adapter.PromoItemAdapter;
import com.valdario.sequin.helpers.GlideApp;
import com.valdario.sequin.helpers.LocaleHelper;
import com.valdario.sequin.manager.WebelinxAdManager;

// Choose image activity
public class PromoItemsActivity
        extends Activity
        implements View.OnClickListener, WebelinxAdManager.AdManagerListener  {

    //Build the recyclerview template
    RecyclerView recyclerView;
    /**
     * Three-column grid, set up in initLayout.
     */
    RecyclerView.LayoutManager promoItemManager;
    /**
     * Self reference, handed to the image adapter.
     */
    PromoItemsActivity promoItemsActivity;
    PromoItemAdapter promoItemAdapter;

    /**
     * Which button started the click animation: -1 for none, 1 for back, 2 for save.
     */
    int idBtnClick = -1;
    View btnBack;
    View btnSave;
    Animation btnClickAnim;

    private  boolean side;
    /**
     * Category of the selected image; itemClicked compares new picks against it.
     */
    private int stateCategory;
    /**
     * Selected image index for the side being edited.
     */
    private int indexImage;
    /**
     * Set once a pick comes from another category; on save both sides then share stateCategory.
     */
    private boolean changeCategory;

    RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the layout fails to inflate, a toast is shown and the activity is asked to finish.
        try{
            setContentView(R.layout.activity_promo_items);
        }
        catch(Exception | OutOfMemoryError ex)
        {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
        }
        promoItemsActivity = this;
        Intent intent = getIntent();
        // true = Front / false = Back
        side = intent.getBooleanExtra("Side", true);
        // The starting category comes from the side's saved value, default 1, while the image
        // index comes from the intent, defaulting to 0 for the front and 3 for the back.
        SharedPreferences sharedPreferences = getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE);
        if (side){
            indexImage = intent.getIntExtra("ImageIndex", 0);
            stateCategory = sharedPreferences.getInt("CategoryFront", 1);
        }
        else{
            indexImage =intent.getIntExtra("ImageIndex", 3);
            stateCategory = sharedPreferences.getInt("CategoryBack", 1);
        }

        try {
            // initLayout must run before initListener, which uses the buttons it finds; a missing
            // view shows up as a NullPointerException.
            initLayout();
            initListener();
        }
        catch(NullPointerException ex)
        {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
        }
        // Animation onClick
        btnClickAnim = AnimationUtils.loadAnimation(PromoItemsActivity.this, R.anim.anim_btn_click);
        // The click action runs only when the animation ends, after the button feedback has
        // played.
        btnClickAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (idBtnClick){
                    case 1:
                        onBackPressed();
                        break;
                    case 2:
                        SharedPreferences.Editor editor = getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE).edit();
                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
                            FlurryAgent.logEvent("Image changed");
                        }
                        // On a category change the other side gets 0, or 3 when the chosen index
                        // is 0. For example, the back picks 5 and the front becomes 0; the back
                        // picks 0 and the front becomes 3.
                        if (changeCategory){
                            editor.putInt("CategoryFront", stateCategory);
                            editor.putInt("CategoryBack", stateCategory);
                            if (side) {
                                editor.putInt("ImageIndexFront", indexImage);
                                if (indexImage != 0 ) {
                                    editor.putInt("ImageIndexBack", 0);
                                } else{
                                    editor.putInt("ImageIndexBack", 3);
                                }
                            }
                            else {
                                editor.putInt("ImageIndexBack", indexImage);
                                if (indexImage != 0 ) {
                                    editor.putInt("ImageIndexFront", 0);
                                } else{
                                    editor.putInt("ImageIndexFront", 3);
                                }
                            }
                        }
                        else {
                            // Same category: only the edited side's index is written.
                            if (side)
                                editor.putInt("ImageIndexFront", indexImage);
                            else
                                editor.putInt("ImageIndexBack", indexImage);
                        }
                        editor.apply();
                        onBackPressed();
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Creates the ad manager when none exists yet, then registers this activity for its ad
        // callbacks.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext(), false);
        }

        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        initBannerAM();

    }

    /**
     * Adds a banner from the ad manager to BannerHolder; does nothing when BannerHolder was not
     * found.
     */
    private void initBannerAM(){
        if (BannerHolder != null){
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(PromoItemsActivity.this));
            } else {
                BannerHolder = findViewById(R.id.bannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(PromoItemsActivity.this));
                }
            }
        }
    }

    /**
     * Clears Glide's memory cache and ignores any failure, then destroys the banner AdView in
     * BannerHolder, if any.
     */
    @Override
    public void onDestroy(){
        try{
            GlideApp.get(this).clearMemory();
        }
        catch(Exception | OutOfMemoryError ex){

        }
        super.onDestroy();
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            AdView mAdView = (AdView) BannerHolder.getChildAt(0);
            mAdView.destroy();
        }
    }

    // Back pressed key leaves this layout
    @Override
    public void onBackPressed(){
        // If an interstitial is shown, finishing waits for onInterstitialClose; otherwise the
        // activity finishes at once.
        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground and registers this activity again as the ad listener;
        // the banner is built here only if BannerHolder is still null.
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        if (BannerHolder == null){
            BannerHolder = findViewById(R.id.bannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null){
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(PromoItemsActivity.this));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry sessions run only when the hasFlurry string resource equals yes, ignoring case.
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
     * Applies the language saved under Language in the Locale preferences, default en, before
     * resources are used.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, language));
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Cleared here and set again in onResume.
        WebelinxAdManager.inApp = false;
    }

    // Add listeners
    private void initListener() throws NullPointerException {
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    // Build layout controls
    private void initLayout() throws NullPointerException {
        // The buttons are looked up first, so initListener can attach to them.
        btnBack = findViewById(R.id.backHolder);
        btnSave = findViewById(R.id.saveHolder);


        recyclerView = findViewById(R.id.recyclerView_1);

        recyclerView.setHasFixedSize(true);

        promoItemManager = new GridLayoutManager(this, 3 );
        recyclerView.setLayoutManager(promoItemManager);

        // The adapter receives this activity, so it can call back into it, and the side being
        // edited.
        promoItemAdapter = new PromoItemAdapter(this,promoItemsActivity, side);
        recyclerView.setAdapter(promoItemAdapter);

        BannerHolder = findViewById(R.id.bannerHolder);
    }

    /**
     * A pick in the same category only moves the selection; one from another category also
     * switches stateCategory, sets changeCategory and raises SequinPickerActivity.changesMade. The
     * adapter gets the index divided by three, so index 7 gives item 2.
     */
    public void itemClicked(int index, int category){
        if (category == stateCategory) {
            indexImage = index;
            promoItemAdapter.updateItem(index / 3);
        }
        else {
            changeCategory = true;
            indexImage = index;
            stateCategory = category;
            promoItemAdapter.updateItem(index / 3);
            SequinPickerActivity.changesMade = true;
        }
    }

    @Override
    public  void onClick(View v){
        // Only starts the click animation and records the button; onAnimationEnd does the work.
        switch (v.getId()){
            case R.id.backHolder:
                btnBack.startAnimation(btnClickAnim);
                idBtnClick = 1;
                break;

            case R.id.saveHolder:
                btnSave.startAnimation(btnClickAnim);
                idBtnClick = 2;
                break;
        }
    }

    @Override
    public void onInterstitialClose(String forRewards) {
        // Completes a back navigation that waited for the interstitial to close.
        finish();
    }

    @Override
    public void onRewardedVideoEnds(String forRewards, boolean hasRewards) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void onBannerClicked() {
        // Destroys the clicked banner's AdView and puts a fresh banner from the ad manager in its
        // place.
        if (BannerHolder.getChildCount() > 0) {
            AdView mAdView = (AdView) BannerHolder.getChildAt(0);
            mAdView.destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(PromoItemsActivity.this));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        // The banner area is shown once an ad loads and hidden when loading fails.
        if (BannerHolder != null){
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null){
            BannerHolder.setVisibility(View.GONE);
        }

    }

    @Override
    public void onInterstitialLoaded(String forRewards) {

    }

    @Override
    public void onInterstitialShow(String forRewards) {

    }
}
