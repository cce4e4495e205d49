/*
 * RxJava Consumer that drops every value it gets; INSTANCE is its single shared object.
 */
package app.sync;

import io.reactivex.functions.Consumer;

public final class QuietVoidConsumer implements Consumer {
    public static final QuietVoidConsumer INSTANCE = new QuietVoidConsumer();

    private QuietVoidConsumer() {}

    @Override public final void accept(Object value) {
    }
}
