package app.grid.index;

/** Interface for indexes built from blocks */
public interface Index {
}
