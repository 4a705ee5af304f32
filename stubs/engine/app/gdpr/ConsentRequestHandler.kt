// Stand-in for the ad engine's consent check: no consent form is shown here, so it calls back on
// the main looper.
package engine.app.gdpr

import android.app.Activity
import android.os.Handler
import android.os.Looper

class ConsentRequestHandler(activity: Activity, listener: () -> Unit) {
    init {
        Handler(Looper.getMainLooper()).post(listener)
    }
}
