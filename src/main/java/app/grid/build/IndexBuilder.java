/*
 * Builds a GridIndex from an ordered list of blocks, giving each entry a running start value
 * weighted by its latitude row's cell width.
 */
package app.grid.build;

import java.util.ArrayList;
import java.util.List;

import app.grid.index.GridIndex;
import app.grid.index.Index;

/** Builds grid indexes from blocks. */
public class IndexBuilder {

  public List<Block> blocks;
  public long[] weights = new long[4320];

  public IndexBuilder() {
    blocks = new ArrayList<Block>(627);
    for (int i = 0; i < 4320; i++) {
      weights[i] =
        (long) Math.max(
          1d,
          Math.floor(
            1546d *
              Math.cos(((i + 0.5) / 24 - 90) / 180d * Math.PI)));
    }
  }

  public final Index build(List<Block> blocks, short[] totals) {
    int total = 0;
    for (Block b : blocks) {
      total += b.ranks.length;
    }
    GridIndex index = (totals == null ? null : new GridIndex(total, totals));
    long value = 0L;
    for (Block b : blocks) {
      final int size = b.ranks.length;
      for (int i = 0; i < size; i++) {
        final short rank = b.ranks[i];
        final short id = b.ids[i];
        // The key packs the running start above bit 27, the rank into bits 13 to 26 and the id
        // into the low 13 bits, so keys rise with the start value in block order.
        index.keys[index.filled++] = (value << 27) + ((long) rank << 13) + id;
        // bucketFirst[id] moves past each write, so sortedKeys groups the entries by id in
        // insertion order.
        index.sortedKeys[index.bucketFirst[id]++] = ((long) rank << 36) + (value);
        // For example, a row weight of 1000 and a block weight of 3 advance the next start by
        // 3000.
        value += weights[b.ids[i]] * b.weights[i];
      }
    }

    return index;
  }
}
