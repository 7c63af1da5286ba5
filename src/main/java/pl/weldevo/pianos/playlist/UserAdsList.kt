/*
 * Feeds the songbook list: showPlaylist swaps in the given songs and keeps the fragment, getView
 * builds an ad row where the base class marks one and a song row elsewhere, and a row click picks
 * the song and asks the kept fragment to open the keyboard. Rename, delete and share act on the
 * row's song through MainViewModel and the old repository module. Until showPlaylist has run, a
 * click still picks the song but opens nothing, since the kept fragment is null.
 */
package pl.weldevo.pianos.playlist

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import pl.weldevo.pianolessons.R
import pl.weldevo.pianos.MainViewModel
import pl.weldevo.pianos.PianoApplication
import pl.weldevo.pianos.dialog.EditTextDialog
import pl.weldevo.pianos.repository.UserSongData

/**
 * The songbook: the user's own recordings, added cloud songs and the built-in songs; only own
 * recordings can be renamed, deleted or shared.
 */
class UserAdsList(
    context: Application,
    private val mainViewModel: MainViewModel,
    private val languageCode: String
) : AdsList(context, R.layout.playlist_song_element) {

    private var playlistFragment: PlaylistFragment? = null

    override fun showPlaylist(songs: ArrayList<ISongData>, playlistFragment: PlaylistFragment) {
        this.playlistFragment = playlistFragment
        // Clear, add all, then a single notify, so the list redraws once and holds only the new
        // songs.
        clear()
        addAll(songs)
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        // The base class decides the ad positions; those rows get their own layout.
        if (isAddPosition(position)) return getAdView(parent, inflater, position)
        val song = getItem(position)!!
        // A fresh row is inflated each time and convertView is not reused, so no listener or
        // visibility carries over from an older row.
        val view = inflater.inflate(R.layout.playlist_song_element, parent, false)
        view.findViewById<TextView>(R.id.songTitleTextView).text = song.getFullName(languageCode)
        view.findViewById<TextView>(R.id.songTimeTextView).text = song.timeString
        // Only UserSongData rows show the three buttons; GONE on the others also frees the space
        // they would take.
        val ownSong = if (song is UserSongData) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.renameButton).apply {
            visibility = ownSong
            setOnClickListener { showRenameDialog(song) }
        }
        view.findViewById<View>(R.id.deleteButton).apply {
            visibility = ownSong
            setOnClickListener {
                // Dropped from the list first, so no row reads the deleted record.
                remove(song)
                PianoApplication.oldRepositoryModule.remove(song)
            }
        }
        view.findViewById<View>(R.id.shareSongButton).apply {
            visibility = ownSong
            // A shared song turns into a cloud song, so the songbook is reloaded.
            setOnClickListener { mainViewModel.shareSong(song) { _, _ -> mainViewModel.setPlaylistState(PlaylistType.USER) } }
        }
        return view
    }

    private fun showRenameDialog(song: ISongData) {
        val dialog = EditTextDialog()
        dialog.title = mainViewModel.getString(R.string.rename_song_title)
        dialog.message = mainViewModel.getString(R.string.rename_song_text)
        dialog.firstButtonText = mainViewModel.getString(R.string.cancel)
        dialog.secondButtonText = mainViewModel.getString(R.string.rename_song)
        dialog.validator = object : EditTextDialog.InputValidator {
            // Only an empty name is refused; a name of spaces passes.
            override fun isValid(text: String) = text.isNotEmpty()
            override fun errorMessage(text: String) = mainViewModel.getString(R.string.empty_name_error)
        }
        // notifyDataSetChanged redraws the titles, so the new name shows at once.
        dialog.confirmCallback = {
            mainViewModel.onSongRenamed(song, it)
            notifyDataSetChanged()
        }
        mainViewModel.showDialog(dialog)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A null item ends the click with no song chosen.
        val song = getItem(position) ?: return
        mainViewModel.onSongChosen(song)
        playlistFragment?.openPianoFragment()
    }
}
