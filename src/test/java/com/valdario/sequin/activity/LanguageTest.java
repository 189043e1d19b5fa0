/*
 * Drives the language screen under Robolectric and checks the result through other screens' labels
 * and the "Locale" preferences file. The save test picks the second tile, saves, and follows the
 * returned restart intent into a new main menu, settings, privacy screen and a reopened picker.
 * The back test makes the same pick but leaves without saving. Both rely on each Robolectric test
 * getting a fresh application, so the "Language" key starts absent.
 */
package com.valdario.sequin.activity;

import static com.valdario.sequin.activity.MainMenuTest.click;
import static com.valdario.sequin.activity.MainMenuTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdario.sequin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking a language, saving it and seeing the screens switch. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * Reads the file the language screen saves to; the choice sits under the key "Language".
     */
    private static SharedPreferences locale() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Locale", Context.MODE_PRIVATE);
    }

    /**
     * Looks up a view inside the i-th laid-out child of the language grid. This reaches every tile
     * only because the save test checks that the grid lays out one child per entry in the
     * languages array.
     */
    private static View tile(LanguageActivity l, int i, int id) {
        RecyclerView grid = l.findViewById(R.id.recyclerViewLanguagePick);
        return grid.getChildAt(i).findViewById(id);
    }

    /** The text of the first TextView inside the view with the given id. */
    private static String text(Activity a, int id) {
        // Descends through first children, so the id may name a holder layout; a view that is
        // neither a group nor a TextView fails the cast.
        View v = a.findViewById(id);
        while (!(v instanceof TextView)) v = ((ViewGroup) v).getChildAt(0);
        return ((TextView) v).getText().toString();
    }

    @Test
    public void savingSpanishStoresItAndRestartsMainMenuInSpanish() {
        MainActivity oldMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Customize", text(oldMain, R.id.customize_holder));
        LanguageActivity l = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertFalse(l.isFinishing());
        RecyclerView grid = l.findViewById(R.id.recyclerViewLanguagePick);
        assertEquals(l.getResources().getStringArray(R.array.languages).length, grid.getChildCount());
        assertEquals(View.VISIBLE, tile(l, 0, R.id.image_selected).getVisibility());
        assertEquals(View.GONE, tile(l, 1, R.id.image_selected).getVisibility());

        tile(l, 1, R.id.image).performClick();
        Intent restart = click(l, l.findViewById(R.id.saveHolder));
        // The second tile is Spanish: saving it stores "es", finishes both the old menu and the
        // language screen, and hands back exactly one intent.
        assertEquals("es", locale().getString("Language", null));
        assertTrue(oldMain.isFinishing());
        assertTrue(l.isFinishing());
        assertEquals(MainActivity.class.getName(), target(restart));
        assertNull(shadowOf(l).getNextStartedActivity());

        // Building the menu from the restart intent shows that the saved language took effect, and
        // the later screens and the reopened picker follow it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Personalizar", text(main, R.id.customize_holder));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Idioma", text(settings, R.id.languagesCardHolder));
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("Política de privacidad", text(privacy, R.id.privacyPolicyTitle));
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals(View.VISIBLE, tile(again, 1, R.id.image_selected).getVisibility());
        assertEquals(View.GONE, tile(again, 0, R.id.image_selected).getVisibility());
    }

    @Test
    public void backWithoutSaveChangesNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LanguageActivity l = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        tile(l, 1, R.id.image).performClick();
        // Null means back started nothing; the key stays absent and the open menu keeps running.
        assertNull(click(l, l.findViewById(R.id.backHolder)));
        assertTrue(l.isFinishing());
        assertFalse(main.isFinishing());
        assertFalse(locale().contains("Language"));
    }
}
