package com.valdario.sequin.lwp;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.valdario.sequin.MainLWP;

/**
 * The live wallpaper service: runs the same MainLWP game as AndroidLauncher, drawn as the home
 * screen wallpaper.
 */
public class TemplateLiveWallpaper extends AndroidLiveWallpaperService {

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The configuration is used unchanged, as in AndroidLauncher.
        initialize(new MainLWP(), config);
    }
}
