/*
 * Reads a region hierarchy from the database held by SpinnerDBManager and turns it into lists of
 * name/code maps for pickers, plus a reverse lookup from codes to names. All rows live in one city
 * table linked by parentId: provinces are the rows under parentId 100000, cities are the rows
 * whose parentId is a province id, and counties are the rows under a city id. Each public method
 * opens the database through dbm, stores the handle in db, runs its queries and closes it again,
 * so no call relies on state left by another.
 */
package com.calriria.dabaiyl.doctor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressDao {

    /**
     * Reassigned from dbm at the start of every method, so a handle closed by an earlier call is
     * never reused.
     */
    private SQLiteDatabase db;

    private SpinnerDBManager dbm;

    public AddressDao(Context context) {
        dbm = new SpinnerDBManager(context);
    }

    /**
     * 从数据库中遍历数据
     */
    public List<Map<String, String>> initProvinceList() {
        dbm.openDatabase();
        db = dbm.getDatabase();

        List<Map<String, String>> provinceList = new ArrayList<>();
        try {

            // Only the fixed parentId 100000 is concatenated into the SQL, so no caller value
            // reaches the query text here.
            String sql = "select * from city where parentId = " + 100000;
            Cursor cursor = db.rawQuery(sql, null);// 执行SQL语句
            cursor.moveToFirst();
            // The loop adds rows until the cursor sits on the last row, and the lines after it add
            // that last row, so every row is listed once: with three provinces the loop adds rows
            // 0 and 1 and the tail adds row 2. With a single row the loop is skipped and only the
            // tail adds it. If the query returns no rows, reading the row throws, the catch runs
            // and an empty list is returned.
            while (!cursor.isLast()) {
                String code = cursor.getString(cursor.getColumnIndex("id"));           //取得省份编号
                String name = cursor.getString(cursor.getColumnIndex("name"));   //取得省份名称
                Map<String, String> myListItem = new HashMap<String, String>();
                myListItem.put("name", name);
                myListItem.put("code", code);
                provinceList.add(myListItem);
                cursor.moveToNext();
            }
            String code = cursor.getString(cursor.getColumnIndex("id"));           //取得省份编号
            String name = cursor.getString(cursor.getColumnIndex("name"));   //取得省份名称
            Map<String, String> myListItem = new HashMap<String, String>();
            myListItem.put("name", name);
            myListItem.put("code", code);
            provinceList.add(myListItem);

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both the manager and the handle are closed in finally, so the database is released
            // even when a read throws.
            dbm.closeDatabase();
            db.close();
        }
        return provinceList;
    }


    /**
     * 遍历所有城市信息
     */
    public List<Map<String, String>> initCityList(String pcode) {
        dbm.openDatabase();
        db = dbm.getDatabase();

        List<Map<String, String>> cityList = new ArrayList<>();
        try {
            String sql = "select * from city" + " where parentId=?";
            // pcode is a province id, as stored under "code" by initProvinceList, and is bound as
            // a query argument rather than joined into the SQL.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(pcode)});
            // From the position before the first row, moveToNext lands on the first row, the same
            // as moveToFirst in the other two lists.
            cursor.moveToNext();
            while (!cursor.isLast()) {
                String code = cursor.getString(cursor.getColumnIndex("id"));           //取得城市编号
                String name = cursor.getString(cursor.getColumnIndex("name"));   //取得城市名称
                Map<String, String> myListItem = new HashMap<String, String>();
                myListItem.put("name", name);
                myListItem.put("code", code);
                cityList.add(myListItem);
                cursor.moveToNext();
            }
            String code = cursor.getString(cursor.getColumnIndex("id"));           //取得城市编号
            String name = cursor.getString(cursor.getColumnIndex("name"));   //取得城市名称
            Map<String, String> myListItem = new HashMap<String, String>();
            myListItem.put("name", name);
            myListItem.put("code", code);
            cityList.add(myListItem);

            cursor.close();
        } catch (Exception e) {
        } finally {
            dbm.closeDatabase();
            db.close();
        }
        return cityList;
    }


    /**
     * Same walk as initCityList with citycode as the parent, so the result is the counties of one
     * city, listed once each by the loop-plus-tail pattern.
     */
    public List<Map<String, String>> initCountyList(String citycode) {
        dbm.openDatabase();
        db = dbm.getDatabase();

        List<Map<String, String>> countyList = new ArrayList<>();
        try {
            String sql = "select * from city" + " where parentId=?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(citycode)});
            cursor.moveToFirst();
            while (!cursor.isLast()) {
                String code = cursor.getString(cursor.getColumnIndex("id"));           //取得地区编号
                String name = cursor.getString(cursor.getColumnIndex("name"));   //取得地区名称
                Map<String, String> myListItem = new HashMap<String, String>();
                myListItem.put("name", name);
                myListItem.put("code", code);
                countyList.add(myListItem);
                cursor.moveToNext();
            }
            String code = cursor.getString(cursor.getColumnIndex("id"));           //取得地区编号
            String name = cursor.getString(cursor.getColumnIndex("name"));   //取得地区名称
            Map<String, String> myListItem = new HashMap<String, String>();
            myListItem.put("name", name);
            myListItem.put("code", code);
            countyList.add(myListItem);

            cursor.close();
        } catch (Exception e) {
        } finally {
            dbm.closeDatabase();
            db.close();
        }
        return countyList;
    }


    /**
     * Turns three codes back into names and returns {province, city, county}; an entry stays null
     * when its row is not found. Each lookup also checks the parent link, so a city not under
     * provinceCode or a county not under cityCode gives null for that entry: matching codes give
     * three names, while a correct county paired with a wrong city gives a null county.
     */
    public String[] getAddress(String provinceCode,String cityCode,String countyCode){
        String province=null,city=null,county=null;
        dbm.openDatabase();
        db = dbm.getDatabase();
        // The province query keeps the fixed parentId in the SQL and binds only the id.
        String sql_province = "select * from city where parentId = " + 100000 +" and id=?";
        String sql_city = "select * from city where parentId=? and id=?";
        String sql_county = "select * from city where parentId=? and id=?";

        Cursor cursor = db.rawQuery(sql_province,new String[]{String.valueOf(provinceCode)});// 执行SQL语句
        if(cursor.moveToFirst()){
            province = cursor.getString(cursor.getColumnIndex("name"));   //取得省份名称
        }
        cursor.close();
        cursor = db.rawQuery(sql_city,new String[]{String.valueOf(provinceCode), String.valueOf(cityCode)});// 执行SQL语句
        if(cursor.moveToFirst()){
            city = cursor.getString(cursor.getColumnIndex("name"));   //取得城市名称
        }
        cursor.close();
        cursor = db.rawQuery(sql_county,new String[]{String.valueOf(cityCode), String.valueOf(countyCode)});// 执行SQL语句
        if(cursor.moveToFirst()){
            county = cursor.getString(cursor.getColumnIndex("name"));   //取得地区名称
        }
        cursor.close();
        db.close();
        return new String[]{province,city,county};
    }

}
