// Stands in for Realm's DynamicRealm (io.realm:realm-android-library): handed to a migration; the
// in-memory store keeps no older schema, so it has no members.
package io.realm;

public class DynamicRealm {
}
