/*
 * Runs one level of a bubble shooter as a scene2d Group, mirroring the BoardModel's grid with
 * bubble actors kept in bubbleRows inside a scrolling cell layer. After build creates the actors
 * and lowerBoard slides the grid into view, touches in Wait aim the cannon, and releasing launches
 * the shooter bubble into Move. act then steps it each frame, bounces it off the side walls and
 * calls updateLanding until it snaps to a cell. resolveShot applies the effects of neighbouring
 * cells and pops matches, Fall waits for counted animations and drops loose bubbles, and
 * PrepareWait refreshes the bubble types, scrolls the layer and returns to Wait. Exploding an egg
 * sets bonusReached and turns on auto-fire, which spends the remaining moves in AutoMove before
 * Finish reports the end to the listener.
 */
package com.galravo.actors;

import com.galravo.actions.WobbleAction;
import com.galravo.actions.WobbleMoveAction;
import com.galravo.core.SoundManager;
import com.galravo.effects.BubbleBurstEffect;
import com.galravo.effects.DelayedHitEffect;
import com.galravo.effects.SpriteAnimationActor;
import com.galravo.effects.ThunderEffect;
import com.galravo.events.GridPosition;
import com.galravo.events.LevelData;
import com.galravo.events.MatchList;
import com.galravo.events.Tile;
import com.galravo.events.Tile.TileType;
import com.galravo.events.GameListener.CellListener;
import com.galravo.events.GameListener.CompletionListener;
import com.galravo.events.GameListener.TouchListener;
import com.galravo.monsterbubble.GameApp;
import com.galravo.utils.Effects;
import com.galravo.utils.Initializer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;

public class BubbleBoard extends Group {
    // Scene positions
    private static final float shooterX = 286.3158f;
    private static final float shooterY = 285.0f;
    private static final float queueX = 104.0f;
    private static final float queueY = 309.0f;
    // Delay between automatic steps
    private static final float autoStepDelay = 0.3f;
    // Auto-fire mode flag.
    private boolean autoFire;
    /**
     * Set by explodeCell. Afterwards, dropped bubbles score a flat 40, monster drops no longer
     * start the chef bonus, and AutoMove and Finish play the bat, win text and chefwin animation.
     */
    private boolean bonusReached;
    /**
     * Actor mirror of the model, indexed [row][col]. A null slot means the cell has no actor. The
     * number of rows is kept equal to board.rows by buildGrid and syncRows.
     */
    private List<List<CellGroup>> bubbleRows;
    /**
     * Dotted aim guide, placed at the shooter bubble's centre. It is shown while a touch is held
     * and faded out when the touch is released.
     */
    private BouncePath aimLine;
    private LabelActor movesLabel;
    private Group modelGroup;
    /**
     * Parent of every grid bubble actor. Cells use layer-local y = -(row+1)*58, so adding
     * cellLayer.getY() gives their position on the board, and moving this one group scrolls the
     * whole grid.
     */
    private Group cellLayer;
    /**
     * Holds the floating score labels. Finish waits until this layer is empty.
     */
    private Group popupLayer;
    private Group missionPopup;
    private RegionActor magicBackground;
    private AnimatedActor cannon;
    private ParticleActor lightEffect;
    private ParticleActor bubbleEffect;
    private SpriteAnimationActor magicLine;
    private SpriteAnimationActor chefSprite;
    private SpriteAnimationActor chefBonus;
    private RegionActor swapLeft;
    private RegionActor swapRight;
    /**
     * The bubble moving during Move, positioned in board coordinates. landBubble and explodeCell
     * set it back to null.
     */
    private CellGroup flyingBubble;
    private CellGroup queuedBubble;
    private CellGroup shooterBubble;

    /**
     * A type of sqEmpty marks the matching slot as empty. For example, setShooterType and
     * swapBubbles test this value.
     */
    private TileType queuedType;
    private TileType shooterType;
    private TileType shotType;
    /**
     * Degrees from vertical, clamped to ±75. The dx is negated when the angle is computed, so a
     * touch left of the shooter gives a positive angle.
     */
    private float aimAngle;
    private double launchRadians;
    /**
     * Added to the flying bubble's position once per act call, not scaled by delta. The speed is
     * 18 units per frame in total.
     */
    private double velocityX;
    private double velocityY;
    /**
     * Set to 1 at launch and negated on each wall hit.
     */
    private int bounceDirection;
    private com.galravo.events.BoardModel board;
    /**
     * Count of animations that Fall and Finish wait for. wobbleAndPop, explodeBoom and
     * strikeThunder increase it, and their completion callbacks decrease it.
     */
    private int animationsRunning;
    private TouchListener boardListener;

    /**
     * Streak of shots that matched 3 or more bubbles. Popped and dropped bubbles score 15 + 5 *
     * comboCount.
     */
    private int comboCount;
    /**
     * Shown by movesLabel. useMove never lets it drop below 0.
     */
    private int movesLeft;

    /**
     * Shared timer for the delays in AutoMove, Finish and PrepareWait. Each transition into these
     * states resets it to 0.
     */
    private double stateTimer;

    /**
     * Cells that resolveShot will pop. It is rebuilt on each landing.
     */
    private MatchList matchCells;
    /**
     * Reused grid position. updateLanding writes the cell under the flying bubble into it, and it
     * then holds the landing cell read by resolveShot and shakeNeighbors.
     */
    private GridPosition selectedCell;
    /**
     * Time spent idle in Wait. Starting at -3 means the first hint appears after 6 s. Leaving
     * PrepareWait resets it to 0, so the next hint comes after 3 s.
     */
    private double idleTimer;

    /**
     * Bubbles popped or dropped by the current shot. It is reset at launch and read by PrepareWait
     * for the praise text.
     */
    private int poppedCount;

    private State startState;
    private boolean finishedFlag;
    /**
     * While true, act returns before super.act, so the state machine and all child actions freeze.
     */
    private boolean paused;
    private BubbleBoard.State state;

    /**
     * Only stores the model and copies the move count; no actors exist until build is called. The
     * state starts as Wait, but lowerBoard switches it to Init until the grid has risen.
     */
    public BubbleBoard(com.galravo.events.BoardModel board) {
        this.matchCells = new MatchList();
        this.selectedCell = new GridPosition();
        this.autoFire = false;
        this.boardListener = null;
        this.comboCount = 0;
        this.movesLeft = 0;
        this.idleTimer = -3.0;
        this.poppedCount = 0;
        this.startState = State.None;
        this.finishedFlag = false;
        this.bonusReached = false;
        this.paused = false;
        this.board = board;
        this.stateTimer = 0.0;
        this.animationsRunning = 0;
        this.shooterType = this.queuedType = TileType.sqEmpty;
        this.movesLeft = board.level.moves;
        this.state = State.Wait;
    }

    /**
     * Places a grid actor for the model tile at the given cell. updateHitCircle receives true only
     * for Transparent and Coin tiles.
     */
    private CellGroup createBubble(int col, int row, float startX, float startY) {
        CellGroup tile = new CellGroup(this.board.getBubble(col, row));
        tile.setPosition(startX, startY);
        tile.updateHitCircle(this.board.getBubble(col, row).isType(TileType.Transparent) || this.board.getBubble(col, row).isType(TileType.Coin));
        return tile;
    }

