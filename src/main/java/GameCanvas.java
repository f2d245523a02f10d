/*
 * Runs one level of a grid game on a 240x320 canvas. initLevel places actors, traps and random
 * barrels on a 10x6 grid and works out each cell's screen position, and loadImages then fills the
 * image arrays that initLevel allocated. Each paint call both draws and advances the game: it pans
 * the view, plays the intro, moves a cursor from held keys, and steps through phases in which a
 * barrel placed with FIRE makes every actor path-find towards its nearest trap and walk one cell.
 * The grid codes are the state shared by paint and keyPressed. Once an actor lands on a trap or
 * gets a zero path cost, an end image plays and the loading screen takes over.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Extends the MIDP Canvas so the platform delivers paint, keyPressed and keyReleased; all game
 * state sits in instance fields shared by those callbacks.
 */
public final class GameCanvas extends Canvas
{
    /**
     * Raised by nextLevel and zeroed by resetGame.
     */
    int score;
    int level;
    /**
     * Held input: 1 up, 2 down, 3 right, 4 left, 5 fire, 0 none. paint applies it once per frame,
     * so a held key keeps moving the cursor until keyReleased clears it.
     */
    private int moveCommand;
    /**
     * Horizontal pan added to every x coordinate drawn; initLevel starts it at -60.
     */
    private int scrollX;
    private int idleCounter;
    /**
     * Counts unpaused paint calls since the level started; it drives the intro pan, animation
     * timing and the frame > 30 input gate.
     */
    int frame;
    /**
     * Progress 0..3 of the current one-cell walk, advanced every second frame in phase 2.
     */
    private int stepTimer;
    /**
     * Frames since an outcome was reached; paint acts on exact values, so each end transition
     * fires once.
     */
    private int endTimer;
    /**
     * 0 while playing, 1 while an actor stands on a trap (grid code 50), 2 once an actor's escape
     * flag is set.
     */
    private int outcome;
    private Image backgroundImage;
    private Image barrelImage;
    private Image flashImage;
    private Image flashHitImage;
    private Image panelImage;
    private Image goImage;
    private Image levelOverImage;
    Image shadowImage;
    /**
     * Allocated by initLevel and filled by loadImages.
     */
    private Image flashFrames[];
    private Image panelDigits[];
    private Image scoreDigits[];
    /**
     * Frames since key 1 started the pause sequence; the sequence expires after 10 frames.
     */
    private int codeTimer;
    private int codeActive;
    /**
     * Each holds its own digit once that key is pressed, so the completeness test compares it to
     * that digit.
     */
    private int key2Pressed;
    private int key3Pressed;
    private int key4Pressed;
    private int key5Pressed;
    private int key6Pressed;
    private int key7Pressed;
    private int key8Pressed;
    private int key9Pressed;
    /**
     * 0 waiting for the player to place a barrel, 1 actors choosing their next cell, 2 walk
     * animation running.
     */
    private byte phase;
    private int unusedOffset = 0;
    /**
     * Pixel offsets added to a cell's screen position: barrelOffsetY for barrels, spriteOffset for
     * trap flashes and the cursor, introOffset for the intro and trap animations.
     */
    private int barrelOffsetY = 44;
    private int spriteOffsetX = -9;
    private int spriteOffsetY = 54;
    private int introOffsetX = -11;
    private int introOffsetY = -33;
    // Cell codes: 3 barrel, 4 actor, 5 trap, 40 actor moving, 50 actor caught in a trap
    int grid[][];
    /**
     * Start cells of the actors, index-aligned with actors.
     */
    private int startRows[];
    private int startCols[];
    /**
     * Unscrolled screen position of each grid cell, filled by initLevel.
     */
    int cellPixelX[][];
    int cellPixelY[][];
    /**
     * Random cells that get a barrel when the level starts.
     */
    private int bonusRows[];
    private int bonusCols[];
    /**
     * Trap cells; the targets of the actors' path search.
     */
    int trapRows[];
    private int trapCols[];
    /**
     * Cursor cell, clamped by paint to rows 0..9 and columns 0..5.
     */
    private int cursorRow;
    private int cursorCol;
    private Random random;
    private Fama midlet;
    private Actor actors[];
    /**
     * Set once the trapped actor's animation reaches its last slot, so it is not replayed.
     */
    boolean animationDone;
    private int actorCount;
    /**
     * Counter for the intro and trap animations; the frame slot is animTick % 21.
     */
    int animTick;
    /**
     * Set just before the loading screen is shown for the menu.
     */
    boolean exiting;
    /**
     * While true, paint only draws the pause box and returns, so frame and every timer stand
     * still.
     */
    private boolean paused;
    boolean transitioning;

    public GameCanvas(Fama midlet)
    {
        this.midlet = midlet;
        random = new Random();
    }

