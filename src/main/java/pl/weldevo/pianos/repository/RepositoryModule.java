/*
 * Keeps the app's song catalogue in a Realm database and syncs it with a REST service. Bundled
 * MIDI songs are listed in a JSON asset and read from the app assets, user-recorded songs are
 * uploaded, and cloud song records fetched from the service are merged into Realm by
 * refreshSongIfNeeded, which writes a record only when a tracked field differs. One Realm instance
 * is opened lazily by getRealm and used by most methods until onDestroy closes it, while
 * executeTransactionAsync work uses the Realm passed to its lambda. Each network subscription is
 * passed to compositeDisposable.c, and onDestroy calls compositeDisposable.d(). init runs
 * refreshSongs, whose scope depends on the refresh time stored in the single UserData row.
 */
package pl.weldevo.pianos.repository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import e.a.u.a;
import e.a.v.d_2;

import f.d0;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.weldevo.pianos.game.GameScore;
import pl.weldevo.pianos.validation.MidiSongValidator;
import pl.weldevo.pianos.logging.ErrorLogger;
import pl.weldevo.pianos.midi.MidiFile;
import pl.weldevo.pianos.midi.MidiFileException;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.midi.MidiTrack;
import pl.weldevo.pianos.net.CloudSongBody;
import pl.weldevo.pianos.net.RestApi;
import pl.weldevo.pianos.net.UserSongDraftBody;
import pl.weldevo.pianos.player.MidiSequencer;
import pl.weldevo.pianos.playlist.ISongData;

import retrofit2.adapter.rxjava2.g_2;
import retrofit2.s;
import retrofit2.t;

@SuppressWarnings({"unused", "WeakerAccess"})
public class RepositoryModule {

    private static final String API_BASE_URL = "https://songs-api.example/api/v1/";
    private static final String EXPORT = "export";
    public static final String SLASH = "/";
    public static final String MIDI_PATH = "midis";
    public static final String MID_SUFFIX = ".mid";
    // 604800 seconds. It is used both as the window for hot songs and to back-date the refresh
    // stamp of a newly created UserData row.
    private static final int WEEK_IN_SECONDS = 60 * 60 * 24 * 7;
    private static final String X_PAGINATION_PAGE_COUNT = "X-Pagination-Page-Count";
    private static final int MS_IN_SECOND = 1000;
    // Minimum gap of 120 seconds between two refreshes in refreshSongs.
    private static final int INIT_REFRESH_SONGS_MIN_TIME_SECONDS = 60 * 2;
    private static final int SONGS_PER_PAGE_SEARCH = 20;
    private static final int TIMEOUT = 25;
    private final Context context;
    private a compositeDisposable;
    private Realm realm;
    private Type midiNotesType;
    private RestApi restApi;
    // Set from the current time in milliseconds when the object is built, so each RepositoryModule
    // instance sends its own value with likeSong.
    private final String androidId;

    public RepositoryModule(Context context) {
        this.context = context;
        compositeDisposable = new a();
        createRestApi();
        androidId = System.currentTimeMillis() + "";

        // The anonymous TypeToken subclass keeps the generic element type, so Gson writes each
        // MidiNote with its real type in getMidiNotesString.
        midiNotesType = new TypeToken<List<MidiNote>>() {
        }.getType();
    }

    // Must run inside a transaction, and setLiked calls it from one. A song that is not stored
    // locally yet is skipped without error.
    private void markLikedInRealm(CloudSongBody cloudSongBody, Realm realm) {
        CloudSongData cloudSong = getCloudSong(cloudSongBody, realm);
        if (cloudSong != null) {
            cloudSong.setLiked(true);
        }
    }

    // Called once from the constructor. Only the resulting restApi is kept, and every request
    // method in this class goes through it. The client builder gets two 25-second settings before
    // the Retrofit builder receives the base URL, factories and client.
    private void createRestApi() {
        d0.b_2 builder = new d0.b_2();
        builder.c(25, TimeUnit.SECONDS);
        builder.b(25, TimeUnit.SECONDS);
        d0 client = builder.a();

        t.b_2 retrofitBuilder = new t.b_2();
        retrofitBuilder
                .c(API_BASE_URL);
        retrofitBuilder
                .b(retrofit2.y.a.a.f());
        retrofitBuilder
                .a(g_2.d());
        retrofitBuilder
                .g(client);

        restApi = retrofitBuilder
                .e().b(RestApi.class);
    }

