package kotlinx.android.synthetic.main.fragment_misc

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.calvinix.lechalapp.R

/** The views of fragment_misc that MiscFragment reads by their ids; null while it has no view. */
val Fragment.battery: ImageView?
    get() = view?.findViewById(R.id.battery)
