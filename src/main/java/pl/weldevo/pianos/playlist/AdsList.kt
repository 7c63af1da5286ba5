/*
 * Base list adapter that mixes ad rows into a song list. getCount adds the ad rows, isAddPosition
 * marks which positions hold one, and getItem maps every other position back to its index in the
 * underlying songs. getAdView builds a no-ads placeholder, a native ad from the shared manager, or
 * a fallback ad layout. Creating an adapter sets up application services and asks the manager to
 * refresh its ads, and subclasses override showPlaylist and dispose.
 */
package pl.weldevo.pianos.playlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.annotation.Keep
import pl.weldevo.pianolessons.R
import pl.weldevo.pianos.NativeAdsManager
import pl.weldevo.pianos.PianoApplication

@Keep
abstract class AdsList(context: Context, resource: Int) :
    ArrayAdapter<ISongData>(context, resource), AdapterView.OnItemClickListener {

    private val nativeAdsManager: NativeAdsManager

    /**
     * Starts false, so ads are shown until a caller sets the purchase state.
     */
    private var noAdsBought = false

    fun setNoAdsBought(noAdsBought: Boolean) {
        this.noAdsBought = noAdsBought
    }

    open fun showPlaylist(songs: ArrayList<ISongData>, playlistFragment: PlaylistFragment) {}

    open fun dispose() {}

    init {
        PianoApplication.setupServices()
        this.nativeAdsManager = PianoApplication.nativeAdsManager
        nativeAdsManager.refreshNativeAds()
    }

    private fun getNativeAd(position: Int): Any? {
        if (!nativeAdsManager.isNativeAdLoaded()) {
            return null
        }
        val nativeAds = nativeAdsManager.nativeAds
        val numberOfNativeAds = nativeAds.size
        // The ad row at position 19 gives 19 / 16 = 1, which is the second ad. With fewer ads than
        // that, the modulo wraps the index back to the start.
        val index = position / AD_POSITION_COUNTER
        return nativeAds[index % numberOfNativeAds]

    }

    // One extra ad row for every AD_POSITION_COUNTER songs, once the list is long enough
    override fun getCount(): Int {
        val count = super.getCount()
        // The first ad row follows AD_POSITION songs, then one follows every AD_POSITION_COUNTER - 1
        // songs: 20 songs give 20 + 1 + 17 / 15 = 22 rows. Lists shorter than AD_POSITION get no ad row.
        return if (count >= AD_POSITION) count + 1 + (count - AD_POSITION) / (AD_POSITION_COUNTER - 1) else count
    }

    fun isAddPosition(position: Int): Boolean {
        // With 16 and 3, ad rows sit at positions 3, 19, 35 and so on, which matches the row count
        // given by getCount.
        return position % AD_POSITION_COUNTER == AD_POSITION
    }

    fun getAdView(
        parent: ViewGroup,
        inflater: LayoutInflater,
        position: Int
    ): View {
        val adView: View
        // A bought no-ads state swaps the ad for a placeholder row, but it still takes up the ad
        // position.
        if(noAdsBought){
            adView = inflater.inflate(R.layout.playlist_noads_element, parent, false)
            return adView
        }
        // This is the same loaded check that getNativeAd makes before it returns null.
        if (nativeAdsManager.isNativeAdLoaded()) {
            adView =
                nativeAdsManager.getNativeListItem(
                    inflater,
                    parent,
                    getNativeAd(position)!!
                )

        } else {
            adView = inflater.inflate(R.layout.playlist_ad_element, parent, false)

        }
        return adView
    }

    override fun getItem(position: Int): ISongData? {
        var song: ISongData? = null
        if (isAddPosition(position)) {
            return null
        } else if (position < count) {
            try {
                // Skip the ad rows placed before this position
                val div = (position + AD_POSITION_COUNTER - AD_POSITION)
                // Position 20 gives (20 + 13) / 16 = 2 ad rows before it, so it maps to song 18;
                // positions 0 to 2 give 0 ads.
                val ads = div / AD_POSITION_COUNTER
                song = super.getItem(position - ads)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return song
    }

    companion object {
        const val AD_POSITION_COUNTER = 16
        const val AD_POSITION = 3
    }
}
