/*
 * Runs the launch screen, which decides when and where to send the user next. On a first run, or
 * while the EULA and privacy policy conditions are not both accepted, it shows the terms layout
 * and a start button that needs the privacy checkbox ticked; otherwise it hides the button and
 * waits. Loading of the full-screen ad cache and the banner starts from the consent handler's
 * callback. Each result sets a flag (cacheAdReady, bannerReady), and whichever result arrives
 * second either opens the next screen or shows the button. Ten-second timers on two handlers act
 * as fallbacks, and launchApp's isFinishing check keeps a later path from opening a second screen.
 * Alongside this it fetches update keys through the view model and records in AppPreference
 * whether an API refresh is needed.
 */
package version_3

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import app.ads.DataBaseHandler

import com.calldorado.Calldorado
import com.calldorado.Calldorado.Condition
import com.example.posterlibs.network.NetworkResult
import com.example.posterlibs.retrofit.response.UpdateKeyResponce
import com.example.posterlibs.utils.AppPreference
import com.example.posterlibs.utils.Constants
import com.example.posterlibs.viewmodel.SplashViewModel
import com.google.android.material.button.MaterialButton

import dagger.hilt.android.AndroidEntryPoint

import engine.AppMapperConstant
import engine.TransLaunchFullAdsActivity
import engine.app.adshandler.AHandler
import engine.app.fcm.GCMPreferences
import engine.app.gdpr.ConsentRequestHandler
import engine.app.listener.OnBannerAdsIdLoaded
import engine.app.listener.OnCacheFullAdLoaded
import engine.app.server.v2.Slave
import engine.app.serviceprovider.Utils
import engine.app.utils.DebugLogger
import engine.util.LinearLayoutBannerAdsContainer

import info.androidhive.slidingmenu.MainActivity

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import pnd.app2.vault5.R

import version_3.activity.PermissionActivity

