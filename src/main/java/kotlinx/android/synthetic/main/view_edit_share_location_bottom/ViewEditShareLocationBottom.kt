package kotlinx.android.synthetic.main.view_edit_share_location_bottom

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calvinix.lechalapp.R

/** The views of view_edit_share_location_bottom that EditShareLocationViewBottomFragment reads on its own view. */
val Fragment.location_title: TextView
    get() = requireView().findViewById(R.id.location_title)
