/*
 * Paints a full 240 by 320 black screen and, only while state is 2, a small centred white
 * "Loading..." line through the shared font.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while a Loader works.
 */
public final class LoadingScreen extends Canvas
{
    // 2 while a Loader works.
    int state;
    private Fama midlet;

    public LoadingScreen(Fama midlet)
    {
        this.midlet = midlet;
    }

    public final void paint(Graphics g)
    {
        // The clip is widened to the whole screen so the black fill covers it all, whatever clip
        // was set before.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if(state == 2)
        {
            midlet.font.setStyle(0);
            midlet.font.drawString(g, "Loading...", 120, 150, Graphics.HCENTER | Graphics.TOP, 1);
        }
    }
}
