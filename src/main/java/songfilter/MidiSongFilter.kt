package songfilter

import pl.weldevo.pianos.repository.MidiSongData

/**
 * Zero or a negative value in either field rejects the song.
 */
object MidiSongFilter {
    /**
     * A bundled song is stored only once its length and note count are measured (loadMidiData
     * computes both for songs_list.json), so a song without notes never reaches the playlist.
     */
    fun shouldInsert(song: MidiSongData): Boolean = song.lengthSeconds > 0 && song.lengthNotes > 0
}
