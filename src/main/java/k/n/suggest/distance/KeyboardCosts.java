package k.n.suggest.distance;

/**
 * Keyboard layout used to decide which letter pairs count as near each other.
 */
public class KeyboardCosts
{
    public static final String[] KEYBOARD_ROWS = {"------------",  // one extra column either side so no bounds checks required later
                                            "-qwertyuiop-",
                                            "-asdfghjkl;-",
                                            "-zxcvbnm,./-",
                                            "------------"};  // one extra column either side so no bounds checks required later


    /**
     * Create a matrix of costs for substituting one letter a-z by another
     *
     * @param base the cost of changing a letter to a letter next to it on the QWERTY keyboard
     * @param extra the cost if the letters are not near to each other on the QWERTY keyboard
     * @return the 27*27 matrix
     */
    public static int[][] buildNearCostMatrix (int base, int extra)
    {
        // Row and column 26 cover the '{' code used for non-letters; they keep the extra cost, and
        // [26][26] is never set to 0.
        int[][] matrix = new int[27][27];
        int col;
        int row;
        for (col = 0; col < matrix.length; col++)
        {
            for (row = 0; row < matrix[0].length; row++)
            {
                matrix [col][row] = extra;
            }
        }
        char x;
        char y;
        // Only the real key columns 1 to 10 and rows 1 to 3 are centres; the dash border keeps
        // row+adjRow and col+adjCol in range.
        for (col=1; col <= 10; col++)
        {
            for (row=1; row <= 3; row++)
            {
                x = KEYBOARD_ROWS[row].charAt(col);
                for (int adjCol=-1; adjCol <= +1; adjCol++)
                {
                    for (int adjRow = -1; adjRow <= +1; adjRow++)
                    {
                        if (adjCol == 0 && adjRow == 0)
                        {
                            continue;
                        }
                        y = KEYBOARD_ROWS[row + adjRow].charAt(col + adjCol);
                        // Skips ';', ',', '.', '/' and the border so only letter pairs get the
                        // base cost.
                        if (Character.isLowerCase(x) && Character.isLowerCase(y))
                        {
                            matrix [x - 'a'][y - 'a'] = base;
                        }
                    }
                }
            }
        }
        // Same letter costs nothing, for the 26 letters only.
        for (col=0; col < 26; col++)
        {
            matrix [col][col] = 0;
        }

         return matrix;
    }

}
