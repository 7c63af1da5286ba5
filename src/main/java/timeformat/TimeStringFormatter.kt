package timeformat

import java.util.Locale
import pl.weldevo.pianos.playlist.ISongData

/**
 * Minutes are not capped at 59: 3725 seconds gives "62:05".
 */
object TimeStringFormatter {
    /**
     * Song length as "mm:ss", e.g. 125 seconds gives "02:05".
     */
    @JvmStatic
    fun format(song: ISongData): String =
        String.format(Locale.US, "%02d:%02d", song.lengthSeconds / 60, song.lengthSeconds % 60)
}
