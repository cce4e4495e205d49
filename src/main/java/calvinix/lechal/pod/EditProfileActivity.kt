package calvinix.lechal.pod

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.api.ApiClient
import app.format.Prefs
import app.route.util.AppUtils
import app.ui.ToolbarActivity
import app.ui.ViewIds
import calvinix.lechal.pod.retrofit.response.ResponseValidator
import calvinix.lechal.pod.server_models.User
import com.bumptech.glide.Glide
import com.calvinix.lechalapp.R
import com.google.gson.Gson
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Edits the signed-in user's name, opened from the profile screen. Save sends the fields to the
 * server's profile update (type "110"); the user in a success reply replaces the one kept in Prefs,
 * so the profile screen shows the new name when it resumes. The email is shown but not editable.
 */
class EditProfileActivity : ToolbarActivity(), View.OnClickListener {

    private var updateCall: Call<ResponseBody>? = null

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
        }
        findViewById<View>(ViewIds.llProfileSave).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llProfileSave -> saveProfile()
        }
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
        showProgress("Saving profile...")
        updateCall = ApiClient.getInstance().lechalService.updateProfile(fields)
        updateCall!!.enqueue(updateCallback)
    }

    private val updateCallback = object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            hideProgress()
            val body = if (response.isSuccessful) response.body() else response.errorBody()
            try {
                val json = JSONObject(AppUtils.readStream(body!!.byteStream()))
                if (ResponseValidator.isSuccessStatus(json.optString("status"))) {
                    Prefs.setUser(this@EditProfileActivity,
                            Gson().fromJson(json.getJSONObject("user").toString(), User::class.java))
                    showToast("Profile saved.")
                    finish()
                } else {
                    showToast(json.optString("error", "Please try later"))
                }
            } catch (e: IOException) {
                AppUtils.logFailure(EditProfileActivity::class.java.simpleName, e)
                showToast("Please try later")
            } catch (e: JSONException) {
                AppUtils.logFailure(EditProfileActivity::class.java.simpleName, e)
                showToast("Please try later")
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            hideProgress()
            showError(t)
        }
    }

    override fun onDestroy() {
        // A reply arriving after the screen is gone is dropped.
        updateCall?.cancel()
        super.onDestroy()
    }
}
