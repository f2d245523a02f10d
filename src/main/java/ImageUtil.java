import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image helpers shared by the menu and the game, and the sound switch.
 */
public final class ImageUtil
{
    static boolean soundOn = true;
    static int defaultAnchor = Graphics.TOP | Graphics.LEFT;
    private static Image background;
    private static int backgroundFrame;

    /**
     * Returns the image, or null with the failure printed.
     */
    static final Image loadImage(String name)
    {
        try
        {
            return Image.createImage(name);
        }
        catch(Exception e)
        {
            System.out.println("loadImage " + name + ": " + e);
            return null;
        }
    }

    /**
     * Draws nothing for a null image.
     */
    static final void drawImage(Graphics g, Image img, int x, int y, int anchor)
    {
        if(img != null)
            g.drawImage(img, x, y, anchor);
    }

    /**
     * Draws value as count digits, zero-padded, spacing px apart.
     */
    static final void drawNumber(Graphics g, Image digits[], int x, int y, int anchor, int spacing, int value, int count)
    {
        for(int i = count - 1; i >= 0; i--)
        {
            drawImage(g, digits[value % 10], x + i * spacing, y, anchor);
            value /= 10;
        }
    }

    static final void resetGraphics(Graphics g)
    {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, 240, 320);
    }

    /**
     * The menu background, /bg.png, loaded once and shifted 240 px per frame.
     */
    static final void drawBackground(Graphics g)
    {
        if(background == null)
            background = loadImage("/bg.png");
        drawImage(g, background, -240 * backgroundFrame, 0, defaultAnchor);
    }

    static final void setBackgroundFrame(int frame)
    {
        backgroundFrame = frame;
    }
}
