// Stand-in for the caller-ID SDK: the accepted conditions, stored for real; the SDK start does
// nothing here.
package com.calldorado

import android.app.Activity
import android.content.Context

object Calldorado {
    enum class Condition { EULA, PRIVACY_POLICY }

    private fun preferences(context: Context) =
        context.getSharedPreferences("calldorado_conditions", Context.MODE_PRIVATE)

    @JvmStatic
    fun getAcceptedConditions(context: Context): HashMap<Condition, Boolean> =
        Condition.values().associateWithTo(HashMap()) { preferences(context).getBoolean(it.name, false) }

    @JvmStatic
    fun a(context: Context, conditions: HashMap<Condition, Boolean>) {
        val editor = preferences(context).edit()
        conditions.forEach { (condition, accepted) -> editor.putBoolean(condition.name, accepted) }
        editor.apply()
    }

    @JvmStatic
    fun l(activity: Activity) {
    }

    @JvmStatic
    fun m(activity: Activity) {
    }
}
