/*
 * Carries a song draft as a Gson-mapped body, each property written under its snake_case JSON key.
 * Platform is private, so outside code can only set it through the constructor, and it defaults to
 * ANDROID.
 */
package pl.weldevo.pianos.net

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserSongDraftBody(
    @Expose
    @SerializedName("name")
    var name: String = "",
    @Expose
    @SerializedName("midi_notes")
    var midiNotes: String = "",
    @Expose
    @SerializedName("duration")
    var duration: Int = 0,
    @Expose
    @SerializedName("notes_count")
    var notesCount: Int = 0,
    @Expose
    @SerializedName("messaging_token")
    var messagingToken: String = "",
    @Expose
    @SerializedName("platform")
    private val platform: String = ANDROID,
) {
    companion object {
        const val ANDROID = "android"
    }
}