    /**
     * initLevel must run first: it allocates flashFrames, panelDigits and scoreDigits, and their
     * lengths bound the loops here.
     */
    final void loadImages()
    {
        backgroundImage = ImageUtil.loadImage("/bg.png");
        barrelImage = ImageUtil.loadImage("/barrel.png");
        flashImage = ImageUtil.loadImage("/flash.png");
        flashHitImage = ImageUtil.loadImage("/flash3.png");
        panelImage = ImageUtil.loadImage("/panel/bg.png");
        for(int i = 0; i < flashFrames.length; i++)
            flashFrames[i] = ImageUtil.loadImage(new StringBuffer("/flash").append(i).append(".png").toString());

        // panelDigits and scoreDigits both have length 10, so one loop fills both.
        for(int i = 0; i < panelDigits.length; i++)
        {
            panelDigits[i] = ImageUtil.loadImage(new StringBuffer("/panel/").append(i).append(".png").toString());
            scoreDigits[i] = ImageUtil.loadImage(new StringBuffer("/sc/").append(i).append(".png").toString());
        }

        shadowImage = ImageUtil.loadImage("/shadow.png");
        goImage = ImageUtil.loadImage("/go.png");
        levelOverImage = ImageUtil.loadImage("/levelover.png");
    }

    /**
     * Advances the level and clears per-level timers before initLevel rebuilds the board. The
     * score bonus uses the new level: going from level 2 to 3 adds 2.
     */
    final void nextLevel()
    {
        level++;
        outcome = 0;
        frame = 0;
        phase = 0;
        endTimer = 0;
        score += level - 1;
        animationDone = false;
    }

    /**
     * Starts a new game; the level 0 left here is turned into 1 by initLevel.
     */
    final void resetGame()
    {
        level = 0;
        outcome = 0;
        frame = 0;
        phase = 0;
        endTimer = 0;
        score = 0;
        animationDone = false;
    }

