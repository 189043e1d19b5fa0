/*
 * Draws a 3D wall of overlapping, staggered sequin cards with libGDX and turns them over as the
 * user drags a finger across them. show reads the saved category, sprite indices and extra row
 * count from preferences, builds one Card per grid cell with randomly varied sprites, and records
 * a screen-space hit point for each cell; resize then places the perspective camera. Drag events
 * are hit-tested against those points and passed to naGore or naDole depending on vertical
 * direction, which turn the touched card and its neighbours to decaying angles and lift cards
 * further out, while checkSpeedTrap fills cells skipped by fast drags. Every frame CardBatch
 * rebuilds one shared mesh from all cards' transforms and ModelBatch draws it.
 */
package com.valdario.sequin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Iterator;

/**
 * Registers itself as the input processor in show; the keyboard, mouse-move and scroll handlers do
 * nothing, and every handler returns false, so no event is ever marked as consumed.
 */
public class ScreenLWP extends ScreenAdapter implements InputProcessor {

    /**
     * Owns every Card; naGore and naDole fetch cards through get, which returns the stored element
     * equal to the key, and Card keeps Object identity, so it hands back the same instance held in
     * cardMatrix.
     */
    private CardBatch cards;
    private ModelBatch modelBatch;
    private PerspectiveCamera cam;
    private Environment environment;
    private TextureAtlas atlas;
    /**
     * Screen-space hit point of each cell, indexed [row][column] like cardMatrix; x is measured
     * from the right edge because touchDragged mirrors the touch x before comparing.
     */
    private Vector2[][] flipPoints;
    private Sprite front;
    /**
     * Grid of cards indexed [row][column]; row 0 is the lowest world row and column 0 the
     * leftmost, and naGore spreads toward higher row indices while naDole spreads toward lower
     * ones.
     */
    private Card[][] cardMatrix;
    private String sequinName;

    /**
     * Pixel size of one hit cell, computed in show from screen size and grid size and used as the
     * box around each hit point in touchDragged.
     */
    private double spriteWidth;
    private double spriteHeight;

    /**
     * Row and column counts; show fixes columns at 14 and rows at 45 plus the RowsExtraNumber
     * preference, and CARD_HEIGHT bounds how far naGore and naDole lift a card.
     */
    private int numberC, numberR;
    public static final float CARD_WIDTH = 1, CARD_HEIGHT = 1;

    /**
     * Last touch point that hit a card, with x already mirrored after the first drag, used for the
     * vertical delta and the horizontal direction of fast drags.
     */
    private int prevX;
    private int prevY;
    private long startTime;
    /**
     * Direction of the current run of drag events; a change of direction re-anchors dragI and
     * dragJ in touchDragged.
     */
    private boolean dragUp;
    private boolean dragDown;
    /**
     * Anchor cell for fast-drag filling: set to the touched cell, one row further when the
     * previous dragI is below the last row index, whenever the drag changes vertical direction,
     * moved by checkSpeedTrap while it fills, then reset to the touched cell.
     */
    private int dragI, dragJ;
    private PointLight pointLight;

    /**
     * Cell currently under pointer 0, or -1 in both when none; recomputed on every drag event and
     * cleared on touch up.
     */
    private int touchDownI, touchDownJ;

    /**
     * Category from the CategoryFront preference: 1 to 3 use colour sprites with four variants
     * each, 4 and 5 image sprites with two variants, and it also decides which preference keys
     * hold the sprite indices.
     */
    private int atlasData;
    private int indexFront;
    private int indexBack;

    public static final float MINIMUM_VIEWPORT_SIZE = 12f;

    /**
     * Base angle added or subtracted on every turn in naGore and naDole on top of the speed
     * offset; it is public and mutable, so changing it alters every flip step.
     */
    public static int ROTATION_ANGLE = 1;

    /**
     * Chooses the atlas file and region name for a category from 1 to 5; any other value leaves
     * atlas and sequinName as they were. It has to run before any sprite is created from the
     * atlas.
     */
    public void setAtlasData(int data) {

        atlasData = data;

        switch (atlasData) {
            case 5:
                atlas = new TextureAtlas(("flip/atlas/promo_atlas.atlas"));
                sequinName = "sequin_promo";
                break;
            case 1:
                atlas = new TextureAtlas(("flip/atlas/flip_atlas_0.atlas"));
                sequinName = "sequin_color";
                break;
            case 2:
                atlas = new TextureAtlas(("flip/atlas/flip_atlas_1.atlas"));
                sequinName = "sequin1_color";
                break;
            case 3:
                atlas = new TextureAtlas(("flip/atlas/flip_atlas_2.atlas"));
                sequinName = "sequin2_color";
                break;
            case 4:
                atlas = new TextureAtlas(("flip/atlas/flip_atlas_3.atlas"));
                sequinName = "sequin_image";
                break;
        }
    }

