package kotlinx.android.synthetic.main.view_edit_share_location_bottom.view

import android.view.View
import android.widget.TextView
import com.calvinix.lechalapp.R

/** The views of view_edit_share_location_bottom that EditShareLocationViewBottomFragment reads on an inflated root. */
val View.location_title: TextView
    get() = findViewById(R.id.location_title)

val View.share: View
    get() = findViewById(R.id.share)