    /**
     * Builds a fresh board. Traps are placed first, then actor cells are marked, and the random
     * barrels come last and are written only on empty cells, so they never cover a trap or an
     * actor.
     */
    final void initLevel()
    {
        if(level == 0)
            level = 1;
        scrollX = -60;
        idleCounter = 0;
        moveCommand = 0;
        animTick = 0;
        transitioning = false;
        frame = 0;
        // Only actor counts 1 and 2 have a placement branch below.
        actorCount = midlet.settings.mode + 1;
        startRows = new int[actorCount];
        startCols = new int[actorCount];
        actors = new Actor[actorCount];
        // nextInt may be negative, so % 3 gives -2..2 and abs maps it to 0..2: 2 to 4 traps. The
        // same scheme gives 3 to 5 random barrels below.
        trapRows = new int[Math.abs(random.nextInt() % 3) + 2];
        trapCols = new int[trapRows.length];
        bonusRows = new int[Math.abs(random.nextInt() % 3) + 3];
        bonusCols = new int[bonusRows.length];
        flashFrames = new Image[3];
        cellPixelX = new int[10][6];
        cellPixelY = new int[10][6];
        grid = new int[10][6];
        panelDigits = new Image[10];
        scoreDigits = new Image[10];
        // Holds the traps placed so far so each new one can be checked against the earlier ones.
        Point spawned[] = new Point[trapRows.length];
        if(actorCount == 1)
        {
            Point p = randomCell();
            startRows[0] = p.row;
            startCols[0] = p.col;
            for(int i1 = 0; i1 < spawned.length; i1++)
            {
                boolean spawnDone = false;
                // Retry until the trap is far from the actor and not on another trap
                do
                {
                    spawned[i1] = randomCell();
                    // A trap must be more than 3 steps away from the actor, counted as row plus
                    // column difference.
                    if(isSpacedApart(spawned[i1], p))
                    {
                        boolean skip = false;
                        // Only earlier traps are compared; a duplicate forces another draw.
                        for(int j1 = 0; j1 < i1; j1++)
                            if(spawned[i1].sameAs(spawned[j1]))
                            {
                                skip = true;
                                break;
                            }

                        if(!skip)
                            spawnDone = true;
                    }
                } while(!spawnDone);
                trapRows[i1] = spawned[i1].row;
                trapCols[i1] = spawned[i1].col;
                grid[trapRows[i1]][trapCols[i1]] = 5;
            }

        } else
        if(actorCount == 2)
        {
            Point p1 = randomCell();
            Point p2;
            while((p2 = randomCell()).sameAs(p1)) ;
            startRows[0] = p1.row;
            startCols[0] = p1.col;
            startRows[1] = p2.row;
            startCols[1] = p2.col;
            // Orders the two start cells so the first actor has the lower row; on equal rows the
            // >= test still swaps them. Columns are swapped with rows so each pair stays intact.
            for(int i2 = 0; i2 < actorCount; i2++)
            {
                for(int l1 = i2; l1 < actorCount; l1++)
                    if(startRows[i2] >= startRows[l1])
                    {
                        int tmp = startRows[i2];
                        startRows[i2] = startRows[l1];
                        startRows[l1] = tmp;
                        tmp = startCols[i2];
                        startCols[i2] = startCols[l1];
                        startCols[l1] = tmp;
                    }

            }

            for(int i2 = 0; i2 < spawned.length; i2++)
            {
                boolean spawnDone = false;
                do
                {
                    spawned[i2] = randomCell();
                    // With two actors a trap must be spaced from both of them.
                    if(isSpacedApart(spawned[i2], p1) && isSpacedApart(spawned[i2], p2))
                    {
                        boolean skip = false;
                        for(int j2 = 0; j2 < i2; j2++)
                            if(spawned[i2].sameAs(spawned[j2]))
                            {
                                skip = true;
                                break;
                            }

                        if(!skip)
                            spawnDone = true;
                    }
                } while(!spawnDone);
                trapRows[i2] = spawned[i2].row;
                trapCols[i2] = spawned[i2].col;
                grid[trapRows[i2]][trapCols[i2]] = 5;
            }

        }
        for(int i = 0; i < actorCount; i++)
        {
            actors[i] = new Actor(this);
            Actor act = actors[i];
            act.row = startRows[i];
            act.col = startCols[i];
            act.introFrames = new Image[21];
            act.frontFrames = new Image[7];
            act.backFrames = new Image[7];
            // Even-indexed actors load one sprite set and odd-indexed actors the other.
            if(i % 2 == 0)
            {
                for(int j = 0; j < act.frontFrames.length; j++)
                {
                    act.frontFrames[j] = ImageUtil.loadImage(new StringBuffer("/man").append(j).append(".png").toString());
                    act.backFrames[j] = ImageUtil.loadImage(new StringBuffer("/manb").append(j).append(".png").toString());
                }

                // For even actors, intro slots 0..10 come from the male folder and slots 11..20
                // from the female folder.
                for(int j = 0; j < act.introFrames.length; j++)
                    act.introFrames[j / 2] = ImageUtil.loadImage(new StringBuffer("/male/").append(j / 2).append(".png").toString());

                for(int j = 11; j < act.introFrames.length; j++)
                    act.introFrames[j] = ImageUtil.loadImage(new StringBuffer("/female/").append(j).append(".png").toString());

            } else
            {
                for(int j = 0; j < act.frontFrames.length; j++)
                {
                    act.frontFrames[j] = ImageUtil.loadImage(new StringBuffer("/wman").append(j).append(".png").toString());
                    act.backFrames[j] = ImageUtil.loadImage(new StringBuffer("/wmanb").append(j).append(".png").toString());
                }

                for(int j = 0; j < act.introFrames.length; j++)
                    act.introFrames[j] = ImageUtil.loadImage(new StringBuffer("/female/").append(j).append(".png").toString());

            }
            act.distances = new int[act.game.trapRows.length];
            // Code 4 is written after the traps; the spacing rule keeps actors off trap cells.
            grid[startRows[i]][startCols[i]] = 4;
        }

        // Rows are staggered: even rows start at (45,108) and odd rows at (82,112), each column
        // adds 29 to x and takes 14 from y, and each pair of rows adds 44 to x and 22 to y.
        // Example: row 3, column 2 gives x = 82+58+44 = 184 and y = 112-28+22 = 106.
        for(int i = 0; i < cellPixelX.length; i++)
        {
            for(int j = 0; j < cellPixelX[0].length; j++)
                if(i % 2 == 0)
                {
                    cellPixelX[i][j] = 45 + j * 29 + 44 * (i / 2);
                    cellPixelY[i][j] = 108 - j * 14 + 22 * (i / 2);
                } else
                {
                    cellPixelX[i][j] = 82 + j * 29 + 44 * (i / 2);
                    cellPixelY[i][j] = 112 - j * 14 + 22 * (i / 2);
                }

        }

        // Cells may repeat; a repeat just lands on a cell that is no longer empty and is skipped.
        for(int k = 0; k < bonusRows.length; k++)
        {
            bonusRows[k] = Math.abs(random.nextInt() % 10);
            bonusCols[k] = Math.abs(random.nextInt() % 6);
        }

        for(int k = 0; k < bonusRows.length; k++)
        {
            for(int l = k; l < bonusRows.length; l++)
                if(bonusRows[k] >= bonusRows[l])
                {
                    int tmp = bonusRows[k];
                    bonusRows[k] = bonusRows[l];
                    bonusRows[l] = tmp;
                }

            // Only empty cells take a barrel, so traps and actors stay in place.
            if(grid[bonusRows[k]][bonusCols[k]] == 0)
                grid[bonusRows[k]][bonusCols[k]] = 3;
        }

    }

