/*
 * Describes one piano key read from the keyboard.json asset. The id, note name, MIDI number and
 * colour come from JSON. Three mutable flags are set after the key is created. loadKeyNotes parses
 * the whole asset into a list of these keys.
 */
package pl.weldevo.pianos.keyboard

import android.content.Context
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

@JsonClass(generateAdapter = true)
@Keep
data class KeyNoteData(
  @Json(name = "id")
  val id: Int,
  @Json(name = "note")
  val note: String,
  @Json(name = "midi")
  val midiId: Int,
  @Json(name = "is_white")
  val isWhite: Boolean,
) {
  var isFromUser = false
  var isGoodLessonsKey = false
  /**
   * Up and down share one flag, so isDownAction is just its negation, and a newly created key
   * counts as a down action.
   */
  var isUpAction = false
  val isDownAction: Boolean get() = !isUpAction

  companion object {
    private const val JSON_PATH = "keyboard.json"
    fun loadKeyNotes(context: Context): List<KeyNoteData> {
      val moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()
      val type =
        Types.newParameterizedType(List::class.java, KeyNoteData::class.java)
      val adapter: JsonAdapter<List<KeyNoteData>> = moshi.adapter(type)
      context.assets.open(JSON_PATH).bufferedReader().use {
        return adapter.fromJson(it.readText())
          ?: throw Exception("Cannot load $JSON_PATH")
      }
    }
  }
}
