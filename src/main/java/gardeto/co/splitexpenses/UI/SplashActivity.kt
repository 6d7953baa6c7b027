/*
 * Acts as the app's entry screen: it prepares local storage, counts sessions, then sends the user
 * to the event list, optionally by way of a consent prompt and an interstitial ad. onCreate
 * initializes Hawk and reads the launch extras. onStart calls displayConsent and starts PostTask,
 * which loads app data and opens the list when InAppPurchase reports that ads are off. The consent
 * flow in displayConsentCallback stores the consent status in Hawk under "contentStatus" before
 * choosing between the ad and the list. The ad path bounces between
 * displayInterstitialAfterAskingConsent and initInterstitial through the shared fields
 * mInterstitial and showAd.
 */
package gardeto.co.splitexpenses.UI

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Window
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.orhanobut.hawk.Hawk
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL
import java.util.Arrays
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.InApp.InAppPurchase
import gardeto.co.splitexpenses.MyApp
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.ListEvent.EventListActivity
import gardeto.co.splitexpenses.UI.Shopping.AdsShoppingActivity

/**
 * The two constructors differ only in which activity the weak reference points to.
 */
class SplashActivity : Activity {

    /**
     * Holds an ad from the moment onAdLoaded runs until it shows or fails to load; it is then
     * cleared, so a later call loads a new ad rather than showing a spent one.
     */
    var mInterstitial : InterstitialAd? = null
    /**
     * Holds one of three states: null before onStart, true after onStart or onPause, and false
     * once an ad has shown, loaded or failed to load.
     */
    var showAd : Boolean? = null
    private val APP_ID = "ca-app-pub-0000000000000000~0000000000"
    /**
     * Ad unit passed to InterstitialAd.load.
     */
    private val INTERSTITIAL_ID : String = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Defaults to true when the launching intent lacks the "initialLaunch" extra.
     */
    private var initialLaunch: Boolean = true

    private val splashWeakRef: WeakReference<SplashActivity>

    /**
     * The Android framework creates activities through this no-argument constructor.
     */
    constructor() : super() {
        splashWeakRef = WeakReference<SplashActivity>(this)
    }

    constructor(splash: SplashActivity) : super() {
        splashWeakRef = WeakReference<SplashActivity>(splash)
    }


