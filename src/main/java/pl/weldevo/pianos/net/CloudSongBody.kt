package pl.weldevo.pianos.net

import com.google.gson.annotations.SerializedName

/**
 * A song as the cloud server sends it; [midiNotes] is the JSON text of the notes, [createdAt] is
 * in seconds.
 */
data class CloudSongBody(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("duration")
    val duration: Int = 0,
    @SerializedName("midi_notes")
    val midiNotes: String = "",
    @SerializedName("deleted")
    val isDeleted: Boolean = false,
    @SerializedName("likes_count")
    val likesCount: Int = 0,
    @SerializedName("created_at")
    val createdAt: Long = 0L,
)
