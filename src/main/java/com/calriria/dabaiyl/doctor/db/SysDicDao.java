/*
 * Stores and reads a two-level dictionary: SYS_DIC_MAIN holds one row per dictionary key and
 * SYS_DIC_SON holds that key's entries, linked by DIC_KEY. insertDic writes both levels from
 * SysDicMain objects in one transaction, delete clears both, and the getters read them back as
 * entity lists or a single entry. All methods share the DBHelper singleton obtained in the
 * constructor.
 */
package com.calriria.dabaiyl.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calriria.dabaiyl.doctor.entity.SysDicMain;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;

import java.util.ArrayList;
import java.util.List;

public class SysDicDao {
    private DBHelper helper;

    public SysDicDao(Context context) {
        helper = DBHelper.getInstance(context);
    }

    /**
     * After closeDB the helper field is null, so every other method on this object then throws;
     * call it last.
     */
    public void closeDB() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }


    public boolean insertDic(List<SysDicMain> mainList) {
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            // One ContentValues is reused and cleared after each insert, so columns from a main
            // row never carry into a son row.
            ContentValues cv = new ContentValues();
            // A null mainList or a null dicsonList throws inside the try, so the call returns
            // false and nothing is kept.
            for (SysDicMain main : mainList) {
                cv.put("DIC_KEY",main.dicKey);
                cv.put("DIC_NAME",main.dicName);
                // SQLiteDatabase.insert returns -1 instead of throwing when a row clashes with an
                // existing primary key, so a duplicate key is skipped and the batch still returns
                // true.
                db.insert("SYS_DIC_MAIN",null,cv);
                cv.clear();
                for (SysDicSon son : main.dicsonList) {
                    cv.put("DIC_SON_ID",son.dicSonId);
                    cv.put("DIC_KEY",son.dicKey);
                    cv.put("ID",son.id);
                    cv.put("TEXT",son.text);
                    db.insert("SYS_DIC_SON",null,cv);
                    cv.clear();
                }
            }
            // Without this mark, endTransaction discards every insert of the batch.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            success = true;
        } catch (Exception e) {
            // a failed insert rolls back, so the shared connection is not left in the transaction
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return success;
    }

    public List<SysDicMain> getDicMain() {
        List<SysDicMain> mainList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // No selection or ordering, so all main rows come back in whatever order SQLite returns
        // them.
        Cursor c = db.query("SYS_DIC_MAIN", null, null, null, null, null, null, null);
        while (c.moveToNext()) {
            SysDicMain main = new SysDicMain();
            main.dicKey = c.getString(c.getColumnIndex("DIC_KEY"));
            main.dicName = c.getString(c.getColumnIndex("DIC_NAME"));
            mainList.add(main);
        }
        c.close();
        db.close();
        return mainList;
    }

    public List<SysDicSon> getDicSon(String dicKey) {
        List<SysDicSon> sonList = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();

        String sql_son = "select * from SYS_DIC_SON where DIC_KEY = ?";
        // String.valueOf turns a null key into the text "null", so a null dicKey matches only
        // entries stored with that literal key.
        Cursor c = db.rawQuery(sql_son,new String[]{String.valueOf(dicKey)});
        while (c.moveToNext()) {
            SysDicSon son = new SysDicSon();
            son.dicSonId = c.getString(c.getColumnIndex("DIC_SON_ID"));
            son.dicKey = c.getString(c.getColumnIndex("DIC_KEY"));
            son.id = c.getString(c.getColumnIndex("ID"));
            son.text = c.getString(c.getColumnIndex("TEXT"));
            sonList.add(son);
        }
        c.close();
        db.close();
        return sonList;
    }

    /**
     * Empties both tables in one transaction, so son rows never outlive their main rows; returns
     * false if any step throws.
     */
    public boolean delete() {
        boolean success = false;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            db.delete("SYS_DIC_MAIN",null,null);
            db.delete("SYS_DIC_SON",null,null);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }



    /**
     * Looks up one entry by dictionary key and ID and never returns null: with no match the result
     * keeps the values of a freshly created SysDicSon. Unlike the other readers it leaves the
     * database open.
     */
    public SysDicSon getName(String dicKey,String id){
        SysDicSon son = new SysDicSon();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql_son = "select * from SYS_DIC_SON where DIC_KEY = ? and ID = ?";
        Cursor cursor = db.rawQuery(sql_son,new String[]{String.valueOf(dicKey), String.valueOf(id)});
        if(cursor.moveToFirst()){
            son.dicSonId = cursor.getString(cursor.getColumnIndex("DIC_SON_ID"));
            son.dicKey = cursor.getString(cursor.getColumnIndex("DIC_KEY"));
            son.id = cursor.getString(cursor.getColumnIndex("ID"));
            son.text = cursor.getString(cursor.getColumnIndex("TEXT"));
        }
        cursor.close();
        return son;
    }

}
