package app.ui

import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import calvinix.lechal.pod.EditProfileActivity

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * Wraps loading of the picked [Uri] into an observable with its subscribe and observe schedulers set.
 */
class UriToBitmapFunction<T, R>(@JvmField val activity: EditProfileActivity) : Function<Uri, ObservableSource<Bitmap>> {
    override fun apply(t: Uri): ObservableSource<Bitmap> {
        // Loading runs on the io scheduler, and results are delivered on the main thread.
        return Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
            emitter.onNext(MediaStore.Images.Media.getBitmap(activity.application.contentResolver, t))
            emitter.onComplete()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
