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

    void press(int... keys)
    {
        for(int key : keys)
        {
            DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            display.keyPressed(key);
            sleep(120);
            display.keyReleased(key);
        }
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
