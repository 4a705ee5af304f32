/*
 * Robolectric tests that start the app from its launcher intent and check what SplashActivity
 * shows and which screen it opens next. The helpers share state through the app's
 * SharedPreferences files and Robolectric shadows. Tests advance the main looper by hand with
 * runFor or idle, take started activities one at a time from the application shadow, and switch
 * the network and the storage permission per test. The update-key tests run UpdateKeyServer on the
 * port of update_key_url and wait for the SplashViewModel result before reading the stored keys.
 * The delays asserted are 1.5 s for the start button and 10 s when offline.
 */
package version_3

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.calldorado.Calldorado
import com.calldorado.Calldorado.Condition
import com.example.posterlibs.utils.AppPreference
import com.example.posterlibs.viewmodel.SplashViewModel
import engine.AppMapperConstant
import engine.TransLaunchFullAdsActivity
import engine.app.fcm.GCMPreferences
import engine.app.listener.OnBannerAdsIdLoaded
import engine.app.server.v2.Slave
import info.androidhive.slidingmenu.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pnd.app2.vault5.R
import updatekey.UpdateKeyServer
import version_3.activity.PermissionActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Robolectric gives each test a fresh application and fresh preferences, so the flags below
     * begin at their defaults in every test.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The expected extra name and value that mark an intent as opened by the splash; assertOpened
     * compares against them.
     */
    private val appMapId = AppMapperConstant.getAppMapId()
    /**
     * The file that AppPreference writes, opened directly so the tests can read api_refresh.
     */
    private val appPreferences = app.getSharedPreferences("app_preference", Context.MODE_PRIVATE)

    /**
     * setup() creates, starts and resumes the launcher activity. configure changes the launch
     * intent first, so its extras are present in onCreate.
     */
    private fun launch(configure: Intent.() -> Unit = {}) = launcher(app, configure).setup().get()

    /**
     * assertOpened with withClick expects click_value 42 to be passed on to the next screen.
     */
    private fun clickExtras(intent: Intent) {
        intent.putExtra("click_type", "gallery").putExtra("click_value", "42")
    }

    /**
     * Moves the main looper clock forward and runs every task that falls due, e.g. runFor(1500)
     * runs tasks posted with a 1.5 s delay.
     */
    private fun runFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Removes and returns the oldest intent not yet checked, so repeated calls walk through the
     * starts in order and give null when none are left.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * With a null active network, Constants.isInternetAvailable returns false.
     */
    private fun goOffline() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }

    private fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Clears the first-run flag and records both conditions as accepted, the state acceptTerms
     * checks for after a user accepts.
     */
    private fun returningUser() {
        GCMPreferences(app).setFirstTime(false)
        Calldorado.a(app, hashMapOf(Condition.EULA to true, Condition.PRIVACY_POLICY to true))
    }

    /**
     * Checks that the intent targets screen and carries the splash marker and click_value only
     * when expected. A null intent fails the first assert before the !! is reached.
     */
    private fun assertOpened(screen: Class<*>, intent: Intent?, withAppMapId: Boolean, withClick: Boolean) {
        assertEquals(screen.name, intent?.component?.className)
        assertEquals(if (withAppMapId) appMapId.appMapIdValue else null, intent!!.getStringExtra(appMapId.appMapIdString))
        assertEquals(if (withClick) "42" else null, intent.getStringExtra("click_value"))
    }

    @Test
    fun launcherIntentOpensSplashAndSecondLaunchIntoRunningTaskCloses() {
        val splash = launch()
        assertTrue(splash is SplashActivity)
        assertFalse(splash.isFinishing)
        assertTrue(splash.findViewById<View>(R.id.lets_start) != null)

        val second = launcher(app)
        // Set before setup() so the flag is already in place when the activity is created.
        shadowOf(second.get()).setIsTaskRoot(false)
        assertTrue(second.setup().get().isFinishing)
    }

    /**
     * Starts the splash and waits up to 10 s of real time for its SplashViewModel to get a result.
     * The Retrofit call uses real threads, so each round sleeps in wall time and then idles the
     * main looper to deliver the posted value. ViewModelProvider returns the instance the activity
     * already uses, because both are scoped to the activity.
     */
    private fun launchAndAwaitUpdateKey(): Activity {
        val splash = launch()
        val result = ViewModelProvider(splash as ComponentActivity).get(SplashViewModel::class.java).getUpdateKeyResult()
        val deadline = System.currentTimeMillis() + 10_000
        while (result.value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Fails when neither a success nor an error came back within the deadline.
        assertTrue(result.value != null)
        return splash
    }

    /**
     * Runs UpdateKeyServer on the port taken from update_key_url during block. It always stops the
     * server afterwards, so the next test can bind the same port.
     */
    private fun withServer(key: String, splashKey: String, block: () -> Unit) {
        val port = Uri.parse(app.getString(R.string.update_key_url)).port
        val server = UpdateKeyServer.start(port, key, splashKey, "http://localhost/splash.png")
        try {
            block()
        } finally {
            // A delay of 0 stops the server at once instead of waiting for open exchanges.
            server.stop(0)
        }
    }

    @Test
    fun newUpdateKeyIsStoredAndSetsRefresh() = withServer("key-2", "splash-2") {
        AppPreference(app).setUpdateKeyData("key-1")
        AppPreference(app).setSplashUpdateKeyData("splash-1")
        launchAndAwaitUpdateKey()
        assertEquals("key-2", AppPreference(app).getUpdateKeyData())
        assertEquals("splash-2", AppPreference(app).getSplashUpdateKeyData())
        assertTrue(appPreferences.getBoolean("api_refresh", false))
    }

    @Test
    fun sameUpdateKeyClearsRefresh() = withServer("key-1", "splash-1") {
        AppPreference(app).setUpdateKeyData("key-1")
        AppPreference(app).setApiRefresh(true)
        launchAndAwaitUpdateKey()
        assertFalse(appPreferences.getBoolean("api_refresh", true))
    }

    @Test
    fun offlineClearsRefreshAndFailedFetchChangesNothing() {
        AppPreference(app).setUpdateKeyData("key-1")
        AppPreference(app).setApiRefresh(true)
        launchAndAwaitUpdateKey()
        assertEquals("key-1", AppPreference(app).getUpdateKeyData())
        assertTrue(appPreferences.getBoolean("api_refresh", false))

        goOffline()
        launchAndAwaitUpdateKey()
        assertFalse(appPreferences.getBoolean("api_refresh", true))
    }

    @Test
    fun firstRunShowsTermsAndStartNeedsTheCheckbox() {
        val splash = launch()
        val start = splash.findViewById<View>(R.id.lets_start)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.layout_term_and_condition).visibility)
        assertEquals(View.GONE, start.visibility)
        assertEquals(1, splash.findViewById<ViewGroup>(R.id.ads_banner).childCount)
        runFor(1500)
        assertEquals(View.VISIBLE, start.visibility)

        start.performClick()
        assertEquals("Please accept term & condition", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())
        assertTrue(GCMPreferences(app).isFirsttime())
    }

    @Test
    fun firstRunOfflineShowsStartAfterTenSeconds() {
        goOffline()
        val splash = launch()
        assertEquals(View.GONE, splash.findViewById<View>(R.id.ads_banner).visibility)
        runFor(9_000)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.lets_start).visibility)
        runFor(1_000)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.lets_start).visibility)
    }

    /**
     * Launches with optional extras, waits 1.5 s for the start button, ticks the checkbox and
     * clicks start. The splash should then finish, first run should end and both conditions should
     * be accepted. Returns the one screen opened, and the last check shows that no second screen
     * was started.
     */
    private fun acceptTerms(configure: Intent.() -> Unit = {}): Intent? {
        val splash = launch(configure)
        runFor(1500)
        splash.findViewById<CheckBox>(R.id.privacy_checkbox).isChecked = true
        splash.findViewById<View>(R.id.lets_start).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(GCMPreferences(app).isFirsttime())
        // Both values are true, so the HashMap's iteration order does not matter.
        assertEquals(listOf(true, true), Calldorado.getAcceptedConditions(app).values.toList())
        return nextStarted().also { assertNull(nextStarted()) }
    }

    @Test
    fun acceptedTermsWithoutPermissionOpenPermissionScreen() {
        // Without storage permission the next screen is PermissionActivity, still with the splash
        // marker and the click extras.
        assertOpened(PermissionActivity::class.java, acceptTerms(::clickExtras), withAppMapId = true, withClick = true)
    }

    @Test
    fun acceptedTermsUnpaidOpenFullAdScreen() {
        grantStorage()
        assertOpened(TransLaunchFullAdsActivity::class.java, acceptTerms(::clickExtras), withAppMapId = true, withClick = true)
    }

    @Test
    fun acceptedTermsFromCalldoradoOpenMainScreen() {
        grantStorage()
        val opened = acceptTerms { clickExtras(this); putExtra("PARAM_FROM_CALL_DORADO", true) }
        assertOpened(MainActivity::class.java, opened, withAppMapId = false, withClick = true)
    }

    @Test
    fun acceptedTermsPaidOpenMainScreen() {
        grantStorage()
        val purchased = Slave::class.java.getDeclaredField("purchased").apply { isAccessible = true }
        purchased.setBoolean(null, true)
        try {
            assertOpened(MainActivity::class.java, acceptTerms(), withAppMapId = false, withClick = false)
        } finally {
            purchased.setBoolean(null, false)
        }
    }

    @Test
    fun returningUserOpensNextScreenOnceBothAdSignalsAreIn() {
        returningUser()
        grantStorage()
        val splash = launch(::clickExtras)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.app_logo).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.lets_start).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.layout_term_and_condition).visibility)
        assertNull(nextStarted())
        runFor(1500)
        assertOpened(TransLaunchFullAdsActivity::class.java, nextStarted(), withAppMapId = true, withClick = true)
        runFor(10_000)
        assertNull(nextStarted())
    }

    @Test
    fun returningUserOfflineChecksStorageAfterTenSeconds() {
        returningUser()
        goOffline()
        launch()
        runFor(9_000)
        assertNull(nextStarted())
        runFor(1_000)
        assertOpened(PermissionActivity::class.java, nextStarted(), withAppMapId = false, withClick = false)

        grantStorage()
        val splash = launch()
        runFor(10_000)
        assertOpened(TransLaunchFullAdsActivity::class.java, nextStarted(), withAppMapId = true, withClick = false)
        (splash as OnBannerAdsIdLoaded).onBannerAdFailed()
        runFor(1500)
        assertNull(nextStarted())
    }

    @Test
    fun resultOfRequestZeroEndsFirstRunAndOpensFullAdScreen() {
        val splash = launch()
        val request = Intent(splash, PermissionActivity::class.java)
        splash.startActivityForResult(request, 0)
        assertEquals(request, nextStarted())
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, null)
        assertFalse(GCMPreferences(app).isFirsttime())
        assertOpened(TransLaunchFullAdsActivity::class.java, nextStarted(), withAppMapId = true, withClick = false)
        assertTrue(splash.isFinishing)
    }
}
