package calvinix.lechal.pod

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.api.ApiClient
import app.format.Prefs
import app.route.util.AppUtils
import app.ui.DatePickerFragment
import app.ui.ProfileBitmapConsumer
import app.ui.ProfileImageSheet
import app.ui.ProfileImageUriConsumer
import app.ui.ToolbarActivity
import app.ui.UriToBitmapFunction
import app.ui.ViewIds
import calvinix.lechal.pod.server_models.User
import com.bumptech.glide.Glide
import com.calvinix.lechalapp.R
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import java.io.ByteArrayOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Edits the signed-in user's name, birth date and photo, opened from the profile screen. Save sends
 * the fields to the server's profile update (type "110"); the user in a success reply replaces the
 * one kept in Prefs, so the profile screen shows the new name when it resumes. The email is shown
 * but not editable. The photo is taken with the camera or picked from the gallery through
 * ProfileImageSheet and sent to the server at once (type "108"), or removed there (type 109).
 */
class EditProfileActivity : ToolbarActivity(), View.OnClickListener,
        ProfileImageSheet.ProfileImageListener, DatePickerDialog.OnDateSetListener {

    private var updateCall: Call<ResponseBody>? = null

    /** Where the camera writes the photo, or the picked gallery image. */
    var profileImageUri: Uri? = null

    /** The birth date as sent to the server, "yyyy-MM-dd"; null until one is known. */
    private var dob: String? = null
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        // The fields start from the user kept at sign-in; with no stored user they stay empty.
        val user = Prefs.getUser(this)
        if (user != null) {
            findViewById<EditText>(ViewIds.edt_first_name).setText(user.firstName)
            findViewById<EditText>(ViewIds.edt_last_name).setText(user.lastName)
            findViewById<TextView>(ViewIds.et_edit_profile_email).text = user.email
            Glide.with(this).load(user.img).placeholder(R.mipmap.profile_edit_image)
                    .into(findViewById<ImageView>(ViewIds.imvProfile))
            dob = user.dob
            findViewById<TextView>(ViewIds.txtDob).text = user.dob
        }
        findViewById<View>(ViewIds.llProfileSave).setOnClickListener(this)
        findViewById<View>(ViewIds.imvProfile).setOnClickListener(this)
        findViewById<View>(ViewIds.txtDob).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llProfileSave -> saveProfile()
            R.id.imvProfile -> ProfileImageSheet.newInstance().show(supportFragmentManager, "profileImage")
            R.id.txtDob -> showDatePicker()
        }
    }

    // The picker opens on the stored birth date, or on the newest date it allows.
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis() - DatePickerFragment().minAgeMillis
        if (dob != null) {
            try {
                calendar.time = DOB_FORMAT.parse(dob!!)!!
            } catch (e: ParseException) {
                AppUtils.logFailure(EditProfileActivity::class.java.simpleName, e)
            }
        }
        val args = Bundle()
        args.putInt(Calendar.YEAR.toString(), calendar.get(Calendar.YEAR))
        args.putInt(Calendar.MONTH.toString(), calendar.get(Calendar.MONTH))
        args.putInt(Calendar.DAY_OF_MONTH.toString(), calendar.get(Calendar.DAY_OF_MONTH))
        val picker = DatePickerFragment()
        picker.arguments = args
        picker.show(supportFragmentManager, "dob")
    }

    // A date later than the picker allows (under six years old, or in the future) is refused.
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val chosen = Calendar.getInstance()
        chosen.set(year, month, dayOfMonth, 0, 0, 0)
        if (chosen.timeInMillis > System.currentTimeMillis() - DatePickerFragment().minAgeMillis) {
            showToast("Please choose a valid birth date")
            return
        }
        dob = DOB_FORMAT.format(chosen.time)
        findViewById<TextView>(ViewIds.txtDob).text = dob
    }

    override fun onGotoCameraClick() {
        // The camera writes the photo to a new media entry; its address is kept for the result.
        profileImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, profileImageUri)
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    override fun onGotoGalleryClick() {
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY)
    }

    override fun onRemoveProfileImageClick() {
        showProgress("Removing photo...")
        ApiClient.getInstance().lechalService.removePic(Prefs.getUserId(this), 109).enqueue(removeCallback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_CAMERA && profileImageUri != null) {
            disposables.add(Observable.just(profileImageUri!!).subscribe(ProfileImageUriConsumer<Uri>(this)))
        } else if (requestCode == REQUEST_GALLERY && data?.data != null) {
            profileImageUri = data.data
            disposables.add(Observable.just(data.data!!).flatMap(UriToBitmapFunction<Uri, Bitmap>(this))
                    .subscribe(ProfileBitmapConsumer<Bitmap>(this)))
        }
    }

    fun findCachedViewById(id: Int): View? = findViewById(id)

    // Sends the photo as base64 JPEG; the address in the reply becomes the user's img.
    private fun uploadProfileBitmap(bitmap: Bitmap) {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        val image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        ApiClient.getInstance().lechalService.createProfileImage("108", Prefs.getUserId(this), image)
                .enqueue(photoCallback)
    }

    /**
     * Reads a reply of the server after hiding the progress: a success status goes to onSuccess,
     * any other shows the server's error text in a toast.
     */
    private fun reply(success: (JSONObject) -> Unit) = object : ReplyCallback(this, "Profile") {
        override fun onSuccess(reply: JSONObject) = success(reply)

        override fun onRefused(reply: JSONObject) = showToast(reply.optString("error", "Please try later"))
    }

    private val photoCallback = reply { json ->
        val user = Prefs.getUser(this@EditProfileActivity)
        if (user != null) {
            user.img = json.optString("img")
            Prefs.setUser(this@EditProfileActivity, user)
        }
        showToast("Photo saved.")
    }

    private val removeCallback = reply { _ ->
        val user = Prefs.getUser(this@EditProfileActivity)
        if (user != null) {
            user.img = null
            Prefs.setUser(this@EditProfileActivity, user)
        }
        profileImageUri = null
        findViewById<ImageView>(ViewIds.imvProfile).setImageResource(R.mipmap.profile_edit_image)
        showToast("Photo removed.")
    }

    // An empty first name is refused here, as the server refuses it too.
    private fun saveProfile() {
        val firstNameView = findViewById<EditText>(ViewIds.edt_first_name)
        val firstName = firstNameView.text.toString().trim()
        val lastName = findViewById<EditText>(ViewIds.edt_last_name).text.toString().trim()
        if (firstName.isEmpty()) {
            firstNameView.error = "Please enter your first name"
            return
        }
        val fields = HashMap<String, String>()
        fields["type"] = "110"
        fields["userId"] = Prefs.getUserId(this)
        fields["firstName"] = firstName
        fields["lastName"] = lastName
        if (dob != null) fields["dob"] = dob!!
        showProgress("Saving profile...")
        updateCall = ApiClient.getInstance().lechalService.updateProfile(fields)
        updateCall!!.enqueue(updateCallback)
    }

    private val updateCallback = reply { json ->
        Prefs.setUser(this@EditProfileActivity,
                Gson().fromJson(json.getJSONObject("user").toString(), User::class.java))
        showToast("Profile saved.")
        finish()
    }

    override fun onDestroy() {
        // A reply arriving after the screen is gone is dropped.
        updateCall?.cancel()
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_CAMERA = 1301
        private const val REQUEST_GALLERY = 1302
        private val DOB_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        @JvmStatic
        fun setLoading(activity: EditProfileActivity, loading: Boolean) {
            if (loading) activity.showProgress("Saving photo...") else activity.hideProgress()
        }

        /** Scales the bitmap down to fit within width by height, keeping its proportions. */
        @JvmStatic
        fun scaleBitmap(activity: EditProfileActivity, bitmap: Bitmap, width: Int, height: Int): Bitmap {
            val ratio = Math.min(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
            if (ratio >= 1f) return bitmap
            return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.width * ratio), Math.round(bitmap.height * ratio), true)
        }

        @JvmStatic
        fun setProfileBitmap(activity: EditProfileActivity, bitmap: Bitmap) {
            activity.uploadProfileBitmap(bitmap)
        }
    }
}
