/*
 * Offers a static network check that Java can call as Constants.isInternetAvailable.
 */
package com.example.posterlibs.utils

import android.content.Context
import android.net.ConnectivityManager

object Constants {
    @JvmStatic
    fun isInternetAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the safe call gives null, and comparing with true turns that into
        // false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
