package app.sync;

import m.a.a0.d;

/**
 * Shared singleton consumer that ignores every value it receives.
 */
public final class QuietVoidConsumer implements d {
    public static final QuietVoidConsumer INSTANCE = new QuietVoidConsumer();

    private QuietVoidConsumer() {}

    @Override public final void a(Object value) {
    }
}
