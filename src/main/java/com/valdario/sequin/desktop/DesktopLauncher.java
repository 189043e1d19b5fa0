package com.valdario.sequin.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.valdario.sequin.MainLWP;

/**
 * Runs the wallpaper's MainLWP in a desktop window of phone proportions, doing the part the
 * Android wallpaper host does on a device. ScreenLWP reads SEQUIN_DATA from ~/.prefs/.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Sequin live wallpaper");
        config.setWindowedMode(540, 960);
        config.disableAudio(true);
        new Lwjgl3Application(new MainLWP(), config);
    }
}
