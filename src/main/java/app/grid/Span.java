/*
 * Result of GridIndex.locate: a block index, a count and the span's start value.
 */
package app.grid;

public class Span {
    public Span(final int index, final int count, final long start) {
        this.index = index;
        this.count = count;
        this.start = start;
    }

    public int index;
    public int count;
    public long start;
}
