/*
 * Lets playlist code treat different stored song records alike: names follow a language code,
 * notes are fetched through a passed-in repository module, and an int class type tells the kinds
 * apart.
 */
package pl.weldevo.pianos.playlist;

import io.realm.RealmModel;

import java.util.List;

import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.repository.OldRepositoryModule;

public interface ISongData extends RealmModel {

  String getFullName(String language);

  String getTitle(String language);

  void setTitle(String title);

  String getTimeString();

  List<MidiNote> getMidiNotes(OldRepositoryModule repositoryModule);

  int getId();

  int getLengthSeconds();

  boolean isValid();

  int getClassType();
}
