/*
 * Adds typed properties to any Activity for the profile layout's views. Each property calls
 * findViewById by id on every read and caches nothing, so code that reads one often repeats the
 * view search each time.
 */
package kotlinx.android.synthetic.main.activity_profile

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvinix.lechalapp.R

/** The views of activity_profile that ProfileAchievements reads by their ids. */
val Activity.tv_friends_count: TextView
    get() = findViewById(R.id.tv_friends_count)

/**
 * This one is typed only as View, so callers get just the methods of View from it.
 */
val Activity.view_total_count: View
    get() = findViewById(R.id.view_total_count)

val Activity.tv_profile_name: TextView
    get() = findViewById(R.id.tv_profile_name)

val Activity.img_header: ImageView
    get() = findViewById(R.id.img_header)

/**
 * Every read looks the list up again, so an adapter set through one read is visible through any
 * later read of the same view.
 */
val Activity.rv_profile_achievements: RecyclerView
    get() = findViewById(R.id.rv_profile_achievements)

val Activity.tv_achievemets: TextView
    get() = findViewById(R.id.tv_achievemets)

val Activity.tv_one: TextView
    get() = findViewById(R.id.tv_one)

val Activity.tv_two: TextView
    get() = findViewById(R.id.tv_two)

val Activity.tv_three: TextView
    get() = findViewById(R.id.tv_three)

val Activity.tv_four: TextView
    get() = findViewById(R.id.tv_four)

val Activity.tv_five: TextView
    get() = findViewById(R.id.tv_five)

val Activity.tv_six: TextView
    get() = findViewById(R.id.tv_six)
