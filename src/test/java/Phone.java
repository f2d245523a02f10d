import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Fama in MicroEmulator's Headless runner, in this JVM, and drives it as a player would:
 * keys pressed on the phone's display while the MIDlet's own frame loop paints.
 */
final class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;

    private static Phone last;
    final Fama midlet;

    Phone(String... options)
    {
        // The MIDlet of an earlier test stops first: its frame loop and loader share the menu's
        // static screen.
        if(last != null)
        {
            last.midlet.destroyApp(true);
            try
            {
                last.midlet.loader.join();
            }
            catch(InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
        last = this;
        Fama.state = 0;
        String[] args = new String[options.length + 5];
        String[] fixed = { "--rms", "memory", "--appclassloader", "system" };
        System.arraycopy(fixed, 0, args, 0, 4);
        System.arraycopy(options, 0, args, 4, options.length);
        args[args.length - 1] = "Fama";
        Headless.main(args);
        midlet = (Fama)MIDletBridge.getCurrentMIDlet();
    }

    /** Waits for the splash, answers the sound prompt with No and leaves the intro: the main menu. */
    static Phone atMainMenu(String... options)
    {
        Phone phone = new Phone(options);
        phone.waitFor(() -> GameMenuCanvas.screen == 1);
        phone.press(POUND);
        phone.press(FIRE);
        phone.waitFor(() -> GameMenuCanvas.screen == 3);
        return phone;
    }

    DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    void press(int... keys)
    {
        for(int key : keys)
        {
            DisplayAccess display = display();
            display.keyPressed(key);
            sleep(120);
            display.keyReleased(key);
        }
    }

    /** Holds the key down until the condition holds. */
    void hold(int key, java.util.function.BooleanSupplier condition)
    {
        display().keyPressed(key);
        waitFor(condition);
        display().keyReleased(key);
    }

    /** From the main menu: the story, the mode page (LEFT Normal, RIGHT Hard), then level 1 once it takes input. */
    GameCanvas startGame(int modeKey)
    {
        press(FIRE, FIRE, modeKey, FIRE);
        GameCanvas game = midlet.gameCanvas;
        waitFor(() -> midlet.display.getCurrent() == game && game.frame > 30);
        return game;
    }

    /** Lays a known board under a one-spaceman level: the spaceman, the pods and the barrels. */
    static void layBoard(GameCanvas game, int row, int col, int podRows[], int podCols[], int... barrelCells)
    {
        Actor actor = ((Actor[])field(game, "actors"))[0];
        for(int[] cells : game.grid)
            java.util.Arrays.fill(cells, 0);
        actor.row = row;
        actor.col = col;
        game.grid[row][col] = 4;
        for(int i = 0; i < podRows.length; i++)
            game.grid[podRows[i]][podCols[i]] = 5;
        for(int i = 0; i < barrelCells.length; i += 2)
            game.grid[barrelCells[i]][barrelCells[i + 1]] = 3;
        game.trapRows = podRows;
        setField(game, "trapCols", podCols);
    }

    void waitFor(java.util.function.BooleanSupplier condition)
    {
        for(int i = 0; i < 400 && !condition.getAsBoolean(); i++)
            sleep(25);
        if(!condition.getAsBoolean())
            throw new AssertionError("timed out; menu screen " + GameMenuCanvas.screen + ", showing " + midlet.display.getCurrent());
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    static void setField(Object owner, String name, Object value)
    {
        try
        {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        }
        catch(ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** A private field of the given code, read as the screen shows it. */
    static Object field(Object owner, String name)
    {
        try
        {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        }
        catch(ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }
}
