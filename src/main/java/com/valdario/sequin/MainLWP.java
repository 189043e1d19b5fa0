/*
 * libGDX game that creates one ScreenLWP at startup and shows it.
 */
package com.valdario.sequin;

import com.badlogic.gdx.Game;

public class MainLWP extends Game {

    private ScreenLWP screenLWP;

    @Override
    public void create() {
        screenLWP = new ScreenLWP();
        setScreen(screenLWP);
    }

}
