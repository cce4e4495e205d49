/*
 * On each tick, passes a fixed UUID and a freshly built pod command to the view model's
 * connection, with OTA handlers attached for the outcome. While the MAC id or firmware version
 * LiveData is still empty, it schedules a resend after three seconds through DelayedRetryAction,
 * so sends repeat until both values are known.
 */
package app.here.navigation

import android.text.TextUtils
import io.reactivex.Completable
import io.reactivex.functions.Consumer
import k.l.a.q0.u.b1
import java.util.UUID
import java.util.concurrent.TimeUnit

class ServiceCallbackHolder<T>(val owner: PodBleViewModel.PodCommandSender) : Consumer<Long> {
    override fun accept(tick: Long) {
        // The connection must exist before the first tick, or the non-null assertion throws.
        var connection = owner.viewModel.rxConnection!!
        val uuid = UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05")
        val command = PodBleViewModel.buildCommand()
        (connection as b1).a(uuid, command)
            .a(OtaCompleteHandler(this), OtaFailureHandler(this))

        // Retry after a delay while the MAC id or the firmware version is still unknown
        if (TextUtils.isEmpty(owner.viewModel.macIdLiveData.value) || TextUtils.isEmpty(owner.viewModel.firmwareLiveData.value)) {
            Completable.timer(3, TimeUnit.SECONDS).subscribe(DelayedRetryAction(this))
        }
        // Version match is posted only when both values are known and no session flag has been
        // set.
        if (!TextUtils.isEmpty(owner.viewModel.macIdLiveData.value) && !TextUtils.isEmpty(owner.viewModel.firmwareLiveData.value) && owner.viewModel.sessionFlagLiveData.value == null) {
            owner.viewModel.versionMatchLiveData.postValue(true)
        }
    }
}
