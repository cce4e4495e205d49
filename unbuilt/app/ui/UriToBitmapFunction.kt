package app.ui

import android.net.Uri

import calvinix.lechal.pod.EditProfileActivity

import m.a.a0.e
import m.a.e0.b
import m.a.l_2
import m.a.y.a.a

import k.k.a.a as ThumbnailLoader

/**
 * Wraps loading of the picked [Uri] into an observable with its subscribe and observe schedulers set.
 */
class UriToBitmapFunction<T, R>(@JvmField val activity: EditProfileActivity) : e<Uri, Any> {
    override fun apply(t: Uri): Any {
        // Loading runs on the b.c() scheduler, and results are delivered on the a.a() scheduler.
        return l_2.a(ThumbnailLoader(activity.application, t))
                .b(b.c())
                .a(a.a())
    }
}
