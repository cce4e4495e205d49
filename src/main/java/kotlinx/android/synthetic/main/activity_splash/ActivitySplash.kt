package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.view.View
import com.calvinix.lechalapp.R

/** The views of activity_splash that SplashActivity reads by their ids. */
val Activity.root: View?
    get() = findViewById(R.id.root)
