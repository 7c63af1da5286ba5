/*
 * Room type converters that store a song's notes and the keyboard settings as Gson JSON text and
 * read them back; one Gson instance serves all four.
 */
package pl.weldevo.pianos.room

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dc.KeyboardSettings
import pl.weldevo.pianos.room.midi.MidiNote

/**
 * TEXT columns stored as Gson JSON: the notes of a song and the keyboard settings.
 */
class Converters {
    private val gson = Gson()

    @TypeConverter
    fun fromMidiNotes(midiNotes: List<MidiNote>): String = gson.toJson(midiNotes)

    @TypeConverter
    fun toMidiNotes(json: String): List<MidiNote> = gson.fromJson(json, object : TypeToken<List<MidiNote>>() {}.type)

    @TypeConverter
    fun fromKeyboardSettings(keyboardSettings: KeyboardSettings): String = gson.toJson(keyboardSettings)

    @TypeConverter
    fun toKeyboardSettings(json: String): KeyboardSettings = gson.fromJson(json, KeyboardSettings::class.java)
}
