// Stand-in for the ad engine's helpers: the terms layout and the network check.
package engine.app.serviceprovider

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.example.posterlibs.utils.Constants

class Utils {
    fun setupTermsLayout(activity: Activity, layout: LinearLayout, show: Boolean) {
        layout.visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun isNetworkConnected(context: Context): Boolean = Constants.isInternetAvailable(context)
    }
}
