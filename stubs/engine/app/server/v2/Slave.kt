// Stand-in for the ad engine's billing state: no billing service runs here, so nothing is
// purchased.
package engine.app.server.v2

import android.content.Context

object Slave {
    private var purchased = false

    @JvmStatic
    fun hasPurchased(context: Context): Boolean = purchased
}
