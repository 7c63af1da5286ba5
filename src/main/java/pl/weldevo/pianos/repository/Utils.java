/*
 * Builds UserSongData objects from note lists and formats like counts for display.
 * createNewUserFile stores a new song with the next free id inside one Realm transaction.
 * createTmpUserFile builds the same object without storing it. Notes are kept only when the first
 * element is a MidiNote, because only that type fits the RealmList.
 */
package pl.weldevo.pianos.repository;

import midifile.MidiNote2;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import pl.weldevo.pianos.midi.MidiNote;

public class Utils {
    public static <T extends MidiNote2> UserSongData createNewUserFile(final List<T> mNotes, Realm realm, final String title) {
        // The one-element array lets the lambda hand the stored object back after
        // executeTransaction returns.
        final UserSongData[] usd = new UserSongData[1];
        realm.executeTransaction(realm1 -> {
            // The next id is the current maximum plus one (a max of 7 gives 8). With no rows, max
            // is null and the id stays 0.
            Number maxHit = realm.where(UserSongData.class).max("id");

            UserSongData usd2 = new UserSongData();
            if (maxHit != null) {
                usd2.setId(maxHit.intValue() + 1);
            }
            usd2.setTitle(title);
            // An empty list, or one whose first element is not a MidiNote, leaves midiNotes null.
            // Each element is then cast individually.
            if (!mNotes.isEmpty()) {
                if (mNotes.get(0) instanceof MidiNote) {
                    RealmList<MidiNote> mNotes2 = new RealmList<>();
                    for (MidiNote2 mNote : mNotes) {
                        mNotes2.add((MidiNote) mNote);
                    }
                    usd2.setMidiNotes(mNotes2);
                }
            }
            // copyToRealmOrUpdate inserts, or overwrites a row with the same id, and returns the
            // managed object that callers receive.
            usd[0] = realm1.copyToRealmOrUpdate(usd2);
        });
        return usd[0];
    }

    public static <T extends MidiNote2> UserSongData createTmpUserFile(List<T> mNotes, String title) {
            // Never stored in Realm; it keeps the default id 0.
            UserSongData usd2 = new UserSongData();
            usd2.setTitle(title);
            if (!mNotes.isEmpty()) {
                if (mNotes.get(0) instanceof MidiNote) {
                    RealmList<MidiNote> mNotes2 = new RealmList<>();
                    for (MidiNote2 mNote : mNotes) {
                        mNotes2.add((MidiNote) mNote);
                    }
                    usd2.setMidiNotes(mNotes2);
                }
            }
            return usd2;
    }

    public static String getLikesString(int likes) {
        String likesString;
        int likesCount = likes;
        if (likesCount < 1000) {
            likesString = "" + likesCount;
        }
        else {
            // thousands with one decimal, e.g. 1250 -> "1.2k"
            likesString = likesCount/ 100 / 10.0f + "k";
        }
        return likesString;
    }
}
