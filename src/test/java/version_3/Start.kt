/*
 * Holds launcher, shared with SplashActivityTest, and Start, a test that prints the splash's state
 * instead of asserting it. launcher looks up the launcher activity through the package manager, so
 * both follow whichever activity the manifest marks. Start passes the -Dkeys values to
 * UpdateKeyServer.main, advances the looper and then prints the views, the stored keys and the
 * first screen opened.
 */
package version_3

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.example.posterlibs.utils.AppPreference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pnd.app2.vault5.R
import updatekey.UpdateKeyServer
import java.time.Duration

/** Builds the activity that the manifest's launcher intent names, as the home screen starts it. */
fun launcher(app: Application, configure: Intent.() -> Unit = {}): ActivityController<Activity> {
    // With no launcher activity the !! throws a NullPointerException. configure runs on the intent
    // before the activity is built.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(configure)
    // The cast cannot be checked because the class comes from the intent's component name at run
    // time.
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
}

/**
 * The README's start: runs the update-key server stand-in with the keys of -Dkeys (key, splash key,
 * splash url), launches the app from its launcher intent, lets its main looper run 10 s and prints
 * what the splash shows and any screen it opened.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The values are split on commas, e.g. "a,b,c" gives three. main uses exactly three, so
        // fewer throws and any extra values are ignored.
        val keys = System.getProperty("keys", "key-1,splash-1,http://localhost/splash.png").split(",")
        // The port of update_key_url goes first, so the server listens where the app will send its
        // request.
        UpdateKeyServer.main(arrayOf(Uri.parse(app.getString(R.string.update_key_url)).port.toString()) + keys)
        val splash = launcher(app).setup().get()
        // 100 rounds of a 20 ms sleep plus 100 ms of looper time give about 2 s of wall time for
        // the network thread and 10 s of looper clock for the splash's timers.
        repeat(100) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // The !! fails if the splash layout lacks the id.
        fun shown(id: Int) = if (splash.findViewById<View>(id)!!.visibility == View.VISIBLE) "shown" else "hidden"
        println("screen: ${splash.javaClass.name}${if (splash.isFinishing) " (finished)" else ""}")
        println("terms layout: ${shown(R.id.layout_term_and_condition)}")
        println("start button: ${shown(R.id.lets_start)}")
        println("banner container: ${shown(R.id.ads_banner)}, ${splash.findViewById<ViewGroup>(R.id.ads_banner)!!.childCount} view(s)")
        val preference = AppPreference(app)
        println("stored keys: ${preference.getUpdateKeyData()}, ${preference.getSplashUpdateKeyData()}")
        // Only the first screen started is printed; any later starts stay queued.
        val opened = shadowOf(app).nextStartedActivity
        println("opened: ${opened?.component?.className ?: "nothing"} ${opened?.extras ?: ""}")
    }
}
