// Stand-in for the ad engine's banner listener.
package engine.app.listener

interface OnBannerAdsIdLoaded {
    fun onBannerAdLoaded()
    fun onBannerAdFailed()
}
