package com.valdario.sequin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * The live wallpaper's MainLWP run by libGDX's headless backend, with a GL20 stub (it compiles
 * every shader and counts drawn indices) and a 1080 x 1920 screen standing in for the GL surface.
 */
public class LiveWallpaperTest {

    private static final int W = 1080, H = 1920;
    private static int drawnIndices;
    private static final GL20 GL = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, m, a) -> {
        String name = m.getName();
        if (name.equals("glDrawElements")) drawnIndices += (Integer) a[1];
        for (Object arg : a == null ? new Object[0] : a)
            if (arg instanceof IntBuffer)
                ((IntBuffer) arg).put(0, name.equals("glGetProgramiv") && !a[1].equals(GL20.GL_LINK_STATUS) ? 0 : 16);
        return m.getReturnType() == int.class ? (name.equals("glGetError") ? 0 : 1) : m.getReturnType() == boolean.class ? false : null;
    });

    /** Starts MainLWP with these SEQUIN_DATA ints (key, value, ...), never flushed: ~/.prefs stays as it was. */
    private static ScreenLWP start(Object... prefs) throws Exception {
        MainLWP game = new MainLWP();
        CountDownLatch created = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1; // no render loop: the test renders
        new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                try {
                    Gdx.gl = Gdx.gl20 = GL;
                    Gdx.graphics = new MockGraphics() {
                        @Override public int getWidth() { return W; }
                        @Override public int getHeight() { return H; }
                    };
                    Preferences data = Gdx.app.getPreferences("SEQUIN_DATA");
                    data.clear();
                    for (int i = 0; i < prefs.length; i += 2) data.putInteger((String) prefs[i], (Integer) prefs[i + 1]);
                    game.create();
                } catch (Throwable e) {
                    failure[0] = e;
                } finally {
                    created.countDown();
                }
            }
        }, config);
        created.await();
        if (failure[0] != null) throw new AssertionError(failure[0]);
        return (ScreenLWP) game.getScreen();
    }

    /**
     * For each category, from stored indices (back: the last group) and from the defaults (front 0,
     * back 5, or 3 for images): 14 x (45 + RowsExtraNumber) cards whose sides come from the
     * category's atlas, front from the front group and back from the back group; render() draws
     * every card.
     */
    @Test
    public void showBuildsCardsFromStoredCategoryAndRenderDrawsThemAll() throws Exception {
        String[] names = {"sequin_color", "sequin1_color", "sequin2_color", "sequin_image", "sequin_promo"};
        int[] lastGroup = {55, 55, 55, 69, 9}; // as many as the choosers list
        for (int category = 1; category <= 5; category++) {
            int group = category >= 4 ? 3 : 5;
            String kind = category >= 4 ? "Image" : "Color";
            for (boolean stored : new boolean[]{true, false}) {
                int front = stored ? 2 * group : 0, back = stored ? lastGroup[category - 1] : group, rows = stored ? 49 : 45;
                ScreenLWP screen = stored
                        ? start("CategoryFront", category, kind + "IndexFront", front, kind + "IndexBack", back, "RowsExtraNumber", 4)
                        : start("CategoryFront", category);
                TextureAtlas atlas = field(screen, "atlas");
                ScreenLWP.Card[][] cards = field(screen, "cardMatrix");
                assertEquals(rows, cards.length);
                for (ScreenLWP.Card[] row : cards) {
                    assertEquals(14, row.length);
                    for (ScreenLWP.Card card : row) {
                        assertNotNull(card);
                        for (int side = 0; side < 2; side++) {
                            TextureAtlas.AtlasRegion r = region(atlas, card, side);
                            int first = side == 0 ? front : back;
                            String where = "category " + category + (stored ? " stored" : " default") + " side " + side;
                            assertEquals(where, names[category - 1], r.name);
                            assertTrue(where + ": index " + r.index, r.index >= first && r.index < first + group);
                        }
                    }
                }
                drawnIndices = 0;
                screen.render(0);
                assertEquals(rows * 14 * 12, drawnIndices);
            }
        }
    }

    /**
     * A slow upward drag (3 px: speed step 2) turns the touched card and its row neighbours by
     * ROTATION_ANGLE + 2; the rows above take smaller angles.
     */
    @Test
    public void slowUpwardDragTurnsTouchedRowAndFadesUpward() throws Exception {
        ScreenLWP screen = start();
        ScreenLWP.Card[][] cards = field(screen, "cardMatrix");
        int[] p = cell(screen, 10, 5);
        screen.touchDown(p[0], p[1] + 3, 0, 0);
        screen.touchDragged(p[0], p[1], 0);
        for (int col = 4; col <= 6; col++) assertEquals(ScreenLWP.ROTATION_ANGLE + 2, cards[10][col].angleX, 0);
        float above = cards[11][5].angleX, twoAbove = cards[12][5].angleX;
        assertTrue(above + " " + twoAbove, above < ScreenLWP.ROTATION_ANGLE + 2 && twoAbove > 0 && twoAbove < above);
        assertEquals(0, cards[9][5].angleX, 0);
        assertEquals(0, cards[10][8].angleX, 0);
    }

    /**
     * A fast upward drag flips the touched row to 170 degrees, and a second fast move ten rows
     * up fills the path from where the drag turned upward (in steps of two rows); a fast downward drag brings the cards back to 0.
     */
    @Test
    public void fastDragsFlipCardsUpAlongThePathAndBackDown() throws Exception {
        ScreenLWP screen = start();
        ScreenLWP.Card[][] cards = field(screen, "cardMatrix");
        int[] p = cell(screen, 10, 5), q = cell(screen, 20, 5);
        screen.touchDown(p[0], p[1] + 100, 0, 0);
        screen.touchDragged(p[0], p[1], 0);
        for (int col = 4; col <= 6; col++) assertEquals(170, cards[10][col].angleX, 0);
        assertEquals(0, cards[15][5].angleX, 0);
        screen.touchDragged(q[0], q[1], 0);
        for (int row : new int[]{13, 14, 15, 16, 17, 20}) assertEquals("row " + row, 170, cards[row][5].angleX, 0.01);
        screen.touchUp(q[0], q[1], 0, 0);
        screen.touchDown(q[0], q[1] - 100, 0, 0);
        screen.touchDragged(q[0], q[1], 0);
        for (int col = 4; col <= 6; col++) assertEquals(0, cards[20][col].angleX, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(ScreenLWP screen, String name) throws Exception {
        Field f = ScreenLWP.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(screen);
    }

    /** The atlas region under the middle of one side's quad: 0 the side facing the camera at rest. */
    private static TextureAtlas.AtlasRegion region(TextureAtlas atlas, ScreenLWP.Card card, int side) {
        float[] v = card.vertices;
        float u = (v[32 * side + 6] + v[32 * side + 22]) / 2, w = (v[32 * side + 7] + v[32 * side + 23]) / 2;
        for (TextureAtlas.AtlasRegion r : atlas.getRegions())
            if (u > r.getU() && u < r.getU2() && w > Math.min(r.getV(), r.getV2()) && w < Math.max(r.getV(), r.getV2()))
                return r;
        throw new AssertionError("no region at " + u + "," + w);
    }

    /** Screen x, y of a card's touch cell (x is mirrored as touchDragged mirrors it). */
    private static int[] cell(ScreenLWP screen, int row, int col) throws Exception {
        Vector2 p = LiveWallpaperTest.<Vector2[][]>field(screen, "flipPoints")[row][col];
        return new int[]{W - Math.round(p.x), (int) p.y};
    }
}
