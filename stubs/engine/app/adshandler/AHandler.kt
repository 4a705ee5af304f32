// Stand-in for the ad engine: an ad network that serves no ad. Each request fails once, on the
// main looper, so the splash goes on as it does when a real network has no fill.
package engine.app.adshandler

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import engine.app.listener.OnBannerAdsIdLoaded
import engine.app.listener.OnCacheFullAdLoaded

class AHandler private constructor() {
    fun loadFullAdCache(activity: Activity, listener: OnCacheFullAdLoaded) {
        Handler(Looper.getMainLooper()).post { listener.onCacheFullAdFailed() }
    }

    fun getBannerView(activity: Activity, listener: OnBannerAdsIdLoaded): View {
        Handler(Looper.getMainLooper()).post { listener.onBannerAdFailed() }
        return View(activity)
    }

    companion object {
        private val instance = AHandler()

        @JvmStatic
        fun getInstance() = instance
    }
}
