/*
 * Screen for choosing a diamond style for the front or back side, laid out as a three-column grid
 * backed by ColorPickerAdapter2. The launching Intent supplies the side, the starting index and
 * the category. itemClicked keeps the pending selection in fields. Pressing save runs only after
 * the button animation finishes, writes the selection to "SEQUIN_DATA" and closes. Closing goes
 * through onBackPressed, which can show an interstitial and then finish when onInterstitialClose
 * fires; banner events toggle or refresh the ad holder.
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
import com.valdario.sequin.adapter.ColorPickerAdapter2;
import com.valdario.sequin.helpers.GlideApp;
import com.valdario.sequin.helpers.LocaleHelper;
import com.valdario.sequin.manager.WebelinxAdManager;

/**
 * Receives ad manager callbacks; the banner events and the interstitial close are handled, and the
 * rest do nothing.
 */
public class DiamondChooseActivity extends AppCompatActivity implements View.OnClickListener,
        WebelinxAdManager.AdManagerListener {
    /**
     * Index picked for the edited side; taken from the Intent and replaced on every selection.
     */
    private int indexColor;
    /**
     * Front side when true, back when false; decides which "ColorIndex…" key save writes.
     */
    private boolean side;
    /**
     * Category of the current selection; starts equal to stateCategory and follows any pick from
     * another category.
     */
    private int mainCategory;
    private int stateCategory;
    View btnBack,btnSave;
    /**
     * Turns true after a pick outside the starting category; save then writes both categories and
     * overrides the other side's index.
     */
    private boolean changeCategory;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager colorManager;
    ColorPickerAdapter2 colorAdapter;
    Animation btnClickAnim;
    /**
     * Set by onClick to 1 for back or 5 for save; read when the animation ends, -1 before any
     * click.
     */
    int idBtnClick = -1;
    Key glideSignature;
    DiamondChooseActivity colorPickerActivity;
    RelativeLayout BannerHolder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to inflate the layout, out-of-memory included, shows an error toast and
        // requests finish while onCreate continues.
        try{

            setContentView(R.layout.activity_diamond_choose);
        }
        catch (Exception | OutOfMemoryError e){
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
        }
        colorPickerActivity=this;
        changeCategory=false;
        glideSignature = new ObjectKey(new Object());

        Intent returnIntent = getIntent();
        // The front side is the default. A missing "ColorIndex" gives 0 on the front and 1 on the
        // back, keeping the two sides apart.
        side=returnIntent.getBooleanExtra("Side", true);
        if (side){
            indexColor = returnIntent.getIntExtra("ColorIndex", 0);
        }else{
            indexColor = returnIntent.getIntExtra("ColorIndex", 1);
        }
        // mainCategory starts as a copy of stateCategory (default 1); only itemClicked can make
        // them differ.
        stateCategory=returnIntent.getIntExtra("CategoryIndex", 1);
        mainCategory=stateCategory;

        // View lookups that return null make these calls throw NullPointerException, which closes
        // the screen with an error toast.
        try {

            initLayout();
            initListener();
        } catch (NullPointerException e) {

            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
        }

        // The press animation runs to its end before the back or save action in onAnimationEnd
        // fires.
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
                            FlurryAgent.logEvent("Diamond changed");
                        }
                        // With a new category, both categories are set to mainCategory. The edited
                        // side stores indexColor and the opposite side is reset to 0, or to 5 when
                        // indexColor is 0, so the sides always differ: back with index 3 writes
                        // front 0, and back with index 0 writes front 5.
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
                            // Without a category change, only the edited side's index key is
                            // updated.
                            if (side) {
                                editor.putInt("ColorIndexFront", indexColor);
                            } else {
                                editor.putInt("ColorIndexBack", indexColor);
                            }
                        }
                        // The in-memory preferences are updated by apply before the disk write
                        // finishes, so the values hold as the screen closes.
                        editor.apply();
                        onBackPressed();
                        break;
                }
            }
        });
        // Ensures an ad manager exists, then makes this screen its listener.
        if (WebelinxAdManager.getInstance()==null)
            new WebelinxAdManager(getApplicationContext(), false);
        if (WebelinxAdManager.getInstance()!=null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        initBannerAM();
    }

    /**
     * Attaches a banner when the holder and the manager both exist; without a manager, the holder
     * is fetched again and emptied.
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
        // Clearing Glide's memory cache may throw; that is ignored. A banner left in the holder is
        // cast to AdView and destroyed.
        try {
            GlideApp.get(this).clearMemory();
        } catch (Exception | OutOfMemoryError e) {  }
        super.onDestroy();
        if (BannerHolder != null && BannerHolder.getChildCount()>0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }

    @Override
    protected void onResume() {
        // Marks the app as in the foreground until onPause clears the flag, re-registers this
        // screen as the ad listener, and rebuilds the banner only when the holder field is null.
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
        // Applies the saved language from "Locale" preferences ("en" if none) by wrapping the base
        // context before the screen is created.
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
        recyclerView = findViewById(R.id.recyclerView_3);
        recyclerView.setHasFixedSize(true);
        // Grid of three columns; the RecyclerView is told its size does not change with its
        // content.
        colorManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(colorManager);
        colorAdapter = new ColorPickerAdapter2(this,colorPickerActivity, side);
        recyclerView.setAdapter(colorAdapter);
        btnBack=findViewById(R.id.backHolder);
        btnSave=findViewById(R.id.saveHolder);
        BannerHolder=findViewById(R.id.bannerHolder);
    }

    /**
     * Stores position x from category y. Inside mainCategory, only the index and stateCategory
     * change. Outside it, changeCategory is set, mainCategory moves to y and
     * SequinPickerActivity.changesMade is raised so the picker screen sees the change. The grid is
     * refreshed either way.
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
     * The adapter receives x divided by 5 with truncation, so for example x = 7 gives 1.
     */
    private void updateRecyclerView(int x, int y){
        colorAdapter.updateItem(x/5);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly unless the manager exists and showAd reports an interstitial shown; in
        // that case onInterstitialClose finishes instead.
        if (WebelinxAdManager.getInstance()==null||!WebelinxAdManager.getInstance().showAd(getString(R.string.Ad)))
            finish();
    }

    @Override
    public void onClick(View v) {
        // Records the pressed button and starts its animation; the real action waits for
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
        // After a banner click, the old AdView is destroyed and removed, and a new banner from the
        // manager takes its place.
        if (BannerHolder.getChildCount()>0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // Visibility follows the banner's load result: visible on load, gone on failure.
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
