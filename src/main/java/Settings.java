import javax.microedition.lcdui.Display;

/**
 * Volume and game mode.
 */
public final class Settings
{
    // 0..5
    int volume = 3;
    // 0 Normal: one spaceman; 1 Hard: two.
    int mode;
    private Display display;

    public Settings(Display d)
    {
        display = d;
    }

    /**
     * Called once for every running game frame: keeps the backlight lit while the game runs.
     */
    final void update(int duration)
    {
        display.flashBacklight(duration);
    }
}
