package app.sync;

import m.a.a0.d;

/**
 * Shared singleton consumer that ignores every value it receives.
 */
public final class DiscardVoidConsumer implements d {
    public static final DiscardVoidConsumer INSTANCE = new DiscardVoidConsumer();

    private DiscardVoidConsumer() {}

    @Override public final void a(Object value) {
    }
}
