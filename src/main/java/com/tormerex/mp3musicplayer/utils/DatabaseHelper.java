/*
 * Stores favorite song ids in a one-column SQLite table and answers whether an id is a favorite.
 * Each method opens a database through the helper, runs one statement and closes it again, so no
 * connection is held between calls.
 */
package com.tormerex.mp3musicplayer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper {
    private SQLiteOpenHelper _openHelper;

    public DatabaseHelper(Context context) {
        _openHelper = new SimpleSQLiteOpenHelper(context);
    }

    public boolean isFavorite(long id) {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) {
            return false;
        }

        // The id is bound as a string, which matches the TEXT column that addFavorite fills.
        Cursor cursor = db.rawQuery("select * from favorite where _id = ?", new String[]{String.valueOf(id)});
        if (cursor.getCount() > 0) {
            cursor.close();
            db.close();
            return true;
        }
        cursor.close();
        db.close();
        return false;
    }

    public long addFavorite(int id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        // The column has no unique constraint, so adding the same id twice stores two rows.
        // isFavorite still reports true, and delete removes both rows.
        values.put("_id", String.valueOf(id));

        // insert returns the new row id, or -1 if the insert fails.
        long listId = db.insert("favorite", null,values);
        db.close();
        return listId;
    }

    public void delete(int id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return;
        }

        db.delete("favorite", "_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {
        SimpleSQLiteOpenHelper(Context context) {
            super(context, "mp3musicplayer.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("create table favorite (_id TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }
    }
}
