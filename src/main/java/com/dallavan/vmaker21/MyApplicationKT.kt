package com.dallavan.vmaker21

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import ads.AdsHelper
import com.dallavan.vmaker21.activity.SplashActivity
import com.bstech.slideshow.videomaker.R
import java.util.Date
import pd.g_2
import pd.n_2
import unity.UnityAdManager
import util.AppConfig
import util.EventLogger

/**
 * Tracks the started activity so that an app-open ad shown when the process returns to the
 * foreground has an activity to attach to.
 */
abstract class MyApplicationKT :
    MultiDexApplication(), Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * App-open ad management
     */
    private var appOpenAdManager: AppOpenAdManager? = null
    private var currentActivity: Activity? = null

    fun showAdIfAvailable(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
        appOpenAdManager?.showAdIfAvailable(activity, onShowAdCompleteListener)
    }

    override fun onCreate() {
        super.onCreate()
        // Registered before any ad work, so currentActivity is set from the first activity that
        // starts.
        registerActivityLifecycleCallbacks(this)
        initSdk()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Loading starts at process creation, so an ad may already be ready by the first
        // foreground event.
        appOpenAdManager = AppOpenAdManager(MyApplication.adsDisabled)
        appOpenAdManager?.loadAd(this)
    }

    abstract fun initSdk()

    private fun isAdShowing() = appOpenAdManager?.isShowingAd == true

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        if (!isAdShowing()) {
            // Skipped while an ad is up, so the screen the ad opens never replaces the app's own
            // activity as the target.
            currentActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) {
            currentActivity = null
        }
    }


    /**
     * Process-wide ON_START fires only when the whole app comes to the foreground, not on each
     * activity switch.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        try {
            // No ad over the splash screen.
            if (currentActivity is SplashActivity) {
                return
            }
            currentActivity?.let { appOpenAdManager?.showAdIfAvailable(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface OnShowAdCompleteListener {
        fun onComplete()
    }

    class NoOpCompleteListener : OnShowAdCompleteListener {
        override fun onComplete() {}
    }

    inner class AppOpenAdManager(
        private val isEnabled: Boolean = false,
    ) {

        private var appOpenAd: rd.a_2? = null
        private var isLoading = false

        /**
         * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
         */
        private var loadTime: Long = 0

        val isAdAvailable: Boolean
            get() = if (MyApplication.adsDisabled) {
                false
            } else appOpenAd != null && isLoadedWithin(4)

        /**
         * Request an ad.
         */
        fun loadAd(context: Context) {
            if (MyApplication.adsDisabled) {
                return
            }
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoading || isAdAvailable) {
                return
            }
            // Set before the request, so repeated calls return early until one of the callbacks
            // clears it.
            isLoading = true
            val request: g_2 = g_2(g_2.a_2())
            rd.a_2.e(
                context,
                getString(R.string.open_ad_app_id),
                request,
                1,
                object : rd.a_2.a_3() {
                    override fun b(ad: rd.a_2) {
                        appOpenAd = ad
                        isLoading = false
                        loadTime = Date().time
                    }

                    override fun a(loadAdError: n_2) {
                        isLoading = false
                    }
                })
        }

        /**
         * Shows the ad if one isn't already showing.
         */
        fun showAdIfAvailable(activity: Activity) {
            showAdIfAvailable(activity, NoOpCompleteListener())
        }


        /**
         * Shows the ad if one isn't already showing.
         */
        fun showAdIfAvailable(
            activity: Activity,
            onShowAdCompleteListener: OnShowAdCompleteListener
        ) {

            if (MyApplication.adsDisabled) {
                return
            }
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                return
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable) {
                // The caller is released at once instead of waiting for a load.
                onShowAdCompleteListener.onComplete()
                loadAd(activity)
                return
            }
            appOpenAd?.let {
                it.h(object : pd.m_2() {

                    override fun b() {
                        // Set the reference to null so isAdAvailable returns false.
                        appOpenAd = null
                        isShowingAd = false
                        onShowAdCompleteListener.onComplete()
                        loadAd(activity)
                        if (AdsHelper.instance != null) {
                            AdsHelper.notifyOpenAdEvent()
                        }
                    }

                    // Same cleanup as the dismiss path, so the flags and the listener end in the
                    // same state either way.
                    override fun c(adError: pd.a_2) {
                        adError.d()
                        appOpenAd = null
                        isShowingAd = false
                        onShowAdCompleteListener.onComplete()
                        loadAd(activity)

                        EventLogger.logEvent("open_ad_show_failed")
                        if (AppConfig.useUnityFallback()) {
                            UnityAdManager.getInstance().showAd(activity, null)
                            EventLogger.logEvent("open_ad_by_unity")
                        }
                    }

                    override fun e() {
                        if (AdsHelper.instance != null) {
                            AdsHelper.notifyOpenAdEvent()
                        }
                        EventLogger.logEvent("open_ad_show_done")
                    }
                })
            }
            // Set before the activity is handed to the ad, so repeat calls return early and
            // onActivityStarted keeps the earlier activity.
            isShowingAd = true
            appOpenAd?.k(activity)
        }

        /**
         * Check if ad was loaded less than n hours ago.
         */
        private fun isLoadedWithin(numHours: Long): Boolean {
            // With loadTime still 0 the gap is huge, so this returns false. 4 hours is 14,400,000
            // ms.
            val dateDifference: Long = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return dateDifference < numMilliSecondsPerHour * numHours
        }

        /**
         * Keep track of if an app open ad is currently showing.
         */
        var isShowingAd: Boolean = false

    }
}
