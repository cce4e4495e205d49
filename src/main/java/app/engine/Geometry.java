package app.engine;

import app.grid.Span;
import app.grid.index.GridIndex;
import app.grid.index.Index;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Geometrics for the grid. */
/*
 * The implementation ranks all x,y,z combinations, ordered first by the max of its three
 * independent variables.
 */

public final class Geometry {

  public static double roundFractionOfUnit(final double delta) {
    BigDecimal v = (new BigDecimal(delta - (long) delta)).setScale(10, RoundingMode.HALF_UP);
    return v.doubleValue();
  }

  public static double roundTo6(final double value) {
    final double rounded = (value >= 0.0) ? value * 1e6 + 0.5 : value * 1e6 - 0.5;
    return ((long) rounded) / 1e6;
  }

  /**
   * Resolve method to which we pass x,y,z.
   */
  public void resolve(
    Index index,
    final int in1, final int in2, final int in3,
    final Address target, final boolean validate) {
    final long m = Math.max(in1, in2);
    final long base = Math.max(m, in3);
    final long squared = base * base;
    final long cubed = squared * base;
    final long r;
    if (base == in1) {
      r = (base + 1) * in2 + cubed + in3;
    } else if (base != in2) {
      r = base * in1 + (3 * base + (squared * 2 + cubed) + 1) + in2;
    } else {
      r = (base + 1) * in1 + (2 * base + (cubed + squared) + 1) + in3;
    }

    // Find the segment of the thresholds that holds this rank:
    int span = 0;
    for (; thresholds[span+1] < r; span++) {
    }

    long position = 0;

    if (span >= 0 && span <= 15) {
      long seg = r - thresholds[span];
      long pos = (((seg >> 32) * coefA[span])
        + (((seg >> 16) & 0xffff) * coefB[span])
        + ((seg & 0xffff) * coefC[span])) % moduli[span];
      position = thresholds[span] + pos;
    }

    Span bearing = ((GridIndex) index).locate(position);

    final long cellY = (position - bearing.start) / 1546L;
    final long cellX = (position - bearing.start) % 1546L;

    fillCoordinates(target, bearing.index, bearing.count,
            (int) cellY, (int) cellX, cellWeights[bearing.count], validate);
  }

  /**
   * Fill the target's latitude and longitude.
   */
  public static void fillCoordinates(
    final Address target,
    final int block,
    final int count,
    final int y, final int x,
    final int totalLocal, final boolean validate) {
    target.latitude = roundTo6(((x + 0.5d) / 1546d + count) / 24d - 90);
    target.longitude = roundTo6(((y + 0.5d) / (double)totalLocal + block) / 24d - 180);
  }

  public Geometry() {
    for (int i = 0; i < cellWeights.length; i++) {
      cellWeights[i] = (int) Math.max(1d,
        Math.floor(1546d * Math.cos(((i + 0.5)/ 24d - 90) / 180d * Math.PI)));
    }
  }

  public final int[] cellWeights = new int[4320];

  // One band that keeps the ranks in order: a cell's number is the rank of its three words.
  public static long[] bases = new long[]{1L};
  public static long[] coefA = new long[]{1L << 32};
  public static long[] coefB = new long[]{1L << 16};
  public static long[] coefC = new long[]{1L};
  public static long[] thresholds = new long[]{0L, Long.MAX_VALUE};
  public static long[] moduli = new long[]{Long.MAX_VALUE};
}
