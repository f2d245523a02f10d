/**
 * A path finder's result: cost is the number of steps, 0 when the goal can't be reached; rows and
 * cols hold the cells from the goal back to the first step, and (0,0) in every other slot.
 */
public final class Path
{
    int cost;
    int rows[] = new int[60];
    int cols[] = new int[60];
}
