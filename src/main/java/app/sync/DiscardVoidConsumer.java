/*
 * RxJava Consumer that ignores every value; its private constructor leaves INSTANCE as the one
 * shared object.
 */
package app.sync;

import io.reactivex.functions.Consumer;

public final class DiscardVoidConsumer implements Consumer {
    public static final DiscardVoidConsumer INSTANCE = new DiscardVoidConsumer();

    private DiscardVoidConsumer() {}

    @Override public final void accept(Object value) {
    }
}
