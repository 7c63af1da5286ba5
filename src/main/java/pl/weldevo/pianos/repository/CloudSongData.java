/*
 * Holds one song shared through the cloud as a Realm database record, with the note sequence kept
 * as a single JSON string and turned into MidiNote objects only on request. Every public field
 * getter and setter goes through the realmGet$/realmSet$ pair for that field, so the same code
 * works on a detached instance and on a Realm-managed proxy that reroutes those calls to storage.
 * Playlist code sees it through ISongData, where it ignores the language argument and reports
 * class type 1.
 */
package pl.weldevo.pianos.repository;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import timeformat.TimeStringFormatter;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.pl_weldevo_pianos_repository_CloudSongDataRealmProxyInterface;

import java.util.List;

import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.playlist.ISongData;

@Keep
public class CloudSongData extends RealmObject implements ISongData,
    pl_weldevo_pianos_repository_CloudSongDataRealmProxyInterface {
  /**
   * Primary key, so two records with the same id cannot both be stored in one Realm.
   */
  @PrimaryKey
  private int id;
  private String userName;
  private String title;
  /**
   * Whole note sequence as JSON text; parsed on demand by getMidiNotes(OldRepositoryModule).
   */
  private String midiNotes;
  private int lengthSeconds;
  private boolean isLiked;
  private boolean isAdded;
  private int likesCount;
  private long createdAt;
  private boolean deleted;

  public CloudSongData() {
    // A Realm proxy subclass gets its object context injected first, so the default assignments
    // below go through its accessors with that context in place.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    // Defaults are no user name and empty title and note text, so on a fresh object getFullName
    // falls back to the empty title and getMidiNotes() returns "" rather than null.
    setUserName(null);
    setTitle("");
    setMidiNotes("");
  }

  /**
   * Title followed by the formatted duration in parentheses, with no space between them.
   */
  public String getCloudName() {
    return String.format("%s(%s)", getTitle(), getTimeString());
  }

  public long getCreatedAt() {
    return realmGet$createdAt();
  }

  @Override
  public String getFullName(String language) {
    // The language argument plays no part: a non-empty user name wins, otherwise the title is
    // used; e.g. userName "" with title "Waltz" gives "Waltz". Formatting with "%s" turns a null
    // title into the text "null".
    return String.format("%s", realmGet$userName() == null || realmGet$userName().length() == 0 ? getTitle() : realmGet$userName());
  }

  @Override
  public int getId() {
    return realmGet$id();
  }

  @Override
  public int getLengthSeconds() {
    return realmGet$lengthSeconds();
  }

  public int getLikesCount() {
    return realmGet$likesCount();
  }

  public String getLikesCountString() {
    // Turns the raw count into display text through the repository package's helper.
    return Utils.getLikesString(realmGet$likesCount());
  }

  public String getMidiNotes() {
    return realmGet$midiNotes();
  }

  public String getTitle() {
    return realmGet$title();
  }

  public String getUserName() {
    return realmGet$userName();
  }

  public boolean isAdded() {
    return realmGet$isAdded();
  }

  public boolean isDeleted() {
    return realmGet$deleted();
  }

  public boolean isLiked() {
    return realmGet$isLiked();
  }

  public void setAdded(boolean added) {
    realmSet$isAdded(added);
  }

  public void setCreatedAt(long createdAt) {
    realmSet$createdAt(createdAt);
  }

  public void setDeleted(boolean deleted) {
    realmSet$deleted(deleted);
  }

  public void setId(int id) {
    realmSet$id(id);
  }

  public void setLengthSeconds(int lengthSeconds) {
    realmSet$lengthSeconds(lengthSeconds);
  }

  public void setLiked(boolean liked) {
    realmSet$isLiked(liked);
  }

  public void setLikesCount(int likesCount) {
    realmSet$likesCount(likesCount);
  }

  public void setMidiNotes(String midiNotes) {
    realmSet$midiNotes(midiNotes);
  }

  @Override
  public void setTitle(String title) {
    realmSet$title(title);
  }

  public void setUserName(String userName) {
    realmSet$userName(userName);
  }

  @Override
  public String toString() {
    // Includes the full note JSON, so the result can be long; createdAt is left out.
    return "CloudSongData{" +
        "id=" + realmGet$id() +
        ", userName='" + realmGet$userName() + '\'' +
        ", title='" + realmGet$title() + '\'' +
        ", midiNotes='" + realmGet$midiNotes() + '\'' +
        ", lengthSeconds=" + realmGet$lengthSeconds() +
        ", isLiked=" + realmGet$isLiked() +
        ", isAdded=" + realmGet$isAdded() +
        ", likesCount=" + realmGet$likesCount() +
        ", deleted=" + realmGet$deleted() +
        '}';
  }

  @Override
  public List<MidiNote> getMidiNotes(OldRepositoryModule repositoryModule) {
    // Gson parses the stored JSON array into MidiNote objects; the anonymous TypeToken subclass
    // keeps the List<MidiNote> element type that erasure would otherwise lose. The empty note
    // string of a new object makes Gson return null, and malformed JSON makes it throw
    // JsonSyntaxException.
    return new Gson().fromJson(realmGet$midiNotes(),
        new TypeToken<List<MidiNote>>() {}.getType());
  }

  @Override
  public String getTitle(String language) {
    return realmGet$title();
  }

  @Override
  public int getClassType() {
    // Kind code for cloud songs; MidiSongData reports 0, letting callers of ISongData tell them
    // apart without instanceof.
    return 1;
  }

  @Override
  public String getTimeString() {
    // Hands the whole record to the formatter, which works from it to build the duration text.
    return TimeStringFormatter.format(this);
  }

  /**
   * Plain field accessors demanded by the proxy interface; on a managed object Realm's generated
   * subclass overrides them to read and write the database, which is why the public methods above
   * never touch the fields directly.
   */
  @Override
  public long realmGet$createdAt() {
    return createdAt;
  }

  @Override
  public boolean realmGet$deleted() {
    return deleted;
  }

  @Override
  public int realmGet$id() {
    return id;
  }

  @Override
  public boolean realmGet$isAdded() {
    return isAdded;
  }

  @Override
  public boolean realmGet$isLiked() {
    return isLiked;
  }

  @Override
  public int realmGet$lengthSeconds() {
    return lengthSeconds;
  }

  @Override
  public int realmGet$likesCount() {
    return likesCount;
  }

  @Override
  public String realmGet$midiNotes() {
    return midiNotes;
  }

  @Override
  public String realmGet$title() {
    return title;
  }

  @Override
  public String realmGet$userName() {
    return userName;
  }

  @Override
  public void realmSet$createdAt(long createdAt) {
    this.createdAt = createdAt;
  }

  @Override
  public void realmSet$deleted(boolean deleted) {
    this.deleted = deleted;
  }

  @Override
  public void realmSet$id(int id) {
    this.id = id;
  }

  @Override
  public void realmSet$isAdded(boolean isAdded) {
    this.isAdded = isAdded;
  }

  @Override
  public void realmSet$isLiked(boolean isLiked) {
    this.isLiked = isLiked;
  }

  @Override
  public void realmSet$lengthSeconds(int lengthSeconds) {
    this.lengthSeconds = lengthSeconds;
  }

  @Override
  public void realmSet$likesCount(int likesCount) {
    this.likesCount = likesCount;
  }

  @Override
  public void realmSet$midiNotes(String midiNotes) {
    this.midiNotes = midiNotes;
  }

  @Override
  public void realmSet$title(String title) {
    this.title = title;
  }

  @Override
  public void realmSet$userName(String userName) {
    this.userName = userName;
  }
}
