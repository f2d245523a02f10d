/**
 * A cell of the game's grid.
 */
public final class Point
{
    int row;
    int col;

    public Point(GameCanvas game)
    {
    }

    final boolean sameAs(Point p)
    {
        return row == p.row && col == p.col;
    }
}
