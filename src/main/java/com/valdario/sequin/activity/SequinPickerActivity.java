/*
 * Lets the user pick one of five sequin categories for the front or back side, then opens
 * TemplateLWPSettings with that category and its stored color or image index. A tap plays a click
 * animation and records a button code in idBtnClick; the animation's end listener reads the stored
 * front category from the "SEQUIN_DATA" preferences and either opens the picked category directly
 * or asks for confirmation first. Confirming sets changeToDefaultMade, so the open method rewrites
 * the stored defaults through setNewDefault before building its intent. Button backgrounds are
 * reloaded with Glide in onResume whenever the static changesMade flag is set. A banner from
 * WebelinxAdManager fills the banner holder, and back navigation may show an interstitial,
 * finishing once it closes.
 */
package com.valdario.sequin.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.valdario.sequin.R;
import com.valdario.sequin.helpers.Constants;
import com.valdario.sequin.helpers.GlideApp;
import com.valdario.sequin.manager.WebelinxAdManager;

/**
 * Registers itself both as the click listener for every card and as the ad manager's listener, so
 * ad callbacks arrive here while this screen is the current one.
 */
public class SequinPickerActivity extends AppCompatActivity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {

    ConstraintLayout colorHolder, octagonHolder, diamondHolder, imageHolder, backBtn, sequinPromoPack;
    RelativeLayout BannerHolder;

    Animation btnClickAnim;
    /**
     * Code of the last tapped button, read when the click animation ends: 1 is back, and 2 to 6
     * each open the category one lower (2 opens category 1, 6 opens category 5). It stays -1 until
     * the first tap, which matches no case.
     */
    int idBtnClick = -1;
    /**
     * Drawable resource ids resolved by name in initIds; the "on" image marks the currently stored
     * category and the "off" image marks every other one.
     */
    int idFirstOn, idSecondOn, idThirdOn, idImagesOn;
    int idFirstOff, idSecondOff, idThirdOff, idImagesOff;
    int idPromoOn, idPromoOff;

    ImageView btnFirstBg, btnSecondBg, btnThirdBg, btnImagesBg, btnPromoBg;

    /**
     * Static so it can be set from outside this instance; onResume reloads the button images only
     * while it is true, and setBtnImages clears it.
     */
    public static boolean changesMade;

    Key glideSignature;
    /**
     * True for the front side, taken from the "Side" extra with true as the default; it selects
     * the Front or Back preference keys when building intents.
     */
    boolean sideSequin;

    /**
     * Set by the dialog's yes button so the open method it then calls writes new defaults exactly
     * once; each open method clears it before writing.
     */
    boolean changeToDefaultMade;

    /**
     * #START#
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If inflating the layout fails, a toast is shown and the activity finishes, and the
            // return keeps the init steps below from calling findViewById on a screen with no
            // content.
            setContentView(R.layout.activity_sequin_picker);
        } catch (Exception | OutOfMemoryError x) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        sideSequin = getIntent().getBooleanExtra("Side", true);

        // Forces the first onResume to load the button images.
        changesMade = true;

        changeToDefaultMade = false;

        // Cleared in onDestroy only if it still points to this instance.
        Constants.sequinPickerActivity = this;

        // The views must be found before initListeners attaches click handlers to them, and
        // initIds must run before setBtnImages uses the drawable ids.
        initLayout();

        initListeners();

        initIds();

        btnClickAnim = AnimationUtils.loadAnimation(this, R.anim.anim_btn_click);
        // Navigation happens in onAnimationEnd rather than in onClick, so the press animation
        // plays fully before the next screen or dialog appears.
        btnClickAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SharedPreferences prefs = getSharedPreferences("SEQUIN_DATA", MODE_PRIVATE);
                // The stored category defaults to 1 when nothing is saved, and the front key is
                // used for both sides.
                int category = prefs.getInt("CategoryFront", 1);

                // Open the picked category directly if it is the current one, otherwise ask first
                switch (idBtnClick) {
                    // Going through onBackPressed lets the interstitial path apply to the
                    // on-screen back button as well.
                    case 1:
                        onBackPressed();
                        break;

                    // Example: with a stored category of 1 this opens the first shape directly;
                    // with a stored category of 3 it shows the dialog with pickCat 1, and only a
                    // yes changes the stored defaults.
                    case 2:
                        if (category == 1) {
                            changeToDefaultMade = false;
                            openFirstShape(prefs);
                        } else
                            alertDialogShow(1, prefs);
                        break;

                    case 3:
                        if (category == 2) {
                            changeToDefaultMade = false;
                            openSecondShape(prefs);
                        } else {
                            alertDialogShow(2, prefs);
                        }
                        break;

                    case 4:
                        if (category == 3) {
                            changeToDefaultMade = false;
                            openThirdShape(prefs);
                        } else {
                            alertDialogShow(3, prefs);
                        }
                        break;

                    case 5:
                        if (category == 4) {
                            changeToDefaultMade = false;
                            openImageShape(prefs);
                        } else {
                            changeToDefaultMade = false;
                            alertDialogShow(4, prefs);
                        }
                        break;

                    case 6:
                        if (category == 5) {
                            changeToDefaultMade = false;
                            openPromoShape(prefs);
                        } else {
                            alertDialogShow(5, prefs);
                        }
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Creates the ad manager when none exists; the instance is then looked up again rather
        // than taken from the constructor call.
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext(), false);

        if(WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        // initLayout has already assigned BannerHolder, so on this path the banner is added here
        // rather than in onResume.
        initBannerAM();
    }

    /**
     * #RESUME#
     */

