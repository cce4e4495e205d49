/*
 * Returns the notification observable it is given unchanged, so applying it adds no operators.
 */
package app.here.navigation

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class NotificationIdentityFunction<T> : Function<Observable<T>, Observable<T>> {
    override fun apply(notificationObservable: Observable<T>): Observable<T> {
        return notificationObservable
    }
}
