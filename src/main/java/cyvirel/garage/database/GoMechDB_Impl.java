/*
 * Room calls createOpenHelper and createInvalidationTracker while building the database. The
 * helper's delegate creates the seven tables on a new file, drops them on a destructive migration
 * and, on each open, hands the connection to the base class and starts change tracking. The DAO
 * getters make one DAO per database on first use and reuse it after that. The same seven table
 * names appear in createAllTables, dropAllTables, createInvalidationTracker and clearAllTables, so
 * a table added to one must be added to all.
 */
package cyvirel.garage.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cyvirel.garage.database.dao.CallLogsDao;
import cyvirel.garage.database.dao.CallLogsDao_Impl;
import cyvirel.garage.database.dao.RoomDao;
import cyvirel.garage.database.dao.RoomDao_Impl;

import java.lang.Class;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation of GoMechDB that Room.databaseBuilder loads by name. It is written by hand in
 * the form Room generates, since Room runs no annotation processor here. The tables are the ones
 * RoomDao_Impl and CallLogsDao_Impl read and write, with their column names and types.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GoMechDB_Impl extends GoMechDB {
  // Set once by roomDao; volatile so a thread that skips the lock still sees a fully built DAO.
  private volatile RoomDao _roomDao;

  private volatile CallLogsDao _callLogsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version and matches version = 1 on GoMechDB. RoomOpenHelper writes the
    // two hash strings below into a new file and compares them on each later open, refusing a file
    // whose stored hash differs. The builder in Modules adds no migrations, so raising the version
    // without one makes opening fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs when the file is new, and after dropAllTables on a destructive migration; an existing
      // file never reruns it, so editing a statement here does not change tables already on a
      // device.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // car_type binds a nullable id, so its id is generated when it is null. The other tables
        // bind the id they are given.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `car_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `brand` TEXT, `brandId` INTEGER, `carType` TEXT, `createdAt` TEXT, `model` TEXT, `modelId` INTEGER, `score` INTEGER, `status` INTEGER, `typeId` INTEGER, `updatedAt` TEXT, `isCheck` INTEGER NOT NULL)");
        // Apart from car_type and call_logs_record, each table has a plain NOT NULL primary key,
        // so a row keeps the id it is given and a second row with the same id conflicts with the
        // first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fleet_details` (`id` INTEGER NOT NULL, `applyAvat` INTEGER, `billingAddress` TEXT, `billingManager` TEXT, `billingMgrId` INTEGER, `billingName` TEXT, `billingServiceTax` TEXT, `billingTitle` TEXT, `billingVat` TEXT, `cityId` INTEGER, `country` TEXT, `description` TEXT, `fleetDealId` INTEGER, `fleetLogo` TEXT, `fleetType` INTEGER, `isDemo` INTEGER, `keyAssistantManagerEmail` TEXT, `keyAssistantManagerName` TEXT, `keyAssistantManagerNumber` TEXT, `keyMgrId` INTEGER, `location` TEXT, `locationId` INTEGER, `name` TEXT, `pan` TEXT, `primaryContactEmail` TEXT, `primaryContactName` TEXT, `primaryContactNumber` TEXT, `secondaryContactEmail` TEXT, `secondaryContactName` TEXT, `secondaryContactNumber` TEXT, `sellerAddress` TEXT, `sellerAddressId` INTEGER, `sellerGstin` TEXT, `sellerTin` TEXT, `stateCode` INTEGER, `techMgrId` INTEGER, `tin` TEXT, `updatedAt` TEXT, `preventiveCar` TEXT, `generalCar` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `car_variant` (`id` INTEGER NOT NULL, `baseVariantId` INTEGER, `brandId` INTEGER, `createdAt` TEXT, `fuelType` TEXT, `imagePath` TEXT, `isBase` INTEGER, `isTest` INTEGER, `name` TEXT, `status` INTEGER, `updatedAt` TEXT, `variant` TEXT, `yome` TEXT, `yoms` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `insurance_broker` (`id` INTEGER NOT NULL, `addressId` TEXT, `createdAt` TEXT, `keyAssistantManagerEmail` TEXT, `keyAssistantManagerName` TEXT, `keyAssistantManagerNumber` TEXT, `name` TEXT, `primaryContactEmail` TEXT, `primaryContactName` TEXT, `primaryContactNumber` TEXT, `updatedAt` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `insurance_company` (`companyName` TEXT, `createdAt` TEXT, `id` INTEGER NOT NULL, `tieUp` TEXT, `updatedAt` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_address` (`id` INTEGER NOT NULL, `address1` TEXT, `address2` TEXT, `addressType` TEXT, `billingName` TEXT, `city` TEXT, `createdAt` TEXT, `gstin` TEXT, `landmark` TEXT, `latitude` TEXT, `longitude` TEXT, `objectId` INTEGER, `objectType` TEXT, `pinCode` TEXT, `state` TEXT, `stateCode` INTEGER, `updatedAt` TEXT, PRIMARY KEY(`id`))");
        // AUTOINCREMENT keeps SQLite from reusing ids, even after every row is deleted, so a newly
        // generated id is always larger than any before it; CallLogsDao_Impl.updateEndTime relies
        // on this to find the row just inserted with id 0 as max(id).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `call_logs_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_of_call_started` INTEGER NOT NULL, `diff_in_time_in_ms` INTEGER NOT NULL)");
        // RoomOpenHelper writes room_master_table and the identity hash itself, after this.
      }

      // Called when a version change is handled destructively; callbacks learn of it only after
      // the tables are gone.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `car_type`");
        _db.execSQL("DROP TABLE IF EXISTS `fleet_details`");
        _db.execSQL("DROP TABLE IF EXISTS `car_variant`");
        _db.execSQL("DROP TABLE IF EXISTS `insurance_broker`");
        _db.execSQL("DROP TABLE IF EXISTS `insurance_company`");
        _db.execSQL("DROP TABLE IF EXISTS `shop_address`");
        _db.execSQL("DROP TABLE IF EXISTS `call_logs_record`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The base class keeps this connection and sets up change tracking on it before any
        // callback sees the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Drops the triggers Room adds for FTS tables before a migration; this schema has no FTS
      // tables, so there are none to drop.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "ea62f8d3a81eb0d2a00df8e9fc3213aa", "ea62f8d3a81eb0d2a00df8e9fc3213aa");
    // configuration.name is the file name given to the builder, gomech_db in Modules; a null name
    // would give an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The maps are empty because the schema has no FTS shadow tables and no views. Every table is
    // listed so that observers of any of them are told of writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "car_type","fleet_details","car_variant","insurance_broker","insurance_company","shop_address","call_logs_record");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread. The deletes run in one transaction, so either all seven tables
    // are emptied or none is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `car_type`");
      _db.execSQL("DELETE FROM `fleet_details`");
      _db.execSQL("DELETE FROM `car_variant`");
      _db.execSQL("DELETE FROM `insurance_broker`");
      _db.execSQL("DELETE FROM `insurance_company`");
      _db.execSQL("DELETE FROM `shop_address`");
      _db.execSQL("DELETE FROM `call_logs_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves WAL pages into the main file and VACUUM then shrinks it; VACUUM
      // cannot run inside a transaction, so it is skipped when this call was nested in an outer
      // transaction that is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // RoomDao_Impl makes its own CarTypeConverter, so it needs none from the builder.
    _typeConvertersMap.put(RoomDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(CallLogsDao.class, CallLogsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public RoomDao roomDao() {
    // Double-checked locking: the common case returns without the lock, and when two threads both
    // see null they meet in the synchronized block, where only the first creates the DAO.
    if (_roomDao != null) {
      return _roomDao;
    } else {
      synchronized(this) {
        if(_roomDao == null) {
          _roomDao = new RoomDao_Impl(this);
        }
        return _roomDao;
      }
    }
  }

  @Override
  public CallLogsDao callLogsDao() {
    if (_callLogsDao != null) {
      return _callLogsDao;
    } else {
      synchronized(this) {
        if(_callLogsDao == null) {
          _callLogsDao = new CallLogsDao_Impl(this);
        }
        return _callLogsDao;
      }
    }
  }
}
