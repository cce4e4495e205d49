package app.job

import android.util.Log
import k.e.a.a.b
import k.e.a.a.h_2
import k.e.a.a.j_2

class UpdatePreviousSessionsJob() : b() {

    companion object {
        fun schedule() {
            Log.i("updatePreviousSessions", "Jobs cancelled count:" + h_2.a().a("updatePreviousSessions"))
            val builder = j_2.c_2("updatePreviousSessions")
            builder.n = true
            builder.a(1L, 1L)
            builder.a().f()
        }
    }
}
