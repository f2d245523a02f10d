/*
 * Tests PathFinder on a board whose cells are marked blocked with 1. The search helper lays the
 * barrels, sets start and goal, runs findPath and returns the finder, so each test can read
 * result.cost and the result's rows and cols arrays.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PathFinderTest
{
    private static PathFinder search(int startRow, int startCol, int goalRow, int goalCol, int... barrelCells)
    {
        PathFinder finder = new PathFinder();
        // barrelCells holds flat row,col pairs, so the loop steps by two.
        for(int i = 0; i < barrelCells.length; i += 2)
            finder.blocked[barrelCells[i]][barrelCells[i + 1]] = 1;
        finder.startRow = startRow;
        finder.startCol = startCol;
        finder.goalRow = goalRow;
        finder.goalCol = goalCol;
        finder.findPath();
        return finder;
    }

    @Test
    public void pathHoldsTheCellsFromTheGoalBackToTheFirstStep()
    {
        // Cost 3 stores (4,3), (4,2) and (4,1), goal first; the start (4,0) is not stored, so the
        // fourth slot stays zero.
        Path path = search(4, 0, 4, 3).result;
        assertEquals(3, path.cost);
        assertArrayEquals(new int[] { 4, 4, 4, 0 }, java.util.Arrays.copyOf(path.rows, 4));
        assertArrayEquals(new int[] { 3, 2, 1, 0 }, java.util.Arrays.copyOf(path.cols, 4));
    }

    @Test
    public void diagonalsDependOnTheRow()
    {
        // Even rows reach col-1 on the next row, odd rows col+1.
        assertEquals(1, search(2, 3, 3, 2).result.cost);
        assertEquals(2, search(2, 3, 3, 4).result.cost);
        assertEquals(1, search(3, 3, 4, 4).result.cost);
        assertEquals(2, search(3, 3, 4, 2).result.cost);
    }

    @Test
    public void shortestWayGoesRoundBarrels()
    {
        // The row between is walled off but for (1,5): 0,0 -> 0,5 along row 0, then down to (1,5)
        // and back along row 2.
        PathFinder finder = search(0, 0, 2, 0, 1, 0, 1, 1, 1, 2, 1, 3, 1, 4);
        // Five steps reach (0,5), then (1,5), (2,5) and five more west to (2,0); index cost-1 is
        // the first step, (0,1).
        assertEquals(12, finder.result.cost);
        assertEquals(0, finder.result.rows[11]);
        assertEquals(1, finder.result.cols[11]);
    }

    @Test
    public void noWayThroughCostsZeroAndLeavesAnEmptyResult()
    {
        PathFinder finder = search(0, 0, 5, 5);
        assertTrue(finder.result.cost > 0);
        // Row 0 is even, so its diagonal would be column -1, off the board; these two barrels
        // close every move out of (0,0).
        finder.blocked[0][1] = 1;
        finder.blocked[1][0] = 1;
        finder.findPath();
        assertEquals(0, finder.result.cost);
        // Every slot is checked, so no cell of the first run's path survives the failed rerun.
        for(int i = 0; i < finder.result.rows.length; i++)
            assertEquals(0, finder.result.rows[i] + finder.result.cols[i]);
    }
}
