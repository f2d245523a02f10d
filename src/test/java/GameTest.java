/*
 * Drives the whole MIDlet through Phone's key presses and waits, and checks game play through
 * GameCanvas fields and the record store. Most tests begin at the main menu, open a game whose
 * mode the key given to startGame picks, and lay a known board with Phone.layBoard. They then wait
 * on conditions while the frame loop plays on. Saves reach the real record store, so stored()
 * reads them back instead of trusting the live objects.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest
{
    /**
     * Counts grid cells equal to code. Code 4 marks a cell an actor stands on, as the last test
     * checks, so in Hard mode it counts two.
     */
    private static int count(GameCanvas game, int code)
    {
        int n = 0;
        for(int[] cells : game.grid)
            for(int cell : cells)
                if(cell == code)
                    n++;
        return n;
    }

    /**
     * A fresh SaveData loaded from the store shows what was actually written, not what the game's
     * own SaveData holds in memory.
     */
    private static SaveData stored()
    {
        SaveData save = new SaveData();
        save.load();
        return save;
    }

    @Test
    public void newHardGameStartsLevelOneWithTwoSpacemen()
    {
        // RIGHT here gives mode 1, Hard: level 1, score 0 and two actor cells.
        Phone phone = Phone.atMainMenu();
        GameCanvas game = phone.startGame(Phone.RIGHT);
        assertEquals(1, phone.midlet.settings.mode);
        assertEquals(1, game.level);
        assertEquals(0, game.score);
        assertEquals(2, count(game, 4));
        assertTrue(count(game, 5) >= 2);
    }

    @Test
    public void cursorMovesAndABarrelMakesTheSpacemanStepTowardThePod()
    {
        Phone phone = Phone.atMainMenu();
        GameCanvas game = phone.startGame(Phone.LEFT);
        // The spaceman stands at (5,2) and one pod at (9,5), the same goal the path search below
        // uses.
        Phone.layBoard(game, 5, 2, new int[] { 9 }, new int[] { 5 });
        // Each key is held until the cursor reaches column 1, then row 1, so FIRE marks cell (1,1)
        // with 3.
        phone.hold(Phone.RIGHT, () -> (Integer)Phone.field(game, "cursorCol") == 1);
        phone.hold(Phone.DOWN, () -> (Integer)Phone.field(game, "cursorRow") == 1);
        Actor actor = ((Actor[])Phone.field(game, "actors"))[0];
        phone.press(Phone.FIRE);
        assertEquals(3, game.grid[1][1]);
        // The path cost is measured from wherever the spaceman has stepped to, after the barrel
        // made it move.
        phone.waitFor(() -> actor.row != 5 || actor.col != 2);
        PathFinder finder = new PathFinder();
        finder.startRow = actor.row;
        finder.startCol = actor.col;
        finder.goalRow = 9;
        finder.goalCol = 5;
        finder.findPath();
        // From (5,2) the pod is 5 steps away.
        assertEquals(4, finder.result.cost);
    }

    @Test
    public void caughtSpacemanEndsTheGameAndMenuDropsTheScore()
    {
        Phone phone = Phone.atMainMenu();
        GameCanvas game = phone.startGame(Phone.LEFT);
        // The pod at (0,3) is the next cell along row 0 from the spaceman at (0,2), so one step
        // reaches it. The test then waits for that cell to read 50.
        Phone.layBoard(game, 0, 2, new int[] { 0 }, new int[] { 3 });
        game.score = 4;
        phone.press(Phone.FIRE);
        phone.waitFor(() -> game.grid[0][3] == 50);
        // Loader case 4 set canSubmit from game.transitioning, so a caught spaceman leaves a score
        // to submit and no saved game.
        phone.waitFor(() -> GameMenuCanvas.screen == 41 && phone.midlet.display.getCurrent() == phone.midlet.menu);
        assertArrayEquals(new String[] { "Submit Score", "Menu" }, (String[])Phone.field(phone.midlet.menu, "menuItems"));
        assertTrue(stored().canSubmit);
        assertFalse(stored().hasSave);
        // DOWN to Menu, then FIRE, drops the score: the store then holds canSubmit false and score
        // 0, the values SaveData.discard writes.
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(3, GameMenuCanvas.screen);
        assertEquals("Start Game", ((String[])Phone.field(phone.midlet.menu, "menuItems"))[0]);
        assertFalse(stored().canSubmit);
        assertEquals(0, stored().score);
    }

    @Test
    public void cutOffSpacemanWinsTheLevelAndNextLevelRaisesTheScore()
    {
        Phone phone = Phone.atMainMenu();
        GameCanvas game = phone.startGame(Phone.LEFT);
        // (0,1) has four neighbours; three hold barrels and the cursor, at (0,0), takes the last.
        Phone.layBoard(game, 0, 1, new int[] { 5 }, new int[] { 5 }, 0, 2, 1, 1, 1, 0);
        // FIRE drops a barrel where the cursor stands, which closes off the spaceman's last
        // neighbour.
        phone.press(Phone.FIRE);
        phone.waitFor(() -> GameMenuCanvas.screen == 41 && phone.midlet.display.getCurrent() == phone.midlet.menu);
        assertArrayEquals(new String[] { "Next Level" }, (String[])Phone.field(phone.midlet.menu, "menuItems"));
        // The won level is saved as level 2 with score 1, marked as a save, not a submission,
        // because transitioning was false.
        SaveData save = stored();
        assertTrue(save.hasSave);
        assertFalse(save.canSubmit);
        assertEquals(2, save.level);
        assertEquals(1, save.score);
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.midlet.display.getCurrent() == game && game.frame > 1);
        assertEquals(2, game.level);
        // Normal mode brings the next level up with one spaceman.
        assertEquals(1, count(game, 4));
    }

    @Test
    public void poundAndTheOneToNineCodePause()
    {
        Phone phone = Phone.atMainMenu();
        GameCanvas game = phone.startGame(Phone.LEFT);
        // The first POUND freezes the frame counter for 300 ms; a second POUND lets it run again.
        phone.press(Phone.POUND);
        int frame = game.frame;
        Phone.sleep(300);
        assertEquals(frame, game.frame);
        phone.press(Phone.POUND);
        phone.waitFor(() -> game.frame > frame + 3);
        // Keys '1' to '9' pressed in order stop it as well. The first 300 ms sleep lets the pause
        // take hold before the counter is sampled twice.
        for(int key = '1'; key <= '9'; key++)
            phone.display().keyPressed(key);
        Phone.sleep(300);
        int paused = game.frame;
        Phone.sleep(300);
        assertEquals(paused, game.frame);
    }

    @Test
    public void starOpensTheInGameMenu()
    {
        Phone phone = Phone.atMainMenu();
        GameCanvas game = phone.startGame(Phone.LEFT);
        // Kept so the test can check that Continue leaves the same grid array while New Game
        // builds another.
        int grid[][] = game.grid;
        phone.press(Phone.STAR);
        phone.waitFor(() -> GameMenuCanvas.screen == 4);
        assertTrue(stored().hasSave);
        // Continue Game: the same board.
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.midlet.display.getCurrent() == game);
        assertSame(grid, game.grid);
        // New Game: level 1 again.
        game.level = 3;
        phone.press(Phone.STAR);
        phone.waitFor(() -> GameMenuCanvas.screen == 4);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor(() -> phone.midlet.display.getCurrent() == game && game.grid != grid);
        assertEquals(1, game.level);
        // Main menu, where the game can be continued; the menu keeps New Game highlighted.
        phone.press(Phone.STAR);
        phone.waitFor(() -> GameMenuCanvas.screen == 4);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor(() -> GameMenuCanvas.screen == 3);
        assertEquals("Continue Game", ((String[])Phone.field(phone.midlet.menu, "menuItems"))[0]);
        // Exit.
        phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        phone.waitFor(() -> phone.midlet.display.getCurrent() == game);
        phone.press(Phone.STAR);
        phone.waitFor(() -> GameMenuCanvas.screen == 4);
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitFor(() -> MIDletBridge.getMIDletContext(phone.midlet) == null);
    }

    @Test
    public void savedGameContinuesAfterARestart()
    {
        Phone phone = Phone.atMainMenu();
        GameCanvas game = phone.startGame(Phone.RIGHT);
        game.level = 3;
        game.score = 5;
        phone.press(Phone.STAR);
        phone.waitFor(() -> GameMenuCanvas.screen == 4);
        // Closed and started again: the same record store, every object new.
        phone.midlet.destroyApp(true);
        Phone.sleep(200);
        // State goes back to 0 so that startApp builds every object again, instead of only
        // restarting the frame loop.
        Fama.state = 0;
        phone.midlet.startApp();
        phone.waitFor(() -> GameMenuCanvas.screen == 1);
        // POUND at the sound prompt, then FIRE, reach the main menu, whose first item now offers
        // the saved game.
        phone.press(Phone.POUND, Phone.FIRE);
        phone.waitFor(() -> GameMenuCanvas.screen == 3);
        assertEquals("Continue Game", ((String[])Phone.field(phone.midlet.menu, "menuItems"))[0]);
        // The key given here does not set the mode. Loader case 23 takes level, score and mode
        // from the save, so Hard mode's two spacemen come back.
        GameCanvas again = phone.startGame(Phone.LEFT);
        assertNotSame(game, again);
        assertEquals(3, again.level);
        assertEquals(5, again.score);
        assertEquals(1, phone.midlet.settings.mode);
        assertEquals(2, count(again, 4));
    }

    @Test
    public void podsKeepTheirDistanceFromEverySpaceman()
    {
        // No menu is driven: initLevel is called directly on a new GameCanvas, 100 times in each
        // mode.
        Phone phone = new Phone();
        GameCanvas game = new GameCanvas(phone.midlet);
        for(int mode = 0; mode <= 1; mode++)
        {
            phone.midlet.settings.mode = mode;
            for(int run = 0; run < 100; run++)
            {
                game.initLevel();
                for(Actor actor : (Actor[])Phone.field(game, "actors"))
                {
                    assertEquals(4, game.grid[actor.row][actor.col]);
                    int podCols[] = (int[])Phone.field(game, "trapCols");
                    // Row distance plus column distance must exceed 3, so each pod is at least 4
                    // such steps from every actor.
                    for(int i = 0; i < game.trapRows.length; i++)
                        assertTrue(Math.abs(game.trapRows[i] - actor.row) + Math.abs(podCols[i] - actor.col) > 3);
                }
            }
        }
    }
}
