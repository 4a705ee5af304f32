/*
 * Reads and writes the update key, the splash key and the refresh flag in the private
 * SharedPreferences file app_preference. Writes use apply, so a read right after sees the new
 * value while the disk write happens later.
 */
package com.example.posterlibs.utils

import android.content.Context

class AppPreference(context: Context) {
    private val preferences = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE)

    /**
     * Null until a key has been stored; the splash key getter behaves the same.
     */
    fun getUpdateKeyData(): String? = preferences.getString(UPDATE_KEY, null)

    fun setUpdateKeyData(key: String) = preferences.edit().putString(UPDATE_KEY, key).apply()

    fun getSplashUpdateKeyData(): String? = preferences.getString(SPLASH_UPDATE_KEY, null)

    fun setSplashUpdateKeyData(key: String) = preferences.edit().putString(SPLASH_UPDATE_KEY, key).apply()

    /**
     * No getter reads this flag back here, so the splash tests read api_refresh from the file
     * directly.
     */
    fun setApiRefresh(refresh: Boolean) = preferences.edit().putBoolean(API_REFRESH, refresh).apply()

    private companion object {
        const val UPDATE_KEY = "update_key"
        const val SPLASH_UPDATE_KEY = "splash_update_key"
        const val API_REFRESH = "api_refresh"
    }
}
