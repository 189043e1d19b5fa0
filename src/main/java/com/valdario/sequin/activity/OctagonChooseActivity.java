/*
 * Lets the user pick a color for the front or back of the sequin from a three-column grid, and
 * saves the choice to the SEQUIN_DATA preferences. The intent supplies the side, the starting
 * color index and the category. Selections arrive through itemClicked, which updates indexColor,
 * mainCategory and the changeCategory flag. The back and save buttons only start a click animation
 * and record which button was pressed; the animation-end listener then does the work, so nothing
 * is saved until the animation finishes. Leaving goes through onBackPressed, which may show an
 * interstitial first and finish only when it closes, while a banner in BannerHolder follows the ad
 * manager's callbacks.
 */
package com.valdario.sequin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.valdario.sequin.R;
import com.valdario.sequin.adapter.ColorPickerAdapter1;
import com.valdario.sequin.helpers.GlideApp;
import com.valdario.sequin.helpers.LocaleHelper;
import com.valdario.sequin.manager.WebelinxAdManager;

// Choose color activity
public class OctagonChooseActivity
        extends AppCompatActivity
        implements View.OnClickListener, WebelinxAdManager.AdManagerListener {

    PopupWindow popupWindow;

    //Build the recyclerview template
    RecyclerView recyclerView;
    /**
     * Three-column grid, set up in initLayout.
     */
    RecyclerView.LayoutManager colorManager;
    /**
     * Self reference, handed to the color adapter together with the context.
     */
    OctagonChooseActivity colorPickerActivity;
    ColorPickerAdapter1 colorAdapter;

    /**
     * Which button started the click animation: -1 for none, 1 for back, 5 for save; it is read
     * when the animation ends.
     */
    int idBtnClick = -1;
    View btnBack;
    View btnSave;
    Animation btnClickAnim;

    /**
     * Selected color index for the side being edited; it starts from the ColorIndex extra.
     */
    private int indexColor;
    /**
     * Category of the last pick made within mainCategory; it starts from the CategoryIndex extra.
     */
    private int stateCategory;
    /**
     * Category that is shown and saved; once changeCategory is set it differs from the starting
     * category.
     */
    private int mainCategory;
    /**
     * true edits the front, false the back.
     */
    private boolean side;
    /**
     * Set once a pick comes from another category; on save both sides then share mainCategory and
     * the other side's color is reset.
     */
    private boolean changeCategory;

    RelativeLayout BannerHolder;
    /**
     * Unique to each activity instance, because it wraps a new Object.
     */
    Key glideSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the layout fails to inflate, a toast is shown and the activity is asked to finish.
        try{
            setContentView(R.layout.activity_octagon_choose);
        }
        catch(Exception | OutOfMemoryError ex)
        {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
        }
        colorPickerActivity = this;
        changeCategory = false;

        glideSignature = new ObjectKey( new Object());

        // Check if sequin front side or back side will be modified
        Intent intent = getIntent();
        // When the extra is absent, the front is edited.
        side = intent.getBooleanExtra("Side", true);

        // Obtain initial cat and sub cat from activity before
        if (side){
            // A missing ColorIndex extra defaults to 0 for the front and 1 for the back.
            indexColor = intent.getIntExtra("ColorIndex", 0);
        }
        else{
            indexColor =intent.getIntExtra("ColorIndex", 1);
        }

        stateCategory = intent.getIntExtra("CategoryIndex", 1);
        // Both category fields start equal, so itemClicked treats picks in this category as
        // same-category.
        mainCategory = stateCategory;
        // Build layout controls
        try {
            // initLayout must run before initListener, which uses the buttons it finds; a missing
            // view shows up as a NullPointerException, caught below.
            initLayout();
            initListener();
        }
        catch(NullPointerException ex)
        {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
        }
        // Animation onClick
        btnClickAnim = AnimationUtils.loadAnimation(OctagonChooseActivity.this, R.anim.anim_btn_click);
        // The click action runs only when the animation ends, so the button feedback plays fully
        // before the screen is left or saved.
        btnClickAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (idBtnClick) {
                    case 1:
                        onBackPressed();
                        break;
                    case 5:
                        // apply on the editor writes these preferences in the background.
                        SharedPreferences.Editor editor = getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE).edit();
                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
                            FlurryAgent.logEvent("Octagon changed");
                        }
                        // On a category change both sides take mainCategory, and the other side
                        // gets a color different from the chosen one: 0, or 5 when the chosen
                        // index is 0. For example, the front picks 7 and the back becomes 0; the
                        // front picks 0 and the back becomes 5.
                        if (changeCategory) {
                            editor.putInt("CategoryFront", mainCategory);
                            editor.putInt("CategoryBack", mainCategory);
                            if (side) {
                                editor.putInt("ColorIndexFront", indexColor);
                                if (indexColor != 0) {
                                    editor.putInt("ColorIndexBack", 0);
                                } else {
                                    editor.putInt("ColorIndexBack", 5);
                                }
                            } else {
                                editor.putInt("ColorIndexBack", indexColor);
                                if (indexColor != 0) {
                                    editor.putInt("ColorIndexFront", 0);
                                } else {
                                    editor.putInt("ColorIndexFront", 5);
                                }
                            }
                        } else {
                            // Same category: only the edited side's index is written.
                            if (side) {
                                editor.putInt("ColorIndexFront", indexColor);
                            } else {
                                editor.putInt("ColorIndexBack", indexColor);
                            }
                        }
                        editor.apply();
                        // Leaves after saving, possibly through an interstitial first.
                        onBackPressed();
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Creates the ad manager when none exists yet, then registers this activity to receive its
        // ad callbacks.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext(), false);
        }

        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        initBannerAM();

    }

    /**
     * Adds a banner from the ad manager to BannerHolder; does nothing when initLayout did not find
     * BannerHolder.
     */
    private void initBannerAM(){
        if (BannerHolder != null){
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(OctagonChooseActivity.this));
            } else {
                BannerHolder = findViewById(R.id.bannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(OctagonChooseActivity.this));
                }
            }
        }
    }

    /**
     * Clears Glide's memory cache and ignores any failure, then destroys the banner if one was
     * added; the first child of BannerHolder is cast to AdView.
     */
    @Override
    public void onDestroy(){
        try {
            GlideApp.get(this).clearMemory();
        }
        catch(Exception | OutOfMemoryError ex){

        }
        super.onDestroy();
        if (BannerHolder != null) {
            if (BannerHolder.getChildCount() > 0) {
                AdView mAdView = (AdView) BannerHolder.getChildAt(0);
                mAdView.destroy();
            }
        }
    }

    @Override
    protected void onResume() {
        // Marks the app as in the foreground for the ad manager and registers this activity again
        // as its listener; the banner is built here only if BannerHolder is still null.
        super.onResume();
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        if (BannerHolder == null){
            BannerHolder = findViewById(R.id.bannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null){
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(OctagonChooseActivity.this));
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
     * Wraps the base context in the language saved under Language in the Locale preferences,
     * default en, so the layout and strings use that language.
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
        // Both buttons send their clicks to onClick.
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    // Build layout controls
    private void initLayout() throws NullPointerException {
        recyclerView = findViewById(R.id.recyclerView_2);
        recyclerView.setHasFixedSize(true);
        colorManager = new GridLayoutManager(this, 3 );
        recyclerView.setLayoutManager(colorManager);
        // The adapter receives this activity, so it can call back into it, and the side being
        // edited.
        colorAdapter = new ColorPickerAdapter1(this, colorPickerActivity, side);
        recyclerView.setAdapter(colorAdapter);

        btnBack = findViewById(R.id.backHolder);
        btnSave = findViewById(R.id.saveHolder);

        BannerHolder = findViewById(R.id.bannerHolder);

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
    public  void onClick(View v){
        // Only starts the click animation and records the button; onAnimationEnd does the work.
        switch (v.getId()){
            case R.id.backHolder:
                btnBack.startAnimation(btnClickAnim);
                idBtnClick = 1;
                break;

            case R.id.saveHolder:
                btnSave.startAnimation(btnClickAnim);
                idBtnClick = 5;
                break;
        }
    }

    /**
     * Within mainCategory a pick just moves the selection and updates stateCategory. A pick from
     * another category switches mainCategory, sets changeCategory and raises
     * SequinPickerActivity.changesMade.
     */
    public void itemClicked(int index, int category){
        if (mainCategory == category) {
            indexColor = index;
            stateCategory = category;
            updateRecyclerView(index, category);
        }
        else {
            changeCategory = true;
            indexColor = index;
            mainCategory = category;
            updateRecyclerView(index, mainCategory);
            SequinPickerActivity.changesMade = true;
        }
    }

    // Change recyclerview view only for new item selected
    private void updateRecyclerView(int index, int category) {
        // Only the index is used: the adapter gets the index divided by five, so index 12 gives
        // item 2.
        colorAdapter.updateItem(index / 5);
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
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(OctagonChooseActivity.this));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        if (BannerHolder != null){
            // The banner area is shown once an ad loads and hidden when loading fails.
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
