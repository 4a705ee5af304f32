/*
 * Reports whether the app holds WRITE_EXTERNAL_STORAGE by comparing ContextCompat's check with
 * PERMISSION_GRANTED, without requesting it.
 */
package app.ads

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class DataBaseHandler(private val context: Context) {
    fun isPermissionGranted(): Boolean = ContextCompat.checkSelfPermission(
        context, Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) == PackageManager.PERMISSION_GRANTED
}
