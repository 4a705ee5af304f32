// Stand-in for the ad engine's banner container: a plain LinearLayout that holds the banner view.
package engine.util

import android.content.Context
import android.widget.LinearLayout
import engine.app.listener.OnBannerAdsIdLoaded

class LinearLayoutBannerAdsContainer(context: Context, listener: OnBannerAdsIdLoaded) : LinearLayout(context)