    /**
     * Draws one frame and advances all game state, so anything counted in frames here counts paint
     * calls.
     */
    public final void paint(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        if(paused)
        {
            g.setColor(0);
            g.fillRect(5, 150, 230, 30);
            midlet.font.setStyle(0);
            midlet.font.drawString(g, "Pause", 120, 151, Graphics.HCENTER | Graphics.TOP, 1);
            return;
        }
        midlet.settings.update(ImageUtil.defaultAnchor);
        frame++;
        // Frames 1..19 pan left by 5 and frames 21..39 pan back, so scrollX goes -60 to -155 and
        // back to -60; frame 20 holds still.
        if(frame < 20)
            scrollX -= 5;
        if(frame < 40 && frame > 20)
            scrollX += 5;
        ImageUtil.resetGraphics(g);
        ImageUtil.drawImage(g, backgroundImage, scrollX, 0, Graphics.TOP | Graphics.LEFT);
        // First pass draws trap flashes and the cursor, so the barrels and actors of the second
        // pass are drawn over them.
        for(int i = 0; i < cellPixelX.length; i++)
        {
            for(int j = 0; j < cellPixelX[0].length; j++)
            {
                if(grid[i][j] == 5)
                {
                    // Traps cycle through the three flash frames, one per frame.
                    for(int k = 0; k < flashFrames.length; k++)
                        if(frame % 3 == k)
                            ImageUtil.drawImage(g, flashFrames[k], cellPixelX[i][j] + spriteOffsetX + scrollX, cellPixelY[i][j] + spriteOffsetY, Graphics.TOP | Graphics.LEFT);

                }
                // The cursor uses a different image, shifted 5 px right, when it sits on a trap.
                if(cursorRow == i && cursorCol == j)
                    if(grid[i][j] == 5)
                        ImageUtil.drawImage(g, flashHitImage, cellPixelX[i][j] + spriteOffsetX + scrollX + 5, cellPixelY[i][j] + spriteOffsetY, Graphics.TOP | Graphics.LEFT);
                    else
                        ImageUtil.drawImage(g, flashImage, cellPixelX[i][j] + spriteOffsetX + scrollX, cellPixelY[i][j] + spriteOffsetY, Graphics.TOP | Graphics.LEFT);
            }

        }
        if(frame < 21)
            animTick++;
        // Second pass draws barrels and resting or trapped actors row by row, so later rows
        // overlap earlier ones.
        for(int i = 0; i < cellPixelX.length; i++)
        {
            for(int j = 0; j < cellPixelX[0].length; j++)
            {
                if(grid[i][j] == 3)
                    ImageUtil.drawImage(g, barrelImage, cellPixelX[i][j] + scrollX, cellPixelY[i][j] + barrelOffsetY, Graphics.TOP | Graphics.LEFT);
                for(int k = 0; k < actors.length; k++)
                    if(actors[k].row != i || actors[k].col != j)
                        continue;
                    else
                    if(grid[i][j] == 4)
                    {
                        // During the intro the frames play in reverse: animTick 1 draws slot 19
                        // and animTick 20 draws slot 0.
                        if(frame < 21)
                        {
                            Actor a = actors[k];
                            int x = cellPixelX[actors[k].row][actors[k].col] + scrollX + introOffsetX;
                            int y = cellPixelY[actors[k].row][actors[k].col] + introOffsetY;
                            for(int i2 = a.introFrames.length - 1; i2 >= 0; i2--)
                                if(animTick % 21 == i2)
                                    ImageUtil.drawImage(g, a.introFrames[20 - i2], x, y, Graphics.TOP | Graphics.LEFT);

                        } else
                        {
                            // Resting pose: the shadow goes 60 px below the cell, the pose cycles
                            // through frames 0..2, and facings 2..5 reuse the two sets mirrored.
                            ImageUtil.drawImage(g, shadowImage, cellPixelX[actors[k].row][actors[k].col] + scrollX, cellPixelY[actors[k].row][actors[k].col] + 60, Graphics.TOP | Graphics.LEFT);
                            Actor a = actors[k];
                            int x = cellPixelX[actors[k].row][actors[k].col] + scrollX;
                            int y = cellPixelY[actors[k].row][actors[k].col];
                            for(int i2 = 0; i2 < 3; i2++)
                                if(a.stepIndex % 3 == i2)
                                    switch(a.facing)
                                    {
                                    case 0:
                                        ImageUtil.drawImage(g, a.frontFrames[i2], x, y, Graphics.TOP | Graphics.LEFT);
                                        break;

                                    case 1:
                                        ImageUtil.drawImage(g, a.backFrames[i2], x, y, Graphics.TOP | Graphics.LEFT);
                                        break;

                                    case 3:
                                    case 5:
                                        Actor.drawMirrored(g, a.frontFrames[i2], x, y, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR);
                                        break;

                                    case 2:
                                    case 4:
                                        Actor.drawMirrored(g, a.backFrames[i2], x, y, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR);
                                        break;
                                    }

                            // One pose step every 10 frames, so each idle pose holds for 10
                            // frames.
                            if(frame % 10 == 0)
                                a.stepIndex++;
                        }
                    } else
                    if(grid[i][j] == 50)
                    {
                        animTick++;
                        if(!animationDone)
                        {
                            Actor a = actors[k];
                            int x = cellPixelX[actors[k].row][actors[k].col] + scrollX + introOffsetX;
                            int y = cellPixelY[actors[k].row][actors[k].col] + introOffsetY;
                            for(int i2 = 0; i2 < a.introFrames.length; i2++)
                            {
                                if(animTick % 21 == i2)
                                    ImageUtil.drawImage(g, a.introFrames[i2], x, y, Graphics.TOP | Graphics.LEFT);
                                if(animTick % 21 == 20)
                                    animationDone = true;
                            }

                        }
                        outcome = 1;
                    }

            }

        }
        // Third pass animates actors whose cell holds code 40, meaning a walk is in progress.
        for(int i = 0; i < actors.length; i++)
        {
            if(grid[actors[i].row][actors[i].col] == 40)
            {
                Actor a = actors[i];
                // step is a local copy of stepTimer, so it reaches 4 and commits the move only on
                // the frame where stepTimer is 3. Earlier frames only draw the in-between poses.
                int step = stepTimer;
                grid[a.row][a.col] = 40;
                // Same row: a lower goal column faces 0 and a higher one faces 1. Other rows split
                // by parity, as the code expects an even-row neighbour in the same or a lower
                // column and an odd-row neighbour in the same or a higher column.
                if(a.row == a.goalRow && a.col > a.goalCol)
                    a.facing = 0;
                else
                if(a.row == a.goalRow && a.col < a.goalCol)
                    a.facing = 1;
                else
                if(a.row % 2 == 0)
                {
                    if(a.row < a.goalRow && a.col == a.goalCol)
                        a.facing = 5;
                    else
                    if(a.row > a.goalRow && a.col == a.goalCol)
                        a.facing = 4;
                    else
                    if(a.row > a.goalRow && a.col > a.goalCol)
                        a.facing = 2;
                    else
                    if(a.row < a.goalRow && a.col > a.goalCol)
                        a.facing = 3;
                } else
                if(a.row % 2 != 0)
                    if(a.row < a.goalRow && a.col == a.goalCol)
                        a.facing = 3;
                    else
                    if(a.row > a.goalRow && a.col == a.goalCol)
                        a.facing = 2;
                    else
                    if(a.row > a.goalRow && a.col < a.goalCol)
                        a.facing = 4;
                    else
                    if(a.row < a.goalRow && a.col < a.goalCol)
                        a.facing = 5;
                // Draws frame 3+step displaced by step times the facing's stepX and stepY, with
                // signs that depend on the facing. Example: step 2, facing 0 draws frontFrames[5]
                // at x - 2*stepX[0], y + 2*stepY[0].
                switch(a.facing)
                {
                default:
                    break;

                case 0:
                    for(int j2 = 3; j2 < a.frontFrames.length; j2++)
                        if(step % 4 == j2 - 3)
                        {
                            ImageUtil.drawImage(g, shadowImage, cellPixelX[a.row][a.col] - a.stepX[0] * (j2 - 3) + scrollX, cellPixelY[a.row][a.col] + a.stepY[0] * (j2 - 3) + 60, Graphics.TOP | Graphics.LEFT);
                            ImageUtil.drawImage(g, a.frontFrames[j2], cellPixelX[a.row][a.col] - a.stepX[0] * (j2 - 3) + scrollX, cellPixelY[a.row][a.col] + a.stepY[0] * (j2 - 3), Graphics.TOP | Graphics.LEFT);
                        }

                    break;

                case 1:
                    for(int j2 = 3; j2 < a.frontFrames.length; j2++)
                        if(step % 4 == j2 - 3)
                        {
                            ImageUtil.drawImage(g, shadowImage, cellPixelX[a.row][a.col] + a.stepX[1] * (j2 - 3) + scrollX, cellPixelY[a.row][a.col] - a.stepY[1] * (j2 - 3) + 60, Graphics.TOP | Graphics.LEFT);
                            ImageUtil.drawImage(g, a.backFrames[j2], cellPixelX[a.row][a.col] + a.stepX[1] * (j2 - 3) + scrollX, cellPixelY[a.row][a.col] - a.stepY[1] * (j2 - 3), Graphics.TOP | Graphics.LEFT);
                        }

                    break;

                case 2:
                    for(int j2 = 3; j2 < a.frontFrames.length; j2++)
                        if(step % 4 == j2 - 3)
                        {
                            ImageUtil.drawImage(g, shadowImage, cellPixelX[a.row][a.col] - a.stepX[2] * (j2 - 3) + scrollX, cellPixelY[a.row][a.col] - a.stepY[2] * (j2 - 3) + 60, Graphics.TOP | Graphics.LEFT);
                            Actor.drawMirrored(g, a.backFrames[j2], cellPixelX[a.row][a.col] - a.stepX[2] * (j2 - 3) + scrollX, cellPixelY[a.row][a.col] - a.stepY[2] * (j2 - 3), Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR);
                        }

                    break;

                case 3:
                    for(int j2 = 3; j2 < a.frontFrames.length; j2++)
                        if(step % 4 == j2 - 3)
                        {
                            ImageUtil.drawImage(g, shadowImage, cellPixelX[a.row][a.col] + a.stepX[3] * (j2 - 3) + scrollX, cellPixelY[a.row][a.col] + a.stepY[3] * (j2 - 3) + 60, Graphics.TOP | Graphics.LEFT);
                            Actor.drawMirrored(g, a.frontFrames[j2], cellPixelX[a.row][a.col] + a.stepX[3] * (j2 - 3) + scrollX, cellPixelY[a.row][a.col] + a.stepY[3] * (j2 - 3), Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR);
                        }

                    break;

                case 4:
                    for(int j2 = 3; j2 < a.frontFrames.length; j2++)
                        if(step % 4 == j2 - 3)
                        {
                            ImageUtil.drawImage(g, shadowImage, cellPixelX[a.row][a.col] - a.stepX[4] * (j2 - 3) + scrollX, cellPixelY[a.row][a.col] - a.stepY[4] * (j2 - 3) + 60, Graphics.TOP | Graphics.LEFT);
                            Actor.drawMirrored(g, a.backFrames[j2], cellPixelX[a.row][a.col] - a.stepX[4] * (j2 - 3) + scrollX, cellPixelY[a.row][a.col] - a.stepY[4] * (j2 - 3), Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR);
                        }

                    break;

                case 5:
                    for(int j2 = 3; j2 < a.frontFrames.length; j2++)
                        if(step % 4 == j2 - 3)
                        {
                            ImageUtil.drawImage(g, shadowImage, cellPixelX[a.row][a.col] + a.stepX[5] * (j2 - 3) + scrollX, cellPixelY[a.row][a.col] + a.stepY[5] * (j2 - 3) + 60, Graphics.TOP | Graphics.LEFT);
                            Actor.drawMirrored(g, a.frontFrames[j2], cellPixelX[a.row][a.col] + a.stepX[5] * (j2 - 3) + scrollX, cellPixelY[a.row][a.col] + a.stepY[5] * (j2 - 3), Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR);
                        }

                    break;
                }
                step++;
                if(step >= 4)
                {
                    // Commits the move: the old cell is cleared, and the goal cell becomes 50 on a
                    // trap or 4 otherwise.
                    grid[a.row][a.col] = 0;
                    a.row = a.goalRow;
                    a.col = a.goalCol;
                    if(grid[a.row][a.col] == 5)
                        grid[a.row][a.col] = 50;
                    else
                        grid[a.row][a.col] = 4;
                }
            }
            // Any actor with the escape flag set switches the outcome to 2.
            if(actors[i].escaped == 1)
                outcome = 2;
        }

        // Frames 10..34 show the go image; at exactly 35 the loader starts and the loading screen
        // is shown. nextLevel is not called on this path.
        if(outcome == 1)
        {
            endTimer++;
            if(endTimer >= 10)
                if(endTimer < 35)
                    ImageUtil.drawImage(g, goImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                else
                if(endTimer == 35)
                {
                    transitioning = true;
                    GameMenuCanvas.nextScreen = 41;
                    midlet.loader = new Loader(midlet, 4);
                    midlet.loader.start();
                    midlet.loadingScreen.state = 2;
                    midlet.display.setCurrent(midlet.loadingScreen);
                }
        } else
        if(outcome == 2)
        {
            // The level-over image shows for frames 0..29; at 30 the level advances and the
            // loading screen is shown.
            endTimer++;
            if(endTimer < 30)
            {
                ImageUtil.drawImage(g, levelOverImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            } else
            if(endTimer == 30)
            {
                nextLevel();
                transitioning = false;
                GameMenuCanvas.nextScreen = 41;
                midlet.loader = new Loader(midlet, 4);
                midlet.loader.start();
                midlet.loadingScreen.state = 2;
                midlet.display.setCurrent(midlet.loadingScreen);
            }
        }
        // Phase 0 clears every actor's state, so the next barrel makes all actors plan again.
        if(phase == 0)
        {
            for(int i = 0; i < actors.length; i++)
                actors[i].state = 0;

        } else
        if(phase == 1)
        {
            for(int i = 0; i < actors.length; i++)
            {
                if(actors[i].state == 0)
                {
                    Actor it = actors[i];
                    int gr[][] = grid;
                    int row = actors[i].row;
                    int col = actors[i].col;
                    int tRows[] = trapRows;
                    int tCols[] = trapCols;
                    int minDist = 10000;
                    it.pathFinder = new PathFinder();
                    it.distances = new int[tRows.length];
                    // Only barrels block the search; traps and actors are passable.
                    for(int j1 = 0; j1 < gr.length; j1++)
                    {
                        for(int l1 = 0; l1 < gr[0].length; l1++)
                            if(gr[j1][l1] == 3)
                                it.pathFinder.blocked[j1][l1] = 1;
                            else
                                it.pathFinder.blocked[j1][l1] = 0;

                    }

                    it.pathFinder.startRow = row;
                    it.pathFinder.startCol = col;
                    // Runs one search per trap and keeps the lowest cost.
                    for(int j1 = 0; j1 < tRows.length; j1++)
                    {
                        it.pathFinder.goalRow = tRows[j1];
                        it.pathFinder.goalCol = tCols[j1];
                        it.pathFinder.findPath();
                        it.distances[j1] = it.pathFinder.result.cost;
                        if(it.distances[j1] < minDist)
                            minDist = it.distances[j1];
                    }

                    // Step towards the nearest trap; a distance of 0 means the actor escaped
                    for(int j1 = 0; j1 < tRows.length; j1++)
                        if(minDist == it.distances[j1])
                            if(minDist != 0)
                            {
                                it.pathFinder.goalRow = tRows[j1];
                                it.pathFinder.goalCol = tCols[j1];
                                it.pathFinder.findPath();
                                int m;
                                int nextRow = 0;
                                // The last path slot whose row or column is nonzero is taken as
                                // the next cell. The arrays are zeroed afterwards, so the next
                                // search on this finder starts from an all-zero buffer.
                                for(m = it.pathFinder.result.rows.length - 1; m >= 0; m--)
                                    if(it.pathFinder.result.rows[m] != 0 || it.pathFinder.result.cols[m] != 0)
                                    {
                                        nextRow = it.pathFinder.result.rows[m];
                                        break;
                                    }

                                it.goalRow = nextRow;
                                int nextCol = 0;
                                for(m = it.pathFinder.result.cols.length - 1; m >= 0; m--)
                                    if(it.pathFinder.result.cols[m] != 0 || it.pathFinder.result.rows[m] != 0)
                                    {
                                        nextCol = it.pathFinder.result.cols[m];
                                        break;
                                    }

                                it.goalCol = nextCol;
                                for(m = 0; m < it.pathFinder.result.rows.length; m++)
                                {
                                    it.pathFinder.result.rows[m] = 0;
                                    it.pathFinder.result.cols[m] = 0;
                                }

                                // State 1 and code 40 hand the actor to the walk animation in the
                                // third pass.
                                it.state = 1;
                                it.game.grid[it.row][it.col] = 40;
                                // Resetting minDist after the first match means that on a tie the
                                // trap with the lower index wins.
                                minDist = 10000;
                            } else
                            {
                                it.escaped = 1;
                            }

                }
                // The move to phase 2 waits for the last actor to finish planning.
                if(actors[actors.length - 1].state == 1)
                    phase = 2;
            }

        } else
        if(phase == 2 && frame % 2 == 0)
        {
            stepTimer++;
            if(stepTimer >= 4)
            {
                phase = 0;
                stepTimer = 0;
            }
        }
        // The panel with level and score is drawn last, over the board.
        ImageUtil.drawImage(g, panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        ImageUtil.drawNumber(g, panelDigits, 15, 30, Graphics.TOP | Graphics.LEFT, 15, level, 2);
        ImageUtil.drawNumber(g, panelDigits, 180, 30, Graphics.TOP | Graphics.LEFT, 15, score, 3);
        // Key sequence 1-9 entered within 10 frames pauses the game
        if(codeActive == 1)
        {
            codeTimer++;
            boolean complete = key2Pressed == 2 && key3Pressed == 3 && key4Pressed == 4 && key5Pressed == 5 && key6Pressed == 6 && key7Pressed == 7 && key8Pressed == 8 && key9Pressed == 9;
            // Checked once per frame: completing the sequence within 10 frames pauses, and either
            // way the recorded keys are cleared.
            if(codeTimer > 10 || complete)
            {
                if(codeTimer <= 10)
                    paused = true;
                codeActive = 0;
                key2Pressed = 0;
                key3Pressed = 0;
                key4Pressed = 0;
                key5Pressed = 0;
                key6Pressed = 0;
                key7Pressed = 0;
                key8Pressed = 0;
                key9Pressed = 0;
                codeTimer = 0;
            }
        }
        // Before moving, the view scrolls 20 px right if the cursor's screen x is 40 or less, or
        // 20 px left if it is over 180. Example: cell x 170 with scrollX -155 gives 15, so scrollX
        // becomes -135.
        switch(moveCommand)
        {
        case 1:
            if(scrollX + cellPixelX[cursorRow][cursorCol] <= 40)
                scrollX += 20;
            else
            if(scrollX + cellPixelX[cursorRow][cursorCol] > 180)
                scrollX -= 20;
            cursorRow--;
            if(cursorRow <= 0)
                cursorRow = 0;
            break;

        case 2:
            if(scrollX + cellPixelX[cursorRow][cursorCol] <= 40)
                scrollX += 20;
            else
            if(scrollX + cellPixelX[cursorRow][cursorCol] > 180)
                scrollX -= 20;
            cursorRow++;
            if(cursorRow >= 9)
                cursorRow = 9;
            break;

        case 3:
            if(scrollX + cellPixelX[cursorRow][cursorCol] <= 40)
                scrollX += 20;
            else
            if(scrollX + cellPixelX[cursorRow][cursorCol] > 180)
                scrollX -= 20;
            cursorCol++;
            if(cursorCol >= 5)
                cursorCol = 5;
            break;

        case 4:
            if(scrollX + cellPixelX[cursorRow][cursorCol] <= 40)
                scrollX += 20;
            else
            if(scrollX + cellPixelX[cursorRow][cursorCol] > 180)
                scrollX -= 20;
            cursorCol--;
            if(cursorCol <= 0)
                cursorCol = 0;
            break;

        // FIRE's effect is applied in keyPressed, so nothing happens here.
        case 5:
            break;
        }
    }

    /**
     * Digit keys only record the pause sequence; every other key is mapped to a game action.
     */
    public final void keyPressed(int keyCode)
    {
        switch(keyCode)
        {
        case KEY_NUM0:
            break;

        case KEY_NUM1:
            codeActive = 1;
            break;

        case KEY_NUM2:
            key2Pressed = 2;
            break;

        case KEY_NUM3:
            key3Pressed = 3;
            break;

        case KEY_NUM4:
            key4Pressed = 4;
            break;

        case KEY_NUM5:
            key5Pressed = 5;
            break;

        case KEY_NUM6:
            key6Pressed = 6;
            break;

        case KEY_NUM7:
            key7Pressed = 7;
            break;

        case KEY_NUM8:
            key8Pressed = 8;
            break;

        case KEY_NUM9:
            key9Pressed = 9;
            break;

        default:
            switch(getGameAction(keyCode))
            {
            case UP:
                // Movement and FIRE count only in phase 0, after the 30-frame intro, and before
                // any outcome.
                if(phase == 0 && frame > 30 && outcome == 0)
                    moveCommand = 1;
                break;

            case DOWN:
                if(phase == 0 && frame > 30 && outcome == 0)
                    moveCommand = 2;
                break;

            case RIGHT:
                if(phase == 0 && frame > 30 && outcome == 0)
                    moveCommand = 3;
                break;

            case LEFT:
                if(phase == 0 && frame > 30 && outcome == 0)
                    moveCommand = 4;
                break;

            case FIRE:
                if(phase == 0 && frame > 30 && outcome == 0)
                {
                    moveCommand = 5;
                    // A barrel goes only on an empty cell, and placing it starts the actors' turn.
                    if(grid[cursorRow][cursorCol] == 0)
                    {
                        grid[cursorRow][cursorCol] = 3;
                        phase = 1;
                    }
                }
                break;

            default:
                break;
            }
            // '*' leaves to the menu and '#' toggles pause. These codes are checked after the
            // game action switch.
            if(keyCode == -6 || keyCode == KEY_STAR)
            {
                exiting = true;
                GameMenuCanvas.nextScreen = 4;
                midlet.loader = new Loader(midlet, 4);
                midlet.loader.start();
                midlet.loadingScreen.state = 2;
                midlet.display.setCurrent(midlet.loadingScreen);
            } else
            if(keyCode == -7 || keyCode == KEY_POUND)
                paused = !paused;
            break;
        }
    }

    /**
     * Releasing a direction clears moveCommand so the cursor stops; a FIRE release leaves 5, which
     * paint ignores.
     */
    public final void keyReleased(int keyCode)
    {
        switch(getGameAction(keyCode))
        {
        default:
            break;

        case UP:
        case LEFT:
        case RIGHT:
        case DOWN:
        case KEY_NUM2:
        case KEY_NUM4:
        case KEY_NUM6:
        case KEY_NUM8:
            moveCommand = 0;
            break;
        }
    }

    /**
     * Spaced apart means distinct and more than 3 steps apart by row plus column difference.
     * Example: (2,1) and (4,3) give 2+2 = 4, so true; (0,0) and (1,2) give 3, so false.
     */
    private static boolean isSpacedApart(Point p1, Point p2)
    {
        if(p1.sameAs(p2))
            return false;
        int deltaRow = p1.row - p2.row;
        if(deltaRow < 0)
            deltaRow = -deltaRow;
        int deltaCol = p1.col - p2.col;
        if(deltaCol < 0)
            deltaCol = -deltaCol;
        if(deltaRow + deltaCol <= 3)
            return false;
        else
            return true;
    }

    /**
     * |nextInt() % 10| is always below 10, so abs cannot overflow and the cell is always on the
     * 10x6 grid.
     */
    private Point randomCell()
    {
        Point p = new Point(this);
        p.row = Math.abs(random.nextInt() % 10);
        p.col = Math.abs(random.nextInt() % 6);
        return p;
    }
}
