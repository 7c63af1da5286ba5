/*
 * Shows the song list screen and switches between a cloud list and the user's collection. Each
 * emission that pairs the playlist type with settings waits for service setup, then builds a new
 * adapter of the matching kind, disposes the old one, and sets the new one on the ListView. It
 * also wires the tab titles to switch type. Song-list and purchase-state updates are observed once
 * in onViewCreated and pushed to whichever adapter is current. ButterKnife binds the views in
 * onCreateView, and onDestroyView unbinds them and disposes the adapter.
 */
package pl.weldevo.pianos.playlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.jakewharton.rxbinding2.InitialValueObservable
import com.jakewharton.rxbinding2.widget.RxAdapterView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent
import base.BaseFragment
import common.setVisible
import io.reactivex.Observable
import javax.inject.Inject
import logging.logD
import navigation.navigate
import pl.weldevo.pianolessons.R
import pl.weldevo.pianos.MainViewModel
import pl.weldevo.pianos.menu.SettingsViewModel
import pl.weldevo.pianos.repository.OldRepositoryModule
import pl.weldevo.pianos.room.settings.SettingsData
import utils.combineWith

class PlaylistFragment : BaseFragment() {

    @BindView(R.id.playlistListView)
    lateinit var playlistListView: ListView
    @BindView(R.id.songBookTitle)
    lateinit var songBookTitle: TextView
    @BindView(R.id.playlistTitleTextView)
    lateinit var playlistTitleTextView: TextView
    @BindView(R.id.cloudListTitleTextView)
    lateinit var cloudListTitleTextView: TextView
    @BindView(R.id.noAdsButton)
    lateinit var noAdsButton: TextView
    @BindView(R.id.searchEditText)
    lateinit var searchEditText: AppCompatEditText
    @BindView(R.id.sortInfoSpinner)
    lateinit var sortInfoSpinner: Spinner
    lateinit var unbinder: Unbinder
    /**
     * Stays null until the first playlist state is handled, and is replaced on every state change
     * after that.
     */
    private var playlistAdapter: AdsList? = null
    /**
     * Assigned in onViewCreated after the playlist-state observer is registered.
     * handlePlaylistState reads it, and reading a lateinit before it is assigned throws.
     */
    private lateinit var noAdsBought: LiveData<Boolean>

    @Inject
    lateinit var oldRepositoryModule: OldRepositoryModule

    private val mainViewModel: MainViewModel by activityViewModels()
    private val settingsViewModel: SettingsViewModel by viewModels()

    /**
     * Every access builds a new observable over the search field's text changes, and it sends the
     * current text first when subscribed.
     */
    val searchTextChanges: InitialValueObservable<TextViewTextChangeEvent>
        get() = RxTextView.textChangeEvents(searchEditText)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // combineWith pairs the playlist type with the settings. Handling is deferred until
        // service initialisation completes, so adapters are built only after that.
        mainViewModel
            .playlistStateLiveData.combineWith(settingsViewModel
                .observeSettings()
        ).observe(viewLifecycleOwner, Observer { pair -> services().initializer().whenInitialized { handlePlaylistState(pair) } })

