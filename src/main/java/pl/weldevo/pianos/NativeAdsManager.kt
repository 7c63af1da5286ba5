package pl.weldevo.pianos

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Loads native ads and builds their list rows; ads are kept as Any so callers need no ad SDK type.
 */
interface NativeAdsManager {
    val nativeAds: ArrayList<Any>
    fun getNativeListItem(inflater: LayoutInflater, parent: ViewGroup, nativeAd: Any): View
    fun isNativeAdLoaded(): Boolean
    /**
     * Receives whether the user allowed personalised ads.
     */
    fun onGdprReady(personalizedAdsEnabled: Boolean)
    fun refreshNativeAds()
}
