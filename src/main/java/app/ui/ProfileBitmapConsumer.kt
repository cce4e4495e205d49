package app.ui

import android.graphics.Bitmap
import android.widget.ImageView

import com.calvinix.lechalapp.R

import calvinix.lechal.pod.EditProfileActivity

import com.bumptech.glide.Glide

import io.reactivex.functions.Consumer

/**
 * Hands a scaled copy of the loaded bitmap to [EditProfileActivity] and shows the bitmap
 * in the profile image view.
 */
class ProfileBitmapConsumer<T>(@JvmField val activity: EditProfileActivity) : Consumer<T> {
    override fun accept(t: T) {
        // Throws ClassCastException if the emitted item is not a Bitmap.
        val bitmapx = t as Bitmap
        EditProfileActivity.setLoading(activity, true)
        val bt = EditProfileActivity.scaleBitmap(activity, bitmapx, 500, 500)
        EditProfileActivity.setProfileBitmap(activity, bt)
        // The view shows the unscaled bitmapx, while only the 500 by 500 scaled copy goes to the
        // activity.
        Glide.with(activity).load(bitmapx).placeholder(R.mipmap.profile_edit_image).into(activity.findCachedViewById(ViewIds.imvProfile) as ImageView)
    }
}
