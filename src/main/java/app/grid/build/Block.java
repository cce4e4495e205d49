package app.grid.build;

/** Blocks hold all data used for index construction. */
public final class Block {
    public Block(final short size, final short[] all, final short[] left, final short[] right) {
        ranks = all;
        ids = left;
        weights = right;
    }

    /** Ranks of the block's entries. */
    public short[] ranks;

    /** Ids of the block's entries. */
    public short[] ids;

    /** Local weights. */
    public short[] weights;
}
