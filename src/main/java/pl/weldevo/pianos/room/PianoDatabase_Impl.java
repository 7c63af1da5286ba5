/*
 * Implements PianoDatabase on Room's SQLite layer for three tables: cloud_songs, midi_songs and
 * settings. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and validates
 * those tables and records the schema identity. Room then calls onCreate, onOpen and migration
 * hooks through it. createInvalidationTracker registers the same three tables for change
 * notification. The two DAO getters hand out lazily built, per-database singletons that share this
 * instance. clearAllTables empties all three tables at once.
 */
package pl.weldevo.pianos.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.weldevo.pianos.room.settings.SettingsDao;
import pl.weldevo.pianos.room.settings.SettingsDaoImpl;
import pl.weldevo.pianos.room.song.SongDaoImpl;

import songs.SongDao;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PianoDatabase_Impl extends PianoDatabase {
  // Volatile so the unsynchronized first check in getSongDao sees a fully published instance
  // written by another thread.
  private volatile SongDao _songDao;

  private volatile SettingsDao _settingsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 is the schema version. The first string argument matches the identity
    // hash written into room_master_table below, and RoomOpenHelper compares it with the stored
    // value when an existing database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only cloud_songs uses AUTOINCREMENT, so its ids are assigned by SQLite; midi_songs and
        // settings need ids supplied on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_songs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userName` TEXT NOT NULL, `title` TEXT NOT NULL, `midiNotes` TEXT NOT NULL, `lengthSeconds` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `isAdded` INTEGER NOT NULL, `likesCount` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `midi_songs` (`id` INTEGER NOT NULL, `midiNotes` TEXT NOT NULL, `midiFileName` TEXT NOT NULL, `composerEn` TEXT NOT NULL, `titleEn` TEXT NOT NULL, `composerPl` TEXT NOT NULL, `titlePl` TEXT NOT NULL, `lengthSeconds` INTEGER NOT NULL, `lengthNotes` INTEGER NOT NULL, `bestStarsScore` INTEGER NOT NULL, `pulsesPerMs` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER NOT NULL, `keyboardSettings` TEXT NOT NULL, `languageCode` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table keeps a single row, id 42, holding the identity hash; INSERT OR
        // REPLACE keeps it at one row on every creation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b9cf6e260c4a11314d8d54808ffadd34')");
      }

      // Runs during destructive migration. Tables are dropped first, then each registered callback
      // gets onDestructiveMigration with the emptied database.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `cloud_songs`");
        _db.execSQL("DROP TABLE IF EXISTS `midi_songs`");
        _db.execSQL("DROP TABLE IF EXISTS `settings`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Lets registered RoomDatabase callbacks run after the tables are first created.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before internalInitInvalidationTracker and the user callbacks,
        // which may query through it.
        mDatabase = _db;
        // Sets up the invalidation tracker's bookkeeping on this connection so later writes to the
        // three tables can notify observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before a migration; no table here is FTS, so there are none to
        // drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table, reads the actual one from SQLite and
      // compares them in order. The first mismatch returns a failing result whose message holds
      // both descriptions; only when all three match is the result valid.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCloudSongs = new HashMap<String, TableInfo.Column>(10);
        // Column arguments: name, SQL type, not-null, primary-key position (1 is the first key
        // column, 0 is not part of the key), default value and origin.
        _columnsCloudSongs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSongs.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSongs.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSongs.put("midiNotes", new TableInfo.Column("midiNotes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSongs.put("lengthSeconds", new TableInfo.Column("lengthSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSongs.put("isLiked", new TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSongs.put("isAdded", new TableInfo.Column("isAdded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSongs.put("likesCount", new TableInfo.Column("likesCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSongs.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSongs.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudSongs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudSongs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudSongs = new TableInfo("cloud_songs", _columnsCloudSongs, _foreignKeysCloudSongs, _indicesCloudSongs);
        // TableInfo.read inspects the live table. A missing or renamed column, a changed type or a
        // changed nullability makes equals fail.
        final TableInfo _existingCloudSongs = TableInfo.read(_db, "cloud_songs");
        if (!_infoCloudSongs.equals(_existingCloudSongs)) {
          return new RoomOpenHelper.ValidationResult(false, "cloud_songs(pl.weldevo.pianos.room.song.CloudSongData).\n"
                  + " Expected:\n" + _infoCloudSongs + "\n"
                  + " Found:\n" + _existingCloudSongs);
        }
        final HashMap<String, TableInfo.Column> _columnsMidiSongs = new HashMap<String, TableInfo.Column>(11);
        _columnsMidiSongs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMidiSongs.put("midiNotes", new TableInfo.Column("midiNotes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMidiSongs.put("midiFileName", new TableInfo.Column("midiFileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMidiSongs.put("composerEn", new TableInfo.Column("composerEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMidiSongs.put("titleEn", new TableInfo.Column("titleEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMidiSongs.put("composerPl", new TableInfo.Column("composerPl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMidiSongs.put("titlePl", new TableInfo.Column("titlePl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMidiSongs.put("lengthSeconds", new TableInfo.Column("lengthSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMidiSongs.put("lengthNotes", new TableInfo.Column("lengthNotes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMidiSongs.put("bestStarsScore", new TableInfo.Column("bestStarsScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMidiSongs.put("pulsesPerMs", new TableInfo.Column("pulsesPerMs", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMidiSongs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMidiSongs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMidiSongs = new TableInfo("midi_songs", _columnsMidiSongs, _foreignKeysMidiSongs, _indicesMidiSongs);
        final TableInfo _existingMidiSongs = TableInfo.read(_db, "midi_songs");
        if (!_infoMidiSongs.equals(_existingMidiSongs)) {
          return new RoomOpenHelper.ValidationResult(false, "midi_songs(pl.weldevo.pianos.room.song.MidiSongData).\n"
                  + " Expected:\n" + _infoMidiSongs + "\n"
                  + " Found:\n" + _existingMidiSongs);
        }
        final HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(3);
        _columnsSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("keyboardSettings", new TableInfo.Column("keyboardSettings", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("languageCode", new TableInfo.Column("languageCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettings = new TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        final TableInfo _existingSettings = TableInfo.read(_db, "settings");
        if (!_infoSettings.equals(_existingSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "settings(pl.weldevo.pianos.room.settings.SettingsData).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b9cf6e260c4a11314d8d54808ffadd34", "4a220065a353aad4533d148b9e5d9780");
    // Uses the configured database name and factory, so the same RoomOpenHelper callbacks run
    // whatever SQLite helper implementation is plugged in.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views, so only the three named tables are tracked for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cloud_songs","midi_songs","settings");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction. If any execSQL throws, endTransaction runs
      // without setTransactionSuccessful and every delete rolls back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `cloud_songs`");
      _db.execSQL("DELETE FROM `midi_songs`");
      _db.execSQL("DELETE FROM `settings`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SongDao.class, SongDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SettingsDao.class, SettingsDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public SongDao getSongDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists. The second check
    // inside synchronized ensures that concurrent first calls still create only one SongDaoImpl.
    if (_songDao != null) {
      return _songDao;
    } else {
      synchronized(this) {
        if(_songDao == null) {
          _songDao = new SongDaoImpl(this);
        }
        return _songDao;
      }
    }
  }

  @Override
  public SettingsDao getSettingsDao() {
    // Same lazy pattern as getSongDao, guarded by the same lock on this, so both DAOs are created
    // at most once per database instance.
    if (_settingsDao != null) {
      return _settingsDao;
    } else {
      synchronized(this) {
        if(_settingsDao == null) {
          _settingsDao = new SettingsDaoImpl(this);
        }
        return _settingsDao;
      }
    }
  }
}
