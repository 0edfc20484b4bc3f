/*
 * Ties the schema to three entity DAOs. Static helpers create or drop all three tables, OpenHelper
 * creates them when the database file is new, and DevOpenHelper handles a version change by
 * dropping everything and recreating it. An instance wraps an open database, registers each DAO's
 * config, and hands out DaoSession objects that share that database and config map.
 */
package com.peltenor.freewificonnect.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
  /**
   * Passed to SQLiteOpenHelper, so opening a file stored at a lower version triggers onUpgrade.
   */
  public static final int SCHEMA_VERSION = 4;

  /** Creates underlying database table using DAOs. */
  public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
    WifiModelDao.createTable(db, ifNotExists);
    UserDao.createTable(db, ifNotExists);
    NetworkDeviceDao.createTable(db, ifNotExists);
  }

  /** Drops underlying database table using DAOs. */
  public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
    WifiModelDao.dropTable(db, ifExists);
    UserDao.dropTable(db, ifExists);
    NetworkDeviceDao.dropTable(db, ifExists);
  }
  
  public static abstract class OpenHelper extends SQLiteOpenHelper {

    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
      // ifNotExists is false because onCreate runs only for a fresh database that has no tables
      // yet.
      createAllTables(db, false);
    }
  }
  public static class DevOpenHelper extends OpenHelper {
    public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
      // Every stored row is lost on any upgrade, because the tables are dropped before onCreate
      // rebuilds them empty.
      dropAllTables(db, true);
      onCreate(db);
    }
  }

  public DaoMaster(SQLiteDatabase db) {
    super(db, SCHEMA_VERSION);
    registerDaoClass(WifiModelDao.class);
    registerDaoClass(UserDao.class);
    registerDaoClass(NetworkDeviceDao.class);
  }

  @Override
  public DaoSession newSession() {
    return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  @Override
  public DaoSession newSession(IdentityScopeType type) {
    return new DaoSession(db, type, daoConfigMap);
  }

}
