/*
 * Clicks each card of the settings screen and checks the intent it starts, following the privacy
 * intent into its screen. It also feeds the screen a hand-made native ad to check that the ad
 * layout takes the banner's place. The click() helper from the main menu tests reads started
 * intents one at a time.
 */
package com.valdario.sequin.activity;

import static com.valdario.sequin.activity.MainMenuTest.click;
import static com.valdario.sequin.activity.MainMenuTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.valdario.sequin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen's cards, and the privacy screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void cardsOpenLanguageRateShareAndPrivacy() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(s.isFinishing());
        assertEquals(LanguageActivity.class.getName(), target(click(s, s.findViewById(R.id.languagesCardHolder))));

        Intent rate = click(s, s.findViewById(R.id.rateCardHolder));
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(s.getString(R.string.rateLink), rate.getDataString());

        // Share wraps a plain-text send intent in a chooser; the inner intent carries the app name
        // as its subject and the rate link as its text.
        Intent chooser = click(s, s.findViewById(R.id.shareCardHolder));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(s.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(s.getString(R.string.rateLink), send.getStringExtra(Intent.EXTRA_TEXT));

        Intent privacy = click(s, s.findViewById(R.id.privacyCardHolder));
        assertEquals(PrivacyPolicyActivity.class.getName(), target(privacy));
        // Built from the intent the click produced, so the privacy screen opens as it would from
        // the settings card.
        PrivacyPolicyActivity p = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        assertEquals(p.getString(R.string.privacy_policy_text),
                ((TextView) p.findViewById(R.id.privacyPolicyText)).getText().toString());

        // The back holder starts nothing; only finishing is checked.
        click(s, s.findViewById(R.id.backHolder));
        assertTrue(s.isFinishing());
    }

    /** A native ad with a headline only: its body and call to action are absent. */
    static UnifiedNativeAd headlineOnlyAd() {
        // Overrides just the three getters the test needs, returning null for the body and the
        // call to action.
        return new UnifiedNativeAd() {
            @Override public String getHeadline() { return "Sequins"; }
            @Override public String getBody() { return null; }
            @Override public String getCallToAction() { return null; }
        };
    }

    @Test
    public void nativeAdWithoutBodyOrCallToActionTakesTheBannersPlace() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Called directly, skipping any ad loading; the native holder must replace the banner and
        // show the headline.
        s.onNativeLoaded(headlineOnlyAd());
        assertEquals(View.VISIBLE, s.findViewById(R.id.native_ad_holder).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.bannerHolder).getVisibility());
        assertEquals("Sequins", ((TextView) s.findViewById(R.id.contentad_headline)).getText().toString());
    }
}
