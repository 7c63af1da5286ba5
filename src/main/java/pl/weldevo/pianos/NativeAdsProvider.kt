/*
 * Creates the app's NativeAdsManager implementation, bound to the application.
 */
package pl.weldevo.pianos

import android.app.Application

object NativeAdsProvider {
    fun create(app: Application): NativeAdsManager = NativeAdmobAdsManager(app)
}
