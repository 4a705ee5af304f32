// Stand-in for the ad engine's full-screen launch ad screen: a plain activity, as no ad is shown here.
package engine

import androidx.appcompat.app.AppCompatActivity

class TransLaunchFullAdsActivity : AppCompatActivity()
