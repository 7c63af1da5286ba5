/*
 * Stores per-user state in Realm: the last played song, the user token, whether the add-song
 * dialog was shown and the last refresh time in seconds. The last song lives in one of three typed
 * fields. songDataClassType records which field is current. setLastSong writes the code and the
 * matching field, and getLastSong reads them back using the same codes 0, 1 and 2.
 */
package pl.weldevo.pianos.repository;

import androidx.annotation.Keep;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pl.weldevo.pianos.playlist.ISongData;

@Keep
public class UserData extends RealmObject {
    @PrimaryKey
    private int id;

    private MidiSongData lastMidiSong;
    private CloudSongData lastCloudSong;
    private UserSongData lastUserSong;

    /**
     * Selects the current last-song field: 0 midi, 1 cloud, 2 user. It starts at 0, so before any
     * setLastSong the getter returns lastMidiSong, which may still be null.
     */
    private int songDataClassType;

    private String userToken;
    private boolean isAddSongDialogShowed;

    private static final int USER_DATA_ID = 0;
    private long lastRefreshTimestamp;

    /**
     * Every instance gets id USER_DATA_ID (0), so all UserData objects share one primary key and
     * map to the same single row.
     */
    public UserData() {
        id = USER_DATA_ID;
    }

    public long getLastRefreshTimestampSeconds() {
        return lastRefreshTimestamp;
    }

    public ISongData getLastSong() {
        switch (songDataClassType) {
            case 0:
                return lastMidiSong;
            case 1:
                return lastCloudSong;
            case 2:
                return lastUserSong;
            default:
                return null;
        }
    }

    public String getUserToken() {
        return userToken;
    }

    public boolean isAddSongDialogShowed() {
        return isAddSongDialogShowed;
    }

    public void setAddSongDialogShowed() {
        this.isAddSongDialogShowed = true;
    }

    public void setLastSong(ISongData song) {
        // Only the field that matches the new code is overwritten; the other two keep older songs
        // but are no longer returned. A code outside 0..2 is still stored, and getLastSong then
        // returns null.
        songDataClassType = song.getClassType();
        switch (songDataClassType) {
            case 0:
                lastMidiSong = (MidiSongData) song;
                break;
            case 1:
                lastCloudSong = (CloudSongData) song;
                break;
            case 2:
                lastUserSong = (UserSongData) song;
                break;
        }
    }

    public void setLastRefreshTimestampSeconds(long lastRefreshTimestamp) {
        this.lastRefreshTimestamp = lastRefreshTimestamp;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String toString() {
        return "UserData{" +
                "id=" + id +
                ", lastMidiSong=" + lastMidiSong +
                ", userToken='" + userToken + '\'' +
                ", isAddSongDialogShowed=" + isAddSongDialogShowed +
                ", lastRefreshTimestamp=" + lastRefreshTimestamp +
                '}';
    }
}
