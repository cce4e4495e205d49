package kotlinx.android.synthetic.main.activity_ble_connection

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.calvinix.lechalapp.R

/** The views of activity_ble_connection that PodsConnectionActivity reads by their ids. */
val Activity.tv_connectivity_status: TextView
    get() = findViewById(R.id.tv_connectivity_status)

val Activity.progress: View
    get() = findViewById(R.id.progress)
