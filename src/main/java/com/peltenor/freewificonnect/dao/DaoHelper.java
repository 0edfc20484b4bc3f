/*
 * Keeps one static writable handle to the WifiDetails database and opens it through DaoMaster's
 * helper on first use or after it has been closed.
 */
package com.peltenor.freewificonnect.dao;

import android.database.sqlite.SQLiteDatabase;

import com.peltenor.freewificonnect.application.BaseApplication;

public class DaoHelper {

  private static final String DB_NAME = "WifiDetails";
  private static SQLiteDatabase mDatabase;

  /**
   * Private, and called only for its side effect of filling mDatabase; the new object itself is
   * thrown away.
   */
  private DaoHelper() {
    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(BaseApplication.getAppContext(), DB_NAME,
            null);
    mDatabase = helper.getWritableDatabase();
  }

  public static synchronized SQLiteDatabase getInstance() {
    if (mDatabase == null || (mDatabase != null && !mDatabase.isOpen())) {
      new DaoHelper();
    }

    return mDatabase;
  }

  public static void closeDb() {
    if (mDatabase != null) {
      mDatabase.close();
      mDatabase = null;
    }
  }
}
