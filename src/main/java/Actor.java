import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A spaceman on the grid, with its frames and its planned step.
 */
public final class Actor
{
    GameCanvas game;
    int row;
    int col;
    int goalRow;
    int goalCol;
    // 0 waiting for a plan, 1 given a step.
    int state;
    // 1 once no pod can be reached.
    int escaped;
    int facing;
    int stepIndex;
    int distances[];
    PathFinder pathFinder;
    Image introFrames[];
    Image frontFrames[];
    Image backFrames[];
    // Per facing, a quarter of the pixel distance between the two cells of that move, as
    // GameCanvas.cellPixelX/Y lay them out: 29 and 14 px along a row, 36 or 37 and 4 px to the
    // next row on the far side, 7 or 8 and 18 px on the near side.
    int stepX[] = { 7, 7, 9, 2, 2, 9 };
    int stepY[] = { 3, 3, 1, 4, 4, 1 };

    public Actor(GameCanvas game)
    {
        this.game = game;
    }

    /**
     * Draws img with a transform, such as Sprite.TRANS_MIRROR. Draws nothing for null.
     */
    static final void drawMirrored(Graphics g, Image img, int x, int y, int anchor, int transform)
    {
        if(img != null)
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
