/*
 * Lets the user pick an image for one side, front or back, from a three-column grid, and saves the
 * pick to the "SEQUIN_DATA" preferences. onCreate takes the side from the intent and seeds the
 * image index and category from the intent and preferences. The adapter reports taps through
 * itemClicked, which updates that shared state. Back and save clicks only start a press animation,
 * and the real work runs when it ends. Leaving goes through onBackPressed, which either shows an
 * interstitial and finishes in onInterstitialClose, or finishes at once; a banner ad is kept in
 * BannerHolder.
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
import com.valdario.sequin.adapter.ImagePickerAdapter;
import com.valdario.sequin.helpers.GlideApp;
import com.valdario.sequin.helpers.LocaleHelper;
import com.valdario.sequin.manager.WebelinxAdManager;

public class ImagePickerActivity extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener{

    // Layout
    View btnBack,btnSave;
    ImagePickerActivity imagePickerActivity;

    // Recycler
    ImagePickerAdapter imageAdapter;
    RecyclerView recyclerView;
    private boolean side; //True: Front
                          //False: Back
    private int indexImage;
    /**
     * Category currently chosen, read from "CategoryFront" or "CategoryBack" with a default of 1.
     */
    private int stateCategory;
    /**
     * Becomes true once a tap picks an image from a category other than stateCategory; it makes
     * save write the category for both sides.
     */
    private boolean changeCategory;

    RecyclerView.LayoutManager imageManager;

    Animation btnClickAnim;
    /**
     * Which button started the shared click animation: 1 is back, 2 is save, -1 means none yet;
     * onAnimationEnd reads it.
     */
    int idBtnClick = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_image_picker);
        } catch (Exception | OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
        }
        imagePickerActivity = this;

        Intent intent = getIntent();
        // A missing "Side" extra means the front side.
        side = intent.getBooleanExtra("Side", true);

        SharedPreferences sharedPreferences = getSharedPreferences("SEQUIN_DATA",MODE_PRIVATE);
        if (side){
            indexImage = intent.getIntExtra("ImageIndex",0);
            stateCategory = sharedPreferences.getInt("CategoryFront",1);
        }
        else{
            indexImage = intent.getIntExtra("ImageIndex",3);
            stateCategory = sharedPreferences.getInt("CategoryBack",1);
        }

        // initLayout must run before initListener, because initListener uses the views it finds; a
        // missing view throws NullPointerException, which shows the error toast and finishes.
        try {
            initLayout();
            initListener();
        } catch (NullPointerException e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
        }

        btnClickAnim = AnimationUtils.loadAnimation(this,R.anim.anim_btn_click);
        //>Listeners:
        btnClickAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs the button's action only after its press animation ends, using the id that
                // onClick stored.
                switch (idBtnClick){
                    case 1: //>To Back
                        onBackPressed();
                        break;
                    case 2: {
                        // Save image:
                        SharedPreferences sharedPreferences = getSharedPreferences("SEQUIN_DATA", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        //>Flurry:
                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                            FlurryAgent.logEvent("Image changed");
                        // A new category applies to both sides, and the other side gets a
                        // different image in it. Example: saving the front with index 5 sets the
                        // back to 0; saving the front with index 0 sets the back to 3.
                        if (changeCategory) {
                            editor.putInt("CategoryFront", stateCategory);
                            editor.putInt("CategoryBack", stateCategory);
                            if (side) {
                                editor.putInt("ImageIndexFront", indexImage);
                                if (indexImage != 0) editor.putInt("ImageIndexBack", 0);
                                else editor.putInt("ImageIndexBack", 3);
                            } else {
                                editor.putInt("ImageIndexBack", indexImage);
                                if (indexImage != 0) editor.putInt("ImageIndexFront", 0);
                                else editor.putInt("ImageIndexFront", 3);
                            }
                        } else {
                            // Same category: only the edited side's index changes and the stored
                            // categories stay.
                            if (side)
                                editor.putInt("ImageIndexFront", indexImage);
                            else
                                editor.putInt("ImageIndexBack", indexImage);
                        }
                        // apply writes asynchronously; onBackPressed then shows an ad or finishes.
                        editor.apply();
                        onBackPressed();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //>AdManager:
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext(),false);
        // Checked again because constructing the manager may still leave no instance.
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        initBannerAM();
    }

    RelativeLayout BannerHolder;

    /**
     * Adds the manager's banner view to BannerHolder, which initLayout found; nothing is added
     * when the holder or the manager is missing.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
            else {
                BannerHolder = findViewById(R.id.bannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        //>Doing best to clear memmory:
        try {
            // Clears Glide's memory cache on the way out; any failure is ignored so destruction
            // still completes.
            GlideApp.get(this).clearMemory();
        }  catch (Exception | OutOfMemoryError e) {
        }
        super.onDestroy();
        //>AdManager:
        if (BannerHolder != null && BannerHolder.getChildCount() > 0){
            AdView adView = ((AdView) BannerHolder.getChildAt(0));
            adView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        //>AdManager:
        if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {

        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //>AdManager:
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        // Finds and refills the holder only when it was never found during creation.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.bannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        //>Flurry:
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) FlurryAgent.onStartSession(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
    //>Flurry:
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) FlurryAgent.onEndSession(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language code stored under "Language" in "Locale", default "en", wraps the base
        // context so resources load in that language; LanguageActivity writes this key.
        SharedPreferences Preferences = newBase.getSharedPreferences("Locale",
                Context.MODE_PRIVATE);
        String Language = Preferences.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, Language));
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    private void initListener() throws NullPointerException {
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    private void initLayout() throws NullPointerException {
        // Layout:
        btnBack = findViewById(R.id.backHolder);
        btnSave = findViewById(R.id.saveHolder);

        // Recycler:
        recyclerView = findViewById(R.id.recyclerView_1);
        recyclerView.setHasFixedSize(true);
        // Three columns per row, which is why itemClicked passes indexImage/3 as the row.
        imageManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(imageManager);
        imageAdapter = new ImagePickerAdapter(this,imagePickerActivity,side);
        recyclerView.setAdapter(imageAdapter);

        BannerHolder = findViewById(R.id.bannerHolder);
    }

    /**
     * Called by the adapter with the tapped image and its category. A tap in the current category
     * only moves the index. A tap in another category also sets changeCategory, adopts that
     * category and sets SequinPickerActivity.changesMade. Example: imageIndex 7 refreshes row 7/3
     * = 2.
     */
    public void itemClicked(int imageIndex, int categoryIndex) {
        if (categoryIndex == stateCategory){
            indexImage = imageIndex;
            imageAdapter.updateItem(indexImage/3);
        }
        else {
            changeCategory = true;
            indexImage = imageIndex;
            stateCategory = categoryIndex;
            imageAdapter.updateItem(indexImage/3);
            SequinPickerActivity.changesMade = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Only records the button and starts the animation; onAnimationEnd performs the action.
        switch (v.getId()){
            case R.id.backHolder:
                //>Anim:
                btnBack.startAnimation(btnClickAnim);
                idBtnClick = 1;
                break;
            case R.id.saveHolder: {
                //>Anim:
                btnSave.startAnimation(btnClickAnim);
                idBtnClick = 2;
            }
                break;
        }
    }

    @Override
    public void onRewardedVideoEnds(String adUnit, boolean onReward) {
    }

    @Override
    public void onInterstitialShow(String adUnit) {
    }

    @Override
    public void onInterstitialClose(String adUnit) {
        // Reached after the interstitial shown by onBackPressed is dismissed.
        finish(); //Close and return
    }

    @Override
    public void onBannerLoaded() {
        // Shows the holder only once a banner has loaded and hides it on failure, so an empty
        // holder takes no space.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerClicked() {
        //>AdManager:
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = ((AdView) BannerHolder.getChildAt(0));
            adView.destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onInterstitialLoaded(String adUnit){

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
    }

    @Override
    public void onNativeClicked() {
    }
}
