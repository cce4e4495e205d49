package app.grid.index;

import app.route.util.AppUtils;
import app.grid.Span;

/** Flat index for fast binary searches */
public class GridIndex implements Index {
    /** Keys holding the start value above bit 27, the rank in bits 13 to 26 and the id in the low 13 bits. */
    public long[] keys;
    /** Number of already filled keys. */
    public int filled = 0;
    /** Start offset of each id's bucket in sortedKeys. */
    public int[] bucketFirst;
    /** Keys grouped by id, holding the rank above bit 36 and the start value below. */
    public long[] sortedKeys;

    /**
     * Constructor for the index.
     * @param size The array size of the index.
     * @param totals The number of entries for each id.
     */
    public GridIndex(final int size, final short[] totals) {
        keys = new long[size];
        sortedKeys = new long[size];
        final short[] bases = totals;
        bucketFirst = new int[4320];
        int prev = 0;
        for (int i = 1; i < 4320; i++) {
            bucketFirst[i] = bucketFirst[prev] + bases[prev];
            prev = i;
        }
    }

    /** Return the number of cells in a row at the given latitude index. */
    public final long cellWeight(final int index) {
        return (long) Math.max(1d, Math.floor(
                1546d * Math.cos( ( (index + 0.5)/ 24d - 90) / 180d * Math.PI)));
    }

    /** Locate the span of blocks for a value. */
    public Span locate(final long value) {
        final long huntingFor = ((value / 1546L) << 27) + 70770688L + 4319L;
        final int pos = AppUtils.findIndex(keys, huntingFor);
        long key = keys[pos];
        long span = key >> 27;
        Span s = new Span(
                (int) (((((1 << 14) - 1) << 13) & key) >> 13),
                (int) ((1 << 13) - 1 & key),
                span * 1546L);
        if (value != s.start) {
            // not exact; step forward by whole rows
            final long rowY = cellWeight(s.count) * 1546L;
            final int y = (int) ((value - s.start) / rowY);
            s.index += y;
            s.start += y * rowY;
        }
        return s;
    }
}
