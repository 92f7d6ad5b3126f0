// Stand-in for com.lapism.searchview.database.SearchHistoryDatabase (lapism SearchView, not served
// here): the search_history table (_id, title, subtitle) that the project's SearchAdapter reads.
package com.lapism.searchview.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryDatabase extends SQLiteOpenHelper {

    public SearchHistoryDatabase(Context context) {
        super(context, "searchHistoryDatabase.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, _text TEXT, _subtitle TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS search_history");
        onCreate(db);
    }
}
