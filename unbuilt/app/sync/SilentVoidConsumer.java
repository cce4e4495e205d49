package app.sync;

import m.a.a0.d;

/**
 * Shared singleton consumer that ignores every value it receives.
 */
public final class SilentVoidConsumer implements d {
    public static final SilentVoidConsumer INSTANCE = new SilentVoidConsumer();

    private SilentVoidConsumer() {}

    @Override public final void a(Object value) {
    }
}
