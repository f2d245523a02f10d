import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Name entry for a finished game's score. OK puts the score into the high scores and, while
 * submitting, sends it to the global scorecard; Back returns to the main menu.
 */
public final class SubmitScreen extends TextBox implements CommandListener
{
    boolean submitting;
    private Fama midlet;
    private Command okCommand = new Command("OK", Command.OK, 1);

    public SubmitScreen(Fama midlet)
    {
        super("Your name", "", 10, TextField.ANY);
        this.midlet = midlet;
        addCommand(okCommand);
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if(c != okCommand)
        {
            midlet.menu.setScreen(3);
            midlet.display.setCurrent(midlet.menu);
            return;
        }
        midlet.highScores.add(midlet.saveData.score);
        midlet.menu.playerName = getString();
        if(submitting)
        {
            midlet.loader = new Loader(midlet, 20);
            midlet.loader.start();
            midlet.loadingScreen.state = 2;
            midlet.display.setCurrent(midlet.loadingScreen);
        } else
        {
            midlet.menu.setScreen(13);
            midlet.display.setCurrent(midlet.menu);
        }
    }
}
