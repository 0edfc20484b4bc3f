/*
 * Migrates an existing database forward from its stored schema version through cumulative steps
 * selected by oldVersion. A database at version 1 receives all three steps, version 2 the last
 * two, version 3 only the last, and any other version is left unchanged; newVersion is only
 * written to the log.
 */
package com.peltenor.freewificonnect.dao.helper;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peltenor.freewificonnect.dao.NetworkDeviceDao;
import com.peltenor.freewificonnect.dao.UserDao;
import com.peltenor.freewificonnect.dao.WifiModelDao;

public class DbUpgradeHelper {

    public static void updateDb(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // Each step falls through so that all later migrations are applied as well
        switch (oldVersion) {
            case 1:
                // Table and column names come from the DAO constants, and ALTER TABLE keeps
                // existing rows while giving them NULL in each new column.
                sqLiteDatabase.execSQL("ALTER TABLE '" + WifiModelDao.TABLENAME + "' ADD COLUMN '" + WifiModelDao.Properties.AdminArea.columnName + "' TEXT;");
                sqLiteDatabase.execSQL("ALTER TABLE '" + WifiModelDao.TABLENAME + "' ADD COLUMN '" + WifiModelDao.Properties.SubAdminArea.columnName + "' TEXT;");
                sqLiteDatabase.execSQL("UPDATE " + WifiModelDao.TABLENAME + " SET " + WifiModelDao.Properties.UploadedOnServer.columnName + " = 0");
            case 2:
                // The true flag makes creation skip a table that already exists.
                UserDao.createTable(sqLiteDatabase, true);
                sqLiteDatabase.execSQL("ALTER TABLE '" + WifiModelDao.TABLENAME + "' ADD COLUMN '" + WifiModelDao.Properties.IsBlocked.columnName + "' TEXT;");
            case 3:
                NetworkDeviceDao.createTable(sqLiteDatabase, true);
            default:
                break;
        }
    }
}
