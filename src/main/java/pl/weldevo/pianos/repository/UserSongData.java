/*
 * A user-recorded song kept in Realm as a title, a MidiNote list and a shared flag. It is exposed
 * to the playlist through ISongData with class code 2, which UserData.setLastSong uses to choose
 * its lastUserSong field. Length comes from the last note's start time. Notes can be read either
 * as the stored list or as a detached copy.
 */
package pl.weldevo.pianos.repository;

import androidx.annotation.Keep;

import timeformat.TimeStringFormatter;

import io.realm.RealmCollection;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.playlist.ISongData;

@Keep
public class UserSongData extends RealmObject implements ISongData {

    @PrimaryKey
    private int id;
    private String title;

    private RealmList<MidiNote> midiNotes;

    private boolean isShared;

    private static final int PULSES_IN_SECOND = 1000;

    public UserSongData() {
    }

    /**
     * Ignores language and returns the title; a null title comes out as the text "null" through
     * String.format.
     */
    public String getFullName(String language) {
        return String.format("%s", getTitle());
    }

    @Override
    public int getId() {
        return id;
    }

    public int getLengthSeconds() {
        // A missing or empty note list, which Utils leaves when it was given no MidiNote elements,
        // gives length 0.
        if (midiNotes == null || midiNotes.size() == 0) {
            return 0;
        }
        MidiNote lastNote = midiNotes.last();
        if (lastNote == null) {
            return 0;
        }
        else {
            // Relies on the last list element having the latest start time. Integer division
            // truncates, then 1 is added: a last start of 61500 gives 61 + 1 = 62, and any start
            // below 1000 gives 1.
            return lastNote.getStartTime() / PULSES_IN_SECOND + 1;
        }
    }

    public List<MidiNote> getMidiNotes(OldRepositoryModule repositoryModule) {
        // A managed list is copied out with copyFromRealm, so callers get unmanaged objects that
        // are not tied to the Realm instance. An unmanaged list, as built by
        // Utils.createTmpUserFile, is returned as it is.
        if (midiNotes.isManaged()) {
            return repositoryModule.getRealm().copyFromRealm(midiNotes);
        }
        else {
            return midiNotes;
        }
    }

    public String getTitle() {
        return title;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMidiNotes(RealmList<MidiNote> midiNotes) {
        this.midiNotes = midiNotes;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "UserSongData{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", midiNotes=" + midiNotes +
                ", isShared=" + isShared +
                '}';
    }

    @Override
    public String getTitle(String preferredLang) {
        return title;
    }

    /**
     * Returns the stored list itself, which is live when the object is managed, unlike the copying
     * overload above.
     */
    public RealmCollection<MidiNote> getMidiNotes() {
        return midiNotes;
    }

    @Override
    public int getClassType() {
        return 2;
    }

    @Override
    public String getTimeString() {
        return TimeStringFormatter.format(this);
    }
}