    // Runs inside the async transaction started by loadMidiFiles. openFd followed by close only
    // checks that the MIDI asset exists, because a missing asset throws IOException, so the entry
    // is logged and skipped. Only entries accepted by MidiSongValidator are written.
    private void insertBundledSongs(Realm realm) {
        List<MidiSongData> midiSongData = loadSongsData();
        for (MidiSongData midi : midiSongData) {
            try {
                context.getAssets().openFd(getAssetsPath(midi)).close();
                if (MidiSongValidator.isValid(midi)) {
                    realm.insertOrUpdate(midi);
                }

            } catch (IOException e) {
                Log.e("PianoDebug", "GameController.GameController" + midi, e);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void exportMidis() throws IOException {
        // Each file in the export asset folder is uploaded as a user song named after its file.
        // For example, "intro.mid" becomes "intro".
        for (String directory : context.getAssets().list(EXPORT)) {
            MidiFile midi = readMidiFile(EXPORT + SLASH + directory);
            String name = directory.substring(0, directory.length() - MID_SUFFIX.length());
            if (midi != null) {
                List<MidiNote> midiNotes = (List<MidiNote>) MidiSequencer.getNotes(midi).b0().c();
                double ticks = midi.getTicksPerMs();
                for (MidiNote midiNote : midiNotes) {
                    // Converts start times from ticks to milliseconds. For example, 960 ticks at
                    // 0.96 ticks per ms becomes 1000.
                    midiNote.setStartTime((int) (midiNote.getStartTime() / ticks));
                }
                // noinspection ResultOfMethodCallIgnored
                shareSong(Utils.createTmpUserFile(midiNotes, name)).r(body -> {
                }, ErrorLogger.logError("RepositoryModule.exportMidis: "));
            }
        }
    }

    // Runs inside the onSongShared transaction. It first merges the server record, then marks it
    // added so getAddedSongs and the playlist include it, and then deletes the local draft with
    // the same id so the song is not listed twice. Exceptions from the handler are printed and not
    // rethrown, so the transaction still commits.
    private void handleSongShared(CloudSongBody body, UserSongData userSongData, d_2<CloudSongData> handler, Realm realm) {
        refreshSongIfNeeded(body, realm);
        CloudSongData cloudSong = getCloudSong(body, realm);
        if (cloudSong != null) {
            cloudSong.setAdded(true);
        }
        realm.where(UserSongData.class)
                .equalTo("id", userSongData.getId())
                .findAll().deleteAllFromRealm();

        if (handler != null) {
            try {
                handler.b(cloudSong);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Queries the shared Realm, so this must be called on the thread that owns it.
    private RealmResults<CloudSongData> getAddedSongs() {
        return getRealm().where(CloudSongData.class)
                .equalTo("isAdded", true)
                .findAll();
    }

    private String getAssetsPath(MidiSongData midi) {
        return MIDI_PATH + SLASH + midi.getMidiFileName() + MID_SUFFIX;
    }

    private CloudSongData getCloudSong(CloudSongBody body, Realm realm) {
        return realm.where(CloudSongData.class)
                .equalTo("id", body.getId())
                .findFirst();
    }

    // For example, at 1,000,000 seconds the limit is 395,200.
    private long getHotSongsTimeLimit() {
        return getTimestampSeconds() - WEEK_IN_SECONDS;
    }

    private String getMidiNotesString(UserSongData userSongData) {
        return new Gson().toJson(userSongData.getMidiNotes(this), midiNotesType);
    }

    private e.a.d_2<CloudSongBody> getSong(int id) {
        return restApi.getCloudSong(id)
                .v(e.a.z.a.b())
                .l(e.a.t.c.a.a());
    }

    // Fetches 50 songs per page, while searches use SONGS_PER_PAGE_SEARCH (20).
    private e.a.d_2<s<List<CloudSongBody>>> getSongs(int pageNr) {
        return restApi.getCloudSongs(pageNr, 50)
                .v(e.a.z.a.b())
                .l(e.a.t.c.a.a());
    }

    private long getTimestampSeconds() {
        return System.currentTimeMillis() / MS_IN_SECOND;
    }

    // This filter and the other three list and body filters ignore their argument and depend only
    // on compositeDisposable.g(). Items pass only while g() returns false.
    private boolean isHotListActive(List<CloudSongBody> list) throws Exception {
        return !compositeDisposable.g();
    }

    private boolean isNewListActive(List<CloudSongBody> list) throws Exception {
        return !compositeDisposable.g();
    }

    private e.a.d_2<CloudSongBody> likeSong(int id) {
        return restApi.likeSong(id, androidId)
                .v(e.a.z.a.b())
                .l(e.a.t.c.a.a());
    }

    // Parses songs_list.json into the bundled song list, and the reader is closed by
    // try-with-resources. On an IOException the trace is printed and null is returned.
    private ArrayList<MidiSongData> loadSongsData() {
        try {
            try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("songs_list.json"))) {
                return new Gson().fromJson(reader, new TypeToken<List<MidiSongData>>() {
                }.getType());
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    private void refreshSongIfNeededAsync(CloudSongBody body, Realm realm) {
        refreshSongIfNeeded(body, realm);
    }

    // Publishes the page count from the response header to the subject. A missing or non-numeric
    // header makes Integer.parseInt throw NumberFormatException, so 0 is published. A header of
    // "7" publishes 7.
    private void onPaginationResponse(e.a.a0.b_2<Integer> subject, s<List<CloudSongBody>> response) {
        int maxPages = 0;
        try {
            maxPages = Integer.parseInt(pagesCount(response));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        subject.d(maxPages);
    }

    private void paginatedSearchResponse(e.a.a0.b_2 subject, s response) throws Exception {
        onPaginationResponse(subject, response);
    }

    // Passes the page-count header name to the response's d().c() lookup, and the text it returns
    // is parsed by onPaginationResponse.
    private String pagesCount(s<List<CloudSongBody>> response) {
        return response.d().c(X_PAGINATION_PAGE_COUNT);
    }

    private boolean isSearchBodyActive(CloudSongBody body) throws Exception {
        return !compositeDisposable.g();
    }

    // Copies the whole asset into memory before parsing it as MIDI. It returns null on a read or
    // parse failure, so callers must check for null.
    private MidiFile readMidiFile(String path) {
        MidiFile midi;
        byte[] buffer;

        try {
            InputStream is = context.getAssets().open(path);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int len;
            // read returns -1 at the end of the stream. A return of 0 writes nothing and the loop
            // goes on.
            while ((len = is.read(data, 0, 1024)) >= 0) {
                os.write(data, 0, len);
            }
            buffer = os.toByteArray();
            is.close();
            midi = new MidiFile(buffer, path);
        } catch (IOException e1) {
            return null;

        } catch (MidiFileException e1) {
            return null;
        }
        return midi;
    }

    // Requests each added song by its own id and merges it through the public refreshSongIfNeeded,
    // which starts a separate async transaction for each song.
    private void refreshAddedSongs() {
        for (CloudSongData song : getAddedSongs()) {
            // noinspection ResultOfMethodCallIgnored
            compositeDisposable.c(getSong(song.getId())
                    .r(this::refreshSongIfNeeded, ErrorLogger.logError("RepositoryModule.refreshAddedSongs: ")));
        }
    }

    private void refreshListsIfEmpty() {
        // The hot list is fetched only when no cloud song is stored at all, and errors are only
        // logged.
        if (getRealm().where(CloudSongData.class).findAll().size() <= 0) {
            refreshHotSongs(e -> Log.e("PianoDebug", "RepositoryModule.refreshListsIfEmpty", e));
        }
    }

    private void refreshSongsIfNeeded(List<CloudSongBody> songs) {
        // Merges the whole list in one background transaction, using the Realm passed to the
        // lambda rather than the shared field.
        getRealm().executeTransactionAsync(realm -> refreshSongsInRealm(songs, realm));
    }

    private e.a.d_2<s<List<CloudSongBody>>> searchSongs(String name, int pageNr) {
        return restApi.getCloudSongs(name, pageNr, SONGS_PER_PAGE_SEARCH)
                .v(e.a.z.a.b())
                .l(e.a.t.c.a.a());
    }

    // Builds the upload body from the draft: title, notes as JSON, duration, note count, and the
    // user token from UserData. getUserData may create the UserData row first, so this must not be
    // called inside a transaction on the shared Realm.
    private e.a.d_2<CloudSongBody> shareSong(UserSongData userSongData) {
        UserSongDraftBody userSongDraftBody = new UserSongDraftBody();
        userSongDraftBody.setName(userSongData.getTitle());
        userSongDraftBody.setMidiNotes(getMidiNotesString(userSongData));
        userSongDraftBody.setDuration(userSongData.getLengthSeconds());
        userSongDraftBody.setNotesCount(userSongData.getMidiNotes(this).size());
        userSongDraftBody.setMessagingToken(getUserData(getRealm()).getUserToken());

        return restApi.shareSong(userSongDraftBody)
                .v(e.a.z.a.b())
                .l(e.a.t.c.a.a());
    }

    // Must run inside a transaction, because it changes a managed UserData row. The realm argument
    // is not used.
    private void stampRefreshTime(UserData userData, Realm realm) {
        userData.setLastRefreshTimestampSeconds(getTimestampSeconds());
    }

    private void paginatedSongsResponse(e.a.a0.b_2 subject, s response) throws Exception {
        onPaginationResponse(subject, response);
    }

    private boolean isSongsListActive(List<CloudSongBody> list) throws Exception {
        return !compositeDisposable.g();
    }

    private void refreshSongsInRealm(List<CloudSongBody> songs, Realm realm) {
        for (CloudSongBody body : songs) {
            refreshSongIfNeeded(body, realm);
        }
    }

    // data must be managed by the shared Realm, because it is changed inside that Realm's
    // transaction. A null argument is ignored.
    public void addSongToUserList(CloudSongData data) {
        if (data != null) {
            getRealm().executeTransaction(realm -> data.setAdded(true));
        }
    }

    // Returns non-deleted songs created within the last week, most liked first, with ties ordered
    // by title. The time limit is computed once when this is called, so the window does not move
    // while the flowable is observed.
    public e.a.d_2<RealmResults<CloudSongData>> getHotSongs() {
        return getRealm()
                .where(CloudSongData.class)
                .equalTo("deleted", false)
                .greaterThanOrEqualTo("createdAt", getHotSongsTimeLimit())
                .sort("likesCount", Sort.DESCENDING, "title", Sort.ASCENDING)
                .findAllAsync()
                .asFlowable()
                .l(e.a.t.c.a.a());
    }

    // May create the UserData row. Returns null when no song has been saved as the last one.
    public ISongData getLastMidiSongData() {
        UserData userData = getUserData(getRealm());
        if (userData.getLastSong() != null) {
            return userData.getLastSong();
        }
        return null;
    }

    public MidiFile getMidiFile(String midiFileName) {
        return readMidiFile(MIDI_PATH + SLASH + midiFileName + MID_SUFFIX);
    }

    // Returns all non-deleted songs, newest first.
    public e.a.d_2<RealmResults<CloudSongData>> getNewSongs() {
        return getRealm()
                .where(CloudSongData.class)
                .equalTo("deleted", false)
                .sort("createdAt", Sort.DESCENDING)
                .findAllAsync()
                .asFlowable()
                .l(e.a.t.c.a.a());
    }

    // The order is fixed: unshared user drafts, then added cloud songs, then bundled songs. The
    // list itself is a new ArrayList, but its elements are live Realm objects tied to the shared
    // Realm's thread.
    public ArrayList<ISongData> getPlaylistFiles() {
        RealmResults<MidiSongData> results = getRealm().where(MidiSongData.class)
                .findAll();

        RealmResults<UserSongData> userSongsToShare = getRealm()
                .where(UserSongData.class)
                .findAll();

        RealmResults<CloudSongData> addedSongs = getAddedSongs();

        ArrayList<ISongData> totalList = new ArrayList<>();
        totalList.addAll(userSongsToShare);
        totalList.addAll(addedSongs);
        totalList.addAll(results);

        return totalList;
    }

    // Opened on first use and reused until onDestroy sets the field back to null. A Realm instance
    // is confined to the thread that opened it.
    public Realm getRealm() {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    // UserData is kept as a single row. When no row exists, one is created with its refresh stamp
    // set to one week ago. Because that path begins its own transaction, this must not be called
    // while the given realm is already in a transaction.
    public UserData getUserData(Realm realm) {
        UserData userData = realm.where(UserData.class).
                findFirst();
        if (userData == null) {
            userData = new UserData();
            userData.setLastRefreshTimestampSeconds(getTimestampSeconds() - WEEK_IN_SECONDS);
            UserData finalUserData = userData;
            realm.executeTransaction(realm1 -> realm.insertOrUpdate(finalUserData));
            // The stored row is returned, so changes made to it in later transactions are kept.
            userData = realm.where(UserData.class).findFirst();
        }
        return userData;
    }

    public void init() {
        refreshSongs();
    }

    // copyToRealmOrUpdate requires an open transaction on the shared Realm. It returns the managed
    // copy, not the argument.
    public ISongData insertOrUpdate(ISongData songData) {
        return getRealm().copyToRealmOrUpdate(songData);
    }

    /*
    computes length and note count of the bundled songs and serializes them to json
     */
    public void loadMidiData() {
        List<MidiSongData> midiSongData = loadSongsData();
        ArrayList<MidiSongData> list = new ArrayList<>();
        for (MidiSongData midi : midiSongData) {
            try {
                context.getAssets().openFd(getAssetsPath(midi)).close();
                MidiFile midiFile = getMidiFile(midi.getMidiFileName());
                // Length in whole seconds, plus one. For example, 96000 ticks at 0.96 ticks per ms
                // gives 100000 ms, so 100 s becomes 101. With 100500 ms the integer division still
                // gives 100, so the result is also 101.
                midi.setLengthSeconds((int) (midiFile.getLengthTicks() / midiFile.getTicksPerMs()) / 1000 + 1);

                int countNotes = 0;
                // The note count is summed over every track.
                for (MidiTrack track : midiFile.getTracks()) {
                    countNotes += track.getNotes().size();
                }
                midi.setLengthNotes(countNotes);

                list.add(midi);
            } catch (IOException e) {
                Log.e("PianoDebug", "GameController.GameController" + midi, e);
            }
        }
        Gson gson = new Gson();
        gson.toJson(list);
    }

    public void loadMidiFiles() {
        // Bundled songs are inserted only when the playlist is completely empty. A single stored
        // draft or added cloud song is enough to skip the insert.
        if (getPlaylistFiles().isEmpty()) {
            getRealm().executeTransactionAsync(realm -> insertBundledSongs(realm));
        }
    }

    // After this, getRealm opens a new instance on its next call.
    public void onDestroy() {
        if (realm != null) {
            realm.close();
            realm = null;
        }
        if (compositeDisposable != null) {
            compositeDisposable.d();
        }
    }

    // Runs synchronously on the shared Realm, so the handler sees the merged record before this
    // method returns.
    public void onSongShared(CloudSongBody body, d_2<CloudSongData> handler, UserSongData userSongData) {
        getRealm().executeTransaction(realm -> handleSongShared(body, userSongData, handler, realm));
    }

    // Fetches the hot list, passes it through isHotListActive, and then merges it in a background
    // transaction. Request errors go to the handler.
    public void refreshHotSongs(d_2<? super Throwable> handler) {
        compositeDisposable.c(restApi.getHotCloudSongs()
                .v(e.a.z.a.b())
                .l(e.a.t.c.a.a())
                .x(this::isHotListActive)
                .r(this::refreshSongsIfNeeded, handler));
    }

    public void refreshNewSongs(d_2<? super Throwable> handler) {
        compositeDisposable.c(restApi.getNewCloudSongs()
                .v(e.a.z.a.b())
                .l(e.a.t.c.a.a())
                .x(this::isNewListActive)
                .r(this::refreshSongsIfNeeded, handler));
    }

    // Each call starts its own async transaction, so several bodies merged this way commit
    // separately.
    public void refreshSongIfNeeded(CloudSongBody body) {
        getRealm().executeTransactionAsync(realm -> refreshSongIfNeededAsync(body, realm));
    }

    /* Pagination. X-Pagination-Page-Count response header contains max pages count.
     * Returns subject broadcasting max pages count. 0 on parse exception.
     * */
    public e.a.a0.b_2<Integer> refreshSongs(int pageNr, d_2<? super Throwable> handler) {
        // A new subject is created on each call. The f callback publishes the page count from the
        // response before its songs are merged, and the songs are merged together through
        // refreshSongsIfNeeded.
        e.a.a0.b_2<Integer> broadcastSubject = e.a.a0.b_2.g0();
        compositeDisposable.c(getSongs(pageNr)
                .f(r -> paginatedSongsResponse(broadcastSubject, r))
                .k(s::a)
                .x(this::isSongsListActive)
                .r(this::refreshSongsIfNeeded, handler));

        return broadcastSubject;
    }

    // Only user drafts are matched by id, and cloud or bundled songs with that id are left
    // untouched. The draft's notes are deleted first, because they can only be reached through the
    // draft while it still exists.
    public void remove(ISongData song) {
        getRealm().executeTransaction(realm -> {
            UserSongData song1 = realm.where(UserSongData.class)
                    .equalTo("id", song.getId())
                    .findFirst();
            if (song1 != null) {
                song1.getMidiNotes().deleteAllFromRealm();
                song1.deleteFromRealm();
            }
        });
    }

    public void saveSelectedMidiFile(ISongData songData) {
        // UserData is fetched before the transaction, because getUserData may begin a transaction
        // of its own.
        UserData userData = getUserData(getRealm());
        getRealm().executeTransaction((realm) -> {
            userData.setLastMidiSong(songData);
            realm.insertOrUpdate(userData);
        });
    }
    public void setLiked(CloudSongBody likedSongBody) {
        getRealm().executeTransaction(realm -> markLikedInRealm(likedSongBody, realm));
    }

    public e.a.d_2<CloudSongBody> shareUserSongData(UserSongData userSongData) {
        return shareSong(userSongData);
    }

    // Only bundled songs are looked up. A score for an id with no MidiSongData row is ignored.
    public void updateGameScore(GameScore gameScore) {
        MidiSongData midiSongData = getRealm().where(MidiSongData.class)
                .equalTo("id", gameScore.getSongId())
                .findFirst();
        if(midiSongData != null) {
            getRealm().executeTransaction(realm -> midiSongData.updateGameScore(gameScore));
        }
    }

    // Uses its own default Realm instead of the shared field and closes it on both paths. When
    // closing fails after an error, that failure is attached to the error as suppressed before the
    // error is rethrown. getUserData may run a transaction on this instance before the token is
    // written.
    public void updateUserToken(String apiToken) {
        Realm realm = Realm.getDefaultInstance();
        try {
            UserData userData = getUserData(realm);
            realm.executeTransaction(rRealm -> userData.setUserToken(apiToken));
        } catch (Throwable e) {
            try {
                realm.close();
            } catch (Throwable e2) {
                e.addSuppressed(e2);
            }
            throw e;
        }
        realm.close();
    }

    // Must run inside a transaction. A missing id creates a new record. Each tracked field is
    // copied only when it differs, for example stored likes of 3 against 5 from the body.
    private void refreshSongIfNeeded(CloudSongBody body, Realm realm) {
        CloudSongData cloudSong = getCloudSong(body, realm);
        boolean save = false;
        if (cloudSong == null) {
            cloudSong = new CloudSongData();
            cloudSong.setId(body.getId());
            save = true;
        }
        if (!cloudSong.getTitle().equals(body.getName())) {
            cloudSong.setTitle(body.getName());
            save = true;
        }
        if (cloudSong.getLengthSeconds() != body.getDuration()) {
            cloudSong.setLengthSeconds(body.getDuration());
            save = true;
        }
        if (!cloudSong.getMidiNotes().equals(body.getMidiNotes())) {
            cloudSong.setMidiNotes(body.getMidiNotes());
        }
        if (cloudSong.isDeleted() != body.isDeleted()) {
            cloudSong.setDeleted(body.isDeleted());
            save = true;
        }
        if (cloudSong.getLikesCount() != body.getLikesCount()) {
            cloudSong.setLikesCount(body.getLikesCount());
            save = true;
        }
        if (cloudSong.getCreatedAt() != body.getCreatedAt()) {
            cloudSong.setCreatedAt(body.getCreatedAt());
            save = true;
        }
        // A new record is inserted, and a changed managed record is written back.
        if (save) {
            realm.insertOrUpdate(cloudSong);
        }
    }

    /**
     * Returns flowable, observe on UI thread
     */
    public e.a.d_2<RealmResults<CloudSongData>> getSongs() {
        // Returns all non-deleted songs, most liked first, with ties ordered by title.
        return getRealm()
                .where(CloudSongData.class)
                .equalTo("deleted", false)
                .sort("likesCount", Sort.DESCENDING, "title", Sort.ASCENDING)
                .findAllAsync()
                .asFlowable()
                .l(e.a.t.c.a.a());
    }

    public e.a.d_2<CloudSongBody> likeSong(CloudSongData cloudSongData) {
        return likeSong(cloudSongData.getId());
    }

    /**
     * Returns flowable, observe on UI thread
     */
    public e.a.d_2<RealmResults<CloudSongData>> searchSongs(CharSequence name) {
        // Matches titles containing the text, ignoring case. String.valueOf turns a null argument
        // into the text "null".
        return getRealm()
                .where(CloudSongData.class)
                .equalTo("deleted", false)
                .contains("title", String.valueOf(name), Case.INSENSITIVE)
                .sort("likesCount", Sort.DESCENDING, "title", Sort.ASCENDING)
                .findAllAsync()
                .asFlowable()
                .l(e.a.t.c.a.a());
    }

    //Pagination. X-Pagination-Page-Count response header contains max pages count.
    // Returns subject broadcasting max pages count. Exceptions handled inside.
    public e.a.a0.b_2<Integer> refreshSongs(CharSequence name, int pageNr, d_2<? super Throwable> handler) {
        // Publishes the page count from the header before the songs are merged. Each returned song
        // is merged through the per-song async transaction in refreshSongIfNeeded. Request errors
        // go to the handler.
        e.a.a0.b_2<Integer> broadcastSubject = e.a.a0.b_2.g0();
        e.a.u.b_2 disposable = searchSongs(String.valueOf(name), pageNr)
                .f(r -> paginatedSearchResponse(broadcastSubject, r))
                .k(s::a)
                .h(e.a.d_2::j)
                .x(body -> isSearchBodyActive(body))
                .r(this::refreshSongIfNeeded, handler);
        // noinspection ResultOfMethodCallIgnored
        compositeDisposable.c(disposable);
        return broadcastSubject;
    }

    /**
     * Populate list with data.
     **/
    private void refreshSongs() {
        UserData userData = getUserData(getRealm());
        long lastRefreshTimestampSeconds = userData.getLastRefreshTimestampSeconds();
        if (lastRefreshTimestampSeconds == 0) {
            // First refresh: stamp the time, then load the lists if none are stored yet.
            getRealm().executeTransaction(realm -> stampRefreshTime(userData, realm));
            refreshListsIfEmpty();
        } else {
            // For example, with the last refresh at 1000 and now at 1100, the gap is 100 seconds,
            // which is under 120, so the method returns. At 1130 the gap is 130, so it stamps the
            // time and refreshes the added songs.
            if (getTimestampSeconds() - lastRefreshTimestampSeconds < INIT_REFRESH_SONGS_MIN_TIME_SECONDS) {
                return;
            }
            getRealm().executeTransaction(realm -> stampRefreshTime(userData, realm));
            refreshAddedSongs();
        }
    }
}