    /**
     * Builds the whole scene from saved preferences, so it must run before resize, render or any
     * touch, which all use the camera, cards or hit points made here. Each sprite variant is
     * created once and shared by every card that draws it.
     */
    @Override
    public void show() {

        // init drawing object
        modelBatch = new ModelBatch();

        //get preferences
        Preferences preferences = Gdx.app.getPreferences("SEQUIN_DATA");

        //init atlas data
        setAtlasData(preferences.getInteger("CategoryFront", 1));

        front = atlas.createSprite(sequinName, 0);
        // One material for all cards: the first atlas page as diffuse texture, blending off, and
        // an alpha test at 0.5 so transparent texels around each sequin are cut out rather than
        // blended. Texture coordinates come from the sprites, so every region used must lie on
        // this first page.
        Material cardMaterial = new Material(TextureAttribute.createDiffuse(atlas.getTextures().first()), new BlendingAttribute(false, 1f), FloatAttribute.createAlphaTest(0.5f));
        cardMaterial.set(TextureAttribute.createSpecular(atlas.getTextures().first()));


        // init different data sources based on atlas data
        Sprite frontSprite = null;
        Sprite frontSpriteP1 = null;
        Sprite frontSpriteP2 = null;
        Sprite frontSpriteM1 = null;
        Sprite frontSpriteM2 = null;
        Sprite backSprite = null;
        Sprite backSpriteP1 = null;
        Sprite backSpriteP2 = null;
        Sprite backSpriteM1 = null;
        Sprite backSpriteM2 = null;

        //get front and back sprite indices
        if (atlasData == 4 || atlasData == 5) {
            // Image categories keep their own saved indices, separate from the colour keys, so
            // switching category does not reuse an index meant for the other kind of sprite.
            indexFront = preferences.getInteger("ImageIndexFront", 0);
        } else {
            indexFront = preferences.getInteger("ColorIndexFront", 0);
        }

        frontSprite = atlas.createSprite(sequinName, indexFront);

        // The default back index is the second group's first: 5 for colours, 3 for images.
        if (atlasData == 3) {
            indexBack = preferences.getInteger("ColorIndexBack", 5);
            backSprite = atlas.createSprite(sequinName, indexBack);
        } else if (atlasData == 4 || atlasData == 5) {
            indexBack = preferences.getInteger("ImageIndexBack", 3);
            backSprite = atlas.createSprite(sequinName, indexBack);
        } else {
            indexBack = preferences.getInteger("ColorIndexBack", 5);
            backSprite = atlas.createSprite(sequinName, indexBack);
        }

        // Variants are read from consecutive region indices after the base: four for colour
        // categories and two for image categories, so each base index needs that many regions
        // after it in the atlas.
        if (atlasData == 1 || atlasData == 2 || atlasData == 3) {
            frontSpriteP1 = atlas.createSprite(sequinName, indexFront + 1);
            frontSpriteP2 = atlas.createSprite(sequinName, indexFront + 2);
            frontSpriteM1 = atlas.createSprite(sequinName, indexFront + 3);
            frontSpriteM2 = atlas.createSprite(sequinName, indexFront + 4);
            backSpriteP1 = atlas.createSprite(sequinName, indexBack + 1);
            backSpriteP2 = atlas.createSprite(sequinName, indexBack + 2);
            backSpriteM1 = atlas.createSprite(sequinName, indexBack + 3);
            backSpriteM2 = atlas.createSprite(sequinName, indexBack + 4);
        } else if (atlasData == 4 || atlasData == 5) {
            frontSpriteP1 = atlas.createSprite(sequinName, indexFront + 1);
            frontSpriteP2 = atlas.createSprite(sequinName, indexFront + 2);
            backSpriteP1 = atlas.createSprite(sequinName, indexBack + 1);
            backSpriteP2 = atlas.createSprite(sequinName, indexBack + 2);
        }

        // init field sizes
        numberR = 45;
        // Extra rows are added to the base 45; the row loop below spans -numberR/2 to numberR/2,
        // which for 45 rows gives i from -22 to 22.
        int rowsExtra = preferences.getInteger("RowsExtraNumber", 0);
        numberR += rowsExtra;
        numberC = 14;
        // The shared mesh's capacity is fixed here from the grid size, so the row count must be
        // settled before this call.
        cards = new CardBatch(cardMaterial, numberC, numberR);

        // init matrix for data fields
        flipPoints = new Vector2[numberR][numberC];
        cardMatrix = new Card[numberR][numberC];
        // Both operands are ints, so the division truncates before widening: a 1080-pixel width
        // over 14 columns gives 77, not 77.14.
        spriteWidth = Gdx.graphics.getWidth() / numberC;
        spriteHeight = Gdx.graphics.getHeight() / numberR;

        int i, j;
        float startY, startX;
        startY = Gdx.graphics.getHeight();
        float z = 0f;
        int count = 0, countJ = 0;

        // count is the array row and i the world row; with 45 rows i runs from -22 to 22 and count
        // from 0 to 44, so row 0 is the lowest world row and appears at the bottom of the screen.
        for (i = -numberR / 2, count = 0; i <= numberR / 2; i++, count++) {

            // Each row sits 0.025 nearer the camera than the row below; cards hang 1 unit down
            // from their row height and rows are only 0.45 apart, so each row covers the top 0.55
            // of the row beneath it.
            z += 0.025f;
            float Y = i * 0.45f;
            startX = Gdx.graphics.getWidth();
            float offsetX;

            // Odd world rows shift half a card right to stagger the pattern; Java gives -1 as the
            // remainder of a negative odd i, which still takes the offset branch. Because 22 is
            // even, the parity of i matches the parity of the array row that naGore and naDole
            // test.
            if (i % 2 == 0) {
                offsetX = 0;
            } else
                offsetX = 0.5f;

            // Columns run j = -7 to 6 for 14 columns, so the grid is centred on x = 0 with world x
            // equal to j plus 0.02 and the stagger.
            for (j = -numberC / 2, countJ = 0; j < numberC / 2; j++, countJ++) {

                flipPoints[count][countJ] = new Vector2();
                Sprite tempSprite = new Sprite();
                Sprite tempBackSprite;

                // Two independent rolls from 0 to 99 choose the front and back variants of this
                // card.
                int tempRand = (int) (Math.random() * 100);
                int tempRand2 = (int) ((Math.random() * 100));

                // For colour categories a roll below 10 gives the first variant (10 values), 11 to
                // 19 the second, 81 to 89 the third and 91 to 99 the fourth (9 values each); the
                // remaining 63 values, including exactly 10 and 90, give the base sprite.
                if (atlasData == 1 || atlasData == 2 || atlasData == 3) {
                    if (tempRand < 10) {
                        tempSprite = frontSpriteP1;
                    } else if (tempRand > 10 && tempRand < 20) {
                        tempSprite = frontSpriteP2;
                    } else if (tempRand > 80 && tempRand < 90) {
                        tempSprite = frontSpriteM1;
                    } else if (tempRand > 90) {
                        tempSprite = frontSpriteM2;
                    } else {
                        tempSprite = frontSprite;
                    }
                    if (tempRand2 < 10) {
                        tempBackSprite = backSpriteP1;
                    } else if (tempRand2 > 10 && tempRand2 < 20) {
                        tempBackSprite = backSpriteP2;
                    } else if (tempRand2 > 80 && tempRand2 < 90) {
                        tempBackSprite = backSpriteM1;
                    } else if (tempRand2 > 90) {
                        tempBackSprite = backSpriteM2;
                    } else {
                        tempBackSprite = backSprite;
                    }
                } else if (atlasData == 4 || atlasData == 5) {
                    // For image categories a roll below 20 gives the first variant (20 values),
                    // above 80 the second (19 values), and 20 to 80 the base (61 values).
                    if (tempRand < 20) {
                        tempSprite = frontSpriteP1;
                    } else if (tempRand > 80) {
                        tempSprite = frontSpriteP2;
                    } else {
                        tempSprite = frontSprite;
                    }
                    if (tempRand2 < 20) {
                        tempBackSprite = backSpriteP1;
                    } else if (tempRand2 > 80) {
                        tempBackSprite = backSpriteP2;
                    } else {
                        tempBackSprite = backSprite;
                    }
                } else {
                    tempSprite = frontSprite;
                    tempBackSprite = backSprite;
                }

                // Card's constructor parameters are ordered (back, front), so tempSprite becomes
                // its backSprite and tempBackSprite its frontSprite.
                cardMatrix[count][countJ] = new Card(tempSprite, tempBackSprite);
                // position is the live placement that naGore and naDole lift, while mainPosition
                // keeps the rest placement that setMainPosition restores.
                cardMatrix[count][countJ].position.set(j + 0.02f + offsetX, Y, z);
                cardMatrix[count][countJ].mainPosition.set(j + 0.02f + offsetX, Y, z);
                cardMatrix[count][countJ].angleX = 0f;
                cardMatrix[count][countJ].angleYLeft = 0f;
                cardMatrix[count][countJ].angleYRight = 0f;
                // update must run once here so the transform, which the mesh builder reads every
                // frame, holds the initial translation.
                cardMatrix[count][countJ].update();

                // Added after its transform is set; CardBatch iterates this set every frame to
                // build the mesh.
                cards.add(cardMatrix[count][countJ]);

                //store all points that can be touched for future inspection
                flipPoints[count][countJ].x = startX;
                // Hit points start at the full screen size and step down per column and row; touch
                // y grows downward from the top, so row 0 at y equal to the screen height is the
                // bottom row, and x starting at the screen width matches the mirrored touch x.
                flipPoints[count][countJ].y = startY;
                startX -= spriteWidth + 0.02f + offsetX;
            }

            startY -= spriteHeight;

        }

        // The camera only gets its viewport and distance in resize; here it is created at the
        // origin.
        cam = new PerspectiveCamera();
        cam.position.set(0f, 0f, 0f);
        cam.lookAt(0, 0, 0f);

        Gdx.input.setInputProcessor(this);

        environment = new Environment();
        // Full white ambient light lights every face evenly, whatever its orientation.
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
        environment.add((new DirectionalLight()).set(1f, 1f, 1f, 0f, 0f, 0f));

    }

    /**
     * Moves the camera along z so a fixed number of world units fills the view: distance times tan
     * of half the vertical field of view equals viewSize, so landscape shows 12 units vertically.
     * In portrait viewSize grows by height over width, which keeps the visible width at 12 units;
     * 1080x1920 gives viewSize 6 × 1.778 ≈ 10.67, about 21.3 units tall.
     */
    @Override
    public void resize(int width, int height) {

        float viewSize;
        float requiredDistance;

        //portrait mode needs a larger view, scaled by the aspect ratio
        if (height > width) {
            viewSize = 6 * ((float) height / width);
        } else {
            viewSize = 6;
        }
        requiredDistance = viewSize / (float) Math.tan(cam.fieldOfView * MathUtils.degreesToRadians * 0.5f);

        //set up perspective camera in view
        cam.viewportWidth = width;
        cam.viewportHeight = height;
        // The camera looks at the origin from positive z, so rows given a higher z in show are
        // nearer and draw over lower rows.
        cam.position.set(0f, 0, requiredDistance);
        cam.lookAt(0, 0, 0f);
        cam.update();
    }

