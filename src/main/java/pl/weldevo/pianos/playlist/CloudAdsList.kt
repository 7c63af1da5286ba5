/*
 * Adapter for the cloud tab. It reads song streams from the repository, binds to the playlist
 * fragment's sort spinner and search box, and asks the server to refresh the chosen sort. Each
 * sort or search change cancels the previous song subscription, subscribes anew, resets paging and
 * scrolls to the top. The popular sort then grows page by page as its last row is drawn. Row
 * buttons like a song or add it to the songbook, a row click chooses the song and opens the piano,
 * and dispose clears every subscription.
 */
package pl.weldevo.pianos.playlist

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import pl.weldevo.pianolessons.R
import pl.weldevo.pianos.MainViewModel
import pl.weldevo.pianos.repository.CloudSongData
import pl.weldevo.pianos.repository.OldRepositoryModule

/**
 * Users' songs from the cloud, sorted by the fragment's spinner (popular, new, hot); the popular
 * list is the searchable one and is fetched page by page as the list reaches its end.
 */
class CloudAdsList(
    context: Application,
    private val mainViewModel: MainViewModel,
    private val repository: OldRepositoryModule,
    private val languageCode: String
) : AdsList(context, R.layout.playlist_cloud_element) {

    /**
     * Holds every subscription of this adapter, including each song stream, so dispose cancels
     * them all.
     */
    private val disposables = CompositeDisposable()
    /**
     * The current song stream, kept apart so the next loadSongs can cancel it before subscribing
     * another.
     */
    private var songsDisposable: Disposable? = null
    private var playlistFragment: PlaylistFragment? = null
    /**
     * 0 is popular (the searchable sort), 1 new and 2 hot, as loadSongs reads it.
     */
    private var sortIndex = 0
    private var searchText: CharSequence = ""
    /**
     * The last page requested; pageCount is the page count reported by the server, and while it is
     * 0 no further page is fetched.
     */
    private var page = 1
    private var pageCount = 0

    /**
     * Shows the repository's cloud songs, not the given playlist; the fragment's sort and search
     * controls are bound on the first call only.
     */
    override fun showPlaylist(songs: ArrayList<ISongData>, playlistFragment: PlaylistFragment) {
        // Without this check, every call would add another sort subscription and another search
        // subscription.
        if (this.playlistFragment != null) return
        this.playlistFragment = playlistFragment
        disposables.add(playlistFragment.sortSelections(sortIndex).subscribe { sortIndex = it; loadSongs() })
        // skipInitialValue ignores the text the box already holds when bound, so binding itself
        // does not reload.
        disposables.add(playlistFragment.searchTextChanges.skipInitialValue().subscribe { onSearchText(it.text()) })
        loadSongs()
    }

    override fun dispose() {
        disposables.clear()
    }

    private fun onSearchText(text: CharSequence) {
        // Typing selects the searchable sort; an emptied search shows that sort unfiltered.
        searchText = text.toString()
        if (text.isNotEmpty() && sortIndex != 0) {
            sortIndex = 0
            playlistFragment?.resetSort()
        }
        // Under the new or hot sort, clearing the search only changes searchText, which those
        // sorts don't use.
        if (sortIndex == 0) loadSongs()
    }

    private fun loadSongs() {
        songsDisposable?.dispose()
        val songs = when (sortIndex) {
            1 -> repository.getNewSongs()
            2 -> repository.getHotSongs()
            else -> if (searchText.isEmpty()) repository.getSongs() else repository.searchSongs(searchText)
        }
        songsDisposable = songs.subscribe {
            clear()
            addAll(it)
            notifyDataSetChanged()
        }
        disposables.add(songsDisposable!!)
        page = 1
        pageCount = 0
        // Paging restarts at page 1. pageCount stays 0 until the server answers, so rows drawn in
        // the meantime fetch no further page.
        refreshSongs()
        playlistFragment?.scrollToTop()
    }

    private fun refreshSongs() {
        // The new and hot refreshes go through the view model and never set pageCount, so only the
        // popular sort pages.
        when (sortIndex) {
            1 -> mainViewModel.refreshNewSongs(mainViewModel::onPlaybackError)
            2 -> mainViewModel.refreshHotSongs(mainViewModel::onPlaybackError)
            else -> disposables.add(
                (if (searchText.isEmpty()) repository.refreshSongs(page, mainViewModel::onPlaybackError)
                else repository.refreshSongs(searchText, page, mainViewModel::onPlaybackError))
                    .subscribe { pageCount = it })
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        // Ad rows are built separately and play no part in paging.
        if (isAddPosition(position)) return getAdView(parent, inflater, position)
        // The last row asks the server for the next page, while there is one.
        if (position == count - 1 && page < pageCount) {
            // With pageCount 3, drawing the last row while on page 1 asks for page 2; once page
            // reaches 3, no more pages are requested.
            page++
            refreshSongs()
        }
        val song = getItem(position) as CloudSongData
        val view = inflater.inflate(R.layout.playlist_cloud_element, parent, false)
        view.findViewById<TextView>(R.id.songTitleTextView).text = song.getFullName(languageCode)
        view.findViewById<TextView>(R.id.songTimeTextView).text = song.timeString
        view.findViewById<TextView>(R.id.likesTextView).text = song.likesCountString
        view.findViewById<View>(R.id.likeSongButton).apply {
            // A liked song's button stays disabled. After a like, setLiked gets the server's
            // answer and its callback redraws the rows.
            isEnabled = !song.isLiked
            setOnClickListener { likeSong(song) }
        }
        view.findViewById<View>(R.id.addToSongbookButton).apply {
            isEnabled = !song.isAdded
            // The callback redraws the rows, so isAdded can disable this button.
            setOnClickListener { mainViewModel.onFilePicked(song) { notifyDataSetChanged() } }
        }
        return view
    }

    private fun likeSong(song: CloudSongData) {
        disposables.add(repository.likeSong(song).subscribe({ body ->
            repository.setLiked(body) { notifyDataSetChanged() }
        }, mainViewModel::onPlaybackError))
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A position with no item is ignored.
        val song = getItem(position) ?: return
        mainViewModel.onSongChosen(song)
        playlistFragment?.openPianoFragment()
    }
}
