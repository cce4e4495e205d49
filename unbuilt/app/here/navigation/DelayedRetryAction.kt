/*
 * Fired by the retry timer; it resends the command through the holder's sender, closing the retry
 * loop.
 */
package app.here.navigation

import io.reactivex.functions.Action

// Runs the delayed retry on the pods view model
class DelayedRetryAction(val owner: ServiceCallbackHolder<*>) : Action {

    override fun run() {
        owner.owner.viewModel.sendCommandP()
    }
}
