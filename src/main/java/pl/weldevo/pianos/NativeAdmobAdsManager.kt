/*
 * Loads AdMob unified native ads, keeps up to three for list rows, and binds one into an inflated
 * ad view on request. onGdprReady posts initAds, which stores the consent choice and requests a
 * batch of three; each ad that loads goes through addAd into nativeAds. refreshNativeAds and load
 * failures both go through checkIfLoad, which allows at most one single-ad request per 25-second
 * window. Each request reads personalizedAdsOn at build time to decide whether the
 * non-personalized extra is attached.
 */
package pl.weldevo.pianos

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Button
import androidx.annotation.Keep
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.formats.NativeAdOptions
import logging.Logger as DebugLog
import pl.weldevo.pianolessons.R

@Keep
class NativeAdmobAdsManager(val application: Application) : NativeAdsManager {
    /**
     * Typed as Any so callers can pass items back to getNativeListItem without depending on the
     * AdMob types.
     */
    override val nativeAds: ArrayList<Any> = ArrayList()
    private var personalizedAdsOn: Boolean = false
    private var lastLoadTime: Long = 0

    private fun addAd(ad: UnifiedNativeAd) {
        DebugLog.log("ad = [$ad]")
        // Oldest-first eviction: with [a, b, c] held, adding d drops a and leaves [b, c, d].
        if (nativeAds.size >= 3) nativeAds.removeAt(0)
        nativeAds.add(ad)
    }

    /**
     * lastLoadTime starts at 0, so the first call always loads. After a load at t=0, a call at
     * t=10000 is skipped and one at t=30000 loads. The batch load in loadNativeAds does not update
     * lastLoadTime.
     */
    private fun checkIfLoad() {
        val time = System.currentTimeMillis()
        if (time - lastLoadTime >= 25000) {
            lastLoadTime = time
            loadNativeAd()
        }
    }

    /**
     * The "npa" = "1" extra on the AdMob adapter asks for non-personalized ads when consent was
     * not given.
     */
    private fun getAdBuilder(): AdRequest {
        return if (personalizedAdsOn) {
            AdRequest.Builder().build()
        } else {
            val extras = Bundle()
            extras.putString("npa", "1")
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        }
    }

    /**
     * A new loader is built for every request. A failed load retries through checkIfLoad, so
     * retries are also held to the 25-second window.
     */
    private fun getAdLoader(): AdLoader = AdLoader.Builder(application, "ca-app-pub-0000000000000000/0000000000")
        .forUnifiedNativeAd { ad: UnifiedNativeAd -> addAd(ad) }
        .withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                DebugLog.log("onAdFailedToLoad() called  with: errorCode = [$errorCode]")
                checkIfLoad()
            }
        })
        .withNativeAdOptions(NativeAdOptions.Builder()
            .setRequestMultipleImages(false)
            .setAdChoicesPlacement(2).build())
        .build()

    private fun initAds(personalizedAdsOn: Boolean) {
        DebugLog.log("personalizedAdsOn = [$personalizedAdsOn]")
        this.personalizedAdsOn = personalizedAdsOn
        loadNativeAds()
    }

    private fun loadNativeAd() {
        DebugLog.log("()")
        getAdLoader().loadAd(getAdBuilder())
    }

    private fun loadNativeAds() {
        DebugLog.log("()")
        // Asks for three ads in one request, matching the three-item cap in addAd.
        getAdLoader().loadAds(getAdBuilder(), 3)
    }

    /**
     * nativeAd must be a UnifiedNativeAd from nativeAds, or the cast throws. The asset views are
     * registered on adView before setNativeAd binds the ad at the end.
     */
    override fun getNativeListItem(inflater: LayoutInflater, parent: ViewGroup, nativeAd: Any): View {
        DebugLog.log("inflater = [$inflater], parent = [$parent], nativeAd = [$nativeAd]")
        val adView = inflater
            .inflate(R.layout.unified_native_ad_view, parent, false) as UnifiedNativeAdView
        val nativeAd = nativeAd as UnifiedNativeAd
        adView.mediaView = adView.findViewById(R.id.appinstall_media)
        adView.headlineView = adView.findViewById(R.id.appinstall_headline)
        adView.bodyView = adView.findViewById(R.id.appinstall_body)
        adView.callToActionView = adView.findViewById(R.id.appinstall_call_to_action)
        adView.iconView = adView.findViewById(R.id.appinstall_app_icon)
        adView.priceView = adView.findViewById(R.id.appinstall_price)
        adView.starRatingView = adView.findViewById(R.id.appinstall_stars)
        adView.storeView = adView.findViewById(R.id.appinstall_store)
        val icon = nativeAd.icon
        if (icon != null) (adView.iconView as ImageView).setImageDrawable(icon.drawable)
        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body
        (adView.callToActionView as Button).text = nativeAd.callToAction
        // INVISIBLE rather than GONE keeps the row layout the same size whether or not the
        // optional assets are present.
        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }
        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        adView.setNativeAd(nativeAd)
        return adView
    }

    override fun isNativeAdLoaded(): Boolean = nativeAds.isNotEmpty()

    /**
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one. initAds then runs later on that thread.
     */
    override fun onGdprReady(personalizedAdsEnabled: Boolean) {
        val mainHandler = Handler()
        DebugLog.log("personalizedAdsEnabled = [$personalizedAdsEnabled]")
        mainHandler.post { initAds(personalizedAdsEnabled) }
    }

    override fun refreshNativeAds() {
        checkIfLoad()
    }
}
