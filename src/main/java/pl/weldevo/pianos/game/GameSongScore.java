/*
 * Keeps the score for one playthrough of a song. Call `onStartPlaying` to zero the counters, then
 * `onNextKeyNoteData` for each note, then `calculateScore`, which turns the wrong-press count into
 * 0 to 3 stars. The MidiSongData constructor marks a lessons score and records the song id. The
 * note-list constructor leaves the id at 0 and marks a non-lessons score.
 */
package pl.weldevo.pianos.game;

import androidx.annotation.Keep;

import java.util.List;

import midifile.MidiNote2;
import pl.weldevo.pianos.keyboard.KeyNoteData;
import pl.weldevo.pianos.repository.MidiSongData;

@Keep
public class GameSongScore {
    private static final int MIN_STARS = 0;
    public static final int MAX_STARS = 3;

    private int midiSongDataId;
    private int midiSongNotesLength;

    private int userGoodClicks;
    private int userWrongClicks;
    private int starsScore;
    private boolean isLessonsScore;

    /**
     * Leaves every field at zero or false.
     */
    public GameSongScore() {
    }

    public GameSongScore(MidiSongData midiSong) {
        midiSongDataId = midiSong.getId();
        midiSongNotesLength = midiSong.getLengthNotes();
        isLessonsScore = true;
    }

    /**
     * Only the list size is used, so the notes themselves are not kept.
     */
    public <T extends MidiNote2> GameSongScore(List<T> midiSongNotes) {
        midiSongNotesLength = midiSongNotes.size();
        isLessonsScore = false;
    }

    public void setMidiSongNotesLength(int length) {
        midiSongNotesLength = length;
    }

    /**
     * `starsScore` is not reset here, so it keeps the previous play's value until `calculateScore`
     * runs again.
     */
    public void onStartPlaying() {
        userGoodClicks = 0;
        userWrongClicks = 0;
    }

    public void calculateScore() {
        // Each wrong press costs one star and good presses are ignored. For example, 1 wrong press
        // gives 2 stars, and 5 wrong presses give max(0, -2) = 0.
        starsScore = Math.max(MIN_STARS, MAX_STARS - userWrongClicks);
    }

    public int getMidiSongDataId() {
        return midiSongDataId;
    }

    public int getMidiSongNotesLength() {
        return midiSongNotesLength;
    }

    public int getUserGoodClicks() {
        return userGoodClicks;
    }

    public int getUserWrongClicks() {
        return userWrongClicks;
    }

    public int getStarsScore() {
        return starsScore;
    }

    public boolean isLessonsScore() {
        return isLessonsScore;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GameSongScore{");
        sb.append("midiSongDataId=").append(midiSongDataId);
        sb.append(", midiSongNotesLength=").append(midiSongNotesLength);
        sb.append(", userGoodClicks=").append(userGoodClicks);
        sb.append(", userWrongClicks=").append(userWrongClicks);
        sb.append(", starsScore=").append(starsScore);
        sb.append(", isLessonsScore=").append(isLessonsScore);
        sb.append('}');
        return sb.toString();
    }

    public void onNextKeyNoteData(KeyNoteData keyNoteData) {
        // Each note counts once, either as good or as wrong, so the two counters together equal
        // the number of notes received.
        if (keyNoteData.isGoodLessonsKey()) {
            userGoodClicks++;
        } else {
            userWrongClicks++;
        }
    }
}
