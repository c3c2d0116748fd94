/*
 * Holds the app's own SQLite database file and creates its dictionary and key/value tables the
 * first time it is created. getInstance hands out one shared helper, and SysDicDao uses that
 * instance for all its reads and writes.
 */
package com.calriria.dabaiyl.doctor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "DabaiDoctor.db";
    private static final int VERSION = 1;
    private static DBHelper instance;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The first caller's context is kept in the shared instance; later calls return that instance
     * whatever context they pass.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context, DB_NAME, null, VERSION);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql_main = "CREATE TABLE IF NOT EXISTS `SYS_DIC_MAIN` (\n" +
                "  `DIC_KEY` varchar(20),\n" +
                "  `DIC_NAME` varchar(100),\n" +
                "  PRIMARY KEY (`DIC_KEY`)\n" +
                ") ";
        // DIC_KEY here matches the DIC_KEY of the owning SYS_DIC_MAIN row; the schema declares no
        // foreign key, so SysDicDao keeps the two levels in step.
        String sql_son = "CREATE TABLE IF NOT EXISTS `SYS_DIC_SON` (\n" +
                "  `DIC_SON_ID` varchar(20),\n" +
                "  `DIC_KEY` varchar(20),\n" +
                "  `ID` varchar(100),\n" +
                "  `TEXT` varchar(100),\n" +
                "  PRIMARY KEY (`DIC_SON_ID`)\n" +
                ") ";
        // KEY is the primary key, so each key has at most one VALUE.
        String sql_map = "CREATE TABLE IF NOT EXISTS `SYS_OSS` (\n" +
                "  `KEY` varchar(100),\n" +
                "  `VALUE` varchar(100),\n" +
                "  PRIMARY KEY (`KEY`)\n" +
                ") ";

        db.execSQL(sql_main);
        db.execSQL(sql_son);
        db.execSQL(sql_map);
    }

    /**
     * onUpgrade does nothing, so raising VERSION leaves existing tables unchanged; any schema
     * change needs its statements here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
