// Stand-in for the ad engine's logger.
package engine.app.utils

import android.util.Log

object DebugLogger {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
