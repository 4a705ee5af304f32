/*
 * Application class that Hilt sets up for dependency injection, with Application as the declared
 * base.
 */
package pnd.app2.vault5

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class VaultApplication : Hilt_VaultApplication()
