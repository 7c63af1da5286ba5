// Stands in for the interface Realm's annotation processor generates for MidiSongData's fields.
package io.realm;

public interface pl_weldevo_pianos_repository_MidiSongDataRealmProxyInterface {
    int realmGet$bestStarsScore();

    void realmSet$bestStarsScore(int value);

    String realmGet$composerDe();

    void realmSet$composerDe(String value);

    String realmGet$composerEn();

    void realmSet$composerEn(String value);

    String realmGet$composerEs();

    void realmSet$composerEs(String value);

    String realmGet$composerFr();

    void realmSet$composerFr(String value);

    String realmGet$composerJa();

    void realmSet$composerJa(String value);

    String realmGet$composerKo();

    void realmSet$composerKo(String value);

    String realmGet$composerPl();

    void realmSet$composerPl(String value);

    String realmGet$composerPt();

    void realmSet$composerPt(String value);

    String realmGet$composerRu();

    void realmSet$composerRu(String value);

    int realmGet$id();

    void realmSet$id(int value);

    int realmGet$lengthNotes();

    void realmSet$lengthNotes(int value);

    int realmGet$lengthSeconds();

    void realmSet$lengthSeconds(int value);

    String realmGet$midiFileName();

    void realmSet$midiFileName(String value);

    String realmGet$titleDe();

    void realmSet$titleDe(String value);

    String realmGet$titleEn();

    void realmSet$titleEn(String value);

    String realmGet$titleEs();

    void realmSet$titleEs(String value);

    String realmGet$titleFr();

    void realmSet$titleFr(String value);

    String realmGet$titleJa();

    void realmSet$titleJa(String value);

    String realmGet$titleKo();

    void realmSet$titleKo(String value);

    String realmGet$titlePl();

    void realmSet$titlePl(String value);

    String realmGet$titlePt();

    void realmSet$titlePt(String value);

    String realmGet$titleRu();

    void realmSet$titleRu(String value);
}