    @Override
    protected void onResume() {
        super.onResume();

        // True while this screen is in the foreground; onPause sets it back to false.
        WebelinxAdManager.inApp = true;

        if(WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(SequinPickerActivity.this);
        }

        // Runs only when initLayout found no banner holder, in which case the view is looked up
        // again and given a fresh banner.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.bannerHolder);
            BannerHolder.removeAllViews();
            if(WebelinxAdManager.getInstance() != null){
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(SequinPickerActivity.this));
            }
        }

        // The promo card is shown and made clickable only when the hasSequinPromoPack string
        // equals "yes", ignoring case; otherwise it gets no listener and code 6 is never recorded.
        if (sequinPromoPack != null && getResources().getString(R.string.hasSequinPromoPack).equalsIgnoreCase("yes")) {
            sequinPromoPack.setVisibility(View.VISIBLE);
            sequinPromoPack.setOnClickListener(this);
        }

        if (changesMade)
            setBtnImages();
    }

    /**
     * #PAUSE#
     */

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    /**
     * #EXTRA METHODS#
     **/

    private void initBannerAM() {
        // Adds a banner when both the holder and the ad manager exist; with no manager, the holder
        // is found again and cleared, and a banner is added only if a manager has appeared by
        // then.
        if (BannerHolder != null) {
            if(WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(SequinPickerActivity.this));
            }else{
                BannerHolder = findViewById(R.id.bannerHolder);
                BannerHolder.removeAllViews();
                if(WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(SequinPickerActivity.this));
                }
            }
        }
    }

    private void initLayout() {
        BannerHolder = findViewById(R.id.bannerHolder);
        backBtn = findViewById(R.id.backHolder);
        colorHolder = findViewById(R.id.colorPickCardHolder);
        octagonHolder = findViewById(R.id.octagonCardHolder);
        diamondHolder = findViewById(R.id.diamondCardHolder);
        imageHolder = findViewById(R.id.imagePickCardHolder);
        sequinPromoPack = findViewById(R.id.sequinPromoHolder);
    }

    private void initListeners() {
        backBtn.setOnClickListener(this);
        colorHolder.setOnClickListener(this);
        octagonHolder.setOnClickListener(this);
        diamondHolder.setOnClickListener(this);
        imageHolder.setOnClickListener(this);
    }

    private void initIds() {
        // Drawables are looked up by name at runtime within this app's package; getIdentifier
        // returns 0 when no resource has that name.
        String name = getPackageName();
        idFirstOn = getResources().getIdentifier("btn_sequin_1_on", "drawable", name);
        idSecondOn = getResources().getIdentifier("btn_sequin_2_on", "drawable", name);
        idThirdOn = getResources().getIdentifier("btn_sequin_3_on", "drawable", name);
        idImagesOn = getResources().getIdentifier("btn_sequin_4_on", "drawable", name);
        idPromoOn = getResources().getIdentifier("btn_sequin_special_on", "drawable", name);

        idFirstOff = getResources().getIdentifier("btn_sequin_1_off", "drawable", name);
        idSecondOff = getResources().getIdentifier("btn_sequin_2_off", "drawable", name);
        idThirdOff = getResources().getIdentifier("btn_sequin_3_off", "drawable", name);
        idImagesOff = getResources().getIdentifier("btn_sequin_4_off", "drawable", name);
        idPromoOff = getResources().getIdentifier("btn_sequin_special_off", "drawable", name);
    }

    private void setBtnImages() {
        // Clearing the flag first means the next onResume skips the reload unless a confirmed
        // dialog or other code sets it again.
        changesMade = false;

        SharedPreferences prefs = getSharedPreferences("SEQUIN_DATA", MODE_PRIVATE);

        int category = prefs.getInt("CategoryFront", 1);

        glideSignature = new ObjectKey(new Object());

        // Any OutOfMemoryError or exception here is swallowed, so buttons not yet reached keep
        // whatever images they already had.
        try {
            btnFirstBg = findViewById(R.id.btn_first_bg);
            btnSecondBg = findViewById(R.id.btn_octagon_bg);
            btnThirdBg = findViewById(R.id.btn_diamond_bg);
            btnImagesBg = findViewById(R.id.btn_images_bg);
            btnPromoBg = findViewById(R.id.btn_sequin_promo_bg);

            // Each button gets its "on" image only when its number equals the stored front
            // category; for example, category 3 turns the diamond button on and leaves the other
            // four off. Views missing from the layout are skipped by the null checks.
            if (btnFirstBg != null) {
                if (category == 1)
                    GlideApp
                            .with(SequinPickerActivity.this)
                            .load(idFirstOn)
                            .into(btnFirstBg);
                else
                    GlideApp
                            .with(SequinPickerActivity.this)
                            .load(idFirstOff)
                            .into(btnFirstBg);
            }

            if (btnSecondBg != null) {
                if (category == 2)
                    GlideApp
                            .with(SequinPickerActivity.this)
                            .load(idSecondOn)
                            .into(btnSecondBg);
                else
                    GlideApp
                            .with(SequinPickerActivity.this)
                            .load(idSecondOff)
                            .into(btnSecondBg);
            }

            if (btnThirdBg != null) {
                if (category == 3)
                    GlideApp
                            .with(SequinPickerActivity.this)
                            .load(idThirdOn)
                            .into(btnThirdBg);
                else
                    GlideApp
                            .with(SequinPickerActivity.this)
                            .load(idThirdOff)
                            .into(btnThirdBg);
            }

            if (btnImagesBg != null) {
                if (category == 4) {
                    GlideApp
                            .with(SequinPickerActivity.this)
                            .load(idImagesOn)
                            .into(btnImagesBg);

                } else
                    GlideApp
                            .with(SequinPickerActivity.this)
                            .load(idImagesOff)
                            .into(btnImagesBg);
            }

            if (btnPromoBg != null) {
                if (category == 5) {
                    GlideApp
                            .with(SequinPickerActivity.this)
                            .load(idPromoOn)
                            .into(btnPromoBg);
                } else
                    GlideApp
                            .with(SequinPickerActivity.this)
                            .load(idPromoOff)
                            .into(btnPromoBg);
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception x) {

        }
    }

    /**
     * #START LWP SETTINGS ACTIVITY#
     **/

    private void alertDialogShow(final int pickCat, final SharedPreferences sharedPreferencesSequin) {
        // The dialog uses a custom theme and the warning_dialog layout; the no button only
        // dismisses it, leaving preferences and flags untouched.
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);

        dialog.setContentView(R.layout.warning_dialog);

        ImageView noButton = dialog.findViewById(R.id.noBtn);
        final ImageView yesButton = dialog.findViewById(R.id.yesBtn);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                // Marks the screen for an image refresh on return, because the open method called
                // below rewrites the stored category.
                changesMade = true;

                // Every case sets changeToDefaultMade before opening, so the chosen category
                // replaces the stored defaults for both sides.
                switch (pickCat) {
                    case 1:
                        changeToDefaultMade = true;
                        openFirstShape(sharedPreferencesSequin);
                        break;

                    case 2:
                        changeToDefaultMade = true;
                        openSecondShape(sharedPreferencesSequin);
                        break;

                    case 3:
                        changeToDefaultMade = true;
                        openThirdShape(sharedPreferencesSequin);
                        break;

                    case 4:
                        changeToDefaultMade = true;
                        openImageShape(sharedPreferencesSequin);
                        break;

                    case 5:
                        changeToDefaultMade = true;
                        openPromoShape(sharedPreferencesSequin);
                        break;
                }
            }
        });

        dialog.show();
    }

    /**
     * Copies the stored category and color index for the current side into the intent, with
     * defaults of 1 and 0.
     */
    private void setExtrasColor(Intent intent, SharedPreferences sharedPreferencesSequin) {
        if (sideSequin) {
            intent.putExtra("CategoryIndex", sharedPreferencesSequin.getInt("CategoryFront", 1));
            intent.putExtra("ColorIndex", sharedPreferencesSequin.getInt("ColorIndexFront", 0));
        } else {
            intent.putExtra("CategoryIndex", sharedPreferencesSequin.getInt("CategoryBack", 1));
            intent.putExtra("ColorIndex", sharedPreferencesSequin.getInt("ColorIndexBack", 0));
        }
    }

    /**
     * The reset runs before setExtrasColor, so the extras carry the values just written: apply()
     * updates the in-memory preferences at once. Example: confirming category 2 on the front side
     * sends CategoryIndex 2 and ColorIndex 0; on the back side it sends ColorIndex 5.
     */
    private void openFirstShape(SharedPreferences sharedPreferencesSequin) {
        if (changeToDefaultMade) {
            changeToDefaultMade = false;
            setNewDefault(sharedPreferencesSequin, 1);
        }

        Intent intent = new Intent(this, TemplateLWPSettings.class);

        intent.putExtra("CategoryNum", 1);
        intent.putExtra("Side", sideSequin);
        setExtrasColor(intent, sharedPreferencesSequin);

        // Analytics events are logged only when the hasFlurry string equals "yes", ignoring case.
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.logEvent("Color opened");


        startActivity(intent);
    }

    private void openSecondShape(SharedPreferences sharedPreferencesSequin) {
        if (changeToDefaultMade) {
            changeToDefaultMade = false;
            setNewDefault(sharedPreferencesSequin, 2);
        }

        Intent intent = new Intent(this, TemplateLWPSettings.class);

        intent.putExtra("CategoryNum", 2);
        intent.putExtra("Side", sideSequin);
        setExtrasColor(intent, sharedPreferencesSequin);

        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.logEvent("Octagon opened");

        startActivity(intent);
    }

    private void openThirdShape(SharedPreferences sharedPreferencesSequin) {
        if (changeToDefaultMade) {
            changeToDefaultMade = false;
            setNewDefault(sharedPreferencesSequin, 3);
        }

        Intent intent = new Intent(this, TemplateLWPSettings.class);

        intent.putExtra("CategoryNum", 3);
        intent.putExtra("Side", sideSequin);
        setExtrasColor(intent, sharedPreferencesSequin);

        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.logEvent("Diamond opened");

        startActivity(intent);
    }

    /**
     * The image category sends an ImageIndex instead of color extras; its defaults of 0 for the
     * front and 3 for the back match what setNewDefault writes.
     */
    private void openImageShape(SharedPreferences sharedPreferencesSequin) {
        if (changeToDefaultMade) {
            changeToDefaultMade = false;
            setNewDefault(sharedPreferencesSequin, 4);
        }

        Intent intent = new Intent(this, TemplateLWPSettings.class);

        intent.putExtra("CategoryNum", 4);
        intent.putExtra("Side", sideSequin);

        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.logEvent("Images opened");

        if (sideSequin)
            intent.putExtra("ImageIndex", sharedPreferencesSequin.getInt("ImageIndexFront", 0));
        else
            intent.putExtra("ImageIndex", sharedPreferencesSequin.getInt("ImageIndexBack", 3));

        startActivity(intent);
    }

    /**
     * Uses the same ImageIndex keys as the image category, so both categories share one stored
     * image index per side.
     */
    private void openPromoShape(SharedPreferences sharedPreferencesSequin) {
        if (changeToDefaultMade) {
            changeToDefaultMade = false;
            setNewDefault(sharedPreferencesSequin, 5);
        }

        Intent intent = new Intent(this, TemplateLWPSettings.class);

        intent.putExtra("CategoryNum", 5);
        intent.putExtra("Side", sideSequin);

        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.logEvent("Promo opened");

        if (sideSequin)
            intent.putExtra("ImageIndex", sharedPreferencesSequin.getInt("ImageIndexFront", 0));
        else
            intent.putExtra("ImageIndex", sharedPreferencesSequin.getInt("ImageIndexBack", 3));

        startActivity(intent);
    }

    /**
     * Writes the same category to both sides and resets that category type's index: categories 4
     * and 5 set ImageIndexFront 0 and ImageIndexBack 3, while 1 to 3 set ColorIndexFront 0 and
     * ColorIndexBack 5. Any other value writes nothing, though apply() still runs.
     */
    private void setNewDefault(SharedPreferences prefs, int category) {
        SharedPreferences.Editor editor = prefs.edit();

        if (category == 4 || category == 5) {
            editor.putInt("CategoryFront", category);
            editor.putInt("CategoryBack", category);
            editor.putInt("ImageIndexBack", 3);
            editor.putInt("ImageIndexFront", 0);
        } else if (category == 3 || category == 2 || category == 1) {
            editor.putInt("CategoryFront", category);
            editor.putInt("CategoryBack", category);
            editor.putInt("ColorIndexBack", 5);
            editor.putInt("ColorIndexFront", 0);
        }

        editor.apply();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session start here and its end in onStop are gated by the same string, so
        // they stay paired.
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
    public void onClick(View v) {
        // Each case only starts the shared animation and records a code. The listener reads
        // whatever idBtnClick holds when the animation ends, so a later tap overwrites an earlier
        // one.
        switch (v.getId()) {
            case R.id.colorPickCardHolder:
                colorHolder.startAnimation(btnClickAnim);
                idBtnClick = 2;
                break;

            case R.id.diamondCardHolder:
                diamondHolder.startAnimation(btnClickAnim);
                idBtnClick = 4;
                break;

            case R.id.octagonCardHolder:
                octagonHolder.startAnimation(btnClickAnim);
                idBtnClick = 3;
                break;

            case R.id.imagePickCardHolder:
                imageHolder.startAnimation(btnClickAnim);
                idBtnClick = 5;
                break;

            case R.id.backHolder:
                backBtn.startAnimation(btnClickAnim);
                idBtnClick = 1;
                break;

            case R.id.sequinPromoHolder:
                sequinPromoPack.startAnimation(btnClickAnim);
                idBtnClick = 6;
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When showAd returns false the activity finishes at once; when it returns true the
        // activity stays open and is finished in onInterstitialClose. With no ad manager it simply
        // finishes.
        if(WebelinxAdManager.getInstance() != null) {
            if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                finish();
            }
        }else{
            finish();
        }
    }

    @Override
    public void onRewardedVideoEnds(String placementId, boolean completed) {

    }

    /**
     * Completes the back navigation that onBackPressed deferred while an interstitial was shown.
     */
    @Override
    public void onInterstitialClose(String placementId) {
        finish();
    }

    @Override
    public void onInterstitialLoaded(String placementId) {

    }

    /**
     * Destroys the current banner, which is expected to be the holder's first child and is cast to
     * AdView, then requests a fresh banner from the manager.
     */
    @Override
    public void onBannerClicked() {
        if (BannerHolder.getChildCount() > 0) {
            final AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();

            BannerHolder.removeAllViews();

            if(WebelinxAdManager.getInstance() != null){
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(SequinPickerActivity.this));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        // The holder is shown only once a banner has loaded, and hidden again in
        // onBannerFailedToLoad.
        if(BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInterstitialShow(String placementId) {

    }


    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void onDestroy() {
        try {
            // Frees Glide's memory cache for the button images; any failure is ignored so the rest
            // of onDestroy still runs.
            GlideApp.get(this).clearMemory();
        } catch (Exception | OutOfMemoryError w) {

        }
        super.onDestroy();
        // The reference is compared first, so a newer instance's registration is not wiped out.
        if (Constants.sequinPickerActivity == this) {
            Constants.sequinPickerActivity = null;
        }

        // Destroys the banner AdView so it is released along with the activity.
        if(BannerHolder != null && BannerHolder.getChildCount() > 0) {
            final AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }
    }
}
