/*
 * Shows the app's languages in a three-column grid and saves the chosen code under "Language" in
 * the "Locale" preferences. onCreate finds the stored code and scrolls near it, and the adapter
 * reports taps through setLanguage, which updates currentLanguage. Back and save act only after
 * the press animation ends, and save sets savedLanguage. Leaving either waits for an interstitial
 * to close or goes on at once; both paths call restartMainActivity, which relaunches the main
 * activity only after a save.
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
import com.valdario.sequin.adapter.LanguageAdapter;
import com.valdario.sequin.helpers.Constants;
import com.valdario.sequin.helpers.GlideApp;
import com.valdario.sequin.helpers.LocaleHelper;
import com.valdario.sequin.manager.WebelinxAdManager;

public class LanguageActivity extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener{
    /**
     * Code of the chosen language: first the stored one, changed by setLanguage, written on save.
     */
    String currentLanguage;
    /**
     * Codes from the languagesProgrammer array; adapter positions index into it.
     */
    String[] languages;
    View btnBack, btnSave, bgImage;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Only true after save, and gates restartMainActivity.
     */
    boolean savedLanguage = false;
    Animation btnClickAnim;
    int idBtnClick = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout or its views fail, the toast is shown and onCreate returns before anything
        // else is set up.
        try {
            setContentView(R.layout.activity_language);
            initLayout();
        } catch (Exception | OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        languages = getResources().getStringArray(R.array.languagesProgrammer);
        SharedPreferences Preferences = getSharedPreferences("Locale",
                Context.MODE_PRIVATE);
        currentLanguage = Preferences.getString("Language", "en");

        // Case-insensitive search for the stored code. Example: a stored "de" at index 4 gives 4;
        // a code not in the list leaves the count at languages.length, which resets to 0.
        int languagePosition = 0; //Positions start from 0!!!
        for (String code : languages){
            if (code.equalsIgnoreCase(currentLanguage)){
                //>This is it:
                break;
            }
            //>else:
            languagePosition++;
        }
        // Fall back to the first language when the current one is not listed
        if (languagePosition >= languages.length) languagePosition = 0;

        //>Recycler view
        mRecyclerView = findViewById(R.id.recyclerViewLanguagePick);
        // use this setting to improve performance
        mRecyclerView.setHasFixedSize(true);
        // use a grid layout manager
        mLayoutManager = new GridLayoutManager(this,3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //>Scroller:
        int position = languagePosition - 2;
        if (position > 0)
            mRecyclerView.scrollToPosition(position);
        else mRecyclerView.scrollToPosition(0);
        // specify an adapter
        mAdapter = new LanguageAdapter(this,languagePosition);
        mRecyclerView.setAdapter(mAdapter);

        btnClickAnim = AnimationUtils.loadAnimation(this,R.anim.anim_btn_click);
        //>Listeners:
        btnClickAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (idBtnClick){
                    case 1: //>To Back
                        // Back discards any pick; with savedLanguage false no restart happens.
                        savedLanguage = false;
                        onBackPressed();
                        break;
                    case 2:
                        //>Save the new locale
                        SharedPreferences sharedPreferences = getSharedPreferences("Locale", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // attachBaseContext reads this value the next time an activity is created.
                        editor.putString("Language", currentLanguage);
                        editor.apply();
                        savedLanguage = true;
                        onBackPressed();
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //>AdManager:
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext(),false);
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        initBannerAM();
    }
    
    /**
     * Also sets BannerHolder, which initBannerAM needs.
     */
    private void initLayout() {
        btnBack = findViewById(R.id.backHolder);
        btnSave = findViewById(R.id.saveHolder);

        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    
        BannerHolder = findViewById(R.id.bannerHolder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.saveHolder:
                idBtnClick = 2;
                btnSave.startAnimation(btnClickAnim);
                break;
            case R.id.backHolder:
                idBtnClick = 1;
                btnBack.startAnimation(btnClickAnim);
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences Preferences = newBase.getSharedPreferences("Locale",
                Context.MODE_PRIVATE);
        String Language = Preferences.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, Language));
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
    
    /**
     * Called by the adapter with a position into languages; an index outside the array throws. The
     * choice is kept in memory until save.
     */
    public void setLanguage(int i) {
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) FlurryAgent.logEvent("Language picked");
        currentLanguage = languages[i];
    }

    @Override
    public void onBackPressed() {
        //>Flurry:
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) FlurryAgent.logEvent("App_language");

        //>AdManager:
        if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {

        } else {
            restartMainActivity();
            finish();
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
        // Same steps as the no-ad path of onBackPressed.
        restartMainActivity();
        finish();
    }
    
    @Override
    public void onBannerLoaded() {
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
    
    /**
     * Acts only after a save and when Constants holds a main activity. It finishes that activity
     * and starts MainActivity with NEW_TASK, CLEAR_TOP and CLEAR_TASK, so the task is replaced by
     * a new instance.
     */
    void restartMainActivity(){
        // Restart the main activity:
        if (savedLanguage && Constants.getInstance().mainActivity != null){
            Constants.getInstance().mainActivity.finish();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
    
    }

    @Override
    public void onNativeClicked() {
    
    }

    RelativeLayout BannerHolder;

    /**
     * Adds the manager's banner to the holder found in initLayout; nothing happens if the holder
     * or the manager is missing.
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
    protected void onDestroy() {
        //>Doing best to clear memmory:
        try {
            // Clears Glide's memory cache; errors are ignored so super.onDestroy still runs.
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
    protected void onPause() {
        super.onPause();
        // The shared inApp flag is false while paused and true again in onResume.
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //>AdManager:
        WebelinxAdManager.inApp = true;
    }

    @Override
    public void onInterstitialLoaded(String adUnit){

    }
}
