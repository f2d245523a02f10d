/**
 * Shortest path over the 10 by 6 grid, by breadth-first search. Each cell has the six neighbours
 * that the actors' facings draw: col-1 and col+1 in the same row; on even rows row-1 and row+1 at
 * col and col-1; on odd rows row-1 and row+1 at col and col+1.
 */
public final class PathFinder
{
    // 1 marks a cell that can't be walked.
    int blocked[][] = new int[10][6];
    int startRow;
    int startCol;
    int goalRow;
    int goalCol;
    Path result = new Path();

    final void findPath()
    {
        result = new Path();
        int rowCount = blocked.length;
        int colCount = blocked[0].length;
        // from[cell] is the cell it was reached from plus 1, 0 while not reached.
        int from[] = new int[rowCount * colCount];
        int queue[] = new int[rowCount * colCount];
        int start = startRow * colCount + startCol;
        int goal = goalRow * colCount + goalCol;
        from[start] = start + 1;
        queue[0] = start;
        int head = 0;
        int tail = 1;
        while(head < tail && from[goal] == 0)
        {
            int cell = queue[head++];
            int row = cell / colCount;
            int col = cell % colCount;
            // The column that the diagonal moves to row-1 and row+1 take.
            int side = row % 2 == 0 ? col - 1 : col + 1;
            int nextRows[] = { row, row, row - 1, row - 1, row + 1, row + 1 };
            int nextCols[] = { col - 1, col + 1, col, side, col, side };
            for(int i = 0; i < 6; i++)
            {
                int r = nextRows[i];
                int c = nextCols[i];
                if(r < 0 || r >= rowCount || c < 0 || c >= colCount || blocked[r][c] == 1 || from[r * colCount + c] != 0)
                    continue;
                from[r * colCount + c] = cell + 1;
                queue[tail++] = r * colCount + c;
            }
        }
        if(from[goal] == 0 || goal == start)
            return;
        for(int cell = goal; cell != start; cell = from[cell] - 1)
        {
            result.rows[result.cost] = cell / colCount;
            result.cols[result.cost] = cell % colCount;
            result.cost++;
        }
    }
}
