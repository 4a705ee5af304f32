// Stand-in for the ad engine's preferences: the first-run flag, stored for real.
package engine.app.fcm

import android.content.Context

class GCMPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("gcm_preferences", Context.MODE_PRIVATE)

    fun isFirsttime(): Boolean = preferences.getBoolean(FIRST_TIME, true)

    fun setFirstTime(firstTime: Boolean) = preferences.edit().putBoolean(FIRST_TIME, firstTime).apply()

    private companion object {
        const val FIRST_TIME = "first_time"
    }
}
