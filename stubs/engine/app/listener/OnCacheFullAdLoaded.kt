// Stand-in for the ad engine's full-ad cache listener.
package engine.app.listener

interface OnCacheFullAdLoaded {
    fun onCacheFullAdLoaded()
    fun onCacheFullAdFailed()
}
