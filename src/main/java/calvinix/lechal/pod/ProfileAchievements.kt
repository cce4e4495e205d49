/*
 * Shows the signed-in user's profile: name and picture, a six-digit step total, a friends count
 * and a list of achievements. Menu actions clear the list, edit the profile and share the total.
 * AchievementsViewModel is told to load its data in onCreate, and each of its LiveData values goes
 * through a companion helper to the view it updates. The clear menu item and the list can appear
 * in either order, so both setupAchievementList and onCreateOptionsMenu set the item's enabled
 * state, and the item is only changed once clearMenuItem holds it.
 */
package calvinix.lechal.pod

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.format.Prefs
import app.here.navigation.AchievementsViewModel
import app.ui.AchievementAdapter
import app.ui.ItemSpacingDecoration
import app.ui.ToolbarActivity
import com.calvinix.lechalapp.R
import calvinix.lechal.pod.beans.Achievement
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_profile.*

class ProfileAchievements : ToolbarActivity(), View.OnClickListener {

    // Null until the first achievements list arrives; a clear leaves the list untouched before
    // then.
    private var adapter: AchievementAdapter? = null
    // Set by onCreateOptionsMenu; until then the list code skips the item.
    private var clearMenuItem: MenuItem? = null
    private lateinit var mProfileAchievementViewModel: AchievementsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        tv_friends_count.setOnClickListener(this)
        view_total_count.setOnClickListener(this)

        mProfileAchievementViewModel = ViewModelProvider(this).get(AchievementsViewModel::class.java)
        mProfileAchievementViewModel.loadTotalSteps()
        mProfileAchievementViewModel.fetchAchievements()
        mProfileAchievementViewModel.loadFriendsCount()
        // Values from stepCount drive the friends count view, not the step total, which comes from
        // digits.
        mProfileAchievementViewModel.stepCount.observe(this, Observer { count -> onFriendsCountChanged(this, count) })
        mProfileAchievementViewModel.achievements.observe(this, Observer { a -> showAchievements(this, a) })
        mProfileAchievementViewModel.digits.observe(this, Observer { digits -> showTotals(this, digits) })
        mProfileAchievementViewModel.cleared.observe(this, Observer { count -> onAchievementsCleared(this, count) })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.profile_popup_menu, menu)
        clearMenuItem = menu.findItem(R.id.clearAchievements)
        // The list may arrive before the menu; the item then follows the list already shown.
        clearMenuItem!!.isEnabled = adapter != null && adapter!!.getItemCount() > 0
        return true
    }

    // Every item, handled or not, is still passed to the superclass, and its result is returned.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.clearAchievements -> mProfileAchievementViewModel.clearAchievements()
            R.id.editProfile -> startActivity(Intent(this, EditProfileActivity::class.java))
            R.id.shareTotalSteps -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                // The share text carries the total that the profile shows.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "I've reached ${mProfileAchievementViewModel.totalSteps} stridewear steps.\n\nhttp://stridewear.example/")
                // Checking for a receiving app first avoids opening a chooser with nothing to
                // offer; the user gets a toast instead.
                if (shareIntent.resolveActivity(packageManager) != null) {
                    startActivity(Intent.createChooser(shareIntent, "Share total steps"))
                } else {
                    Toast.makeText(this, "No app can handle this action.", Toast.LENGTH_SHORT).show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Both the friends count and the total count open the friend list screen in its list mode.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_friends_count, R.id.view_total_count -> {
                val viewFriendsIntent = Intent(this, AddFriendsToChallengeActivity::class.java)
                viewFriendsIntent.putExtra("friends_list", true)
                startActivity(viewFriendsIntent)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Read on each resume rather than once, so the name and picture show what Prefs holds
        // whenever the screen returns.
        val user = Prefs.getUser(applicationContext)
        val name = if (user != null) "${user.firstName} ${user.lastName}" else ""
        tv_profile_name.text = name
        Log.e("ProfileAchivement", "Link::" + user!!.img)
        Glide.with(this).load(user.img).placeholder(R.mipmap.profile_edit_image).into(img_header)
    }

    // Runs when the view model reports a clear, and also disables the menu item. Before
    // onCreateOptionsMenu has set clearMenuItem, the item is left for that method to set.
    private fun clearAchievements() {
        adapter?.let {
            val achievements = emptyList<Achievement>()
            it.achievements.clear()
            it.achievements.addAll(achievements)
            it.notifyDataSetChanged()
        }

        clearMenuItem?.isEnabled = false
        Toast.makeText(this, "Achievements cleared.", Toast.LENGTH_SHORT).show()
    }

    private fun setupAchievementList(achievements: List<Achievement>) {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_profile_achievements.setLayoutManager(layoutManager)
        // Applying COMPLEX_UNIT_PX to 1 returns 1 pixel on any display, so util is 1 whatever the
        // screen density.
        val util = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1f, resources.displayMetrics).toInt()
        val spacing = ItemSpacingDecoration(util, 0, 0, Color.BLACK, null)
        rv_profile_achievements.addItemDecoration(spacing)
        // The list has to be an ArrayList at runtime, or this cast throws ClassCastException. Each
        // new list builds a new adapter that replaces the old one.
        adapter = AchievementAdapter(achievements as ArrayList<Achievement>)
        rv_profile_achievements.setAdapter(adapter)
        adapter!!.notifyDataSetChanged()

        // The clear item and the heading follow whether the list is empty; before the options
        // menu exists, onCreateOptionsMenu sets the item from the list.
        if (adapter!!.getItemCount() == 0) {
            clearMenuItem?.isEnabled = false
            tv_achievemets.text = "NO ACHIEVEMENTS"
        } else {
            clearMenuItem?.isEnabled = true
            tv_achievemets.text = "ACHIEVEMENTS"
        }
    }

    // Null leaves the view as it is; zero or less hides it but keeps its space, and 3 shows "3
    // friends".
    private fun updateFriendsCountView(integer: Int?) {
        if (integer != null) {
            if (integer > 0) {
                tv_friends_count.visibility = View.VISIBLE
                tv_friends_count.text = "$integer friends"
            } else {
                tv_friends_count.visibility = View.INVISIBLE
            }
        }
    }

    companion object {
        /**
         * Needs at least six digits. The first goes to tv_six and the last to tv_one, so
         * [0,1,2,3,4,5] shows 0 in tv_six and 5 in tv_one.
         */
        private fun showTotals(achievements: ProfileAchievements, digits: IntArray) {
            achievements.tv_six.text = digits[0].toString()
            achievements.tv_five.text = digits[1].toString()
            achievements.tv_four.text = digits[2].toString()
            achievements.tv_three.text = digits[3].toString()
            achievements.tv_two.text = digits[4].toString()
            achievements.tv_one.text = digits[5].toString()
        }

        private fun showAchievements(achievements: ProfileAchievements, list: List<Achievement>) {
            achievements.setupAchievementList(list)
        }

        private fun onFriendsCountChanged(achievements: ProfileAchievements, count: Int?) {
            achievements.updateFriendsCountView(count)
        }

        /**
         * The count from the view model is not used; every emission clears the shown list.
         */
        private fun onAchievementsCleared(achievements: ProfileAchievements, count: Int?) {
            achievements.clearAchievements()
        }
    }
}
