// Stands in for the interface Realm's annotation processor generates for CloudSongData's fields.
package io.realm;

public interface pl_weldevo_pianos_repository_CloudSongDataRealmProxyInterface {
    long realmGet$createdAt();

    void realmSet$createdAt(long value);

    boolean realmGet$deleted();

    void realmSet$deleted(boolean value);

    int realmGet$id();

    void realmSet$id(int value);

    boolean realmGet$isAdded();

    void realmSet$isAdded(boolean value);

    boolean realmGet$isLiked();

    void realmSet$isLiked(boolean value);

    int realmGet$lengthSeconds();

    void realmSet$lengthSeconds(int value);

    int realmGet$likesCount();

    void realmSet$likesCount(int value);

    String realmGet$midiNotes();

    void realmSet$midiNotes(String value);

    String realmGet$title();

    void realmSet$title(String value);

    String realmGet$userName();

    void realmSet$userName(String value);
}
