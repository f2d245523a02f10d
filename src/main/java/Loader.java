import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Displayable;

/**
 * Does the work of its code behind the loading screen, then shows the next screen: 0 start-up,
 * 22 new game, 23 saved game, -100 next level, 4 back to the menu, 20 global scorecard.
 */
public final class Loader extends Thread
{
    private Fama midlet;
    private int code;

    public Loader(Fama midlet, int code)
    {
        this.midlet = midlet;
        this.code = code;
    }

    public final void run()
    {
        GameMenuCanvas menu = midlet.menu;
        GameCanvas game = midlet.gameCanvas;
        SaveData save = midlet.saveData;
        Displayable next = game;
        switch(code)
        {
        case 0:
            save.load();
            midlet.highScores.load();
            // The splash bar fills over about a second.
            for(menu.progress = 0; menu.progress < menu.barWidth; menu.progress += 5)
                pause(50);
            menu.setScreen(1);
            next = menu;
            break;

        case 22:
            midlet.settings.mode = menu.choice;
            game.resetGame();
            game.initLevel();
            game.loadImages();
            break;

        case 23:
            // A game left with '*' goes on as it stood.
            if(game.exiting)
                break;
            game.level = save.level;
            game.score = save.score;
            midlet.settings.mode = save.mode;
            // fall through
        case -100:
            game.initLevel();
            game.loadImages();
            break;

        case 4:
            save.level = game.level;
            save.score = game.score;
            save.mode = midlet.settings.mode;
            // Caught: the game is over and its score may be submitted. Left with '*' or after a
            // won level: the game is saved.
            save.canSubmit = game.transitioning;
            save.hasSave = !game.transitioning;
            save.save();
            menu.loadMenuImages();
            Fama.state = 1;
            menu.setScreen(GameMenuCanvas.nextScreen);
            next = menu;
            break;

        case 20:
            menu.rowNames = rows(fetchScores());
            menu.setScreen(20);
            next = menu;
            break;
        }
        if(next == game)
        {
            menu.releaseMenuImages();
            game.exiting = false;
        }
        // Callers start the loader before they show the loading screen: the next screen is shown
        // after it, not under it.
        while(code != 0 && midlet.display.getCurrent() != midlet.loadingScreen)
            pause(10);
        midlet.loadingScreen.state = 0;
        midlet.display.setCurrent(next);
    }

    /**
     * Sends the pending submission, if there is one, and returns the score server's answer: one
     * NAME SCORE line per entry, best first.
     */
    private String fetchScores()
    {
        try
        {
            StringBuffer url = new StringBuffer(midlet.getAppProperty("Score-URL"));
            if(midlet.submitScreen.submitting)
            {
                midlet.submitScreen.submitting = false;
                url.append("?score=").append(midlet.saveData.score).append("&name=");
                String name = midlet.menu.playerName;
                for(int i = 0; i < name.length(); i++)
                {
                    char ch = name.charAt(i);
                    if(Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch))
                        url.append(ch);
                    else
                        url.append('%').append(Integer.toHexString(0x100 | (ch & 0xFF)).substring(1));
                }
            }
            HttpConnection c = (HttpConnection)Connector.open(url.toString());
            InputStream in = c.openInputStream();
            StringBuffer answer = new StringBuffer();
            for(int ch = in.read(); ch != -1; ch = in.read())
                answer.append((char)ch);
            in.close();
            c.close();
            return answer.toString();
        }
        catch(Exception e)
        {
            System.out.println("scores: " + e);
            return "Scorecard could not be reached";
        }
    }

    /**
     * One row a line of the answer, padded with empty rows to at least five.
     */
    static final String[] rows(String answer)
    {
        Vector lines = new Vector();
        int start = 0;
        while(start < answer.length())
        {
            int end = answer.indexOf('\n', start);
            if(end < 0)
                end = answer.length();
            String line = answer.substring(start, end).trim();
            if(line.length() > 0)
                lines.addElement(line);
            start = end + 1;
        }
        while(lines.size() < 5)
            lines.addElement("");
        String rows[] = new String[lines.size()];
        lines.copyInto(rows);
        return rows;
    }

    private static void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e)
        {
        }
    }
}
