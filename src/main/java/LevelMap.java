// Level 3: mud, two halls and a pillared room
public class LevelMap
{
    /**
     * The 12 x 16 layout is handed to fill, so tiles ends up 64 x 64, with every cell past row 11
     * or column 15 left at 0.
     */
    int[][] tiles = fill (new int[][]
    {
        {  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 },
        {  0,  7,  7,  8,  7,  7,  7,  9,  7,  7, 13,  8,  7,  7,  7,  0 },
        {  0,  7,  8,  7,  7, 42,  7,  7,  7,  7, 42,  7,  7,  8,  7,  0 },
        {  0,  7, 30,  7,  7,  7,  7,  8,  7,  7,  7,  7,  7, 50,  7,  0 },
        {  0,  7,  7,  7,  9,  7, 42,  7,  7, 42,  7,  7,  7,  8,  7,  0 },
        {  0,  7,  7,  8,  7,  7, 17,  7,  7,  7,  7,  7,  7,  9,  7,  0 },
        {  0,  0,  0,  7,  7,  0,  0,  0,  0,  0,  7,  7,  0,  0,  0,  0 },
        {  0,  0,  0,  7,  8,  0,  0,  0,  0,  0,  7,  9,  0,  0,  0,  0 },
        {  0,  7,  7,  8,  7,  7, 12,  7,  7,  7,  8,  7,  7,  7,  7,  0 },
        {  0,  7,  7,  7, 50,  7,  7,  7, 24,  9,  7,  7,  7, 16,  7,  0 },
        {  0,  7,  9,  7,  8,  7,  7, 15,  7,  7,  7,  7,  7,  8,  7,  0 },
        {  0,  7,  7,  7,  7,  7,  7,  7,  7,  7,  7,  7, 48,  7,  7,  0 }
    });

    // Copies a level's layout into the top-left corner of an empty 64 x 64 map
    static int[][] fill (int[][] layout)
    {
        // A new int array starts all zeros, so any cell the layout does not cover keeps 0. A
        // layout wider or taller than 64 makes the copy below throw.
        int[][] tiles = new int[64][64];
        // Copies row by row, so rows may differ in length. A 12-row, 16-column layout fills
        // tiles[0..11][0..15].
        for (int row = 0; row < layout.length; row++)
            System.arraycopy (layout[row], 0, tiles[row], 0, layout[row].length);
        // The returned rows are fresh arrays holding copied values, so later changes to the map do
        // not touch the layout.
        return tiles;
    }
}