    /**
     * Clears colour and depth each frame before the batch asks CardBatch for its rebuilt card mesh
     * and draws it.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        modelBatch.begin(cam);
        modelBatch.render(cards, environment);
        modelBatch.end();
    }

    /**
     * Puts a card lifted by the row-three and row-four steps back at its rest placement before it
     * is turned; cards already at rest height are left alone, and x and z are reset together with
     * y.
     */
    private void setMainPosition(Card inspectedCard) {
        if (inspectedCard.position.y != inspectedCard.mainPosition.y)
            inspectedCard.position.set(inspectedCard.mainPosition.x, inspectedCard.mainPosition.y, inspectedCard.mainPosition.z);
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Starts a new gesture: stores the press point as the previous point for the first drag delta
     * and sets dragDown, so the first upward drag moves the fill anchor.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        prevX = screenX;
        prevY = screenY;
        startTime = TimeUtils.nanoTime();
        dragUp = false;
        dragDown = true;

        return false;
    }

    /**
     * Clears the touched cell; drag flags and the anchor stay as they are until the next touchDown
     * or change of direction.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        touchDownJ = -1;
        touchDownI = -1;
        return false;
    }

    /**
     * Handles only the first pointer. It finds the cell under the finger, turns that region upward
     * when the finger moves up the screen and downward when it moves down, with a step sized by
     * how far it moved since the last hit, and fills skipped cells when the step is the largest
     * one.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        int i, j;
        int speedOffset;

        if (pointer == 0) {

            touchDownJ = -1;
            touchDownI = -1;
            // Mirrors x so it can be compared with hit points laid out from the right edge; prevX
            // stored below holds this mirrored value.
            screenX = Gdx.graphics.getWidth() - screenX;

            // Scans every cell without stopping, so where boxes overlap the last match, highest
            // row then highest column, wins; a touch outside all boxes leaves -1 and the event
            // changes nothing.
            for (i = 0; i < numberR; i++) {
                for (j = 0; j < numberC; j++) {
                    if (screenX > flipPoints[i][j].x - spriteWidth / 2 && screenY > flipPoints[i][j].y - spriteHeight / 2) {
                        if (screenX < flipPoints[i][j].x + spriteWidth / 2 && screenY < flipPoints[i][j].y + spriteHeight / 2) {
                            touchDownI = i;
                            touchDownJ = j;
                        }
                    }
                }
            }

            if (touchDownI != -1 && touchDownJ != -1) {

                // The delta is measured from the last point that hit a cell, since prevX and prevY
                // are only updated inside this branch; a jump of 100 pixels gives the 170 step.
                speedOffset = setSpeedOffSet(prevY, screenY);

                // Touch y grows downward, so prevY >= screenY means the finger moved up or not at
                // all; a zero move still takes this branch with a step of 2.
                if (prevY >= screenY) {
                    //flip up

                    naGore(speedOffset, touchDownI, touchDownJ);

                    // On the first upward event after touchDown or after a downward run, the fill
                    // anchor moves to the touched cell and the direction flags swap.
                    if (dragDown) {

                        dragUp = true;
                        dragDown = false;
                        if (dragI < numberR - 1)
                            dragI = touchDownI + 1;
                        else
                            dragI = touchDownI;
                        dragJ = touchDownJ;
                    }

                    // Only the largest step, a move of 81 pixels or more, fills the cells between
                    // the anchor and this cell.
                    if (speedOffset == 170) {
                        checkSpeedTrap(prevX, screenX, true);
                    }
                } else if (prevY < screenY) {
                    //flip down

                    naDole(speedOffset, touchDownI, touchDownJ);

                    if (dragUp) {
                        dragUp = false;
                        dragDown = true;
                        if (dragI < numberR - 1)
                            dragI = touchDownI + 1;
                        else
                            dragI = touchDownI;
                        dragJ = touchDownJ;
                    }

                    if (speedOffset == 170) {
                        checkSpeedTrap(prevX, screenX, false);
                    }
                }

                prevX = screenX;
                prevY = screenY;
            }
        }
        return false;

    }

    /**
     * Fills the gap a fast drag skipped: starting from the anchor (dragI, dragJ), each pass moves
     * the anchor two rows, up for an upward drag and down otherwise, and three columns when the x
     * changed, then turns the region there by the full 170 step. Both step counts shrink by two
     * and three per pass and stop at zero, so the loop always ends, and the anchor is set back to
     * the touched cell afterwards.
     */
    private void checkSpeedTrap(int prevX, int screenX, boolean up) {

        int releaseI = touchDownI;
        int releaseJ = touchDownJ;
        // Steps count rows and columns, and each pass uses up one jump of them. A 6-row gap gives
        // stepsI 6: the loop advances dragI by 2 three times and reaches the current row.
        int stepsI = Math.abs(dragI - releaseI);
        // The column distance only decides whether a horizontal direction is chosen and how many
        // column jumps are made; equal x values leave gesture 0, which moves rows only.
        int stepsJ = Math.abs(dragJ - releaseJ);
        boolean multiJ = false;
        if (stepsJ > 0) {
            multiJ = true;
        }

        if (stepsI != 0 || stepsJ != 0) {

            // Gesture 1 when the mirrored x decreased, which moves the anchor to higher columns,
            // and 2 when it increased, which moves it to lower columns.
            int gesture = 0;
            if (multiJ) {
                if (prevX != screenX) {
                    if (prevX > screenX) {
                        gesture = 1;
                    } else {
                        gesture = 2;
                    }
                }
            }

            // An odd remainder repeats the last cell: with stepsI 3, pass one moves dragI by 2 and
            // leaves 1, pass two cannot move, turns the same cell again and drops stepsI to 0. A
            // jump that would leave the grid is skipped, so the anchor stops at the edge while the
            // passes continue.
            while (stepsI != 0 || stepsJ != 0) {

                if (up) {

                    switch (gesture) {
                        case 0:
                            if (stepsI >= 2) {
                                if (dragI + 2 < numberR)
                                    dragI += 2;
                            }
                            naGore(170, dragI, dragJ);
                            break;
                        case 1:
                            if (stepsI >= 2) {
                                if (dragI + 2 < numberR)
                                    dragI += 2;
                            }
                            if (stepsJ >= 3) {
                                if (dragJ + 3 < numberC)
                                    dragJ += 3;
                            }
                            naGore(170, dragI, dragJ);
                            break;
                        case 2:
                            if (stepsI >= 2) {
                                if (dragI + 2 < numberR)
                                    dragI += 2;
                            }
                            if (stepsJ >= 3) {
                                if (dragJ >= 3)
                                    dragJ -= 3;
                            }
                            naGore(170, dragI, dragJ);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (gesture) {
                        case 0:
                            if (stepsI >= 2) {
                                if (dragI >= 2)
                                    dragI -= 2;
                            }
                            // Each filled cell gets the full 170 step, as in the upward fill.
                            naDole(170, dragI, dragJ);
                            break;
                        case 1:
                            if (stepsI >= 2) {
                                if (dragI >= 2)
                                    dragI -= 2;
                            }
                            if (stepsJ >= 3) {
                                if (dragJ + 3 < numberC)
                                    dragJ += 3;
                            }
                            naDole(170, dragI, dragJ);
                            break;
                        case 2:
                            if (stepsI >= 2) {
                                if (dragI >= 2)
                                    dragI -= 2;
                            }
                            if (stepsJ >= 3) {
                                if (dragJ >= 3)
                                    dragJ -= 3;
                            }
                            naDole(170, dragI, dragJ);
                            break;
                        default:
                            break;
                    }
                }

                // Remaining counts below one jump drop to zero instead of going negative, which
                // guarantees the loop terminates.
                if (stepsI - 2 >= 0)
                    stepsI -= 2;
                else if (stepsI < 2)
                    stepsI = 0;

                if (stepsJ - 3 >= 0)
                    stepsJ -= 3;
                else if (stepsJ < 3)
                    stepsJ = 0;
            }
            //set dragI, dragJ back to normal
            dragI = touchDownI;
            // With the anchor back on the touched cell, the next fast event fills from here.
            dragJ = touchDownJ;
        }
    }

    /**
     * Turns a region of cards upward from one cell. The cell and its same-row neighbours gain
     * ROTATION_ANGLE plus speedOffset in angleX; the next two rows take scaled copies of those
     * angles through setUpAngleX, with outer cards yawed sideways instead; in rows three and four
     * up, inner cards are lifted in y by a row-two angle and outer cards yawed. Cards already at
     * 165 degrees or more are clamped to 170 and left alone.
     */
    private void naGore(int speedOffset, int inspectedI, int inspectedJ) {

        Card clickedCard;
        Card cardSide1;
        Card cardSide2;
        Card cardNextSide1;
        Card cardNextSide2;
        Card cardFarthestSideLeft;
        Card cardFarthestSideRight;
        Card cardFurthestLeft;
        Card cardFurthestMiddle;
        Card cardFurthestRight;
        int nextOdd = 0, nextEven = 0;

        // Parity picks the next-row columns that flank this card: from an even, unshifted row they
        // are j-1 and j, from an odd row j and j+1; nextEven and nextOdd turn this into the column
        // offsets used below.
        if (inspectedI % 2 == 0) {
            //ako je red paran
            nextEven = 1;
            nextOdd = 0;
        } else {
            //ako je red neparan
            nextOdd = 1;
            nextEven = 0;
        }

        // A target in the bottom five rows is replaced by a random row from 0 to 4, while parity
        // stays the one computed from the row passed in.
        if (inspectedI < 5) {
            inspectedI = (int) (Math.random() * 5);
        }

        clickedCard = cards.get(cardMatrix[inspectedI][inspectedJ]);

        // From rest the largest step gives 0 + 1 + 170 = 171, which isFlippedUp clamps to 170 at
        // once.
        clickedCard.angleX = clickedCard.angleX + ROTATION_ANGLE + speedOffset;

        setMainPosition(clickedCard);

        // isFlippedUp clamps and updates the card itself when it returns true, so the transform is
        // refreshed on both branches.
        if (!clickedCard.isFlippedUp())
            clickedCard.update();


        //cards next to clicked (in the same row)
        if (inspectedJ - 1 >= 0) {
            cardSide1 = cards.get(cardMatrix[inspectedI][inspectedJ - 1]);
            cardSide1.angleX = cardSide1.angleX + ROTATION_ANGLE + speedOffset;

            setMainPosition(cardSide1);

            if (!cardSide1.isFlippedUp())
                cardSide1.update();
        } else {
            cardSide1 = null;
        }

        // The right neighbour needs j+1 below numberC - 1, so with 14 columns cells in columns 12
        // and 13 get none, while the left side reaches column 0.
        if (inspectedJ + 1 < numberC - 1) {
            cardSide2 = cards.get(cardMatrix[inspectedI][inspectedJ + 1]);
            cardSide2.angleX = cardSide2.angleX + ROTATION_ANGLE + speedOffset;

            setMainPosition(cardSide2);

            if (!cardSide2.isFlippedUp())
                cardSide2.update();
        } else {
            cardSide2 = null;
        }

        // Each later row reads angles set by the steps just before it, so the order of these
        // blocks must be kept.
        if (inspectedI + 1 <= numberR - 1) {
            if (cardSide1 != null) {
                // Outer left card of the next row: column j-2 from an even row, j-1 from an odd
                // one. It is yawed from the left neighbour's angle unless the card two rows up at
                // j-2 and that neighbour are both flipped, in which case it copies the far card's
                // tilt. Lifted cards are skipped, as their y differs from rest.
                if (inspectedJ - (2 * nextEven + nextOdd) >= 0) {

                    cardFarthestSideLeft = cards.get(cardMatrix[inspectedI + 1][inspectedJ - (2 * nextEven + nextOdd)]);

                    if (!cardFarthestSideLeft.isFlippedUp() && cardFarthestSideLeft.position.y == cardFarthestSideLeft.mainPosition.y) {

                        if (inspectedI + 2 <= numberR - 1 && inspectedJ - 2 >= 0) {

                            Card far = cards.get(cardMatrix[inspectedI + 2][inspectedJ - 2]);

                            if (far.isFlippedUp() && cardSide1.isFlippedUp())
                                cardFarthestSideLeft.setUpAngleX(far.angleX);
                            else
                                cardFarthestSideLeft.setSideAngles(cardSide1.angleX, false);

                        } else
                            cardFarthestSideLeft.setSideAngles(cardSide1.angleX, false);
                        setMainPosition(cardFarthestSideLeft);
                        cardFarthestSideLeft.update();
                    }
                }
            }

            // Flanking cards take setUpAngleX of the larger of the neighbour's and the touched
            // card's angles; a touched angle of 100 gives 100 × (0.83 + 0.10) = 93.
            if (inspectedJ - 1 + nextOdd >= 0) {
                cardNextSide1 = cards.get(cardMatrix[inspectedI + 1][inspectedJ - 1 + nextOdd]);
                if (cardSide1 != null) {
                    if (!cardNextSide1.isFlippedUp()) {
                        if (cardSide1.angleX >= clickedCard.angleX)
                            cardNextSide1.setUpAngleX(cardSide1.angleX);
                        else
                            cardNextSide1.setUpAngleX(clickedCard.angleX);
                        setMainPosition(cardNextSide1);
                        cardNextSide1.update();
                    }
                }
            } else
                cardNextSide1 = null;

            // The right flanking card is looked up whenever j is not the last column, but it is
            // only turned when the right neighbour exists.
            if (inspectedJ < numberC - 1) {
                cardNextSide2 = cards.get(cardMatrix[inspectedI + 1][inspectedJ + 1 - nextEven]);
                if (cardSide2 != null) {
                    if (!cardNextSide2.isFlippedUp()) {
                        if (cardSide2.angleX >= clickedCard.angleX)
                            cardNextSide2.setUpAngleX(cardSide2.angleX);
                        else
                            cardNextSide2.setUpAngleX(clickedCard.angleX);
                        setMainPosition(cardNextSide2);
                        cardNextSide2.update();
                    }
                }
            } else
                cardNextSide2 = null;


            if (cardSide2 != null) {
                if (inspectedJ < numberC - 2) {
                    // Outer right card: column j+1 from an even row, j+2 from an odd row, yawed
                    // from the right neighbour's angle with the same far-card check two rows up at
                    // j+2.
                    cardFarthestSideRight = cards.get(cardMatrix[inspectedI + 1][inspectedJ + 2 * nextOdd + nextEven]);

                    if (!cardFarthestSideRight.isFlippedUp() && cardFarthestSideRight.position.y == cardFarthestSideRight.mainPosition.y) {

                        if (inspectedI + 2 <= numberR - 1 && inspectedJ + 2 <= numberC - 1) {

                            Card far = cards.get(cardMatrix[inspectedI + 2][inspectedJ + 2]);

                            if (far.isFlippedUp() && cardSide2.isFlippedUp())
                                cardFarthestSideRight.setUpAngleX(far.angleX);
                            else
                                cardFarthestSideRight.setSideAngles(cardSide2.angleX, true);

                        } else
                            cardFarthestSideRight.setSideAngles(cardSide2.angleX, true);
                        setMainPosition(cardFarthestSideRight);
                        cardFarthestSideRight.update();
                    }
                }
            }
        } else {
            cardNextSide2 = null;
            cardNextSide1 = null;
        }

        // Row i+2 has the same parity as the touched row, so its columns j-1, j and j+1 line up
        // with the touched card and its neighbours; they copy the scaled angles of the flanking
        // cards, the middle one taking the larger.
        if (inspectedI + 2 <= numberR - 1) {
            if (cardNextSide1 != null && inspectedJ - 1 >= 0) {
                cardFurthestLeft = cards.get(cardMatrix[inspectedI + 2][inspectedJ - 1]);
                if (!cardFurthestLeft.isFlippedUp()) {
                    cardFurthestLeft.setUpAngleX(cardNextSide1.angleX);
                    setMainPosition(cardFurthestLeft);
                    cardFurthestLeft.update();
                }
            } else
                cardFurthestLeft = null;

            if (cardNextSide1 != null && cardNextSide2 != null) {
                cardFurthestMiddle = cards.get(cardMatrix[inspectedI + 2][inspectedJ]);
                if (!cardFurthestMiddle.isFlippedUp()) {
                    if (cardNextSide1.angleX >= cardNextSide2.angleX)
                        cardFurthestMiddle.setUpAngleX(cardNextSide1.angleX);
                    else
                        cardFurthestMiddle.setUpAngleX(cardNextSide2.angleX);
                    setMainPosition(cardFurthestMiddle);
                    cardFurthestMiddle.update();
                }
            } else
                cardFurthestMiddle = null;

            if (cardNextSide2 != null && inspectedJ + 1 < numberC) {
                cardFurthestRight = cards.get(cardMatrix[inspectedI + 2][inspectedJ + 1]);
                if (!cardFurthestRight.isFlippedUp()) {
                    cardFurthestRight.setUpAngleX(cardNextSide2.angleX);
                    setMainPosition(cardFurthestRight);
                    cardFurthestRight.update();
                }
            } else
                cardFurthestRight = null;
        } else {
            cardFurthestRight = null;
            cardFurthestMiddle = null;
            cardFurthestLeft = null;
        }

        //cards+3
        if (inspectedI + 3 <= numberR - 1) {
            // Row three up repeats the outer-card rule with the row-two cards as sources and row
            // four for the far check.
            if (cardFurthestLeft != null) {
                if (inspectedJ - (2 * nextEven + nextOdd) >= 0) {

                    cardFarthestSideLeft = cards.get(cardMatrix[inspectedI + 3][inspectedJ - (2 * nextEven + nextOdd)]);

                    if (!cardFarthestSideLeft.isFlippedUp() && cardFarthestSideLeft.position.y == cardFarthestSideLeft.mainPosition.y) {

                        if (inspectedI + 4 <= numberR - 1 && inspectedJ - 2 >= 0) {

                            Card farSide = cards.get(cardMatrix[inspectedI + 4][inspectedJ - 2]);

                            if (farSide.isFlippedUp() && cardFurthestLeft.isFlippedUp())
                                cardFarthestSideLeft.setUpAngleX(farSide.angleX);
                            else
                                cardFarthestSideLeft.setSideAngles(cardFurthestLeft.angleX, false);

                        } else
                            cardFarthestSideLeft.setSideAngles(cardFurthestLeft.angleX, false);
                        setMainPosition(cardFarthestSideLeft);
                        cardFarthestSideLeft.update();
                    }
                }
            }

            // Instead of turning, the inner row-three cards are lifted by the row-two angle × 0.55
            // / 100 units: an angle of 100 lifts 0.55, and 170 lifts 0.935.
            if (cardFurthestMiddle != null) {
                if (inspectedJ - 1 + nextOdd >= 0) {
                    cardSide1 = cards.get(cardMatrix[inspectedI + 3][inspectedJ - 1 + nextOdd]);
                    if (!cardSide1.isFlippedUp()) {
                        float y;
                        y = cardSide1.mainPosition.y + cardFurthestMiddle.angleX * (0.55f) / 100;

                        // The lift is capped at 0.95 of a card height above rest; x and z keep
                        // their current values.
                        if (Math.abs(cardSide1.mainPosition.y - y) >= CARD_HEIGHT * 0.95f)
                            y = cardSide1.mainPosition.y + CARD_HEIGHT * 0.95f;
                        cardSide1.position.set(cardSide1.position.x, y, cardSide1.position.z);
                        cardSide1.update();
                    }
                }
            }

            // The right inner card uses the row-two right card's angle with the same lift and cap.
            if (cardFurthestRight != null) {
                if (inspectedJ < numberC - 1) {
                    cardSide2 = cards.get(cardMatrix[inspectedI + 3][inspectedJ + 1 - nextEven]);
                    if (!cardSide2.isFlippedUp()) {
                        float y;
                        y = cardSide2.mainPosition.y + cardFurthestRight.angleX * (0.55f) / 100;

                        if (Math.abs(cardSide2.mainPosition.y - y) >= CARD_HEIGHT * 0.95f)
                            y = cardSide2.mainPosition.y + CARD_HEIGHT * 0.95f;
                        cardSide2.position.set(cardSide2.position.x, y, cardSide2.position.z);
                        cardSide2.update();
                    }
                }
            }

            //za desni treći red
            if (cardFurthestRight != null) {
                if (inspectedJ < numberC - 2) {
                    cardFarthestSideRight = cards.get(cardMatrix[inspectedI + 3][inspectedJ + 2 * nextOdd + nextEven]);

                    if (!cardFarthestSideRight.isFlippedUp() && cardFarthestSideRight.position.y == cardFarthestSideRight.mainPosition.y) {

                        if (inspectedI + 4 <= numberR - 1 && inspectedJ <= numberC - 1) {

                            Card farSide = cards.get(cardMatrix[inspectedI + 4][inspectedJ + 2]);

                            if (farSide.isFlippedUp() && cardFurthestRight.isFlippedUp())
                                cardFarthestSideRight.setUpAngleX(farSide.angleX);
                            else
                                cardFarthestSideRight.setSideAngles(cardFurthestRight.angleX, true);

                        } else
                            cardFarthestSideRight.setSideAngles(cardFurthestRight.angleX, true);
                        setMainPosition(cardFarthestSideRight);
                        cardFarthestSideRight.update();
                    }
                }
            }
        }

        //cards+4
        if (inspectedI + 4 <= numberR - 1) {
            //za lijevi red
            if (cardFurthestLeft != null && inspectedJ - 1 >= 0) {
                // Row four up lifts the three aligned cards at j-1, j and j+1 by the matching
                // row-two angle, with the same cap; setMainPosition puts them back the next time a
                // step turns them.
                Card tempCard = cards.get(cardMatrix[inspectedI + 4][inspectedJ - 1]);
                if (!tempCard.isFlippedUp()) {
                    float y = tempCard.mainPosition.y + cardFurthestLeft.angleX * (0.55f) / 100;

                    if (Math.abs(tempCard.mainPosition.y - y) >= CARD_HEIGHT * 0.95f)
                        y = tempCard.mainPosition.y + CARD_HEIGHT * 0.95f;

                    tempCard.position.set(tempCard.position.x, y, tempCard.position.z);
                    tempCard.update();
                }
            }

            //za srednji red
            if (cardFurthestMiddle != null) {
                Card endCard = cards.get(cardMatrix[inspectedI + 4][inspectedJ]);
                if (!endCard.isFlippedUp()) {
                    float y = endCard.mainPosition.y + cardFurthestMiddle.angleX * (0.55f) / 100;

                    if (Math.abs(endCard.mainPosition.y - y) >= CARD_HEIGHT * 0.95f)
                        y = endCard.mainPosition.y + CARD_HEIGHT * 0.95f;

                    endCard.position.set(endCard.position.x, y, endCard.position.z);
                    endCard.update();
                }
            }

            //za desni red
            if (cardFurthestRight != null && inspectedJ + 1 < numberC) {
                Card tempCard = cards.get(cardMatrix[inspectedI + 4][inspectedJ + 1]);
                if (!tempCard.isFlippedUp()) {
                    float y = tempCard.mainPosition.y + cardFurthestRight.angleX * (0.55f) / 100;

                    if (Math.abs(tempCard.mainPosition.y - y) >= CARD_HEIGHT * 0.95f)
                        y = tempCard.mainPosition.y + CARD_HEIGHT * 0.95f;

                    tempCard.position.set(tempCard.position.x, y, tempCard.position.z);
                    tempCard.update();
                }
            }
        }

    }

    /**
     * Mirror of naGore for downward drags: angles fall by ROTATION_ANGLE plus speedOffset, the
     * region spreads toward lower row indices, cards at 5 degrees or less are clamped to 0 and
     * left alone, and setDownAngleX truncates the scaled copies to three decimals. The flags
     * passed to setSideAngles are the reverse of naGore's, so outer cards here yaw with the
     * opposite sign.
     */
    private void naDole(int speedOffset, int inspectedI, int inspectedJ) {
        Card clickedCard, cardSide1, cardSide2, cardNextSide1, cardNextSide2, cardFarthestSideLeft, cardFarthestSideRight, cardFurthestLeft, cardFurthestMiddle, cardFurthestRight;
        int nextOdd = 0, nextEven = 0;

        if (inspectedI % 2 == 0) {
            //ako je red paran
            nextEven = 1;
            nextOdd = 0;
        } else {
            //ako je red neparan
            nextOdd = 1;
            nextEven = 0;
        }

        // A target in the top five rows is replaced by a random row from numberR - 5 to numberR -
        // 1, rows 40 to 44 with 45 rows.
        if (inspectedI > numberR - 5) {
            inspectedI = numberR - 5 + (int) (Math.random() * 5);
        }

        clickedCard = cards.get(cardMatrix[inspectedI][inspectedJ]);

        // From 170 the largest step gives 170 - 1 - 170 = -1, which isFlippedDown clamps to 0.
        clickedCard.angleX = clickedCard.angleX - ROTATION_ANGLE - speedOffset;

        setMainPosition(clickedCard);

        if (!clickedCard.isFlippedDown())
            clickedCard.update();

        //cards next to clicked (in the same row)
        if (inspectedJ - 1 >= 0) {
            cardSide1 = cards.get(cardMatrix[inspectedI][inspectedJ - 1]);
            cardSide1.angleX = cardSide1.angleX - ROTATION_ANGLE - speedOffset;

            setMainPosition(cardSide1);

            if (!cardSide1.isFlippedDown())
                cardSide1.update();
        } else {
            cardSide1 = null;
        }

        if (inspectedJ + 1 < numberC - 1) {
            cardSide2 = cards.get(cardMatrix[inspectedI][inspectedJ + 1]);
            cardSide2.angleX = cardSide2.angleX - ROTATION_ANGLE - speedOffset;

            setMainPosition(cardSide2);

            if (!cardSide2.isFlippedDown())
                cardSide2.update();
        } else {
            cardSide2 = null;
        }

        // Rows one below use the same parity columns as naGore, because the rows above and below a
        // staggered row are shifted the same way.
        if (inspectedI - 1 >= 0) {
            if (cardSide1 != null) {
                if (inspectedJ - (2 * nextEven + nextOdd) >= 0) {

                    cardFarthestSideLeft = cards.get(cardMatrix[inspectedI - 1][inspectedJ - (2 * nextEven + nextOdd)]);

                    if (!cardFarthestSideLeft.isFlippedDown() && cardFarthestSideLeft.position.y == cardFarthestSideLeft.mainPosition.y) {

                        if (inspectedI - 2 >= 0 && inspectedJ - 2 >= 0) {

                            Card far = cards.get(cardMatrix[inspectedI - 2][inspectedJ - 2]);

                            if (far.isFlippedDown() && cardSide1.isFlippedDown())
                                cardFarthestSideLeft.setDownAngleX(far.angleX);
                            else
                                cardFarthestSideLeft.setSideAngles(cardSide1.angleX, true);

                        } else
                            cardFarthestSideLeft.setSideAngles(cardSide1.angleX, true);

                        setMainPosition(cardFarthestSideLeft);
                        cardFarthestSideLeft.update();
                    }
                }
            }

            if (inspectedJ - 1 + nextOdd >= 0) {
                cardNextSide1 = cards.get(cardMatrix[inspectedI - 1][inspectedJ - 1 + nextOdd]);
                if (cardSide1 != null) {
                    if (!cardNextSide1.isFlippedDown()) {
                        if (cardSide1.angleX >= clickedCard.angleX)
                            cardNextSide1.setDownAngleX(cardSide1.angleX);
                        else
                            cardNextSide1.setDownAngleX(clickedCard.angleX);
                        setMainPosition(cardNextSide1);
                        cardNextSide1.update();
                    }
                }
            } else
                cardNextSide1 = null;

            if (inspectedJ < numberC - 1) {
                cardNextSide2 = cards.get(cardMatrix[inspectedI - 1][inspectedJ + 1 - nextEven]);
                if (cardSide2 != null) {
                    if (!cardNextSide2.isFlippedDown()) {
                        if (cardSide2.angleX >= clickedCard.angleX)
                            cardNextSide2.setDownAngleX(cardSide2.angleX);
                        else
                            cardNextSide2.setDownAngleX(clickedCard.angleX);
                        setMainPosition(cardNextSide2);
                        cardNextSide2.update();
                    }
                }
            } else
                cardNextSide2 = null;

            //za desni 3 red
            if (cardSide2 != null) {
                if (inspectedJ < numberC - 2) {
                    cardFarthestSideRight = cards.get(cardMatrix[inspectedI - 1][inspectedJ + 2 * nextOdd + nextEven]);

                    if (!cardFarthestSideRight.isFlippedDown() && cardFarthestSideRight.position.y == cardFarthestSideRight.mainPosition.y) {

                        if (inspectedI - 2 >= 0 && inspectedJ + 2 <= numberC - 1) {

                            Card far = cards.get(cardMatrix[inspectedI - 2][inspectedJ + 2]);

                            if (far.isFlippedDown() && cardSide2.isFlippedDown())
                                cardFarthestSideRight.setDownAngleX(far.angleX);
                            else
                                cardFarthestSideRight.setSideAngles(cardSide2.angleX, false);

                        } else
                            cardFarthestSideRight.setSideAngles(cardSide2.angleX, false);

                        setMainPosition(cardFarthestSideRight);
                        cardFarthestSideRight.update();
                    }
                }
            }
        } else {
            cardNextSide2 = null;
            cardNextSide1 = null;
        }

        // Row i-2 lines up with the touched row, as row i+2 does in naGore.
        if (inspectedI - 2 >= 0) {
            if (cardNextSide1 != null && inspectedJ - 1 >= 0) {
                cardFurthestLeft = cards.get(cardMatrix[inspectedI - 2][inspectedJ - 1]);
                if (!cardFurthestLeft.isFlippedDown()) {
                    cardFurthestLeft.setDownAngleX(cardNextSide1.angleX);
                    setMainPosition(cardFurthestLeft);
                    cardFurthestLeft.update();
                }
            } else
                cardFurthestLeft = null;

            if (cardNextSide1 != null && cardNextSide2 != null) {
                cardFurthestMiddle = cards.get(cardMatrix[inspectedI - 2][inspectedJ]);
                if (!cardFurthestMiddle.isFlippedDown()) {
                    if (cardNextSide1.angleX >= cardNextSide2.angleX)
                        cardFurthestMiddle.setDownAngleX(cardNextSide1.angleX);
                    else
                        cardFurthestMiddle.setDownAngleX(cardNextSide2.angleX);
                    setMainPosition(cardFurthestMiddle);
                    cardFurthestMiddle.update();
                }
            } else
                cardFurthestMiddle = null;

            if (cardNextSide2 != null && inspectedJ + 1 < numberC) {
                cardFurthestRight = cards.get(cardMatrix[inspectedI - 2][inspectedJ + 1]);
                if (!cardFurthestRight.isFlippedDown()) {
                    cardFurthestRight.setDownAngleX(cardNextSide2.angleX);
                    setMainPosition(cardFurthestRight);
                    cardFurthestRight.update();
                }
            } else
                cardFurthestRight = null;
        } else {
            cardFurthestRight = null;
            cardFurthestMiddle = null;
            cardFurthestLeft = null;
        }

        //cards-3
        if (inspectedI - 3 >= 0) {
            //za lijevi 4 red
            if (cardFurthestLeft != null) {
                if (inspectedJ - (2 * nextEven + nextOdd) >= 0) {
                    cardFarthestSideLeft = cards.get(cardMatrix[inspectedI - 3][inspectedJ - (2 * nextEven + nextOdd)]);

                    if (!cardFarthestSideLeft.isFlippedDown() && cardFarthestSideLeft.position.y == cardFarthestSideLeft.mainPosition.y) {
                        if (inspectedI - 4 >= 0 && inspectedJ - 2 >= 0) {
                            Card farSide = cards.get(cardMatrix[inspectedI - 4][inspectedJ - 2]);
                            if (farSide.isFlippedDown() && cardFurthestLeft.isFlippedDown())
                                cardFarthestSideLeft.setDownAngleX(farSide.angleX);
                            else
                                cardFarthestSideLeft.setSideAngles(cardFurthestLeft.angleX, true);
                        } else
                            cardFarthestSideLeft.setSideAngles(cardFurthestLeft.angleX, true);
                        setMainPosition(cardFarthestSideLeft);
                        cardFarthestSideLeft.update();
                    }
                }
            }

            if (cardFurthestMiddle != null) {
                if (inspectedJ - 1 + nextOdd >= 0) {
                    cardSide1 = cards.get(cardMatrix[inspectedI - 3][inspectedJ - 1 + nextOdd]);
                    if (!cardSide1.isFlippedDown()) {
                        float y;
                        // The lift is upward here as well, by the same angle × 0.55 / 100 formula;
                        // a source angle of 50 lifts 0.275.
                        y = cardSide1.mainPosition.y + cardFurthestMiddle.angleX * (0.55f) / 100;
                        if (Math.abs(cardSide1.mainPosition.y - y) >= CARD_HEIGHT * 0.95f)
                            y = cardSide1.mainPosition.y + CARD_HEIGHT * 0.95f;
                        cardSide1.position.set(cardSide1.position.x, y, cardSide1.position.z);
                        cardSide1.update();

                    }
                }
            }

            if (cardFurthestRight != null) {
                if (inspectedJ < numberC - 1) {
                    cardSide2 = cards.get(cardMatrix[inspectedI - 3][inspectedJ + 1 - nextEven]);
                    if (!cardSide2.isFlippedDown()) {
                        float y;
                        y = cardSide2.mainPosition.y + cardFurthestRight.angleX * (0.55f) / 100;
                        if (Math.abs(cardSide2.mainPosition.y - y) >= CARD_HEIGHT * 0.95f)
                            y = cardSide2.mainPosition.y + CARD_HEIGHT * 0.95f;
                        cardSide2.position.set(cardSide2.position.x, y, cardSide2.position.z);
                        cardSide2.update();
                    }
                }
            }

            if (cardFurthestRight != null) {
                if (inspectedJ < numberC - 2) {
                    cardFarthestSideRight = cards.get(cardMatrix[inspectedI - 3][inspectedJ + 2 * nextOdd + nextEven]);
                    if (!cardFarthestSideRight.isFlippedDown() && cardFarthestSideRight.position.y == cardFarthestSideRight.mainPosition.y) {
                        if (inspectedI - 4 >= 0 && inspectedJ + 2 <= numberC - 1) {
                            Card farSide = cards.get(cardMatrix[inspectedI - 4][inspectedJ + 2]);
                            if (farSide.isFlippedDown() && cardFurthestRight.isFlippedDown())
                                cardFarthestSideRight.setDownAngleX(farSide.angleX);
                            else
                                cardFarthestSideRight.setSideAngles(cardFurthestRight.angleX, false);
                        } else
                            cardFarthestSideRight.setSideAngles(cardFurthestRight.angleX, false);
                        setMainPosition(cardFarthestSideRight);
                        cardFarthestSideRight.update();
                    }
                }
            }
        }

        //cards-4
        if (inspectedI - 4 >= 0) {
            //za lijevi red
            if (cardFurthestLeft != null) {
                if (inspectedJ - 1 >= 0) {
                    Card tempCard = cards.get(cardMatrix[inspectedI - 4][inspectedJ - 1]);
                    if (!tempCard.isFlippedDown()) {
                        float y;
                        y = tempCard.mainPosition.y + cardFurthestLeft.angleX * (0.55f) / 100;
                        if (Math.abs(tempCard.mainPosition.y - y) >= CARD_HEIGHT * 0.95f)
                            y = tempCard.mainPosition.y + CARD_HEIGHT * 0.95f;
                        tempCard.position.set(tempCard.position.x, y, tempCard.position.z);
                        tempCard.update();
                    }
                }
            }

            //za srednji red
            if (cardFurthestMiddle != null) {
                Card endCard = cards.get(cardMatrix[inspectedI - 4][inspectedJ]);
                if (!endCard.isFlippedDown()) {
                    float y;
                    y = endCard.mainPosition.y + cardFurthestMiddle.angleX * (0.55f) / 100;
                    if (Math.abs(endCard.mainPosition.y - y) >= CARD_HEIGHT * 0.95f)
                        y = endCard.mainPosition.y + CARD_HEIGHT * 0.95f;
                    endCard.position.set(endCard.position.x, y, endCard.position.z);
                    endCard.update();
                }
            }

            if (cardFurthestRight != null) {
                if (inspectedJ + 1 < numberC) {
                    Card tempCard = cards.get(cardMatrix[inspectedI - 4][inspectedJ + 1]);
                    if (!tempCard.isFlippedDown()) {
                        float y;
                        y = tempCard.mainPosition.y + cardFurthestRight.angleX * (0.55f) / 100;
                        if (Math.abs(tempCard.mainPosition.y - y) >= CARD_HEIGHT * 0.95f)
                            y = tempCard.mainPosition.y + CARD_HEIGHT * 0.95f;
                        tempCard.position.set(tempCard.position.x, y, tempCard.position.z);
                        tempCard.update();
                    }
                }
            }
        }
    }

    /**
     * Maps vertical movement in pixels to a turn step: under 5 gives 2, under 11 gives 5, under 26
     * gives 15, under 45 gives 45, under 81 gives 90, and 81 or more gives 170. A 30-pixel move
     * gives 45; 170 is the step touchDragged treats as a fast drag.
     */
    private int setSpeedOffSet(int prevY, int screenY) {
        int tempY;
        tempY = Math.abs(prevY - screenY);
        if (tempY < 5) {
            return 2;
        }
        if (tempY < 11) {
            return 5;
        }
        if (tempY < 26) {
            return 15;
        }
        if (tempY < 45) {
            return 45;
        }
        if (tempY < 81) {
            return 90;
        }

        return 170;
    }

    /**
     * Releases the batch's shaders, the atlas textures the material samples, and the card mesh;
     * the screen cannot render after this.
     */
    @Override
    public void dispose() {
        modelBatch.dispose();
        atlas.dispose();
        cards.dispose();
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Holds all cards in a hash set and hands them to ModelBatch as one renderable over one shared
     * mesh; the same Card added twice is kept once, and drawing follows set iteration order, not
     * grid order.
     */
    public static class CardBatch extends ObjectSet<Card> implements RenderableProvider, Disposable {
        Mesh mesh;
        MeshBuilder meshBuilder;
        Renderable renderable;

        public CardBatch(Material material, int cardsOnX, int cardsOnY) {
            // Room for the grid plus one extra row and column of cards: 14 × 45 + 14 + 45 = 689.
            int cardCount = cardsOnX * cardsOnY + cardsOnX + cardsOnY;
            // Each card needs 8 vertices and 12 indices, so 689 cards give 5520 vertices (with 8
            // spare) and 8268 indices, while 630 cards fill 5040 vertices. The mesh is created
            // non-static because it is rewritten every frame.
            this.mesh = new Mesh(false, cardCount * 4 * 2 + 8, cardCount * 2 * 3 * 2, VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.TexCoords(0));
            this.meshBuilder = new MeshBuilder();
            this.renderable = new Renderable();
            this.renderable.material = material;
        }

        /**
         * Rebuilds the mesh from scratch on every call: one triangle part is started on the shared
         * renderable, each card's vertices are transformed by its current matrix and appended, and
         * end writes the result into the existing mesh. Vertices end up in world space, so the
         * renderable's own world transform is never changed.
         */
        @Override
        public void getRenderables(com.badlogic.gdx.utils.Array<Renderable> renderables, Pool<Renderable> pool) {

            try {
                meshBuilder.begin(mesh.getVertexAttributes());
                meshBuilder.part("cards", GL20.GL_TRIANGLES, renderable.meshPart);

                Iterator<Card> it = iterator();
                while (it.hasNext()) {
                    Card card = it.next();

                    // setVertexTransform applies to the positions and normals of the following
                    // addMesh, so each card's rotation and translation are baked in here rather
                    // than in the shader.
                    meshBuilder.setVertexTransform(card.transform);
                    meshBuilder.addMesh(card.vertices, card.indices);
                }
                meshBuilder.end(mesh);

                renderables.add(renderable);
            } catch (OutOfMemoryError | Exception ignored) {
            }
        }

        @Override
        public void dispose() {
            mesh.dispose();
        }
    }

    /**
     * A double-sided unit quad hanging below its pivot: angleX tilts it about its top edge,
     * angleYLeft and angleYRight yaw it, and position places it. Only update turns these fields
     * into transform, so each change needs an update before the next frame.
     */
    public static class Card {
        public final float[] vertices;
        public final short[] indices;
        public final Matrix4 transform = new Matrix4();
        public final Vector3 position = new Vector3();
        public final Vector3 mainPosition = new Vector3();
        public float angleYLeft, angleYRight, angleX;
        /**
         * flippedUp is set at the top clamp and cleared by setDownAngleX; flippedDown starts true
         * and is cleared by setUpAngleX. isFlippedUp and isFlippedDown test angleX, not these
         * flags.
         */
        public boolean flippedUp = false, flippedDown = true;
        private Sprite frontSprite;
        private Sprite backSprite;

        public Card(Sprite back, Sprite front) {

            this.frontSprite = front;
            this.backSprite = back;

            // The sprites passed in may be shared by many cards, so size and position are set
            // again each time; the values never differ, which keeps the shared sprites consistent.
            frontSprite.setSize(1, 1);
            backSprite.setSize(1, 1);
            // Places the quad from x -0.5 to 0.5 and y -1 to 0, so the local origin is the middle
            // of its top edge and rotation about X swings the card from that edge.
            frontSprite.setPosition(-frontSprite.getWidth() * 0.5f, -frontSprite.getHeight());
            backSprite.setPosition(-backSprite.getWidth() * 0.5f, -backSprite.getHeight());

            // Vertex data is copied into a new array here, so later changes to the shared sprites
            // do not reach this card.
            this.vertices = convert(frontSprite.getVertices(), backSprite.getVertices());
            // Two triangles per face: vertices 0 to 3 are the back quad and 4 to 7 the front quad.
            indices = new short[]{0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4};
        }

        /**
         * Converts two Sprite vertex arrays, each 4 vertices of x, y, packed colour, u, v, into 8
         * vertices of position, normal and texture coordinates matching the mesh attributes. The
         * back quad is taken in the order 1, 0, 3, 2, which reverses its winding so it faces the
         * other way, with normal +z; the front keeps 0 to 3 with normal -z. Colour is dropped and
         * z is 0.
         */
        private static float[] convert(float[] front, float[] back) {

            return new float[]{
                    //backSprite quads are inversed for actual view
                    back[5], back[6], 0, 0, 0, 1, back[8], back[9],
                    back[0], back[1], 0, 0, 0, 1, back[3], back[4],
                    back[15], back[16], 0, 0, 0, 1, back[18], back[19],
                    back[10], back[11], 0, 0, 0, 1, back[13], back[14],
                    front[0], front[1], 0, 0, 0, -1, front[3], front[4],
                    front[5], front[6], 0, 0, 0, -1, front[8], front[9],
                    front[10], front[11], 0, 0, 0, -1, front[13], front[14],
                    front[15], front[16], 0, 0, 0, -1, front[18], front[19],
            };
        }

        /**
         * Rebuilds transform from the angles and position. When the two yaw values differ by 5 or
         * more the X tilt is dropped; a side angle of 40 gives a yaw of 20, so that card only
         * turns sideways.
         */
        public void update() {

            if (Math.abs(angleYLeft - angleYRight) < 5)
                transform.setToRotation(Vector3.X, -angleX);
            else
                transform.setToRotation(Vector3.X, 0f);
            // rotate post-multiplies, so the yaw is applied to the vertices before the tilt.
            transform.rotate(Vector3.Y, angleYRight + angleYLeft);
            // trn adds the translation after both rotations, so the card turns about its own top
            // edge and then moves to position.
            transform.trn(position.x, position.y, position.z);
        }

        /**
         * Stores a yaw of 52% of the given angle, truncated to whole degrees, in one of the two
         * slots; the left slot gets a positive value and the right slot a negative one, so an
         * angle of 100 gives 52 or -52.
         */
        public void setSideAngles(float angle, boolean left) {
            if (left) {
                angleYLeft = (int) (angle * 0.52f);
            } else {
                angleYRight = (int) (-angle * 0.52f);
            }
        }

        /**
         * Not a pure query: at 165 degrees or more it snaps angleX to 170, clears both yaw values,
         * sets flippedUp and calls update before returning true. Below 165 it changes nothing.
         */
        public boolean isFlippedUp() {
            if (angleX >= 165) {
                angleX = 170f;
                angleYLeft = 0;
                angleYRight = 0;
                if (!flippedUp)
                    flippedUp = true;
                update();
                return true;
            }
            return false;
        }

        /**
         * Scales a source angle by 0.83 plus one hundredth per whole ten degrees, so copies shrink
         * away from the touch while a full flip carries through: 50 gives 44, 100 gives 93, 170
         * gives 170. Reaching 165 also clears the yaw, and the card is marked as no longer flipped
         * down.
         */
        public void setUpAngleX(float angle) {
            angleX = angle * (0.83f + (((int) (angle / 10) / 100f)));
            flippedDown = false;
            if (angleX >= 165) {
                angleYLeft = 0;
                angleYRight = 0;
            }
        }

        /**
         * The other end of isFlippedUp: at 5 degrees or less it snaps angleX to 0, clears the yaw,
         * sets flippedDown and updates.
         */
        public boolean isFlippedDown() {
            if (angleX <= 5) {
                angleX = 0;
                angleYLeft = 0;
                angleYRight = 0;
                if (!flippedDown)
                    flippedDown = true;
                update();
                return true;
            }
            return false;
        }

        /**
         * Uses the same scaling as setUpAngleX, then truncates to three decimals; 40 gives 40 ×
         * 0.87 = 34.8. Unlike setUpAngleX it leaves the yaw as it is.
         */
        public void setDownAngleX(float angle) {

            angleX = round(angle * (0.83f + ((int) (angle / 10) / 100f)), 3);
            flippedUp = false;
        }

        /**
         * Truncates toward zero rather than rounding: with 3 places, 12.3459 becomes 12345 / 1000
         * = 12.345. The divisor is a float, so the division keeps the fraction.
         */
        public static float round(float d, int decimalPlace) {
            float power_of_ten = (int) Math.pow(10.0, decimalPlace);
            return (int) (d * power_of_ten) / power_of_ten;
        }
    }
}
