/*
 * Screen where the user picks a colour for one side (front or back) of a two-sided item, shown as
 * a three-column grid. onCreate reads the side, the starting colour index and the category from
 * the launching Intent, then builds the grid, the click listeners and the banner ad. itemClicked
 * updates the pending index and category. Nothing is stored until the save button's click
 * animation ends; then the choice is written to the "SEQUIN_DATA" preferences and the screen
 * closes. Leaving goes through onBackPressed, which may show an interstitial first and finish from
 * its close callback.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.valdario.sequin.R;
import com.valdario.sequin.adapter.ColorPickerAdapter;
import com.valdario.sequin.helpers.GlideApp;
import com.valdario.sequin.helpers.LocaleHelper;
import com.valdario.sequin.manager.WebelinxAdManager;

/**
 * Implements the ad manager's listener so ad events reach this screen; only the banner callbacks
 * and the interstitial-close callback act.
 */
public class ColorChooseActivity extends AppCompatActivity implements View.OnClickListener,
        WebelinxAdManager.AdManagerListener {
    /**
     * Colour index for the edited side; read from the Intent and replaced by each selection.
     */
    private int indexColor;
    /**
     * True for the front side, false for the back; chooses which preference keys the save step
     * writes.
     */
    private boolean side;
    /**
     * Category of the latest selection; starts equal to stateCategory and changes once an item
     * from another category is picked.
     */
    private int mainCategory;
    private int stateCategory;
    View btnBack,btnSave;
    /**
     * Set once a selection comes from a category other than the starting one; makes save write
     * both sides' category and reset the other side's index.
     */
    private boolean changeCategory;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager colorManager;
    ColorPickerAdapter colorAdapter;
    Animation btnClickAnim;
    /**
     * Which button's animation is running: 1 for back, 5 for save, -1 before any click.
     */
    int idBtnClick = -1;
    Key glideSignature;
    ColorChooseActivity colorPickerActivity;
    RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An inflation failure, including running out of memory, shows an error toast and requests
        // finish; the rest of onCreate still runs.
        try{

            setContentView(R.layout.activity_color_choose);
        }
        catch (Exception | OutOfMemoryError e){
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
        }
        colorPickerActivity=this;
        changeCategory=false;
        glideSignature = new ObjectKey(new Object());

        Intent returnIntent = getIntent();
        // Side defaults to front. The default colour index is 0 for the front and 1 for the back,
        // so an Intent without "ColorIndex" still gives the two sides different values.
        side=returnIntent.getBooleanExtra("Side", true);
        if (side){
            indexColor = returnIntent.getIntExtra("ColorIndex", 0);
        }else{
            indexColor = returnIntent.getIntExtra("ColorIndex", 1);
        }
        // Both category fields start from the same Intent value (default 1), so changeCategory
        // stays false until a different category is picked.
        stateCategory=returnIntent.getIntExtra("CategoryIndex", 1);
        mainCategory=stateCategory;

        // Both calls dereference views looked up in the layout; a missing view surfaces here as a
        // NullPointerException.
        try {

            initLayout();
            initListener();
        } catch (NullPointerException e) {

            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Button actions run only when the click animation ends, using idBtnClick set in onClick,
        // so the press animation plays out before the screen reacts.
        btnClickAnim= AnimationUtils.loadAnimation(this, R.anim.anim_btn_click);
        btnClickAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {  }
            @Override public void onAnimationRepeat(Animation animation) {   }
            @Override
            public void onAnimationEnd(Animation animation) {
                switch (idBtnClick){
                    // back button
                    case 1:
                        onBackPressed();
                        break;
                    // save button
                    case 5:
                        SharedPreferences prefr=getSharedPreferences("SEQUIN_DATA",MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefr.edit();
                        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes")){
                            FlurryAgent.logEvent("Color changed");
                        }
                        // After a category change both sides move to it. The edited side keeps
                        // indexColor and the other side gets 0, or 5 if indexColor is 0, so the
                        // two sides never hold the same index: front with index 7 writes back 0,
                        // and front with index 0 writes back 5.
                        if (changeCategory){
                            editor.putInt("CategoryFront", mainCategory);
                            editor.putInt("CategoryBack", mainCategory);
                            if (side) {
                                editor.putInt("ColorIndexFront", indexColor);
                                if (indexColor != 0){
                                    editor.putInt("ColorIndexBack", 0);
                                }else{
                                    editor.putInt("ColorIndexBack", 5);
                                }
                            } else {
                                editor.putInt("ColorIndexBack", indexColor);
                                if (indexColor != 0){
                                    editor.putInt("ColorIndexFront", 0);
                                }else{
                                    editor.putInt("ColorIndexFront", 5);
                                }
                            }
                        }else{
                            // Same category: only the edited side's index is written and the
                            // stored categories stay as they are.
                            if (side) {
                                editor.putInt("ColorIndexFront", indexColor);
                            } else {
                                editor.putInt("ColorIndexBack", indexColor);
                            }
                        }
                        // apply writes to disk asynchronously, but the in-memory preferences
                        // already hold the new values before the screen leaves.
                        editor.apply();
                        onBackPressed();
                        break;
                }
            }
        });
        // Creates the ad manager if none exists yet, then registers this screen for its callbacks.
        if (WebelinxAdManager.getInstance()==null)
            new WebelinxAdManager(getApplicationContext(), false);
        if (WebelinxAdManager.getInstance()!=null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        initBannerAM();
    }

    /**
     * Adds the manager's banner to the holder found in initLayout; with no manager instance, the
     * holder is only looked up again and cleared.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            else {
                BannerHolder=findViewById(R.id.bannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }
    @Override
    public void onDestroy() {
        // Glide errors are swallowed so teardown continues; after super.onDestroy, the holder's
        // first child is cast to AdView and destroyed.
        try {
            GlideApp.get(this).clearMemory();
        } catch (Exception | OutOfMemoryError e) {  }
        super.onDestroy();
        if (BannerHolder != null && BannerHolder.getChildCount()>0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }

    @Override
    protected void onResume() {
        // inApp is true while this screen is in the foreground and is reset in onPause. The
        // listener is registered again on each resume, and the banner is rebuilt only when the
        // holder reference is null.
        super.onResume();
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        if (BannerHolder==null) {
            BannerHolder=findViewById(R.id.bannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));

        }

    }

    @Override
    protected void onStart(){
        super.onStart();
        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.onStartSession(this);
    }
    @Override
    protected void onStop(){
        super.onStop();
        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.onEndSession(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language stored under "Language" in the "Locale"
        // preferences, defaulting to "en", so resources load in that locale.
        super.attachBaseContext(LocaleHelper.wrap(newBase,newBase.getSharedPreferences("Locale",MODE_PRIVATE).getString("Language","en")));
    }
    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    private void initListener() throws NullPointerException{
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    private void initLayout() throws NullPointerException{
        recyclerView = findViewById(R.id.recyclerView_1);
        recyclerView.setHasFixedSize(true);
        // Three-column grid; setHasFixedSize tells RecyclerView that item changes do not alter its
        // size.
        colorManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(colorManager);
        colorAdapter = new ColorPickerAdapter(this,colorPickerActivity, side);
        recyclerView.setAdapter(colorAdapter);
        btnBack=findViewById(R.id.backHolder);
        btnSave=findViewById(R.id.saveHolder);
        BannerHolder=findViewById(R.id.bannerHolder);
    }

    /**
     * Records a selection at position x in category y. A pick within mainCategory only updates the
     * index. A pick from another category sets changeCategory, switches mainCategory and raises
     * the shared SequinPickerActivity.changesMade flag. Both paths refresh the grid.
     */
    public void itemClicked(int x, int y){
        if (mainCategory==y){
            indexColor=x;
            stateCategory=y;
            updateRecyclerView(x,y);
        }else{
            changeCategory=true;
            indexColor=x;
            mainCategory=y;
            updateRecyclerView(x,mainCategory);
            SequinPickerActivity.changesMade=true;
        }
    }

    /**
     * Passes x/5 to the adapter with integer division, so positions 10 to 14 all map to 2.
     */
    private void updateRecyclerView(int x, int y){
        colorAdapter.updateItem(x/5);
    }

    @Override
    public void onBackPressed() {
        // If an interstitial is shown, finishing waits for onInterstitialClose; with no manager,
        // or when showAd returns false, the screen finishes at once.
        if (WebelinxAdManager.getInstance()==null||!WebelinxAdManager.getInstance().showAd(getString(R.string.Ad)))
            finish();
    }

    @Override
    public void onClick(View v) {
        // Starts the press animation and records which button it belongs to; the action follows in
        // onAnimationEnd.
        switch(v.getId()){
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

    @Override
    public void onInterstitialClose(String s) {
        finish();
    }

    @Override
    public void onInterstitialLoaded(String s) {

    }

    @Override
    public void onInterstitialShow(String s) {

    }

    @Override
    public void onRewardedVideoEnds(String s, boolean b) {

    }

    @Override
    public void onBannerClicked() {
        // Replaces a clicked banner: destroys the current AdView, clears the holder and adds a
        // fresh banner from the manager.
        if (BannerHolder.getChildCount()>0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // The holder is shown once a banner loads and hidden when loading fails.
        if (BannerHolder!=null)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder!=null)
            BannerHolder.setVisibility(View.GONE);
    }


    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }
}
