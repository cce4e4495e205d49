/*
 * RxJava Consumer whose accept ignores its value; the private constructor keeps INSTANCE the only
 * object.
 */
package app.sync;

import io.reactivex.functions.Consumer;

public final class SilentVoidConsumer implements Consumer {
    public static final SilentVoidConsumer INSTANCE = new SilentVoidConsumer();

    private SilentVoidConsumer() {}

    @Override public final void accept(Object value) {
    }
}
