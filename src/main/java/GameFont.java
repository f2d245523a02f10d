/*
 * Draws text in one of two system fonts, painting each string twice: a black copy offset down and
 * right by shadow pixels, then white at the given point, so the white sits over its shadow.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text font: white text over a black copy shifted down and right.
 */
public final class GameFont
{
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * 0 small, 1 large.
     */
    final void setStyle(int style)
    {
        if(style == 1)
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        else
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * The colour is left white afterwards. A shadow of 0 puts the black copy exactly under the
     * white one, leaving no visible shadow.
     */
    final void drawString(Graphics g, String s, int x, int y, int anchor, int shadow)
    {
        g.setFont(font);
        g.setColor(0x000000);
        g.drawString(s, x + shadow, y + shadow, anchor);
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, anchor);
    }
}
