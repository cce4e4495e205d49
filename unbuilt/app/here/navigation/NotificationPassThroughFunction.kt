package app.here.navigation

import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Returns the same notification observable, so it can be used where a flatMap function is
 * expected.
 */
internal object NotificationPassThroughFunction : Function<Observable<*>, Observable<*>> {
    override fun apply(notificationObservable: Observable<*>): Observable<*> {
        return notificationObservable
    }
}
