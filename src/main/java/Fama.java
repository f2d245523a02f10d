import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It builds the screens once, shows the menu's splash and runs
 * the frame loop that paints whichever Canvas is current.
 */
public final class Fama extends MIDlet implements Runnable
{
    // 0 before the first start, 1 in the menus, 2 in the game.
    static int state;
    Display display;
    GameMenuCanvas menu;
    GameCanvas gameCanvas;
    LoadingScreen loadingScreen;
    SubmitScreen submitScreen;
    GameFont font;
    Settings settings;
    SaveData saveData;
    HighScores highScores;
    Loader loader;
    private boolean running;

    protected final void startApp()
    {
        if(state == 0)
        {
            state = 1;
            display = Display.getDisplay(this);
            font = new GameFont();
            settings = new Settings(display);
            saveData = new SaveData();
            highScores = new HighScores();
            loadingScreen = new LoadingScreen(this);
            gameCanvas = new GameCanvas(this);
            submitScreen = new SubmitScreen(this);
            menu = new GameMenuCanvas(this);
            menu.setFullScreenMode(true);
            gameCanvas.setFullScreenMode(true);
            loadingScreen.setFullScreenMode(true);
            display.setCurrent(menu);
            loader = new Loader(this, 0);
            loader.start();
        }
        running = true;
        new Thread(this).start();
    }

    protected final void pauseApp()
    {
        running = false;
    }

    protected final void destroyApp(boolean unconditional)
    {
        running = false;
    }

    /**
     * One frame every 40 ms: the game and the menu's transitions advance one step per painted
     * frame.
     */
    public final void run()
    {
        while(running)
        {
            Displayable current = display.getCurrent();
            // In the game (state 2) the menu is not painted, so that its screen 10 starts one
            // loader only, even while the display has not yet switched away from it.
            if(current instanceof Canvas && !(state == 2 && current == menu))
            {
                ((Canvas)current).repaint();
                ((Canvas)current).serviceRepaints();
            }
            try
            {
                Thread.sleep(40);
            }
            catch(InterruptedException e)
            {
                return;
            }
        }
    }
}
