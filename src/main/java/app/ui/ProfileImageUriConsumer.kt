/*
 * Turns a picked image Uri into the activity's profile bitmap and refreshes the profile view. It
 * marks the activity loading, decodes the bitmap on the calling thread, stores a 500 by 500 scaled
 * copy, then shows the stored profile Uri.
 */
package app.ui

import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView

import com.calvinix.lechalapp.R

import calvinix.lechal.pod.EditProfileActivity

import com.bumptech.glide.Glide

import io.reactivex.functions.Consumer

/**
 * Reads the bitmap behind the picked [Uri], hands a scaled copy to [EditProfileActivity]
 * and shows the profile image.
 */
class ProfileImageUriConsumer<T>(@JvmField val activity: EditProfileActivity) : Consumer<T> {
    override fun accept(t: T) {
        // Any item that is not a Uri throws ClassCastException here.
        val resultUri = t as Uri
        EditProfileActivity.setLoading(activity, true)
        val bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, resultUri)
        val scaledBitmap = EditProfileActivity.scaleBitmap(activity, bitmap, 500, 500)
        EditProfileActivity.setProfileBitmap(activity, scaledBitmap)
        // A null Uri only shows a toast, and Glide still runs.
        if (activity.profileImageUri == null) {
            activity.showToast("Image not available.")
        }
        // Loads the activity's profileImageUri, not resultUri.
        Glide.with(activity).load(activity.profileImageUri)
                .placeholder(R.mipmap.profile_edit_image)
                .into(activity.findCachedViewById(ViewIds.imvProfile) as ImageView)
    }
}