        // Tapping the song book title acts as a back press and then reports the dialog as
        // dismissed.
        songBookTitle.setOnClickListener {
            requireActivity().onBackPressed()
            mainViewModel.emitDialogDismissed()
        }
        mainViewModel.emitPlaybackEvent()
        noAdsButton.setOnClickListener {
           services().buyNoAds(requireActivity())
        }
        // Observed once; each emission goes to the adapter current at that time.
        mainViewModel.playlistFilesLiveData
            .observe(viewLifecycleOwner, Observer { songs -> playlistAdapter?.let { submitPlaylist(it, this, songs) } })
        noAdsBought = services().noAdsBought().asLiveData()
        noAdsBought.observe(viewLifecycleOwner, Observer { bought -> playlistAdapter?.let { applyNoAdsState(it, this, bought) } })

    }

    fun openPianoFragment() {
        navigate(
            R.id.action_playlistsFragment_to_pianoFragment
        )
        mainViewModel.emitDialogDismissed()

    }


    /**
     * Clears the search text and hides sorting, so the collection view starts unfiltered.
     */
    private fun showMyCollectionMode(isUsers: Boolean) {
        updateTabVisibility(isUsers)
        searchEditText.setText("")
        searchEditText.hint = resources.getString(R.string.my_collection)
        sortInfoSpinner.visibility = View.GONE
    }

    private fun updateTabVisibility(isUsers: Boolean) {
        setVisible(playlistTitleTextView, !isUsers)
        setVisible(cloudListTitleTextView, isUsers)

    }

    /**
     * Fills the spinner from R.array.listModeValues and preselects currentIndex. The returned
     * stream skips the first emission, which is the current selection sent on subscribe, but
     * doOnNext still runs for it and can clear the search.
     */
    fun sortSelections(currentIndex: Int): Observable<Int> {
        val items = resources.getStringArray(R.array.listModeValues)
        val spinnerArrayAdapter =
            ArrayAdapter<String>(requireContext(), R.layout.spinner_item, items)
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        sortInfoSpinner.adapter = spinnerArrayAdapter
        sortInfoSpinner.setSelection(currentIndex)
        return RxAdapterView.itemSelections(sortInfoSpinner)
            .doOnNext { clearSearchOnSort(it) }
            .skip(1)
    }

    private fun clearSearchOnSort(selectedItemPosition: Int) {
        // Index 0 keeps the search text, while any other sort choice clears it.
        if (selectedItemPosition != 0) {
            searchEditText.setText("")
        }
    }

    fun scrollToTop() {
        // Jumps to the first row at once, then asks for a smooth scroll to position 0.
        playlistListView.setSelectionAfterHeaderView()
        playlistListView.smoothScrollToPosition(0)
    }

    fun resetSort() {
        // The selection changes only when it is not already at index 0.
        if (sortInfoSpinner.selectedItemPosition != 0) {
            sortInfoSpinner.setSelection(0)
        }
    }

    private fun showUsersSongs(isCloudList: Boolean) {
        updateTabVisibility(isCloudList)
        searchEditText.setText("")
        searchEditText.hint = resources.getString(R.string.users_songs)
        sortInfoSpinner.visibility = View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.playlist_fragment, container, false)
        unbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Views are unbound before the adapter is disposed, and observers tied to
        // viewLifecycleOwner stop along with the view.
        unbinder.unbind()
        playlistAdapter?.dispose()
        mainViewModel.emitDialogDismissed()
    }

    private fun handlePlaylistState(
        settingsDataPair: Pair<PlaylistType, SettingsData>
    ){
        val playlistState = settingsDataPair.first
        logD("playlistState = [$settingsDataPair]")
        val isCloudList = playlistState == PlaylistType.CLOUD

        // CLOUD builds a CloudAdsList that also gets the repository, and any other type builds a
        // UserAdsList. Both take the language code from the settings in the pair.
        val adapter: AdsList = if (playlistState == PlaylistType.CLOUD)
            CloudAdsList(
                requireActivity().application,
                mainViewModel,
                oldRepositoryModule,
                settingsDataPair.second.languageCode
            )
        else
            UserAdsList(requireActivity().application, mainViewModel, settingsDataPair.second.languageCode)

        // The old adapter is disposed before its reference is overwritten, since after that it can
        // no longer be reached.
        playlistAdapter?.dispose()
        playlistAdapter = adapter
        playlistListView.adapter = adapter
        playlistListView.onItemClickListener = adapter

        // Both listeners capture this emission's isCloudList, so tapping the tab that is already
        // active does nothing.
        playlistTitleTextView.setOnClickListener {
            if (isCloudList) mainViewModel.setPlaylistState(PlaylistType.USER)
        }
        cloudListTitleTextView.setOnClickListener {
            if (!isCloudList) mainViewModel.setPlaylistState(PlaylistType.CLOUD)
        }

        // The cloud list uses the users-songs hint with the sort spinner shown, while the
        // collection uses its own hint with the spinner hidden. Both clear the search text.
        if (isCloudList)
            showUsersSongs(isCloudList)
        else
            showMyCollectionMode(isCloudList)

        // The new adapter gets the current songs; it starts in no-ads mode until noAdsBought has
        // emitted, so no ad row is built before the purchase state is known.
        submitPlaylist(adapter, this, mainViewModel.playlistFilesLiveData.value ?: emptyList())
        // With no purchase value yet, this falls back to true, so no ad row is requested before
        // the state is known.
        adapter.setNoAdsBought(noAdsBought.value ?: true)
    }

    private fun applyNoAdsState(
        playlistController: AdsList,
        playlistFragment: PlaylistFragment,
        noAdsValue: Boolean
    ) {
        playlistController.setNoAdsBought(noAdsValue)
        playlistFragment.apply {
            // INVISIBLE hides the button but keeps its space in the layout.
            noAdsButton.visibility = if(noAdsValue){
                View.INVISIBLE
            }else{
                View.VISIBLE
            }

        }

    }

    private fun submitPlaylist(
        playlistController: AdsList,
        playlistfragment: PlaylistFragment,
        list: List<ISongData>
    ) {
        // The songs are copied into a new ArrayList, so the adapter never holds the LiveData's own
        // list.
        playlistController.showPlaylist(ArrayList(list), playlistfragment)
    }
}
