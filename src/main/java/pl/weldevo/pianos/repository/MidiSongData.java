/*
 * Describes one bundled song as a Realm record that Gson can also fill from JSON, with composer
 * and title text in several languages, length in seconds and in notes, the MIDI file name and a
 * locally kept best star score. The JSON keys mix camelCase and snake_case, so each
 * @SerializedName must match the source exactly. As with the cloud record, public accessors route
 * through realmGet$/realmSet$ so a managed proxy can redirect them to storage. Language-dependent
 * names pick Polish text for "pl" and English for any other code, and the class type reported to
 * playlist code is 0.
 */
package pl.weldevo.pianos.repository;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import timeformat.TimeStringFormatter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.pl_weldevo_pianos_repository_MidiSongDataRealmProxyInterface;

import pl.weldevo.pianos.game.GameSongScore;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.playlist.ISongData;

@Keep
public class MidiSongData extends RealmObject implements ISongData,
    pl_weldevo_pianos_repository_MidiSongDataRealmProxyInterface {
  public static final String ID = "id";
  /**
   * File name constant for the song list; nothing inside this class reads it.
   */
  public static final String JSON_PATH = "songs_list.json";
  /**
   * Two placeholders, composer then title, joined by a spaced dash.
   */
  private static final String TITLE_FORMAT = "%s - %s";

  /**
   * Primary key in Realm and read from the "id" JSON key; a repeated id in the source cannot yield
   * two stored rows.
   */
  @PrimaryKey
  @Expose
  @SerializedName(ID) private int id;
  @Expose @SerializedName("midiFileName") private String midiFileName;

  @Expose @SerializedName("composerEn") private String composerEn;
  @Expose @SerializedName("titleEn") private String titleEn;
  @Expose @SerializedName("composerPl") private String composerPl;
  @Expose @SerializedName("titlePl") private String titlePl;

  /**
   * The German, Portuguese and other non-English, non-Polish texts are stored but never chosen by
   * getFullName or getTitle(String); German and Portuguese have no public getters or setters at
   * all, only the realm accessors.
   */
  @Expose @SerializedName("composer_de") private String composerDe;
  @Expose @SerializedName("title_de") private String titleDe;

  @Expose @SerializedName("composer_es") private String composerEs;
  @Expose @SerializedName("title_es") private String titleEs;

  @Expose @SerializedName("composer_fr") private String composerFr;
  @Expose @SerializedName("title_fr") private String titleFr;

  @Expose @SerializedName("composer_pt") private String composerPt;
  @Expose @SerializedName("title_pt") private String titlePt;

  @Expose @SerializedName("composer_ru") private String composerRu;
  @Expose @SerializedName("title_ru") private String titleRu;

  @Expose @SerializedName("composer_ko") private String composerKo;
  @Expose @SerializedName("title_ko") private String titleKo;

  @Expose @SerializedName("composer_ja") private String composerJa;
  @Expose @SerializedName("title_ja") private String titleJa;

  /**
   * Duration used for sorting and by TimeStringFormatter through getTimeString.
   */
  @Expose @SerializedName("lengthSeconds") private int lengthSeconds;
  /**
   * Count of notes in the song, kept apart from the seconds length.
   */
  @Expose @SerializedName("lengthNotes") private int lengthNotes;
  /**
   * Not annotated for Gson, so a fresh parse from JSON leaves it at 0; it changes only through
   * updateGameScore.
   */
  private int bestStarsScore;

  public MidiSongData() {
    // Lets a Realm proxy instance receive its object context before any accessor runs.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  private String getDefaultPlaylistTitle() {
    // English composer and title through TITLE_FORMAT, e.g. composer "Bach" and title "Minuet"
    // give "Bach - Minuet".
    return String.format(TITLE_FORMAT, getComposerEn(), getTitleEn(), getTimeString());
  }

  public int getBestStarsScore() {
    return realmGet$bestStarsScore();
  }

  public String getComposerEn() {
    return realmGet$composerEn();
  }

  public String getComposerEs() {
    return realmGet$composerEs();
  }

  public String getComposerFr() {
    return realmGet$composerFr();
  }

  public String getComposerJa() {
    return realmGet$composerJa();
  }

  public String getComposerKo() {
    return realmGet$composerKo();
  }

  public String getComposerPl() {
    return realmGet$composerPl();
  }

  public String getComposerRu() {
    return realmGet$composerRu();
  }

  @Override
  public String getFullName(String language) {
    // Switching on a String throws NullPointerException when language is null, so callers must
    // pass a code.
    switch (language) {
      // Only "pl" selects the Polish fields, e.g. composerPl "Chopin" and titlePl "Preludium" give
      // "Chopin - Preludium".
      case "pl":
        return String.format(TITLE_FORMAT, getComposerPl(), getTitlePl());
      // Every other code, including "de", "fr" or "ja", gets the English name.
      default:
        return getDefaultPlaylistTitle();
    }
  }

  @Override
  public int getId() {
    return realmGet$id();
  }

  public int getLengthNotes() {
    return realmGet$lengthNotes();
  }

  @Override
  public int getLengthSeconds() {
    return realmGet$lengthSeconds();
  }

  public String getMidiFileName() {
    return realmGet$midiFileName();
  }

  @Override
  public String getTitle(String language) {
    // Same language rule as getFullName: Polish title for "pl", English title for anything else,
    // and a null language throws.
    switch (language) {
      case "pl":
        return getTitlePl();
      default:
        return getTitleEn();
    }
  }

  public String getTitleEn() {
    return realmGet$titleEn();
  }

  public String getTitleEs() {
    return realmGet$titleEs();
  }

  public String getTitleFr() {
    return realmGet$titleFr();
  }

  public String getTitleJa() {
    return realmGet$titleJa();
  }

  public String getTitleKo() {
    return realmGet$titleKo();
  }

  public String getTitlePl() {
    return realmGet$titlePl();
  }

  public String getTitleRu() {
    return realmGet$titleRu();
  }

  public void setComposerEn(String composerEn) {
    realmSet$composerEn(composerEn);
  }

  public void setComposerEs(String composerEs) {
    realmSet$composerEs(composerEs);
  }

  public void setComposerFr(String composerFr) {
    realmSet$composerFr(composerFr);
  }

  public void setComposerJa(String composerJa) {
    realmSet$composerJa(composerJa);
  }

  public void setComposerKo(String composerKo) {
    realmSet$composerKo(composerKo);
  }

  public void setComposerPl(String composerPl) {
    realmSet$composerPl(composerPl);
  }

  public void setComposerRu(String composerRu) {
    realmSet$composerRu(composerRu);
  }

  public void setId(int id) {
    realmSet$id(id);
  }

  public void setLengthNotes(int lengthNotes) {
    realmSet$lengthNotes(lengthNotes);
  }

  public void setLengthSeconds(int lengthSeconds) {
    realmSet$lengthSeconds(lengthSeconds);
  }

  public void setMidiFileName(String midiFileName) {
    realmSet$midiFileName(midiFileName);
  }

  public void setTitleEn(String titleEn) {
    realmSet$titleEn(titleEn);
  }

  public void setTitleEs(String titleEs) {
    realmSet$titleEs(titleEs);
  }

  public void setTitleFr(String titleFr) {
    realmSet$titleFr(titleFr);
  }

  public void setTitleJa(String titleJa) {
    realmSet$titleJa(titleJa);
  }

  public void setTitleKo(String titleKo) {
    realmSet$titleKo(titleKo);
  }

  public void setTitlePl(String titlePl) {
    realmSet$titlePl(titlePl);
  }

  public void setTitleRu(String titleRu) {
    realmSet$titleRu(titleRu);
  }

  @Override
  public String toString() {
    // Prints only id, file name, English names and both lengths, leaving out other languages and
    // the star score.
    return "MidiSongData{" +
        "id=" + realmGet$id() +
        ", midiFileName='" + realmGet$midiFileName() + '\'' +
        ", composerEn='" + realmGet$composerEn() + '\'' +
        ", titleEn='" + realmGet$titleEn() + '\'' +
        ", lengthSeconds=" + realmGet$lengthSeconds() +
        ", lengthNotes=" + realmGet$lengthNotes() +
        '}';
  }

  public void updateGameScore(GameSongScore gameSongScore) {
    // Keeps the best result seen: stored 2 and a new score of 3 gives 3, while a new score of 1
    // leaves 2. On a managed object this write has to happen inside a Realm write transaction.
    realmSet$bestStarsScore(Math.max(realmGet$bestStarsScore(), gameSongScore.getStarsScore()));
  }

  @Override
  public void setTitle(String title) {
  }

  @Override
  public int getClassType() {
    // Kind code for bundled songs; CloudSongData reports 1.
    return 0;
  }

  @Override
  public RealmList<MidiNote> getMidiNotes(OldRepositoryModule repositoryModule) {
    return null;
  }

  @Override
  public String getTimeString() {
    // Passes the whole record so the formatter can build the duration text from it.
    return TimeStringFormatter.format(this);
  }

  /**
   * Raw field accessors required by the proxy interface; Realm's generated subclass overrides them
   * on managed objects so the public methods above reach the database.
   */
  @Override
  public int realmGet$bestStarsScore() {
    return bestStarsScore;
  }

  @Override
  public String realmGet$composerDe() {
    return composerDe;
  }

  @Override
  public String realmGet$composerEn() {
    return composerEn;
  }

  @Override
  public String realmGet$composerEs() {
    return composerEs;
  }

  @Override
  public String realmGet$composerFr() {
    return composerFr;
  }

  @Override
  public String realmGet$composerJa() {
    return composerJa;
  }

  @Override
  public String realmGet$composerKo() {
    return composerKo;
  }

  @Override
  public String realmGet$composerPl() {
    return composerPl;
  }

  @Override
  public String realmGet$composerPt() {
    return composerPt;
  }

  @Override
  public String realmGet$composerRu() {
    return composerRu;
  }

  @Override
  public int realmGet$id() {
    return id;
  }

  @Override
  public int realmGet$lengthNotes() {
    return lengthNotes;
  }

  @Override
  public int realmGet$lengthSeconds() {
    return lengthSeconds;
  }

  @Override
  public String realmGet$midiFileName() {
    return midiFileName;
  }

  @Override
  public String realmGet$titleDe() {
    return titleDe;
  }

  @Override
  public String realmGet$titleEn() {
    return titleEn;
  }

  @Override
  public String realmGet$titleEs() {
    return titleEs;
  }

  @Override
  public String realmGet$titleFr() {
    return titleFr;
  }

  @Override
  public String realmGet$titleJa() {
    return titleJa;
  }

  @Override
  public String realmGet$titleKo() {
    return titleKo;
  }

  @Override
  public String realmGet$titlePl() {
    return titlePl;
  }

  @Override
  public String realmGet$titlePt() {
    return titlePt;
  }

  @Override
  public String realmGet$titleRu() {
    return titleRu;
  }

  /**
   * Plain field store on a detached object; on a managed one the proxy's override writes to the
   * database instead.
   */
  @Override
  public void realmSet$bestStarsScore(int bestStarsScore) {
    this.bestStarsScore = bestStarsScore;
  }

  @Override
  public void realmSet$composerDe(String composerDe) {
    this.composerDe = composerDe;
  }

  @Override
  public void realmSet$composerEn(String composerEn) {
    this.composerEn = composerEn;
  }

  @Override
  public void realmSet$composerEs(String composerEs) {
    this.composerEs = composerEs;
  }

  @Override
  public void realmSet$composerFr(String composerFr) {
    this.composerFr = composerFr;
  }

  @Override
  public void realmSet$composerJa(String composerJa) {
    this.composerJa = composerJa;
  }

  @Override
  public void realmSet$composerKo(String composerKo) {
    this.composerKo = composerKo;
  }

  @Override
  public void realmSet$composerPl(String composerPl) {
    this.composerPl = composerPl;
  }

  @Override
  public void realmSet$composerPt(String composerPt) {
    this.composerPt = composerPt;
  }

  @Override
  public void realmSet$composerRu(String composerRu) {
    this.composerRu = composerRu;
  }

  @Override
  public void realmSet$id(int id) {
    this.id = id;
  }

  @Override
  public void realmSet$lengthNotes(int lengthNotes) {
    this.lengthNotes = lengthNotes;
  }

  @Override
  public void realmSet$lengthSeconds(int lengthSeconds) {
    this.lengthSeconds = lengthSeconds;
  }

  @Override
  public void realmSet$midiFileName(String midiFileName) {
    this.midiFileName = midiFileName;
  }

  @Override
  public void realmSet$titleDe(String titleDe) {
    this.titleDe = titleDe;
  }

  @Override
  public void realmSet$titleEn(String titleEn) {
    this.titleEn = titleEn;
  }

  @Override
  public void realmSet$titleEs(String titleEs) {
    this.titleEs = titleEs;
  }

  @Override
  public void realmSet$titleFr(String titleFr) {
    this.titleFr = titleFr;
  }

  @Override
  public void realmSet$titleJa(String titleJa) {
    this.titleJa = titleJa;
  }

  @Override
  public void realmSet$titleKo(String titleKo) {
    this.titleKo = titleKo;
  }

  @Override
  public void realmSet$titlePl(String titlePl) {
    this.titlePl = titlePl;
  }

  @Override
  public void realmSet$titlePt(String titlePt) {
    this.titlePt = titlePt;
  }

  @Override
  public void realmSet$titleRu(String titleRu) {
    this.titleRu = titleRu;
  }

}
