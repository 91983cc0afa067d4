/*
 * Stores one float vector per user in the app's face_feature.db SQLite database and reads it back.
 * Names get a "face_" prefix, and users_table records each prefixed name. A table with that same
 * name holds the vector, one real row per element. Writing drops and recreates the user's table so
 * a new vector fully replaces the old one, and each call opens and closes the database itself.
 */
package com.xm.linke.face.detect.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.annotation.Nullable;

import com.mobile.main.MyApplication;

public class FaceFeatureIo {
    private static final  String FeatureTable = "users_table";
    
   public static boolean writeFaceFeatureToLocal(String userName, float[]featureData) throws Exception{

       SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(MyApplication.getInstance().getApplicationContext().getDatabasePath("face_feature.db"),null);
       String createUserTableSQL = "create table if not exists "+FeatureTable+"(username text primary key)";
       sqLiteDatabase.execSQL(createUserTableSQL);
       // Registry rows and table names both use the prefixed name, matching the prefix
       // readLocalFaceFeature adds.
       userName = "face_" + userName;
       //查看用户名是否已经存在，如果存在特征就会被覆盖，不存在则插入
       Cursor cursor = sqLiteDatabase.rawQuery("select username from "+ FeatureTable+" where username=?",new String[]{userName});
       int userCount = cursor.getCount();
       cursor.close();
       // username is the primary key, so the count is 0 or 1 and only new users get a registry
       // row.
       if (userCount<=0){
           ContentValues contentValues = new ContentValues();
           contentValues.put("username",userName);
           sqLiteDatabase.insert(FeatureTable,null,contentValues);
       }
       // Dropping first matters because inserts append, so without it old and new values would mix
       // in one vector.
       if (tableExist(sqLiteDatabase,userName)){
           String dropTableSql = "drop table "+quoteIdentifier(userName);
           sqLiteDatabase.execSQL(dropTableSql);
       }
       String createTableSQL = "create table if not exists "+ quoteIdentifier(userName)+"(featuredata real)";
       sqLiteDatabase.execSQL(createTableSQL);
       insertData(sqLiteDatabase,userName,featureData);
       sqLiteDatabase.close();
       return true;
   }
   
   private static void insertData(SQLiteDatabase db,String tableName ,float[] featureData){
       //插入用户特征
       StringBuilder sqlInsert;
       for (float feature : featureData) {
           sqlInsert = new StringBuilder();
           sqlInsert.append("insert into ").append(quoteIdentifier(tableName)).append("(featuredata) ");
           // Each value goes in as a quoted text literal, and the column's REAL affinity stores it
           // as a number. An empty array leaves the table with no rows.
           sqlInsert.append("values('").append(feature).append("')");
           db.execSQL(sqlInsert.toString());
       }
   }
   
   @Nullable
    public static float[] readLocalFaceFeature(String username){
        String useTableName = "face_"+username;
       SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(MyApplication.getInstance().getApplicationContext().getDatabasePath("face_feature.db"),null);
       if (!tableExist(sqLiteDatabase,useTableName)){
           sqLiteDatabase.close();
           return null;
       }else {
           Cursor cursor = sqLiteDatabase.rawQuery("select featuredata from "+quoteIdentifier(useTableName),null);
           // An empty table returns null, the same as a missing one.
           if (cursor.getCount()>0) {
               float[] featureData = new float[cursor.getCount()];
               int index = 0;
               while(cursor.moveToNext()){
                   featureData[index] = cursor.getFloat(0);
                   index++;
               }
               cursor.close();
               sqLiteDatabase.close();
               return featureData;
           }
           cursor.close();
       }
       sqLiteDatabase.close();
       return null;
    }
    
    private static boolean tableExist(SQLiteDatabase sqLiteDatabase,String userName){
        String usersTable ="select count(*) from "+quoteIdentifier(userName);
        Cursor cursor;
        try {
            // Querying a missing table throws SQLiteException, which counts as the table not
            // existing.
            cursor = sqLiteDatabase.rawQuery(usersTable,null);
        }catch (SQLiteException e){
            return false;
        }
        // A table that exists but has no rows also reports false.
        boolean exists = cursor.moveToNext() && cursor.getInt(0) > 0;
        cursor.close();
        return exists;
    } 

    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any inner quotes, so a"b becomes "a""b" and
        // is read as one identifier.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
