package com.calriria.dabaiyl.doctor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the city database shipped as assets/city.db (table city(id, parentId, name)), copying it
 * to the app's database folder on first use.
 */
public class SpinnerDBManager {

    private static final String DB_NAME = "city.db";

    private Context context;

    private SQLiteDatabase database;

    public SpinnerDBManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void openDatabase() {
        File file = context.getDatabasePath(DB_NAME);
        try {
            if (!file.exists()) {
                copyAsset(file);
            }
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    // written to a temp file first, so a failed copy leaves no half database behind
    private void copyAsset(File file) throws IOException {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        InputStream in = context.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot create " + file);
        }
    }
}