/**
 * Implements OnBannerAdsIdLoaded. Its two callbacks, loaded and failed, both lead to
 * scheduleDashboardOpen, so a banner failure still counts as a banner result.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class SplashActivity : Hilt_SplashActivity(), OnBannerAdsIdLoaded {
    private val viewModel: SplashViewModel by viewModels()
    /**
     * Update key last stored in AppPreference. It is read in onCreate and compared with the
     * server's key in handleUpdateKeyResult.
     */
    private var updateKey = ""
    /**
     * Splash key last stored. A different splash key from the server is written back.
     */
    private var splashKey = ""

    /**
     * Fallback for a returning user. loadBannerAds posts it on launchHandler for 10 s, and it is
     * removed once both ad results have opened the next screen.
     */
    private val versionCheckTask = Runnable { checkStoragePermission() }
    /**
     * First-run fallback that startTimeout posts on bannerHandler for 10 s. It is removed when
     * both ad results arrive first, because those branches show the button themselves.
     */
    private val showButtonTask = Runnable { showStartButton() }

    private lateinit var dataBaseHandler: DataBaseHandler
    private var logoView: ImageView? = null
    private lateinit var preferences: GCMPreferences
    private var launchHandler: Handler? = null
    /**
     * Carries the 1.5 s delayed readiness step from scheduleDashboardOpen. It is cleared in
     * onDestroy.
     */
    private val dashboardHandler = Handler(Looper.getMainLooper())
    private var startButton: MaterialButton? = null
    private var clickType: String? = null
    private var clickValue: String? = null
    private var fromCallDorado: Boolean = false
    private var privacyCheckBox: CheckBox? = null
    /**
     * Set 1.5 s after a banner callback, not at the callback itself.
     */
    private var bannerReady = false
    /**
     * Set by either outcome of the full-ad cache load.
     */
    private var cacheAdReady = false
    private var bannerHandler: Handler? = null
    private var buttonShown = false
    private var appPreference: AppPreference? = null
    private var backgroundImage: AppCompatImageView? = null
    private var logoAnimation: Animation? = null

    /**
     * Registered as a field initializer, so the launcher exists before the activity is started.
     * Only a RESULT_OK result proceeds; any other result leaves the splash as it is.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            proceedAfterConsent()
        }
    }

    /**
     * For request code 0 it clears the first-run flag, then opens MainActivity for a purchaser or
     * the full-screen ad activity for anyone else, and closes the splash. Other request codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            preferences.setFirstTime(false)
            if (Slave.hasPurchased(this)) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                startActivity(
                    Intent(
                        this,
                        TransLaunchFullAdsActivity::class.java
                    ).putExtra(
                        AppMapperConstant.getAppMapId().appMapIdString,
                        AppMapperConstant.getAppMapId().appMapIdValue
                    )
                )
            }
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_splash)
        // When the splash is not the task root it closes at once, so none of the setup below
        // (keys, timers, ads) runs for that instance.
        if (!isTaskRoot) {
            finish()
            return
        }
        backgroundImage = findViewById<AppCompatImageView>(R.id.splash_background)
        loadSplashData()
        if (appPreference == null) {
            appPreference = AppPreference(this)
        }
        // Calling toString on a nullable result gives the text "null" when nothing is stored, so
        // the later comparison is made against that text.
        updateKey = appPreference?.getUpdateKeyData().toString()
        splashKey = appPreference?.getSplashUpdateKeyData().toString()
        fetchSplashData()

        // The click extras are forwarded to the next screen. Most routes attach them only when
        // both are non-null; the call-flagged MainActivity routes attach them as they are.
        clickType = intent.getStringExtra("click_type")
        clickValue = intent.getStringExtra("click_value")
        fromCallDorado = intent.getBooleanExtra("PARAM_FROM_CALL_DORADO", false)
        Log.d("SplashActivity", "onCreate12345678 A14 : $clickValue $clickType")

        // dataBaseHandler and preferences are lateinit, and the consent-triggered ad path and the
        // navigation methods read them. They must therefore be assigned before the
        // ConsentRequestHandler below is built.
        dataBaseHandler = DataBaseHandler(this)
        preferences = GCMPreferences(this)

        logoView = findViewById<ImageView>(R.id.app_logo)
        privacyCheckBox = findViewById(app.pnd.adshandler.R.id.privacy_checkbox)
        // The callback only starts ad loading. Navigation waits for the ad results or the start
        // button.
        ConsentRequestHandler(this) { onConsentChecked() }

        startButton = findViewById<MaterialButton>(R.id.lets_start)
        startButton?.setOnClickListener { view: View ->
            onStartClicked(view)
        }

        val termsLayout = findViewById<LinearLayout>(R.id.layout_term_and_condition)
        // Terms are shown on a first run or while either condition is not accepted. loadBannerAds
        // uses the same test to choose between the button flow and the timed flow.
        val showTerms = preferences.isFirsttime() || !areCallDoradoConditionsAccepted()
        Utils().setupTermsLayout(this, termsLayout, showTerms)

        if (Slave.hasPurchased(this)) {
            Calldorado.m(this)
        }
        Calldorado.l(this)

        // The 10 s button fallback exists only on a first run; a returning user relies on
        // versionCheckTask instead.
        if (preferences.isFirsttime()) {
            startTimeout()
        }
    }

    override fun onDestroy() {
        // Steps still queued would otherwise open the next screen from a closed splash.
        dashboardHandler.removeCallbacksAndMessages(null)
        launchHandler?.removeCallbacks(versionCheckTask)
        super.onDestroy()
    }

    private fun onConsentChecked() {
        loadBannerAds()
    }

    /**
     * A start click without the checkbox ticked only shows a toast.
     */
    private fun onStartClicked(view: View?) {
        if (privacyCheckBox?.isChecked == true) {
            proceedAfterConsent()

        } else {
            Toast.makeText(this, "Please accept term & condition", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the button when this is a first run or when either ad result is still missing. For
     * example, a returning user whose banner flag and cache flag are both set keeps the button
     * hidden.
     */
    private fun showStartButton() {
        println("SplashActivity.openDashboardThroughBannerLoaded 0099")

        if (preferences.isFirsttime() || !cacheAdReady || !bannerReady) {
            buttonShown = true
            startButton!!.visibility = View.VISIBLE
        }
    }

    /**
     * Runs from the start button or from a RESULT_OK result. It records both conditions as
     * accepted, then leaves through openMainPage.
     */
    private fun proceedAfterConsent() {
        acceptCallDoradoConditions()
        openMainPage()
        if (preferences.isFirsttime()) {
            preferences.setFirstTime(false)
            launchApp()
        }
    }

    /**
     * Waits 1.5 s after a banner callback before marking the banner ready, then acts only if the
     * cache result has already come in. For example, a cache result at 800 ms and a banner
     * callback at 1,000 ms give bannerReady at 2,500 ms, and a returning user goes straight to
     * launchApp.
     */
    private fun scheduleDashboardOpen() {
        println("SplashActivity.openDashboardThroughBannerLoaded 001")
        dashboardHandler.postDelayed({
            bannerReady = true

            // On a first run the button is shown instead of navigating, so the user still has to
            // accept the terms.
            if (preferences.isFirsttime() && cacheAdReady) {
                startButton!!.visibility = View.VISIBLE
                try {
                    bannerHandler?.removeCallbacks(showButtonTask)
                } catch (exception: java.lang.Exception) {
                    println("exception splash 1 $exception")
                }
            }

            // A returning user leaves here, and the 10 s version check is withdrawn so it cannot
            // run afterwards.
            if (!preferences.isFirsttime() && cacheAdReady) {
                launchApp()
                try {
                    launchHandler?.removeCallbacks(versionCheckTask)
                } catch (exception: java.lang.Exception) {
                    println("exception splash 1 \$e$exception")
                }
            }
        }, 1500)
    }

    /**
     * Mirror of the delayed banner step: whichever flag is set second acts. If the banner callback
     * came at 300 ms, bannerReady is set at 1,800 ms, and a cache result at 2,000 ms opens the
     * dashboard from here.
     */
    private fun onCacheAdReady() {
        cacheAdReady = true

        if (preferences.isFirsttime() && bannerReady) {
            startButton!!.visibility = View.VISIBLE
            try {
                bannerHandler?.removeCallbacks(showButtonTask)
            } catch (exception: java.lang.Exception) {
                println("exception splash 1 $exception")
            }
        }

        if (!preferences.isFirsttime() && bannerReady) {

            try {
                openDashboard()
            } catch (exception: java.lang.Exception) {
                println("exception splash 1 $exception")
            }
        }
    }

    /**
     * Opens the next screen and withdraws the version-check fallback. A repeated call stops at
     * launchApp's isFinishing check.
     */
    private fun openDashboard() {
        println("SplashActivity.openDashboardThroughBannerLoaded 002")

        launchApp()
        try {
            launchHandler?.removeCallbacks(versionCheckTask)
        } catch (exception: java.lang.Exception) {
            println("exception splash 1 \$e")
        }
    }

    override fun onBannerAdLoaded() {
        scheduleDashboardOpen()
    }

    override fun onBannerAdFailed() {
        scheduleDashboardOpen()
    }

    /**
     * Keeps the handler in bannerHandler so that the readiness steps can cancel showButtonTask.
     */
    private fun startTimeout() {
        val handler = Handler(Looper.getMainLooper())
        bannerHandler = handler
        handler.postDelayed(showButtonTask, 10000)
    }

    /**
     * Routes by permission first: without it the user goes to PermissionActivity with the app map
     * id and the click extras. With it, a purchaser goes to MainActivity (with click extras only
     * when both are set). A call-flagged start goes to MainActivity with the extras as they are,
     * and anyone else goes to the full-screen ad activity.
     */
    private fun openMainPage() {
        DebugLogger.log(
            "SplashActivity_V3",
            "A13 openMainPage : " + dataBaseHandler.isPermissionGranted()
        )
        if (dataBaseHandler.isPermissionGranted()) {
            if (Slave.hasPurchased(this)) {
                if (clickType != null && clickValue != null) {
                    startActivity(
                        Intent(
                            this,
                            MainActivity::class.java
                        ).putExtra("click_type", clickType)
                            .putExtra("click_value", clickValue)
                    )
                } else {
                    startActivity(Intent(this, MainActivity::class.java))
                }
            } else {
                Log.d("SplashActivity", "openMainPage A14 : $fromCallDorado")
                if (fromCallDorado) {
                    startActivity(
                        Intent(
                            this,
                            MainActivity::class.java
                        ).putExtra("click_type", clickType)
                            .putExtra("click_value", clickValue)
                    )
                } else {
                    if (clickType != null && clickValue != null) {
                        startActivity(
                            Intent(
                                this,
                                TransLaunchFullAdsActivity::class.java
                            ).putExtra(
                                AppMapperConstant.getAppMapId().appMapIdString,
                                AppMapperConstant.getAppMapId().appMapIdValue
                            ).putExtra("click_type", clickType)
                                .putExtra("click_value", clickValue)
                        )
                        finish()
                    } else {
                        startActivity(
                            Intent(
                                this,
                                TransLaunchFullAdsActivity::class.java
                            ).putExtra(
                                AppMapperConstant.getAppMapId().appMapIdString,
                                AppMapperConstant.getAppMapId().appMapIdValue
                            )
                        )
                        finish()
                    }
                }
            }
        } else {
            startActivity(
                Intent(
                    this,
                    PermissionActivity::class.java
                ).putExtra(
                    AppMapperConstant.getAppMapId().appMapIdString,
                    AppMapperConstant.getAppMapId().appMapIdValue
                ).putExtra("click_type", clickType)
                    .putExtra("click_value", clickValue)
            )
            finish()
        }
        // Every route ends by clearing the first-run flag and closing the splash, so any later
        // call to launchApp stops at its isFinishing check.
        preferences.setFirstTime(false)
        finish()
    }

    /**
     * Runs 10 s after loadBannerAds for a returning user. On API 23 and up it launches when the
     * stored permission flag is set, and otherwise opens PermissionActivity without closing the
     * splash. Below API 23 it does nothing.
     */
    private fun checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dataBaseHandler.isPermissionGranted()) {
                launchApp()
            } else {
                startActivity(Intent(this, PermissionActivity::class.java))
            }
        }
    }

    /**
     * Both outcomes of the full-ad cache load call onCacheAdReady, so a failed load still counts
     * as a result.
     */
    private fun loadBannerAds() {
        AHandler.getInstance().loadFullAdCache(this@SplashActivity, object : OnCacheFullAdLoaded {
            override fun onCacheFullAdLoaded() {
                onCacheAdReady()
            }

            override fun onCacheFullAdFailed() {
                onCacheAdReady()
            }
        })
        val adsBannerContainer = findViewById<LinearLayout>(R.id.ads_banner)
        // A banner view is added only when the device is online and the user has not purchased;
        // otherwise the container is hidden.
        if (Utils.isNetworkConnected(this) && !Slave.hasPurchased(this)) {
            val bannerContainer = LinearLayoutBannerAdsContainer(
                this@SplashActivity, this@SplashActivity
            )
            bannerContainer.addView(AHandler.getInstance().getBannerView(this@SplashActivity, this))
            adsBannerContainer.removeAllViews()
            adsBannerContainer.addView(bannerContainer)
        } else {
            adsBannerContainer.visibility = View.GONE
        }

        // Same test as the terms layout in onCreate. With terms pending, the user must press
        // start; otherwise the button is hidden and versionCheckTask is posted as a 10 s fallback.
        if (preferences.isFirsttime() || !areCallDoradoConditionsAccepted()) {
            logoView?.animation = logoAnimation
        } else {
            val logo = findViewById<ImageView>(R.id.app_logo)
            logo.visibility = View.VISIBLE
            logo.animation = logoAnimation
            startButton?.visibility = View.GONE

            val handler = Handler(Looper.getMainLooper())
            launchHandler = handler
            handler.postDelayed(versionCheckTask, 10000)
        }
    }

    /**
     * Builds a map that sets both EULA and PRIVACY_POLICY to true and passes it to the SDK.
     */
    private fun acceptCallDoradoConditions() {
        val trueMap = HashMap<Condition, Boolean>()
        trueMap[Condition.EULA] = true
        trueMap[Condition.PRIVACY_POLICY] = true
        Calldorado.a(this, trueMap)
    }

    /**
     * Returns true only when both entries are true. The !! operators require each condition to be
     * present in the returned map.
     */
    private fun areCallDoradoConditionsAccepted(): Boolean {
        val currentConditionStates = Calldorado.getAcceptedConditions(this)
        val eulaAccepted = currentConditionStates[Condition.EULA]!!
        val privacyPolicyAccepted = currentConditionStates[Condition.PRIVACY_POLICY]!!
        val callDoRadoConditions = eulaAccepted && privacyPolicyAccepted
        println("SplashActivity.getCallDoRadoConditions $callDoRadoConditions")
        return callDoRadoConditions
    }

    /**
     * When the device is offline, the refresh flag is cleared up front. The fetch is still
     * requested, and its result is observed with this activity as lifecycle owner.
     */
    private fun fetchSplashData() {
        if (!Constants.isInternetAvailable(this)) {
            appPreference?.setApiRefresh(false)
        }
        viewModel.fetchUpdateKey(this@SplashActivity)
        viewModel.getUpdateKeyResult().observe(this) { result ->
            handleUpdateKeyResult(result)
        }
    }

    /**
     * Compares the server keys with the ones read in onCreate. With stored key "A", a server key
     * "A" clears the refresh flag, while "B" sets updateKey to "B", sets the flag and stores "B".
     * A different splash key is stored without touching the flag. A null response or null data
     * changes nothing.
     */
    private fun handleUpdateKeyResult(result: NetworkResult<*>) {
        val responce = result.data as UpdateKeyResponce?
        if (responce != null) {
            responce.getData()?.let { data ->
                println(
                    "SplashActivity.getSPlashBgData asdzfkhjask ${appPreference?.getUpdateKeyData()} , ${data.getKey()}" +
                            "${data.getSplash_key()} ${data.getSplash_url()}"
                )
                if (splashKey != data.getSplash_key()) {
                    appPreference?.setSplashUpdateKeyData(data.getSplash_key().toString())
                }
                if (updateKey == data.getKey()) {
                    println("SplashActivity.getSPlashBgData asdzfkhjask 1234567890 ${data.getSplash_key()} ${data.getKey()}" )
                    appPreference?.setApiRefresh(false)
                } else {
                    updateKey = data.getKey().toString()
                    appPreference?.setApiRefresh(true)
                    appPreference?.setUpdateKeyData(updateKey)
                }
            }
        }
    }

    /**
     * Chooses the next screen from the click extras. With both set, a call-flagged start goes to
     * MainActivity; otherwise a purchaser goes to MainActivity and anyone else to the full-screen
     * ad activity, each carrying the click extras. Without the extras, the same purchase choice is
     * made without them. Either way the splash closes.
     */
    private fun launchApp() {
        // Once one path has opened the next screen, a later ad callback or the 10 s check opens none.
        if (isFinishing) return
        Log.d("SplashActivity", "launchApp A14 : $clickType $clickValue")
        if (clickType != null && clickValue != null) {
            Log.d(
                "SplashActivity_V3",
                "launchApp A13 : " + "000000"
            )
            if (fromCallDorado) {
                startActivity(
                    Intent(
                        this,
                        MainActivity::class.java
                    ).putExtra("click_type", clickType)
                        .putExtra("click_value", clickValue)
                )
            } else {
                startActivity(
                    Intent(
                        this,
                        if (Slave.hasPurchased(this)) MainActivity::class.java else TransLaunchFullAdsActivity::class.java
                    ).putExtra(
                        AppMapperConstant.getAppMapId().appMapIdString,
                        AppMapperConstant.getAppMapId().appMapIdValue
                    ).putExtra("click_type", clickType)
                        .putExtra("click_value", clickValue)
                )
            }
            finish()
        } else {
            Log.d(
                "SplashActivity_V3",
                "launchApp A13 : " + "111111"
            )
            startActivity(
                Intent(
                    this,
                    if (Slave.hasPurchased(this)) MainActivity::class.java else TransLaunchFullAdsActivity::class.java
                ).putExtra(
                    AppMapperConstant.getAppMapId().appMapIdString,
                    AppMapperConstant.getAppMapId().appMapIdValue
                )
            )
            finish()
        }
    }

    /**
     * Only logs the name of the thread its coroutine runs on; it loads nothing into the views.
     */
    private fun loadSplashData() {
        GlobalScope.launch {
            Log.d(
                "SplashActivity",
                "onLoadSPlashData A14 : ${Thread.currentThread().name}"
            )
        }

    }
}
