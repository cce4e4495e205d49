package app.engine;

/** General resolver interface. */
public interface Resolver {
}