    /**
     * Hawk must be built before any Hawk read or write, including the session counter here and the
     * keys written later by the companion functions.
     */
    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.splash)

        Hawk.init(this).build()
        // On the first launch the get falls back to 0, so 1 is stored; the next launch stores 2.
        Hawk.put(K_NUMBER_SESSION, Hawk.get(K_NUMBER_SESSION, 0) + 1)

        // newIntent(ctx, false) yields initialLaunch false; an intent with no extras yields true.
        initialLaunch = if (intent.extras != null && intent.extras!!.containsKey("initialLaunch")) intent.extras!!.getBoolean("initialLaunch", true) else true


        // The forced path asks for consent without an ad afterwards and returns before
        // MobileAds.initialize.
        if (intent.extras != null && intent.extras!!.containsKey("forceConsent")) {
            val forcedConsent = intent.extras!!.getBoolean("forceConsent", true)
            displayConsent(this, adsAfter = false, forceShow = forcedConsent)
            return
        }

        MobileAds.initialize(applicationContext)
    }

    /**
     * Runs again each time the activity returns to the foreground, so navigation and the data task
     * can start more than once per instance.
     */
    override fun onStart() {
        super.onStart()

        (this.applicationContext as MyApp).setCurrentActivity(this)

        showAd = true

        // Called before PostTask starts, so this navigation is requested before the data load
        // finishes.
        displayConsent(this)

        PostTask(this).execute("")

        showAd = true
    }

    /**
     * Only the stored intent is replaced; onCreate does not run again, so initialLaunch and
     * forceConsent keep the values read from the first intent.
     */
    override fun onNewIntent(intent: Intent) {
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        showAd = true
    }

    /**
     * Declared inner so that it can reach runOnUiThread and the enclosing activity for navigation.
     */
    private inner class PostTask(var context: Context) :
        AsyncTask<String, Int, String>() {


        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): String {

            // The completion lambda returns true to initDatas once it has asked InAppPurchase
            // whether ads apply.
            DataManager.sharedInstance.initDatas(this.context) {
                Log.d(this.toString(), "init over")

                InAppPurchase.displayAds { displayAds ->
                    if (!displayAds) {
                        // Navigation is moved onto the main thread because the callback may arrive
                        // on the worker thread.
                        runOnUiThread {
                            goToListEventActivity(this@SplashActivity)
                        }
                    }

                }
                return@initDatas true
            }

            // The returned string only reaches onPostExecute, which does nothing beyond the
            // superclass call.
            return "All Done!"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
        }

    }

    /**
     * On the first call mInterstitial is null and showAd is true, so initInterstitial loads an ad.
     * Its onAdLoaded sets mInterstitial and calls this method again, and that second call shows
     * the ad.
     */
    fun displayInterstitialAfterAskingConsent(){
        val activity = this
        InAppPurchase.displayAds { displayAds ->

            if (!displayAds) {
                goToListEventActivity(activity)

            } else if (!activity.isFinishing) {

                if (activity.mInterstitial != null) {
                    mInterstitial?.show(activity)

                } else if (showAd != null) {
                    // Both branches end in initInterstitial; the false branch first copies
                    // displayAds (true here) into showAd.
                    if (showAd != false) {

                        initInterstitial()

                    } else {
                        showAd = displayAds
                        initInterstitial()
                    }
                } else {
                    showAd = displayAds
                    initInterstitial()
                }
            }


        }

    }

    /**
     * Checks InAppPurchase again, since the ad setting may have changed after the caller's check.
     */
    private fun initInterstitial(){
        val activity = this
        InAppPurchase.displayAds { displayAds ->

            if (!displayAds) {
                return@displayAds
            }

            val extras = Bundle()
            // The "npa" = "1" network extra asks AdMob for non-personalized ads when the stored
            // consent is NON_PERSONALIZED.
            if (ConsentInformation.getInstance(activity).consentStatus == ConsentStatus.NON_PERSONALIZED) {
                extras.putString("npa", "1")
            }


            // Registers the listed devices as test devices for every later request made through
            // MobileAds.
            val configuration = MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTestDeviceIds(Arrays.asList("F16451039385897E6A56D42E67AA46E3", "C83509DEF2393B68255EC2CFDB3FD11A"))
                .build()

            MobileAds.setRequestConfiguration(configuration)

            val adRequest: AdRequest = AdRequest
                .Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()

            InterstitialAd.load(
                activity,
                INTERSTITIAL_ID,
                adRequest,
                object : InterstitialAdLoadCallback() {
                    // The content callback is attached before the ad is shown, so both dismissal
                    // and a failure to show lead on to the event list.
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        mInterstitial = interstitialAd
                        Log.i("Ads", "onAdLoaded");

                        mInterstitial?.let{
                            it.fullScreenContentCallback = object: FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    Log.d("Ads", "Ad was dismissed.")
                                    goToListEventActivity(activity)
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    Log.d("Ads", "Ad failed to show.")

                                    goToListEventActivity(activity)
                                }

                                override fun onAdShowedFullScreenContent() {
                                    Log.d("Ads", "Ad showed fullscreen content.")

                                    // Cleared as soon as the ad is on screen, so a repeated
                                    // display call reloads rather than reshowing the same ad.
                                    mInterstitial = null
                                    showAd = false
                                }
                            }

                        }

                        // Re-enters the display method, which now finds mInterstitial set and
                        // shows it; showAd becomes false only after that call returns.
                        displayInterstitialAfterAskingConsent()

                        showAd = false
                    }

                    // A failed load clears the ad state and proceeds straight to the list, so the
                    // user is not held on the splash screen.
                    override fun onAdFailedToLoad(errorCode: LoadAdError) {

                        Log.i("Ads", errorCode.message)
                        mInterstitial = null
                        showAd = false

                        goToListEventActivity(activity)

                    }
                })

        }

    }

    companion object {

        /**
         * Hawk key of the launch counter incremented in onCreate.
         */
        val K_NUMBER_SESSION = "number_session"

        /**
         * Kept in the companion so the form listener can reach the form built after it; it
         * persists across SplashActivity instances.
         */
        var consentForm : ConsentForm? = null

        /**
         * The "forceConsent" key is written only when the flag is true, so onCreate treats the
         * key's presence as a request for the forced consent path.
         */
        fun newIntent(context: Context, initialLaunch: Boolean, forceConsent: Boolean = false): Intent {
            val intent: Intent = Intent(context, SplashActivity::class.java)

            val bundle = Bundle()
            bundle.putBoolean("initialLaunch", initialLaunch)

            if (forceConsent) bundle.putBoolean("forceConsent", forceConsent)

            intent.putExtras(bundle)
            return intent
        }



        fun goToShopping(activity: Activity) {

            // Logs the event with no parameters before opening the shopping screen with request
            // code 1.
            FirebaseAnalytics.getInstance(activity).logEvent("ShoppingFromConsent", null)

            val intent = Intent(activity, AdsShoppingActivity::class.java)
            activity.startActivityForResult(intent, 1)

        }

        /**
         * Finishing the splash keeps the back button from returning to it; "wasBackground" is
         * reset to false each time this runs.
         */
        fun goToListEventActivity(activity: SplashActivity){
            val myIntent = Intent(activity, EventListActivity::class.java)
            activity.startActivity(myIntent)

            Hawk.put("wasBackground", false)

            activity.finish()
        }

        // The consent prompt is skipped: goes straight to the event list.
        fun displayConsent(activity: SplashActivity, adsAfter: Boolean = true, forceShow: Boolean = false) {

            // Neither adsAfter nor forceShow changes the result: every call starts the list and
            // finishes the splash.
            goToListEventActivity(activity)

        }

        /**
         * When ads are disabled, the consent query is skipped entirely.
         */
        private fun displayConsentCallback(activity: SplashActivity, forceShow: Boolean, adsAfter: Boolean, adsEnabled: Boolean ){
            if (!adsEnabled) {
                goToListEventActivity(activity)
                return
            }

            var currentConsentStatus = Hawk.get<String>("contentStatus")
            // A null or empty stored status becomes "none"; for example, a stored "PERSONALIZED"
            // is kept as it is.
            currentConsentStatus = if(Hawk.get<String?>("contentStatus") == null || Hawk.get<String?>("contentStatus") == "") "none" else Hawk.get<String?>("contentStatus")

            // The SDK is queried only when no status has been stored yet or when a prompt is
            // forced; otherwise the method goes straight to the ad or the list.
            if (currentConsentStatus == "none" || forceShow) {
                val consentInformation = ConsentInformation.getInstance(activity)
                val publisherIdsArray = arrayOf("pub-1111111111111111", "pub-0000000000000000")
                consentInformation.requestConsentInfoUpdate(publisherIdsArray, object : ConsentInfoUpdateListener {
                    override fun onConsentInfoUpdated(consentStatus: ConsentStatus?) {

                        // Outside the EEA, and when not forced, the status is saved and no form is
                        // shown.
                        if (!consentInformation.isRequestLocationInEeaOrUnknown && !forceShow) {
                            Hawk.put("contentStatus", consentStatus.toString())

                            if (adsAfter) {
                                if (activity is SplashActivity)
                                    activity.displayInterstitialAfterAskingConsent()
                            } else goToListEventActivity(activity)

                            return
                        }

                        Hawk.put("contentStatus", consentStatus.toString())


                        // A known status overwrites the value just saved with "NoGDPR" and skips
                        // the form.
                        if (consentStatus != ConsentStatus.UNKNOWN  && !forceShow) {
                            Hawk.put("contentStatus", "NoGDPR")

                            if (adsAfter) {
                                if (activity is SplashActivity)
                                    activity.displayInterstitialAfterAskingConsent()
                            } else goToListEventActivity(activity)

                            return
                        }


                        // If the URL cannot be built, the user is sent to the list, and the form
                        // is still built with a null URL.
                        val privacyUrl: URL? = try {
                            URL("https://www.iubenda.com/privacy-policy/00000000")
                        } catch (e: MalformedURLException) {
                            e.printStackTrace()

                            goToListEventActivity(activity)

                            null
                        }

                        val consentFormListener: ConsentFormListener = object : ConsentFormListener() {
                            override fun onConsentFormLoaded() {
                                super.onConsentFormLoaded()

                                // The form can finish loading after the activity has begun
                                // finishing, so it is not shown in that case.
                                if (activity.isFinishing) return

                                if (consentForm != null) {
                                    consentForm?.show()
                                } else goToListEventActivity(activity)
                            }

                            override fun onConsentFormOpened() {
                                super.onConsentFormOpened()
                            }

                            override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
                                super.onConsentFormClosed(consentStatus, userPrefersAdFree)

                                // Choosing the ad-free option leads to the shopping screen rather
                                // than to an ad or the list.
                                if (userPrefersAdFree != null && userPrefersAdFree) {

                                    val bundle = Bundle()
                                    bundle.putString("r", "AdsFree")
                                    FirebaseAnalytics.getInstance(activity).logEvent("ConsentAds", null)

                                    goToShopping(activity)
                                    return
                                }


                                when (consentStatus) {

                                    // An UNKNOWN result starts the consent step again through
                                    // displayConsent.
                                    ConsentStatus.UNKNOWN -> {
                                        displayConsent(activity)
                                    }
                                    ConsentStatus.PERSONALIZED -> {

                                        val bundle = Bundle()
                                        bundle.putString("r", "perso")
                                        FirebaseAnalytics.getInstance(activity).logEvent("ConsentAds", null)

                                        if (adsAfter) {
                                            if (activity is SplashActivity)
                                                activity.displayInterstitialAfterAskingConsent()
                                        } else goToListEventActivity(activity)
                                    }
                                    ConsentStatus.NON_PERSONALIZED -> {

                                        val bundle = Bundle()
                                        bundle.putString("r", "nonPerso")
                                        FirebaseAnalytics.getInstance(activity).logEvent("ConsentAds", null)
                                        if (adsAfter) {
                                            if (activity is SplashActivity)
                                                activity.displayInterstitialAfterAskingConsent()
                                        } else goToListEventActivity(activity)
                                    }
                                    else -> {

                                        // Any other status, null included, goes to the ad path
                                        // whatever adsAfter says.
                                        activity.displayInterstitialAfterAskingConsent()
                                    }
                                }

                            }

                            override fun onConsentFormError(reason: String?) {
                                super.onConsentFormError(reason)

                                Log.d("Splash", "ERROR consent: $reason")

                                if (adsAfter) {
                                    if (activity is SplashActivity)
                                        activity.displayInterstitialAfterAskingConsent()
                                } else goToListEventActivity(activity)
                            }
                        } //consent listener


                        // Only the forced form offers the non-personalized option; both forms
                        // offer personalized ads and the ad-free choice.
                        if (forceShow) {
                            consentForm = ConsentForm.Builder(activity, privacyUrl)
                                .withListener(consentFormListener)
                                .withPersonalizedAdsOption()
                                .withNonPersonalizedAdsOption()
                                .withAdFreeOption()
                                .build()
                        } else {
                            consentForm = ConsentForm.Builder(activity, privacyUrl)
                                .withListener(consentFormListener)
                                .withPersonalizedAdsOption()
                                .withAdFreeOption()
                                .build()
                        }

                        // Loading is asynchronous; the form is shown later, from
                        // onConsentFormLoaded.
                        consentForm?.load()

                    }

                    // A failed status update goes on exactly as if no form were needed.
                    override fun onFailedToUpdateConsentInfo(reason: String?) {
                        System.out.print("failed update consent")
                        if (adsAfter) {
                            if (activity is SplashActivity)
                                activity.displayInterstitialAfterAskingConsent()
                        } else goToListEventActivity(activity)
                    }
                })
            } else {
                // A status was already stored and no prompt was forced, so the form is skipped.
                if (adsAfter) {
                    if (activity is SplashActivity)
                        activity.displayInterstitialAfterAskingConsent()
                } else goToListEventActivity(activity)
            }

        }

    }
}