    /**
     * Called through useMove after a move is spent. In normal play the queued bubble becomes the
     * shooter. In auto-fire any queued bubble is discarded and a new shooter, of Tile.typeOf a
     * random number from 1 to 6, is placed at the shooter spot for wobbleAndPop to throw.
     */
    public void advanceQueue(boolean showNextBubble) {
        if (this.autoFire) {
            if (this.queuedType != TileType.sqEmpty) {
                this.queuedBubble.remove();
                this.queuedBubble = null;
                this.queuedType = TileType.sqEmpty;
                this.magicLine.setVisible(false);
            }
            this.shooterType = Tile.typeOf(MathUtils.random(1, 6));
            this.shooterBubble = new CellGroup(new Tile(this.shooterType));
            this.shooterBubble.setPosition(shooterX, shooterY);
            this.addActor(this.shooterBubble);
        } else {
            if (this.queuedBubble != null) {
                // The fields switch to the queued bubble at once. Its actor only starts sliding to
                // the shooter spot after 0.3 s and arrives 0.3 s later.
                this.queuedBubble.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveTo(shooterX, shooterY, 0.3f)));
                this.shooterBubble = this.queuedBubble;
                this.shooterType = this.queuedType;
                this.queuedBubble = null;
                this.queuedType = TileType.sqEmpty;
            }
            // showNextBubble is false when a single move is left, so no new queued bubble is shown and
            // the magic line is turned off.
            if (showNextBubble) {
                this.showQueuedBubble();
            } else {
                this.magicLine.setVisible(false);
            }
        }
    }

    /**
     * Plays the "appear" effect centred on the queue slot and fades in a new queued bubble, whose
     * type comes from board.nextType. For example, the 110x127 effect lands at x
     * (67.3684-110)/2+104 = 82.68 and y (67.3684-127)/2+309 = 279.18.
     */
    private void showQueuedBubble() {
        SpriteAnimationActor queueEffect = new SpriteAnimationActor(Initializer.animationAssets.createSprites("appear"), 0.09f, 1);
        queueEffect.setSize(110.0f, 127.0f);
        queueEffect.setPosition((67.3684f - queueEffect.getWidth()) / 2.0f + queueX, (67.3684f - queueEffect.getHeight()) / 2.0f + queueY);
        queueEffect.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        queueEffect.setDelay(0.2f);
        // Draw order: the effect goes below the shooter bubble, and the new queued bubble goes
        // below the effect. The effect turns opaque at 0.2 s and settles at half alpha.
        this.addActorBefore(this.shooterBubble, queueEffect);
        queueEffect.addAction(Actions.sequence(Actions.delay(0.2f), Actions.alpha(1.0f), Actions.delay(0.2f), Actions.alpha(0.5f, 0.2f)));
        this.queuedType = this.board.nextType(TileType.sqEmpty);
        this.queuedBubble = new CellGroup(new Tile(this.queuedType));
        this.queuedBubble.setPosition(queueX, queueY);
        this.queuedBubble.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        this.queuedBubble.addAction(Actions.sequence(Actions.delay(0.2f), Actions.alpha(1.0f, 0.4f)));
        this.addActorBefore(queueEffect, this.queuedBubble);
    }

    /**
     * Swaps the shooter and queued bubbles. The fields change at once, while both actors move
     * after 0.15 s over 0.3 s.
     */
    private void swapBubbles(final boolean resetIdleTimer) {
        TileType oldShooterType = this.shooterType;
        CellGroup oldShooter = this.shooterBubble;
        // oldShooterType and oldShooter are read before the check but used only after it; with no queued
        // bubble there is nothing to swap.
        if (this.queuedBubble == null || this.shooterBubble == null) {
            return;
        }
        // Swap makes the touch handlers ignore input until the completion runnable puts the state
        // back to Wait.
        this.state = State.Swap;
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Swap);
        this.magicLine.setVisible(false);
        SpriteAnimationActor swapEffect = new SpriteAnimationActor(Initializer.animationAssets.createSprites("line_swap"), 0.04f, 1);
        swapEffect.setSize(210.0f, 40.0f);
        // The swap streak starts 25,20 from the queued bubble's corner. It is tilted -11 degrees
        // about its left-middle origin, so it points toward the shooter.
        swapEffect.setPosition(this.queuedBubble.getX() + 25.0f, this.queuedBubble.getY() + 20.0f);
        swapEffect.setRotation(-11.0f);
        swapEffect.setOrigin(0.0f, swapEffect.getHeight() / 2.0f);
        this.addActorAfter(this.cannon, swapEffect);
        this.queuedBubble.addAction(Actions.sequence(Actions.delay(0.15f), Actions.moveTo(shooterX, shooterY, 0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (resetIdleTimer) {
                    BubbleBoard.this.magicLine.setVisible(true);
                    BubbleBoard.this.idleTimer = 0.0;
                    BubbleBoard.this.state = State.Wait;
                }
            }
        })));
        this.shooterType = this.queuedType;
        this.shooterBubble = this.queuedBubble;
        // The old shooter slides to the queue slot only if it held a type.
        if (oldShooterType != TileType.sqEmpty) {
            oldShooter.addAction(Actions.sequence(Actions.delay(0.15f), Actions.moveTo(queueX, queueY, 0.3f)));
        }
        this.queuedType = oldShooterType;
        this.queuedBubble = oldShooter;
    }

    /**
     * Must run before lowerBoard. The order of the calls matters: createShooter reads
     * magicBackground's position and places aimLine, so createBoardOverlays and createLauncher
     * come first. buildGrid fills cellLayer, which exists by then. The order in which actors are
     * added also sets the draw order.
     */
    public void build() {
        this.layoutDecorations();
        this.createLauncher();
        this.createCellLayer();
        this.createPopupLayer();
        this.createBoardOverlays();
        this.createShooter();
        this.buildGrid();
        this.setTouchable(Touchable.enabled);
        // A capture listener sees each touch before any child actor does. It therefore handles
        // aiming for the whole board whatever actor lies under the finger.
        this.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // touchDown returns true even when it ignores a touch, so the listener still
                // receives the drag and release events.
                if (BubbleBoard.this.state != State.Wait) {
                    return true;
                }
                // While a tutorial popup is up, presses do nothing; the release in touchUp closes
                // it.
                if (BubbleBoard.this.board.level.hasTutorial && BubbleBoard.this.board.level.enabled) {
                    return true;
                }
                // isShooterTouched swaps the bubbles when the touch lands on either of them.
                // Touches below y 357 are outside the aiming area.
                if (BubbleBoard.this.isShooterTouched(x, y) || y < 357.0f) {
                    return true;
                }
                // Aim angle measured from the vertical through the shooter bubble's center
                double dx = -(x - (BubbleBoard.this.shooterBubble.getX() + 33.6842f));
                double dy = y - (BubbleBoard.this.shooterBubble.getY() + 33.6842f);
                // asin of the horizontal share of the distance gives the tilt from vertical. For
                // example, a touch 100 left of and 100 above the centre gives asin(100/141.42) =
                // 45 degrees. A point below the centre gives the same angle as its mirror above,
                // because dy's sign is lost.
                double angle = Math.asin(dx / Math.sqrt(dx * dx + dy * dy));
                BubbleBoard.this.aimAngle = (float) Math.toDegrees(angle);
                if (BubbleBoard.this.aimAngle < -75.0f) BubbleBoard.this.aimAngle = -75.0f;
                else if (BubbleBoard.this.aimAngle > 75.0f) BubbleBoard.this.aimAngle = 75.0f;
                BubbleBoard.this.cannon.setRotation(BubbleBoard.this.aimAngle);
                BubbleBoard.this.aimLine.setAngle((float) Math.toRadians(BubbleBoard.this.aimAngle));
                // The guide is drawn in the colour of the type about to be fired.
                BubbleBoard.this.aimLine.setPointType(BubbleBoard.this.shooterType);
                BubbleBoard.this.aimLine.setVisible(true);
                BubbleBoard.this.aimLine.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (BubbleBoard.this.state != State.Wait) {
                    return;
                }
                // A drag below the aiming area leaves the last angle in place.
                if (y < 357.0f) {
                    return;
                }
                if (BubbleBoard.this.board.level.hasTutorial && BubbleBoard.this.board.level.enabled) {
                    return;
                }
                double dx = -(x - (BubbleBoard.this.shooterBubble.getX() + 33.6842f));
                double dy = y - (BubbleBoard.this.shooterBubble.getY() + 33.6842f);
                double angle = Math.asin(dx / Math.sqrt(dx * dx + dy * dy));
                BubbleBoard.this.aimAngle = (float) Math.toDegrees(angle);
                if (BubbleBoard.this.aimAngle < -75.0f) BubbleBoard.this.aimAngle = -75.0f;
                else if (BubbleBoard.this.aimAngle > 75.0f) BubbleBoard.this.aimAngle = 75.0f;
                BubbleBoard.this.cannon.setRotation(BubbleBoard.this.aimAngle);
                BubbleBoard.this.aimLine.setVisible(true);
                BubbleBoard.this.aimLine.setAngle((float) Math.toRadians(BubbleBoard.this.aimAngle));
            }

            // Release fires the shot using the final angle, unless the board is busy or the
            // release is below the aiming area.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (BubbleBoard.this.state != State.Wait) {
                    return;
                }
                // The first release while a tutorial popup is up only closes it and turns the
                // tutorial off. The shot needs a new touch.
                if (BubbleBoard.this.board.level.hasTutorial && BubbleBoard.this.board.level.enabled) {
                    BubbleBoard.this.missionPopup.remove();
                    BubbleBoard.this.missionPopup = null;
                    BubbleBoard.this.board.level.enabled = false;
                    BubbleBoard.this.board.level.hasTutorial = false;
                    return;
                }
                if (y < 357.0f) {
                    return;
                }
                double dx = -(x - (BubbleBoard.this.shooterBubble.getX() + 33.6842f));
                double dy = y - (BubbleBoard.this.shooterBubble.getY() + 33.6842f);
                double angle = Math.asin(dx / Math.sqrt(dx * dx + dy * dy));
                BubbleBoard.this.aimAngle = (float) Math.toDegrees(angle);
                if (BubbleBoard.this.aimAngle < -75.0f) BubbleBoard.this.aimAngle = -75.0f;
                else if (BubbleBoard.this.aimAngle > 75.0f) BubbleBoard.this.aimAngle = 75.0f;
                BubbleBoard.this.aimLine.setAngle((float) Math.toRadians(BubbleBoard.this.aimAngle));
                // Alpha is restored after hiding, so the next touchDown shows the guide fully
                // opaque.
                BubbleBoard.this.aimLine.addAction(Actions.sequence(Actions.alpha(0.0f, 0.15f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        BubbleBoard.this.aimLine.setVisible(false);
                        BubbleBoard.this.aimLine.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    }
                })));
                BubbleBoard.this.launchRadians = Math.toRadians(BubbleBoard.this.aimAngle);
                BubbleBoard.this.bounceDirection = 1;
                // The velocity components follow the aim angle. For example, 30 degrees gives vx =
                // -18*0.5 = -9 (leftward) and vy = 18*0.866 = 15.59 per frame.
                BubbleBoard.this.velocityX = -18.0 * Math.sin(BubbleBoard.this.launchRadians);
                BubbleBoard.this.velocityY = 18.0 * Math.cos(BubbleBoard.this.launchRadians);
                BubbleBoard.this.cannon.play();
                BubbleBoard.this.cannon.addAction(Actions.sequence(Actions.delay(0.2f), Actions.rotateTo(0.0f, 0.2f)));
                // Hand-off: the shooter becomes the flying bubble and the shooter slot empties.
                // shotType keeps the fired type for landBubble and resolveShot.
                BubbleBoard.this.shotType = BubbleBoard.this.shooterType;
                BubbleBoard.this.flyingBubble = BubbleBoard.this.shooterBubble;
                BubbleBoard.this.shooterType = TileType.sqEmpty;
                BubbleBoard.this.shooterBubble = null;
                if (BubbleBoard.this.boardListener != null) {
                    BubbleBoard.this.boardListener.onBubbleFired();
                }
                // If this shot uses the last move, finishAutoFire has already set autoFire and
                // AutoMove by now. The assignment to Move below still lets this shot fly, and
                // PrepareWait later sees autoFire.
                BubbleBoard.this.useMove(true);
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.Shoot1);
                // Counting restarts per shot, for the praise tiers checked in PrepareWait.
                BubbleBoard.this.poppedCount = 0;
                BubbleBoard.this.state = State.Move;
            }
        });
    }

    /**
     * Adds the fixed scenery at fixed positions. magicLine is hidden and shown again by the queue
     * methods along with the queued bubble.
     */
    private void layoutDecorations() {
        this.chefSprite = new SpriteAnimationActor(Initializer.chefAssets.createSprites("chef"), 0.13f);
        this.chefSprite.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        this.chefSprite.setPosition(407.0f, 105.0f);
        this.addActor(this.chefSprite);

        this.swapLeft = new RegionActor(Initializer.playAtlas.findRegion("swap1"));
        this.swapLeft.setPosition(172.0f, 273.0f);
        this.addActor(this.swapLeft);
        this.swapRight = new RegionActor(Initializer.playAtlas.findRegion("swap2"));
        this.swapRight.setPosition(159.0f, 326.0f);
        this.addActor(this.swapRight);
        this.modelGroup = new Group();
        this.modelGroup.setPosition(11.0f, 108.0f);
        this.addActor(this.modelGroup);

        RegionActor model = new RegionActor(Initializer.playAtlas.findRegion("model"));
        this.modelGroup.addActor(model);

        RegionActor model2 = new RegionActor(Initializer.playAtlas.findRegion("model"));
        this.modelGroup.addActor(model2);

        RegionActor light = new RegionActor(Initializer.playAtlas.findRegion("light"));
        this.modelGroup.addActor(light);
        this.bubbleEffect = new ParticleActor("effects/bubble.p", Initializer.playAtlas);
        this.bubbleEffect.setPosition(64.0f, 95.0f);
        this.bubbleEffect.setVisible(false);
        this.modelGroup.addActor(this.bubbleEffect);

        // Pulses forever: it grows by 0.1 over 0.6 s and shrinks back over 0.4 s about an origin
        // 25 units up. The net scale change per cycle is zero.
        Image earEffect = new Image(Initializer.playAtlas.findRegion("model2"));
        earEffect.setPosition(6.0f, 80.0f);
        earEffect.setOrigin(earEffect.getWidth() / 2, 25.0f);
        earEffect.addAction(Actions.forever(Actions.sequence(Actions.scaleBy(0.1f, 0.1f, 0.6f), Actions.scaleBy(-0.1f, -0.1f, 0.4f))));
        this.modelGroup.addActor(earEffect);
        this.magicLine = new SpriteAnimationActor(Initializer.animationAssets.createSprites("line_magic"), 0.1f);
        this.magicLine.setSize(61.0f, 170.0f);
        this.magicLine.setPosition(109.0f, 193.0f);
        this.addActor(this.magicLine);
    }

    private void createLauncher() {
        this.aimLine = new BouncePath();
        this.aimLine.setVisible(false);
        this.addActor(this.aimLine);
    }

    /**
     * Besides the grid actors, the layer holds 32 stars in a row at x 0..620, 5 units above the
     * grid.
     */
    private void createCellLayer() {
        this.cellLayer = new Group();
        this.cellLayer.setPosition(0.0f, 0.0f);
        this.addActor(this.cellLayer);
        for (int i = 0; i < 32; i++) {
            RegionActor actor = new RegionActor(Initializer.playAtlas.findRegion("star_white"));
            actor.setPosition(i * 20, 5.0f);
            actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
            // The stagger delay sits inside forever, so star i repeats every 3.4 + i*0.02 s and
            // the stars drift further out of step over time.
            actor.addAction(Actions.forever(Actions.sequence(Actions.delay(i * 0.02f), Actions.rotateBy(360.0f, 0.4f), Actions.delay(3.0f))));
            this.cellLayer.addActor(actor);
        }
    }

    private void createPopupLayer() {
        this.popupLayer = new Group();
        this.addActor(this.popupLayer);
    }

    /**
     * Centred in the 640-wide board and fully transparent until lowerBoard fades it in.
     */
    private void createBoardOverlays() {
        this.magicBackground = new RegionActor(Initializer.playAtlas.findRegion("magic_bg"));
        this.magicBackground.setPosition((640.0f - this.magicBackground.getWidth()) / 2.0f, 99.0f);
        this.magicBackground.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        this.addActor(this.magicBackground);
    }

    /**
     * One list per model row. Each list is filled by fillRow.
     */
    private void buildGrid() {
        this.bubbleRows = new ArrayList<>();
        for (int row = 0; row < this.board.rows; row++) {
            List<CellGroup> rowActors = new ArrayList<CellGroup>(this.board.columns);
            this.bubbleRows.add(rowActors);
            this.fillRow(row);
        }
    }

    /**
     * Creates actors for one model row. A row that already has entries is skipped.
     */
    private void fillRow(int row) {
        List<CellGroup> rowActors = this.bubbleRows.get(row);
        if (rowActors.size() > 0) {
            return;
        }
        for (int col = 0; col < this.board.columns; col++) {
            // Hex layout: odd rows shift right by half a cell, and row r sits at y = -(r+1)*58,
            // below the layer origin. For example, row 1, col 2 gives x = 134.74 + 33.68 = 168.42
            // and y = -116.
            float x = col * 67.3684f + row % 2 * 67.3684f / 2.0f;
            float y = -(row + 1) * 58.0f;
            CellGroup cell = null;
            if (!this.board.getBubble(col, row).isType(TileType.sqEmpty)) {
                cell = this.createBubble(col, row, x, y);
                this.cellLayer.addActor(cell);
            }
            // Empty cells store null so that list indices keep matching column numbers.
            rowActors.add(cell);
        }
    }

    /**
     * The queued bubble is created only when more than one move is left. Otherwise queuedBubble
     * stays null, which other methods check.
     */
    private void createShooter() {
        this.lightEffect = new ParticleActor("effects/ligh_magic.p", Initializer.playAtlas);
        this.lightEffect.setPosition(this.magicBackground.getX() + 13.0f, this.magicBackground.getY());
        this.lightEffect.setVisible(false);
        this.addActor(this.lightEffect);
        this.cannon = new AnimatedActor(Initializer.towerAssets.createSprites("tower"), 0.04f);
        this.cannon.setPosition((640.0f - this.cannon.getWidth()) / 2.0f, 120.0f);
        this.cannon.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        this.addActor(this.cannon);
        this.shooterType = this.board.nextType(TileType.sqEmpty);
        this.shooterBubble = new CellGroup(new Tile(this.shooterType));
        this.shooterBubble.setPosition(shooterX, shooterY);
        this.addActor(this.shooterBubble);
        if (this.movesLeft > 1) {
            this.queuedType = this.board.nextType(TileType.sqEmpty);
            this.queuedBubble = new CellGroup(new Tile(this.queuedType));
            this.queuedBubble.setPosition(queueX, queueY);
            this.addActor(this.queuedBubble);
        }
        // The cannon pivots on the shooter bubble's centre, and the aim line starts there. With
        // shooterX 286.3158 the centre x works out to exactly 320, half of the 640 width.
        this.cannon.setOrigin(this.shooterBubble.getX() - this.cannon.getX() + 33.6842f, this.shooterBubble.getY() - this.cannon.getY() + 33.6842f);
        this.aimLine.setPosition(this.cannon.getX() + this.shooterBubble.getX() - this.cannon.getX() + 33.6842f, this.cannon.getY() + this.shooterBubble.getY() - this.cannon.getY() + 33.6842f);
        this.movesLabel = new LabelActor("" + this.movesLeft, GameApp.assets.get("fonts/play_move.fnt", BitmapFont.class), LabelActor.Alignment.Center);
        this.movesLabel.setPosition(this.getWidth() / 2.0f, 230.0f);
        this.addActor(this.movesLabel);
        // In Action mode the move count is not displayed, though movesLeft is still tracked and
        // the label's text still updated.
        if (this.board.level.mode == LevelData.GameMode.Action) {
            this.movesLabel.remove();
        }
    }

    /**
     * Hides the HUD and slides the grid up into view, keeping the state at Init until the slide
     * ends. After that it fades the HUD in, notifies onBoardRisen, hides the upper rows and shows
     * any tutorial hint.
     */
    public void lowerBoard() {
        this.shooterBubble.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        // A level that starts with one move or none has no queued bubble (see createShooter).
        if (this.queuedBubble != null) this.queuedBubble.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        this.movesLabel.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        this.chefSprite.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        this.magicLine.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        this.modelGroup.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        this.swapLeft.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        this.swapRight.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        // Slide distance grows with the rows. For example, 20 rows give 19*58 + 510 = 1612 units,
        // taking 0.002*1612 = 3.22 s, or a fixed 2 s in Action mode.
        float height = (this.board.rows - 1) * 58.0f + 510.0f;
        float duration = (this.board.level.mode == LevelData.GameMode.Action) ? 2.0f : 0.002f * height;

        // moveBy adds to the layer's current y.
        this.cellLayer.addAction(Actions.sequence(Actions.moveBy(0.0f, height, duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                BubbleBoard.this.state = State.Wait;
                BubbleBoard.this.magicLine.addAction(Actions.alpha(1.0f, 0.4f));
                BubbleBoard.this.chefSprite.addAction(Actions.alpha(1.0f, 0.4f));
                BubbleBoard.this.modelGroup.addAction(Actions.alpha(1.0f, 0.4f));
                BubbleBoard.this.movesLabel.addAction(Actions.alpha(1.0f, 0.4f));
                BubbleBoard.this.cannon.addAction(Actions.alpha(1.0f, 0.4f));
                BubbleBoard.this.magicBackground.addAction(Actions.sequence(Actions.alpha(1.0f, 0.4f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        BubbleBoard.this.lightEffect.setVisible(true);
                        BubbleBoard.this.bubbleEffect.setVisible(true);
                    }
                })));
                BubbleBoard.this.shooterBubble.addAction(Actions.alpha(1.0f, 0.4f));
                if (BubbleBoard.this.queuedBubble != null) BubbleBoard.this.queuedBubble.addAction(Actions.alpha(1.0f, 0.4f));
                if (BubbleBoard.this.boardListener != null) {
                    BubbleBoard.this.boardListener.onBoardRisen();
                }
                // Rows 0 to rows-16 get setVisible(false) and the lowest 15 rows are left alone. With 20
                // rows that is rows 0 to 4; with fewer than 16 rows the loop does not run.
                int upperRows = BubbleBoard.this.board.rows - 1 - 15;
                for (int row = upperRows; row >= 0; row--) {
                    for (int col = 0; col < BubbleBoard.this.board.columns; col++) {
                        if (BubbleBoard.this.getBubble(col, row) != null) {
                            BubbleBoard.this.getBubble(col, row).setVisible(false);
                        }
                    }
                }
                BubbleBoard.this.showMission();
            }
        })));

        // Init matches no branch in act and no touch handler, so the board stays inert during the
        // slide.
        this.stateTimer = 0.0;
        this.state = State.Init;
    }

    /**
     * One auto-fire throw. It does not touch the model; the shooter actor wobbles to a random x
     * offset of ±50..150 and y 110..205, then scores 50 and disappears with a pop animation.
     */
    private void wobbleAndPop() {
        final CellGroup tile = this.shooterBubble;
        final TileType blockType = this.shooterType;
        ++this.animationsRunning;
        float offset = MathUtils.random(50, 150);
        float dx = MathUtils.randomBoolean() ? -offset : offset;
        // Counted in animationsRunning so Finish waits for the throw to land. The final runnable
        // lowers the count again.
        tile.addAction(Actions.sequence(WobbleAction.create(tile.getX() + dx, 110 + MathUtils.random(95)), Actions.run(new Runnable() {
            @Override
            public void run() {
                BubbleBoard.this.showScore(50, tile.getX() + 33.6842f, tile.getY() + 33.6842f, blockType);
                SpriteAnimationActor popAnimation = new SpriteAnimationActor(Initializer.animationAssets.createSprites("dis"), 0.05f, 1);
                popAnimation.setFadeOut(0.0f, 0.1f);
                popAnimation.setPosition(tile.getX() - (popAnimation.getWidth() - 67.3684f) / 2.0f,
                        tile.getY() - (popAnimation.getHeight() - 67.3684f) / 2.0f);
                BubbleBoard.this.addActor(popAnimation);
                tile.destroy();
                BubbleBoard.this.animationsRunning--;
            }
        })));
    }

    /**
     * Snaps the flying bubble into selectedCell. The actor is recorded in bubbleRows and the type
     * in the model, and the actor moves from board coordinates into cellLayer at the cell's
     * layer-local position, then resolveShot runs.
     */
    private void landBubble() {
        this.setBubble(this.selectedCell.col, this.selectedCell.row, this.flyingBubble);
        this.board.setBubbleColor(this.selectedCell, this.shotType);
        float destX = this.selectedCell.col * 67.3684f + this.selectedCell.row % 2 * 67.3684f / 2.0f;
        float destY = -(this.selectedCell.row + 1) * 58.0f;
        // The actor is hidden while it is re-parented, and shown again once it sits at its
        // layer-local position.
        this.flyingBubble.setVisible(false);
        this.flyingBubble.setPosition(destX, destY);
        this.cellLayer.addActor(this.flyingBubble);
        this.flyingBubble.setVisible(true);
        this.flyingBubble.updateHitCircle(false);
        // Landed: an egg exploded by resolveShot must not drop it again as a bubble in flight.
        this.flyingBubble = null;
        this.state = State.Match;
        this.resolveShot();
    }

    /**
     * Returns true for a touch inside the 67.3684-unit square of either bubble, after trying a
     * swap. That touch is then not used for aiming.
     */
    private boolean isShooterTouched(float x, float y) {
        if (this.shooterBubble != null && x >= this.shooterBubble.getX() && x <= this.shooterBubble.getX() + 67.3684f && y >= this.shooterBubble.getY() && y <= this.shooterBubble.getY() + 67.3684f
                || this.queuedBubble != null && x >= this.queuedBubble.getX() && x <= this.queuedBubble.getX() + 67.3684f && y >= this.queuedBubble.getY() && y <= this.queuedBubble.getY() + 67.3684f) {
            this.swapBubbles(true);
            return true;
        }
        return false;
    }

    /**
     * A Transparent cell hit in flight is cleared without stopping the bubble: its actor is
     * replaced by the clear animation, and its model cell and actor slot are emptied.
     */
    private void clearTransparentCell(GridPosition pos) {
        CellGroup cell = this.getBubble(pos.col, pos.row);
        SpriteAnimationActor clearAnimation = new SpriteAnimationActor(Initializer.animationAssets.createSprites("Transparent"), 0.05f, 1);
        clearAnimation.setPosition(cell.getX() - (clearAnimation.getWidth() - 67.3684f) / 2.0f,
                cell.getY() - (clearAnimation.getHeight() - 67.3684f) / 2.0f);
        cell.destroy();
        this.cellLayer.addActor(clearAnimation);
        this.board.popBubble(pos.col, pos.row);
        this.clearBubble(pos.col, pos.row);
    }

    /**
     * Like clearTransparentCell, but it also plays the coin sound and tells the listener where the
     * coin was.
     */
    private void collectCoin(GridPosition pos) {
        CellGroup cell = this.getBubble(pos.col, pos.row);
        SpriteAnimationActor clearAnimation = new SpriteAnimationActor(Initializer.animationAssets.createSprites("Transparent"), 0.05f, 1);
        clearAnimation.setPosition(cell.getX() - (clearAnimation.getWidth() - 67.3684f) / 2.0f,
                cell.getY() - (clearAnimation.getHeight() - 67.3684f) / 2.0f);
        this.cellLayer.addActor(clearAnimation);
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Coin);
        if (this.boardListener != null) {
            // The actor's y is layer-local, so the layer offset is added to report a board
            // position.
            this.boardListener.onCoinCollected(cell.getX(), cell.getY() + this.cellLayer.getY());
        }
        cell.destroy();
        this.board.popBubble(pos.col, pos.row);
        this.clearBubble(pos.col, pos.row);
    }

    /**
     * Used when the cell under the bubble is already taken. Picks the empty neighbour whose slot
     * centre is nearest the hit-circle centre, by squared distance. Subtracting 33.6842 from the
     * circle centre before taking the slot corner is the same as comparing the centres. bestIdx
     * starts at 0.
     */
    private void advanceShotTarget() {
        List<GridPosition> neighbors = this.board.getNeighbors(this.selectedCell);
        float bestDist = Float.MAX_VALUE;
        int bestIdx = 0;
        for (int i = 0; i < neighbors.size(); ++i) {
            if (this.board.getBubble(neighbors.get(i).col, neighbors.get(i).row).isEmpty()) {
                float dx = this.flyingBubble.getHitCircle().x - 33.6842f -
                        (neighbors.get(i).col * 67.3684f +
                                neighbors.get(i).row % 2 * 67.3684f / 2.0f);
                float dy = this.flyingBubble.getHitCircle().y - 33.6842f -
                        -(neighbors.get(i).row + 1) * 58.0f;
                float distSq = dx * dx + dy * dy;
                if (bestDist > distSq) {
                    bestIdx = i;
                    bestDist = distSq;
                }
            }
        }
        // The chosen neighbour becomes the landing cell.
        this.selectedCell.col = neighbors.get(bestIdx).col;
        this.selectedCell.row = neighbors.get(bestIdx).row;
        this.landBubble();
    }

    private void updateLanding() {
        // Grid cell under the flying bubble's hit circle
        Circle hit = this.flyingBubble.getHitCircle();
        // Inverts the layout from fillRow, where row r sits at y = -(r+1)*58 and odd rows shift
        // right by half a cell. For example, hit.y = -130 gives row 2 (no shift), and hit.x = 200 then
        // gives col (int)(200/67.3684) = 2.
        int row = (int) (-hit.y / 58.0f);
        int col = (int) ((hit.x - row % 2 * 67.3684f / 2.0f) / 67.3684f);
        this.selectedCell.col = col;
        this.selectedCell.row = row;
        // Outside the grid, for example past the last row, the bubble keeps flying. selectedCell
        // still holds the out-of-range cell.
        if (!this.board.inBounds(col, row)) {
            return;
        }
        List<GridPosition> neighbors = this.board.getNeighbors(this.selectedCell);
        // The bubble has already entered an occupied cell; it settles into the nearest free
        // neighbour instead.
        if (!this.board.getBubble(this.selectedCell.col, this.selectedCell.row).isEmpty()) {
            this.advanceShotTarget();
            return;
        }
        // Reaching the layer's top edge (circle top at y 0 or above) in row 0 lands the bubble
        // against the ceiling.
        if (this.flyingBubble.getHitCircle().y + this.flyingBubble.getHitCircle().radius >= 0.0f && this.selectedCell.row == 0) {
            if (!this.board.getBubble(this.selectedCell.col, this.selectedCell.row).isEmpty()) {
                this.advanceShotTarget();
            } else {
                this.landBubble();
            }
            return;
        }
        // Occupied neighbours whose circle overlaps the bubble's circle decide what happens.
        // Transparent and Coin cells are cleared and the bubble keeps moving, an egg explodes
        // instead of landing, and any other type lands it.
        for (int i = 0; i < neighbors.size(); ++i) {
            if (this.board.getBubble(neighbors.get(i).col, neighbors.get(i).row).isEmpty()) continue;
            if (this.getBubble(neighbors.get(i).col, neighbors.get(i).row).getHitCircle().overlaps(this.flyingBubble.getHitCircle())) {
                TileType hitType = this.board.getBubble(neighbors.get(i).col, neighbors.get(i).row).getType();
                if (hitType == TileType.Transparent) {
                    this.clearTransparentCell(neighbors.get(i));
                    continue;
                }
                if (hitType == TileType.Coin) {
                    this.collectCoin(neighbors.get(i));
                    continue;
                }
                if (Tile.isEggType(hitType)) {
                    this.explodeCell(neighbors.get(i));
                    return;
                }
                this.landBubble();
                return;
            } else {
                // Without overlap, a bubble in column 0 next to an occupied odd-row column-0
                // neighbour also lands, and so does one in the last column next to an even-row
                // last-column neighbour. These are the wall-side cells shifted by half a cell.
                if (neighbors.get(i).col == 0 && col == 0 && neighbors.get(i).row % 2 == 1) {
                    this.landBubble();
                    return;
                }
                if (neighbors.get(i).col != this.board.columns - 1 || col != this.board.columns - 1 || neighbors.get(i).row % 2 != 0) continue;
                this.landBubble();
                return;
            }
        }
    }

    /**
     * Per-frame state machine. Each branch handles one State, and most hand over to the next state
     * after a timer, a counter reaching zero, or a landing.
     */
    @Override
    public void act(float delta) {
        // Returning before super.act also freezes every running action.
        if (this.paused) {
            return;
        }
        super.act(delta);
        if (this.state == State.Move) {
            // Walls reflect the horizontal speed and clamp the bubble so its left edge stays
            // between 0 and getWidth() minus one cell (67.3684).
            double moveX = this.flyingBubble.getX() + this.velocityX;
            double moveY = this.flyingBubble.getY() + this.velocityY;
            if (moveX <= 0.0) {
                this.velocityX = -this.velocityX;
                moveX = 0.0;
                this.bounceDirection = -this.bounceDirection;
            } else if (moveX + 67.3684f >= this.getWidth()) {
                this.velocityX = -this.velocityX;
                moveX = this.getWidth() - 67.3684f;
                this.bounceDirection = -this.bounceDirection;
            }
            // The layer's y is passed along each frame because updateLanding maps the hit circle
            // with the layer-local grid formula.
            this.flyingBubble.setPosition((float) moveX, (float) moveY);
            this.flyingBubble.setHitCircleOffset(this.cellLayer.getY());
            this.updateLanding();
        } else if (this.state == State.Fall) {
            // Waits for counted effects to finish, then drops every bubble findFallingBubbles
            // reports. Dropped bubbles count toward poppedCount for the praise tiers.
            if (this.animationsRunning == 0) {
                MatchList fallingCells = this.board.findFallingBubbles();
                for (GridPosition pos : fallingCells) {
                    this.dropCell(pos);
                    ++this.poppedCount;
                }
                this.stateTimer = 0.0;
                this.state = State.PrepareWait;
            }
        } else if (this.state == State.AutoMove) {
            // Fires one automatic throw every 0.3 s while moves remain. For example, 4 moves left
            // give throws at 0.3, 0.6, 0.9 and 1.2 s, and Finish begins at 1.5 s.
            this.stateTimer += delta;
            if (this.stateTimer >= autoStepDelay) {
                this.comboCount = 0;
                if (this.movesLeft > 0) {
                    this.wobbleAndPop();
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.Shoot1);
                    this.shooterType = TileType.sqEmpty;
                    this.useMove(false);
                    this.stateTimer = 0.0;
                } else {
                    // With no moves left, the cannon is left on its last frame and Finish starts.
                    // After a goal, a bat drops from the stage top to y 593 over 0.3 s, and the
                    // win text then slides in from the left edge.
                    this.cannon.showLastFrame();
                    this.stateTimer = 0.0;
                    this.state = State.Finish;
                    if (this.bonusReached) {
                        SpriteAnimationActor bat = new SpriteAnimationActor(Initializer.batAssets.createSprites("bat"), 0.1f);
                        bat.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
                        bat.setPosition((640.0f - bat.getWidth()) / 2.0f, this.getStage().getHeight());
                        this.addActor(bat);
                        bat.addAction(Actions.sequence(Actions.moveTo((640.0f - bat.getWidth()) / 2.0f, 593.0f, 0.3f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                TextureActor text = new TextureActor(Initializer.playAtlas.findRegion("text you win"));
                                text.setPosition(-text.getWidth(), 493.0f - text.getHeight());
                                BubbleBoard.this.addActor(text);
                                text.addAction(Actions.moveTo((640.0f - text.getWidth()) / 2.0f, 593.0f - text.getHeight(), 0.2f));
                                SoundManager.getInstance().playSound(SoundManager.SoundEffect.BatAppear);
                            }
                        })));
                    }
                }
            }
        } else if (this.state == State.Finish) {
            // Finish waits for the same 0.3 s, for the score labels to clear, and for counted
            // animations to end.
            this.stateTimer += delta;
            // Ends only after the 0.3 s delay, once the popup layer's hasChildren() check is false and no
            // counted animation is still running.
            if (this.stateTimer >= autoStepDelay && !this.popupLayer.hasChildren() && this.animationsRunning == 0) {
                // State None is set before the chefwin animation, so this block runs once.
                // onBoardEnded is sent from that animation's finish listener.
                if (this.bonusReached) {
                    this.state = State.None;
                    this.chefSprite.setVisible(false);
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.TargetComplete);
                    SpriteAnimationActor wave = new SpriteAnimationActor(Initializer.chefAssets.createSprites("chefwin"), 0.05f, 6, true);
                    wave.setPosition(this.chefSprite.getX(), this.chefSprite.getY());
                    this.addActor(wave);
                    wave.setFinishListener(new CompletionListener() {
                        @Override
                        public void onComplete() {
                            BubbleBoard.this.chefSprite.setVisible(true);
                            if (BubbleBoard.this.boardListener != null) {
                                BubbleBoard.this.boardListener.onBoardEnded();
                                BubbleBoard.this.state = State.None;
                            }
                        }
                    });
                    return;
                }
                this.boardListener.onBoardEnded();
                this.state = State.None;
            }
        } else if (this.state == State.PrepareWait) {
            // Settles the board 0.4 s after the drop before play resumes.
            this.stateTimer += delta;
            if (this.stateTimer >= 0.4f) {
                this.stateTimer = 0.0;
                // In auto-fire it goes straight to AutoMove. The row adjustment, type refresh,
                // praise text and scroll below are skipped.
                if (this.autoFire) {
                    this.state = State.AutoMove;
                    return;
                }

                // A streak of 5 or more matching shots plays one of two voices, chosen at random.
                if (this.comboCount >= 5) {
                    if (MathUtils.randomBoolean()) {
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.VoiceCool);
                    } else {
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.VoiceHaha);
                    }
                }
                // The model's visited marks are cleared before the rows are adjusted.
                this.board.clearVisited();
                // adjustRows can change board.rows, and syncRows must follow right away so
                // bubbleRows stays the same size before getBubble is used again.
                this.board.adjustRows();
                this.syncRows();
                // nextType is given each current type and may keep it or change it. The actor's
                // tile is replaced only when the type changed.
                if (this.shooterBubble != null) {
                    TileType oldShooterType = this.shooterType;
                    this.shooterType = this.board.nextType(this.shooterType);
                    if (oldShooterType != this.shooterType) {
                        this.shooterBubble.updateItem(new Tile(this.shooterType));
                    }
                    if (this.queuedBubble != null) {
                        TileType oldQueuedType = this.queuedType;
                        this.queuedType = this.board.nextType(this.queuedType);
                        if (oldQueuedType != this.queuedType) {
                            this.queuedBubble.updateItem(new Tile(this.queuedType));
                        }
                    }
                }
                // Higher levels need more pops for the same praise: handicap is 1 above level 20 and 2
                // above level 50. For example, at level 30, 11 pops count as 10, which shows
                // "awesome" (2).
                int handicap = 0;
                if (this.board.level.levelNumber > 50) {
                    handicap = 2;
                } else if (this.board.level.levelNumber > 20) {
                    handicap = 1;
                }
                if (this.poppedCount - handicap >= 12) {
                    this.showComboText(3);
                } else if (this.poppedCount - handicap >= 10) {
                    this.showComboText(2);
                } else if (this.poppedCount - handicap >= 7) {
                    this.showComboText(1);
                }
                // Same height formula as lowerBoard. When the layer or the board top is above
                // getStage().getHeight() - 100, the layer slides to boardTop, which is clamped up to that
                // threshold. The slide takes 0.003 s per unit; a 200-unit move takes 0.6 s.
                float boardTop = (this.board.rows - 1) * 58.0f + 510.0f;
                if (this.cellLayer.getY() > this.getStage().getHeight() - 100.0f || boardTop > this.getStage().getHeight() - 100.0f) {
                    if (boardTop <= this.getStage().getHeight() - 100.0f) {
                        boardTop = this.getStage().getHeight() - 100.0f;
                    }
                    // State None keeps input and act idle while the layer slides. The runnable
                    // returns to Wait.
                    this.state = State.None;
                    this.cellLayer.addAction(Actions.sequence(Actions.moveTo(0.0f, boardTop, Math.abs(boardTop - this.cellLayer.getY()) * 0.003f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            BubbleBoard.this.stateTimer = 0.0;
                            BubbleBoard.this.idleTimer = 0.0;
                            BubbleBoard.this.state = State.Wait;
                        }
                    })));
                } else {
                    this.stateTimer = 0.0;
                    this.idleTimer = 0.0;
                    this.state = State.Wait;
                }
            }
        } else if (this.state == State.Wait) {
            // Idle hints while the player waits.
            this.idleTimer += delta;
            // Hints show only with more than one move left, so a queued bubble exists to swap
            // with. Setting the timer to -3 spaces the next hint 6 s away.
            if (this.idleTimer >= 3.0 && this.movesLeft > 1) {
                this.idleTimer = -3.0;
                // Each arrow blinks twice (0.4 s in, 0.2 s hold, 0.4 s out) and then waits 5 s.
                this.swapLeft.addAction(Actions.sequence(Actions.repeat(2, Actions.sequence(Actions.alpha(1.0f, 0.4f), Actions.delay(0.2f), Actions.alpha(0.0f, 0.4f))), Actions.delay(5.0f)));
                this.swapRight.addAction(Actions.sequence(Actions.repeat(2, Actions.sequence(Actions.alpha(1.0f, 0.4f), Actions.delay(0.2f), Actions.alpha(0.0f, 0.4f))), Actions.delay(5.0f)));
                // Shakes 1 to 4 normal bubbles chosen at random from the lowest six rows (or all
                // rows if fewer), skipping any that still run actions. It gives up after 11
                // rejected picks.
                int bubblesToShake = MathUtils.random(1, 4);
                int attempts = 0;
                while (bubblesToShake != 0 && attempts <= 10) {
                    int randomCol = MathUtils.random(0, this.board.columns - 1);
                    int randomRow = MathUtils.random(this.board.rows - 6 >= 0 ? this.board.rows - 6 : 0, this.board.rows - 1);
                    if (!Tile.isNormalType(this.board.getBubble(randomCol, randomRow).getType()) || this.getBubble(randomCol, randomRow).getActions().size != 0) {
                        ++attempts;
                        continue;
                    }
                    this.getBubble(randomCol, randomRow).playIdleAnimation();
                    --bubblesToShake;
                }
            }
        }
    }

    /**
     * No range check: a position outside bubbleRows throws IndexOutOfBoundsException. A cell
     * without an actor returns null.
     */
    private CellGroup getBubble(int col, int row) {
        return this.bubbleRows.get(row).get(col);
    }

    private void setBubble(int col, int row, CellGroup tile) {
        this.bubbleRows.get(row).set(col, tile);
    }

    /**
     * Makes bubbleRows match board.rows after adjustRows. Missing rows are appended filled with
     * nulls, and extra rows are removed from the end.
     */
    private void syncRows() {
        if (this.bubbleRows.size() < this.board.rows) {
            for (int x = this.bubbleRows.size(); x < this.board.rows; ++x) {
                List<CellGroup> row = new ArrayList<CellGroup>(this.board.columns);
                for (int col = 0; col < this.board.columns; ++col) {
                    row.add(null);
                }
                this.bubbleRows.add(row);
            }
        } else if (this.bubbleRows.size() > this.board.rows) {
            for (int x = this.bubbleRows.size() - 1; x >= this.board.rows; --x) {
                this.bubbleRows.remove(x);
            }
            // After shrinking, the lowest 14 remaining rows get setVisible(true).
            int startRow = this.bubbleRows.size() - 1 - 13;
            if (startRow < 0) {
                startRow = 0;
            }
            for (int row = this.bubbleRows.size() - 1; row >= startRow; --row) {
                for (int col = 0; col < this.board.columns; ++col) {
                    if (this.getBubble(col, row) != null) {
                        this.getBubble(col, row).setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Empties only the actor slot. Removing the actor from the stage and clearing the model are
     * left to the caller.
     */
    private void clearBubble(int col, int row) {
        this.bubbleRows.get(row).set(col, null);
    }

    /**
     * Runs once the flying bubble has landed on selectedCell. It applies the landing's side
     * effects and collects matches into matchCells, then always hands over to Fall.
     */
    private void resolveShot() {
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Pop);
        this.matchCells = new MatchList();
        List<GridPosition> neighbors = this.board.getNeighbors(this.selectedCell);
        for (GridPosition pos : neighbors) {
            CellGroup tile = this.getBubble(pos.col, pos.row);
            if (tile == null) {
                continue;
            }
            // Neighbours are nudged 10 units away from the landed cell and back, 0.3 s each way.
            // Rows grow downward, so dy is negated: a neighbour one row below moves 10 units down.
            float dx = (pos.col - this.selectedCell.col) * 10;
            float dy = (pos.row - this.selectedCell.row) * 10;
            tile.clearActions();
            tile.addAction(Actions.sequence(Actions.moveBy(dx, -dy, 0.3f), Actions.moveBy(-dx, dy, 0.3f)));
        }
        boolean fail = false;
        // A Boom shot skips the neighbour checks and detonates where it landed.
        if (this.shotType != TileType.Boom) {
            // The first hole, blocker or egg next to the landed bubble ends the shot
            for (GridPosition pos : neighbors) {
                // A neighbouring hole swallows the shot: the bubble shrinks into the hole's centre
                // over 0.6 s, the cell is emptied, and nothing is matched.
                if (this.board.getBubble(pos.col, pos.row).isType(TileType.Hole)) {
                    final CellGroup holeTile = this.getBubble(pos.col, pos.row);
                    final CellGroup shotTile = this.getBubble(this.selectedCell.col, this.selectedCell.row);
                    shotTile.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(holeTile.getX() + 33.6842f, holeTile.getY() + 33.6842f, 0.6f), Actions.sizeTo(1.0f, 1.0f, 0.6f)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            shotTile.destroy();
                        }
                    })));
                    this.clearBubble(this.selectedCell.col, this.selectedCell.row);
                    this.board.popBubble(this.selectedCell.col, this.selectedCell.row);
                    fail = true;
                    break;
                }
                // A monster2 neighbour knocks the shot away, 320..700 right and 960 down over 0.8
                // s. It also shows the "-1 move" penalty, and nothing is matched.
                if (this.board.getBubble(pos.col, pos.row).isType(TileType.monster2)) {
                    final CellGroup shotTile = this.getBubble(this.selectedCell.col, this.selectedCell.row);
                    shotTile.addAction(Actions.sequence(Actions.moveBy(MathUtils.random(320, 700), -960.0f, 0.8f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            shotTile.destroy();
                        }
                    })));
                    CellGroup monsterTile = this.getBubble(pos.col, pos.row);
                    this.showMonsterFail(monsterTile.getX(), monsterTile.getY() + this.cellLayer.getY());
                    this.clearBubble(this.selectedCell.col, this.selectedCell.row);
                    this.board.popBubble(this.selectedCell.col, this.selectedCell.row);
                    fail = true;
                    break;
                }
                // An unfrozen thunder neighbour fires but does not stop the scan.
                if (this.board.getBubble(pos.col, pos.row).level == 0 && this.board.getBubble(pos.col, pos.row).effect == Tile.TileEffect.ThunderH) {
                    this.strikeThunder(pos);
                    continue;
                }
                // An egg neighbour explodes. The shot itself then matches nothing, but its bubble
                // stays in place.
                if (!this.board.getBubble(pos.col, pos.row).isEgg()) continue;
                this.explodeCell(pos);
                fail = true;
                break;
            }
            // Other monster neighbours show the "-1 move" penalty for the first one found, but
            // matching still goes ahead.
            if (!fail) {
                for (GridPosition pos : neighbors) {
                    if (!this.board.getBubble(pos.col, pos.row).isMonster()) continue;
                    CellGroup monsterTile = this.getBubble(pos.col, pos.row);
                    this.showMonsterFail(monsterTile.getX(), monsterTile.getY() + this.cellLayer.getY());
                    break;
                }
            }
        } else {
            this.explodeBoom(this.selectedCell);
        }
        if (!fail) {
            // A Color bubble joins with each adjacent normal group of 2 or more. A single normal
            // neighbour joins only if another unfrozen neighbour has the same type. Overlapping
            // groups can add a cell twice, and popCell then returns early on the already emptied
            // cell.
            if (this.shotType == TileType.Color && !this.board.getBubble(this.selectedCell.col, this.selectedCell.row).isEmpty()) {
                List<GridPosition> connectedRoots = this.board.getNeighbors(this.selectedCell);
                this.matchCells.add(new GridPosition(this.selectedCell));
                this.board.getBubble(this.selectedCell.col, this.selectedCell.row).exploded = true;
                for (GridPosition pos : connectedRoots) {
                    if (!Tile.isNormalType(this.board.getBubble(pos.col, pos.row).getType())) continue;
                    MatchList connected = this.board.findConnected(pos);
                    if (connected.size() >= 2) {
                        this.matchCells.addAll(connected.subList(0, connected.size()));
                        continue;
                    }
                    boolean cluster = false;
                    for (GridPosition pos2 : connectedRoots) {
                        if (pos2.isSameAs(pos) || this.board.getBubble(pos2.col, pos2.row).level != 0 || !this.board.getBubble(pos2.col, pos2.row).sameType(this.board.getBubble(pos.col, pos.row))) continue;
                        this.matchCells.add(pos);
                        cluster = true;
                        break;
                    }
                    if (!cluster) {
                        // A lone neighbour that joined no group gets its exploded flag cleared.
                        this.board.getBubble(pos.col, pos.row).exploded = false;
                    }
                }
            } else if (this.shotType != TileType.Boom) {
                // A normal shot matches the group connected to the landed cell.
                this.matchCells = this.board.findConnected(this.selectedCell);
            }
            // Fewer than 3 cells pop nothing for a normal shot and break the streak. A Boom shot
            // keeps the streak, and a Color shot pops whatever it collected.
            if (this.matchCells.size() < 3 && this.shotType != TileType.Color) {
                if (this.shotType != TileType.Boom) {
                    this.comboCount = 0;
                }
            } else {
                // For example, a Color bubble beside one pair collects 3 cells and raises the
                // streak. Beside a lone match it collects 2, which still pop but reset the streak.
                if (this.matchCells.size() >= 3) {
                    ++this.comboCount;
                } else {
                    this.comboCount = 0;
                }
                for (GridPosition pos : this.matchCells) {
                    ++this.poppedCount;
                    this.popCell(pos.col, pos.row, PopKind.Normal);
                }
            }
        }
        // Fall follows even a failed shot, so loose bubbles are still dropped.
        this.stateTimer = 0.0;
        this.state = State.Fall;
    }

    /**
     * The model cell and the actor slot are emptied at once, while the actor falls separately.
     */
    private void dropCell(GridPosition pos) {
        this.dropBubble(this.getBubble(pos.col, pos.row), this.board.getBubble(pos.col, pos.row).getType());
        this.board.popBubble(pos.col, pos.row);
        this.clearBubble(pos.col, pos.row);
    }

    /**
     * Moves the actor from the grid to the board, keeping its screen position, and wobbles it down
     * to a random spot. It then scores and shows a pop animation. The fall is not counted in
     * animationsRunning.
     */
    private void dropBubble(final CellGroup tile, final TileType blockType) {
        tile.setVisible(false);
        float y = tile.getY();
        // A grid actor's y is layer-local, so the layer offset is added before re-parenting.
        if (tile.getParent() == this.cellLayer) {
            y += this.cellLayer.getY();
        }
        tile.setPosition(tile.getX(), y);
        this.addActor(tile);
        tile.setVisible(true);
        // A falling monster starts the chef bonus animation, until an egg has exploded.
        if (Tile.isMonsterType(blockType) && !this.bonusReached) {
            this.showChefBonus();
        }
        float offset = MathUtils.random(30, 100);
        float dx = MathUtils.randomBoolean() ? -offset : offset;
        tile.clearActions();
        tile.addAction(Actions.sequence(WobbleMoveAction.create(tile.getX() + dx, 110 + MathUtils.random(100)), Actions.run(new Runnable() {
            @Override
            public void run() {
                // The score is read when the fall ends, so a streak change in the meantime counts.
                // For example, a streak of 2 gives 25.
                int score = 15 + 5 * BubbleBoard.this.comboCount;
                if (BubbleBoard.this.bonusReached) {
                    score = 40;
                }
                BubbleBoard.this.showScore(score, tile.getX() + 33.6842f, tile.getY() + 33.6842f, blockType);
                SpriteAnimationActor popAnimation = new SpriteAnimationActor(Initializer.animationAssets.createSprites("dis"), 0.05f, 1);
                popAnimation.setFadeOut(0.0f, 0.1f);
                popAnimation.setPosition(tile.getX() - (popAnimation.getWidth() - 67.3684f) / 2.0f,
                        tile.getY() - (popAnimation.getHeight() - 67.3684f) / 2.0f);
                BubbleBoard.this.addActor(popAnimation);
                tile.remove();
            }
        })));
    }

    /**
     * Ends the level goal: the egg flies to the centre and grows to four cells wide (4*67.3684 =
     * 269.47), and the cell is emptied. It also notifies onGoalReached, turns on auto-fire and
     * moves to Fall.
     */
    private void explodeCell(GridPosition pos) {
        this.bonusReached = true;
        final CellGroup eggTile = this.getBubble(pos.col, pos.row);
        eggTile.toFront();
        // The egg is still in cellLayer, so the layer's y is subtracted to place it at board
        // height 500.
        eggTile.addAction(Actions.sequence(Actions.moveTo((this.getWidth() - 67.3684f) / 2.0f, 500.0f - this.cellLayer.getY(), 0.2f), Actions.sizeTo(269.4736f, 269.4736f, 0.6f), Actions.delay(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                eggTile.destroy();
            }
        })));
        this.board.popBubble(pos.col, pos.row);
        this.clearBubble(pos.col, pos.row);
        // Reached from updateLanding, the shot never landed, so its bubble is dropped. shotType
        // becomes sqEmpty, and showScore then shows no label for it.
        if (this.flyingBubble != null) {
            this.dropBubble(this.flyingBubble, this.shotType);
            this.shotType = TileType.sqEmpty;
            this.flyingBubble = null;
        }
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Complete);
        if (this.boardListener != null) {
            this.boardListener.onGoalReached();
        }
        // The state here is Move or Match, neither of which enableAutoFire switches. Fall and
        // PrepareWait then lead to AutoMove.
        this.enableAutoFire();
        this.stateTimer = 0.0;
        this.state = State.Fall;
    }

    /**
     * Takes one ice level off each frozen neighbour of a cell.
     */
    private void breakIceAround(int col, int row) {
        List<GridPosition> adjacentCells = this.board.getNeighbors(new GridPosition(col, row));
        for (GridPosition pos : adjacentCells) {
            if (this.board.getBubble(pos.col, pos.row).level > 0) {
                this.breakIceAt(pos.col, pos.row);
            }
        }
    }

    /**
     * Removes one cell. The animation depends on the kind, and the outcome depends on the tile's
     * type.
     */
    private void popCell(int col, int row, PopKind popType) {
        Tile cell = this.board.getBubble(col, row);
        // An empty cell is skipped. This covers duplicates in matchCells and cells already emptied
        // by a chain reaction.
        if (cell.isEmpty()) {
            return;
        }
        CellGroup tile = this.getBubble(col, row);
        SpriteAnimationActor popAnimation;
        if (popType == PopKind.Normal) {
            popAnimation = new SpriteAnimationActor(Initializer.animationAssets.createSprites("dis"), 0.05f, 1);
            popAnimation.setFadeOut(0.0f, 0.1f);
        } else if (popType == PopKind.Thunder) {
            popAnimation = new SpriteAnimationActor(Initializer.animationAssets.createSprites("sthunder"), 0.1f, 1);
        } else {
            popAnimation = new SpriteAnimationActor(Initializer.animationAssets.createSprites("sboom"), 0.1f, 1);
        }
        popAnimation.setPosition(tile.getX() - (popAnimation.getWidth() - 67.3684f) / 2.0f,
                tile.getY() - (popAnimation.getHeight() - 67.3684f) / 2.0f);
        popAnimation.setFadeOut(0.0f, 0.1f);
        this.cellLayer.addActor(popAnimation);
        // A frozen cell only loses one ice level and stays in place.
        if (cell.level > 0) {
            this.breakIceAt(col, row);
        } else {
            // For ThunderH, strikeThunder clears the effect first, so its own popCell of this cell
            // takes the plain branch.
            if (cell.effect != Tile.TileEffect.None) {
                this.triggerCellEffect(col, row);
            } else if (cell.isType(TileType.Coin)) {
                this.collectCoin(new GridPosition(col, row));
            } else if (cell.isType(TileType.Transparent)) {
                this.clearTransparentCell(new GridPosition(col, row));
            } else if (cell.isEgg()) {
                this.explodeCell(new GridPosition(col, row));
            } else {
                // Normal bubbles score 15 + 5 * comboCount (for example, 20 at a streak of 1) and
                // crack ice on their neighbours. Other types score a flat 50.
                int score = 15 + 5 * this.comboCount;
                if (cell.isNormal()) {
                    this.breakIceAround(col, row);
                } else {
                    score = 50;
                }
                // The actor's position is layer-local, so the layer's offset is added to report a
                // board position.
                this.showScore(score, tile.getX() + this.cellLayer.getX() + 33.6842f, tile.getY() + this.cellLayer.getY() + 33.6842f, cell.getType());
                tile.destroy();
            }
            this.board.popBubble(col, row);
            this.clearBubble(col, row);
        }
    }

    /**
     * The burst uses the region named for the current level, before it is decremented. For
     * example, level 2 shows ice2 and then becomes 1.
     */
    private void breakIceAt(int col, int row) {
        Tile cell = this.board.getBubble(col, row);
        Actor actor = this.getBubble(col, row);
        if (cell.level > 0) {
            BubbleBurstEffect burst = new BubbleBurstEffect(Initializer.animationAssets.findRegions("ice" + cell.level));
            burst.setPosition(actor.getX(), actor.getY());
            this.cellLayer.addActor(burst);
            --cell.level;
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.Break);
            if (actor instanceof CellGroup) {
                ((CellGroup) actor).updateIce(cell);
            }
        }
    }

    /**
     * Detonates a bomb at pos. It pops the bomb cell first, then the DelayedHitEffect calls back
     * for each neighbour. Cells in the second ring only shake.
     */
    private void explodeBoom(GridPosition pos) {
        ++this.animationsRunning;
        CellGroup bombTile = this.getBubble(pos.col, pos.row);
        float cx = bombTile.getX() + 33.6842f;
        float cy = bombTile.getY() + 33.6842f;
        final GridPosition origin = new GridPosition(pos);
        this.popCell(pos.col, pos.row, PopKind.Boom);
        // Hits on the origin, outside the grid, or on locker2 cells are ignored.
        DelayedHitEffect boomEffect = new DelayedHitEffect(Initializer.animationAssets.createSprites("boom"), origin, this.board.getNeighbors(origin), new CellListener() {
            @Override
            public void onCellHit(int col, int row) {
                if ((origin.col != col || origin.row != row) && board.inBounds(col, row) && !board.getBubble(col, row).isType(TileType.locker2)) {
                    BubbleBoard.this.popCell(col, row, PopKind.Boom);
                }
            }
        }, new CompletionListener() {
            @Override
            public void onComplete() {
                --BubbleBoard.this.animationsRunning;
            }
        });
        // The effect is centred on the bomb's centre, which is read before popCell destroys the
        // actor.
        boomEffect.setSize(380.0f, 442.0f);
        boomEffect.setPosition(cx - boomEffect.getWidth() / 2.0f, cy - boomEffect.getHeight() / 2.0f);
        boomEffect.setFadeOut(0.0f, 0.1f);
        this.cellLayer.addActor(boomEffect);
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Explosion);
        shakeNeighbors(pos);
    }

    /**
     * Sweeps a horizontal strike across the layer at the cell's centre height. Each cell the
     * ThunderEffect reports is popped with the Thunder kind, except the origin.
     */
    private void strikeThunder(final GridPosition pos) {
        ++this.animationsRunning;
        float originY = this.getBubble(pos.col, pos.row).getY() + 33.6842f;
        // Clearing the effect before popCell keeps the origin cell from starting a second strike.
        this.board.getBubble(pos.col, pos.row).effect = Tile.TileEffect.None;
        this.getBubble(pos.col, pos.row).removeBoostEffects();
        this.popCell(pos.col, pos.row, PopKind.Thunder);
        ThunderEffect strike = new ThunderEffect(pos, this.board.columns, this.board.rows, new CellListener() {
            @Override
            public void onCellHit(int col, int row) {
                if ((pos.col != col || pos.row != row) && board.inBounds(col, row)) {
                    BubbleBoard.this.popCell(col, row, PopKind.Thunder);
                }
            }
        }, new CompletionListener() {
            @Override
            public void onComplete() {
                --BubbleBoard.this.animationsRunning;
            }
        });
        strike.setPosition(0.0f, originY - strike.getHeight() / 2.0f);
        this.cellLayer.addActor(strike);
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);
    }

    /**
     * Receives the firing, scoring, coin, goal and end-of-board callbacks.
     */
    public void setListener(TouchListener listener) {
        this.boardListener = listener;
    }

    /**
     * Starts auto-fire right away only from Wait or Finish. From any other state it starts at the
     * next PrepareWait. Coming from Finish, Finish is entered again after the remaining moves are
     * thrown.
     */
    public void enableAutoFire() {
        this.autoFire = true;
        if (this.state == State.Wait) {
            this.stateTimer = 0.0;
            this.state = State.AutoMove;
        }
        if (this.state == State.Finish) {
            this.stateTimer = 0.0;
            this.state = State.AutoMove;
        }
    }

    /**
     * With moves set to 0, the next AutoMove step skips throwing and goes straight to Finish.
     */
    public void finishAutoFire() {
        this.movesLeft = 0;
        this.autoFire = true;
        if (this.state == State.Wait) {
            this.stateTimer = 0.0;
            this.state = State.AutoMove;
        }
    }

    /**
     * Only ThunderH has an action; other effects do nothing here.
     */
    private void triggerCellEffect(int col, int row) {
        Tile cell = this.board.getBubble(col, row);
        switch (cell.effect) {
            case ThunderH:
                this.strikeThunder(new GridPosition(col, row));
                break;
            default:
                break;
        }
    }

    /**
     * The listener receives every score. A label is shown only for a known type.
     */
    private void showScore(int points, float screenX, float screenY, TileType blockType) {
        if (this.boardListener != null) {
            this.boardListener.onPointsScored(screenX, screenY, points);
        }
        if (blockType == TileType.sqEmpty) {
            return;
        }
        // Non-normal types borrow Type1's font, which is chosen by the name of the type.
        if (!Tile.isNormalType(blockType)) {
            blockType = TileType.Type1;
        }
        final LabelActor label = new LabelActor("" + points, GameApp.assets.get("fonts/" + Tile.nameOf(blockType) + ".fnt", BitmapFont.class));
        label.setPosition(screenX - label.getWidth() / 2.0f, screenY - label.getHeight() / 2.0f);
        Effects.applyAction(label, Actions.run(new Runnable() {
            @Override
            public void run() {
                label.remove();
            }
        }));
        this.popupLayer.addActor(label);
    }

    /**
     * Shakes the ring two steps out: neighbours of neighbours that are not neighbours themselves,
     * each added once. Cells without an actor are skipped.
     */
    private void shakeNeighbors(GridPosition pos) {
        MatchList adjacentCells = this.board.getNeighbors(pos);
        MatchList windowCells = new MatchList();
        for (GridPosition neighbor : adjacentCells) {
            MatchList nearbyCells = this.board.getNeighbors(neighbor);
            for (GridPosition candidate : nearbyCells) {
                if (!adjacentCells.matches(candidate) && !windowCells.matches(candidate)) {
                    windowCells.add(candidate);
                }
            }
        }
        for (GridPosition coord : windowCells) {
            CellGroup cell = this.getBubble(coord.col, coord.row);
            if (cell == null) {
                continue;
            }
            // The push shrinks with distance from selectedCell, about 30/d per axis. For example,
            // two columns right gives 15, and one row below gives 30 down.
            float dx = coord.col == this.selectedCell.col ? 0.0f : 1.0f / (coord.col - this.selectedCell.col) * 30.0f;
            float dy = coord.row == this.selectedCell.row ? 0.0f : 1.0f / (coord.row - this.selectedCell.row) * 30.0f;
            cell.clearActions();
            cell.addAction(Actions.sequence(Actions.moveBy(dx, -dy, 0.3f), Actions.moveBy(-dx, dy, 0.3f)));
        }
    }

    /**
     * Tier 1, 2 and 3 show good, awesome and perfect. The text grows from 1x1 to full size with a
     * bounce over 0.3 s at y 550, holds for 0.3 s, then fades out and is removed. Any other tier
     * shows nothing.
     */
    private void showComboText(int tier) {
        TextureActor combo = null;
        if (tier == 1) {
            combo = new TextureActor(Initializer.playAtlas.findRegion("txt_good"));
        } else if (tier == 2) {
            combo = new TextureActor(Initializer.playAtlas.findRegion("txt_awesome"));
        } else if (tier == 3) {
            combo = new TextureActor(Initializer.playAtlas.findRegion("txt_perfect"));
        }
        if (combo != null) {
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.VoiceHaha);
            float originW = combo.getWidth();
            float originH = combo.getHeight();
            combo.setPosition((640.0f - originW) / 2.0f, 550.0f);
            combo.setSize(1.0f, 1.0f);
            final TextureActor popup = combo;
            combo.addAction(Actions.sequence(Actions.sizeTo(originW, originH, 0.3f, Interpolation.bounceOut), Actions.delay(0.3f), Actions.alpha(0.0f, 0.15f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    popup.remove();
                }
            })));
            this.addActor(combo);
            // The chef bonus also plays with each praise text.
            this.showChefBonus();
        }
    }

    /**
     * At most one bonus animation runs at a time. While one is playing, a new call only hides the
     * chef sprite again. The finish listener shows the chef again and clears the field so the next
     * call can start another.
     */
    private void showChefBonus() {
        this.chefSprite.setVisible(false);
        if (this.chefBonus == null) {
            this.chefBonus = new SpriteAnimationActor(Initializer.chefAssets.createSprites("chef_bonus"), 0.07f, 1);
            this.chefBonus.setPosition(this.chefSprite.getX(), this.chefSprite.getY());
            this.addActorAfter(this.chefSprite, this.chefBonus);
            this.chefBonus.setFinishListener(new CompletionListener() {
                @Override
                public void onComplete() {
                    BubbleBoard.this.chefSprite.setVisible(true);
                    BubbleBoard.this.chefBonus = null;
                }
            });
        }
    }

    /**
     * Shows the tutorial hint at hintIndex and advances the index. When no hints remain, the
     * tutorial is turned off.
     */
    private void showMission() {
        if (this.board.level.hasTutorial && this.board.level.hintIndex < this.board.level.tutorialTargets.size()) {
            float targetX;
            float targetY;
            GridPosition pos = this.board.level.tutorialTargets.get(this.board.level.hintIndex);
            // A grid target is converted to board coordinates by adding the layer offset. A
            // negative column targets the shooter bubble.
            if (pos.col >= 0) {
                targetX = this.getBubble(pos.col, pos.row).getX();
                targetY = this.getBubble(pos.col, pos.row).getY() + this.cellLayer.getY();
            } else {
                targetX = this.shooterBubble.getX();
                targetY = this.shooterBubble.getY();
            }
            // A popup that would pass x 640 (478 wide from targetX) is placed at x 162 instead. A
            // negative column in the target means the hint points at the shooter.
            this.missionPopup = Effects.createPopup(targetX + 478.0f >= 640.0f ? 162.0f : targetX, targetY - 150.0f, this.board.level.tutorialText.get(this.board.level.hintIndex));
            this.missionPopup.getChildren().get(0).setPosition(-this.getX(), 0.0f);
            this.missionPopup.addAction(Actions.sequence(Actions.alpha(1.0f, 0.2f)));
            this.addActor(this.missionPopup);
            GameApp.assets.get("fonts/fntMission.fnt", BitmapFont.class).getData().setScale(this.board.level.speedFactor);
            // A copy of the target cell goes inside the popup at the same screen spot, since its
            // position is made relative to the popup.
            if (pos.col >= 0) {
                CellGroup targetCell = new CellGroup(this.board.getBubble(pos.col, pos.row));
                targetCell.setPosition(targetX - missionPopup.getX(), targetY - missionPopup.getY());
                missionPopup.addActor(targetCell);
            } else {
                if (this.shooterBubble != null) {
                    this.shooterBubble.toFront();
                }
                if (this.queuedBubble != null) {
                    this.queuedBubble.toFront();
                }
            }
            this.board.level.hintIndex++;
            return;
        }
        // With no tutorial or no hints left, both flags are cleared so touches are no longer held
        // back.
        this.board.level.enabled = false;
        this.board.level.hasTutorial = false;
    }

    /**
     * Changes the type only while a shooter bubble is loaded. The existing actor is kept and given
     * a new tile.
     */
    public void setShooterType(TileType type) {
        if (this.shooterType != TileType.sqEmpty) {
            this.shooterType = type;
            this.shooterBubble.updateItem(new Tile(this.shooterType));
        }
    }

    public void applyBooster(TileType type) {
        setShooterType(type);
    }

    /**
     * Passes straight through to the aim line.
     */
    public void extendAimLine() {
        this.aimLine.extendPath();
    }

    /**
     * Maps a board point to a grid cell with the same formula as updateLanding, after removing the
     * layer offset. For example, with the layer at 1000, the point (200, 870) gives row 130/58 = 2
     * and col 2.
     */
    public boolean isBubbleAt(float screenX, float screenY) {
        int row = (int) (Math.abs(screenY - this.cellLayer.getY()) / 58.0f);
        int col = (int) ((screenX - row % 2 * 67.3684f / 2.0f) / 67.3684f);
        return this.board.inBounds(col, row) && !this.board.getBubble(col, row).isEmpty();
    }

    /**
     * Shows a "-1 move" label that flies to the move counter over 1 s, and then takes a move if
     * any are left. As a penalty, useMove advances the queue only in auto-fire.
     */
    private void showMonsterFail(float screenX, float screenY) {
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Monster_Fail);
        BitmapFont font = GameApp.assets.get("fonts/fntMission.fnt", BitmapFont.class);
        font.getData().setScale(0.7f);
        final LabelActor label = new LabelActor("-1 move", font, LabelActor.Alignment.Center);
        label.setPosition(screenX + 33.6842f, screenY + 33.6842f);
        label.addAction(Actions.sequence(Actions.moveTo(this.movesLabel.getX(), this.movesLabel.getY() + this.movesLabel.getWidth() / 2.0f, 1.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (BubbleBoard.this.movesLeft > 0) {
                    BubbleBoard.this.useMove(false);
                }
                label.remove();
            }
        })));
        this.addActor(label);
    }

    /**
     * Adds five moves. If no queued bubble is waiting, for example after the count fell to 1, a
     * new one is created and the magic line is shown again.
     */
    public void addMoves() {
        this.movesLeft += 5;
        this.movesLabel.setText("" + this.movesLeft);
        if (this.queuedBubble == null) {
            this.showQueuedBubble();
            magicLine.setVisible(true);
        }
    }

    /**
     * Spends one move and updates the label. playerShot marks a real shot, as opposed to a penalty
     * or an auto throw.
     */
    private void useMove(boolean playerShot) {
        --this.movesLeft;
        if (this.movesLeft <= 0) {
            this.movesLeft = 0;
        }
        this.movesLabel.setText("" + this.movesLeft);
        // For a real shot, reaching 0 moves starts auto-fire's finish, and exactly 5 moves left
        // shows a warning that fades in, holds, then rises 50 units as it fades.
        if (playerShot) {
            if (this.movesLeft <= 0) {
                this.finishAutoFire();
            }
            if (this.movesLeft == 5) {
                final TextureActor warn = new TextureActor(Initializer.playAtlas.findRegion("move_remains"));
                warn.setPosition((640.0f - warn.getWidth()) / 2.0f, 350.0f);
                warn.setColor(1.0f, 1.0f, 1.0f, 0.0f);
                warn.addAction(Actions.sequence(Actions.alpha(1.0f, 0.2f), Actions.delay(0.9f), Actions.parallel(Actions.moveBy(0.0f, 50.0f, 0.2f), Actions.alpha(0.0f, 0.3f)), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        warn.remove();
                    }
                })));
                this.addActor(warn);
            }
        }
        // The queue advances only while moves remain, and for a penalty (playerShot false) only in
        // auto-fire. The argument is true only with 2 or more moves left. For example, going from
        // 2 to 1 empties the queue slot.
        if (this.movesLeft > 0 && (this.autoFire || playerShot)) {
            this.advanceQueue(this.movesLeft > 1);
        }
    }

    /**
     * See the paused field: everything freezes until resume is called.
     */
    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    /**
     * Only Wait accepts touches. Init, Match, Swap and None have no branch in act and wait for an
     * action callback or another method to move them on.
     */
    enum State {
        None,
        Init,
        Wait,
        PrepareWait,
        Move,
        Match,
        Fall,
        AutoMove,
        Finish,
        Swap
    }

    /**
     * Selects the pop animation in popCell: "dis" for Normal, "sthunder" for Thunder, "sboom" for
     * Boom.
     */
    public enum PopKind {
        Normal,
        Thunder,
        Boom
    }

}
