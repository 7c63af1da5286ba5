/*
 * Converts KeyNoteData to and from JSON by hand with Moshi. fromJson matches each field name
 * against a fixed option list and keeps the values in nullable locals. It then builds the object
 * and fails if any of the four constructor fields is absent or null. The three flags are applied
 * afterwards, and only when present. toJson writes all seven fields in a fixed order, so reading
 * its output back with fromJson restores the flags too.
 */
package pl.weldevo.pianos.keyboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class KeyNoteDataJsonAdapter(moshi: Moshi) :
  JsonAdapter<KeyNoteData>() {

    /**
     * The index order here must match the when branches in fromJson: 0 is id and 6 is isUpAction,
     * while a name not in this list yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
      "id", "note", "midi", "is_white", "isFromUser",
      "isGoodLessonsKey", "isUpAction",
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
      Int::class.java, emptySet(), "id",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
      String::class.java, emptySet(), "note",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
      Boolean::class.java, emptySet(), "isWhite",
    )

    override fun fromJson(
      reader: JsonReader,
    ): KeyNoteData {
      reader.beginObject()
      var id: Int? = null
      var note: String? = null
      var midiId: Int? = null
      var isWhite: Boolean? = null
      var isFromUser: Boolean? = null
      var isGoodLessonsKey: Boolean? = null
      var isUpAction: Boolean? = null
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          // An explicit JSON null is rejected for every field, and the error gives the Kotlin
          // property name first and the JSON key second.
          0 -> id = intAdapter.fromJson(reader) ?: throw unexpectedNull(
            "id", "id", reader,
          )
          1 -> note = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
            "note", "note", reader,
          )
          2 -> midiId = intAdapter.fromJson(reader) ?: throw unexpectedNull(
            "midiId", "midi", reader,
          )
          3 -> isWhite = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
            "isWhite", "is_white", reader,
          )
          4 -> isFromUser = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
            "isFromUser",
            "isFromUser",
            reader,
          )
          5 -> isGoodLessonsKey = booleanAdapter.fromJson(
            reader,
          ) ?: throw unexpectedNull(
            "isGoodLessonsKey",
            "isGoodLessonsKey",
            reader,
          )
          6 -> isUpAction = booleanAdapter.fromJson(
            reader,
          ) ?: throw unexpectedNull(
            "isUpAction",
            "isUpAction",
            reader,
          )
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // Both the name and its value are skipped, so the reader stays aligned on the next
            // key.
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // Example: {"id":3,"note":"D","midi":50,"is_white":true} builds a key with all three flags
      // false, while leaving out "midi" throws a missing-property error.
      return KeyNoteData(
        id = id ?: throw missingProperty("id", "id", reader),
        note = note ?: throw missingProperty(
          "note",
          "note",
          reader,
        ),
        midiId = midiId ?: throw missingProperty(
          "midiId", "midi",
          reader,
        ),
        isWhite = isWhite ?: throw missingProperty(
          "isWhite",
          "is_white",
          reader,
        ),
      ).apply {
        // An absent flag keeps the default the class already set, which is false.
        this.isFromUser = isFromUser ?: this.isFromUser
        this.isGoodLessonsKey = isGoodLessonsKey ?: this.isGoodLessonsKey
        this.isUpAction = isUpAction ?: this.isUpAction
      }
    }

    override fun toJson(
      writer: JsonWriter,
      value_: KeyNoteData?,
    ) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      // The constructor fields are written under their JSON names (midi, is_white), but the flags
      // use their property names, matching the options list so the output reads back cleanly.
      writer.beginObject()
      writer.name("id")
      intAdapter.toJson(writer, value_.id)
      writer.name("note")
      stringAdapter.toJson(writer, value_.note)
      writer.name("midi")
      intAdapter.toJson(writer, value_.midiId)
      writer.name("is_white")
      booleanAdapter.toJson(writer, value_.isWhite)
      writer.name("isFromUser")
      booleanAdapter.toJson(writer, value_.isFromUser)
      writer.name("isGoodLessonsKey")
      booleanAdapter.toJson(writer, value_.isGoodLessonsKey)
      writer.name("isUpAction")
      booleanAdapter.toJson(writer, value_.isUpAction)
      writer.endObject()
    }

    /**
     * This is only a label for debugging and error messages and does not affect parsing.
     */
    override fun toString(): String {
      return "GeneratedJsonAdapter(KeyNoteData)"
    }
  }
