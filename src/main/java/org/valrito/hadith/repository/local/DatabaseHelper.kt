/*
 * Opens an OrmLite-backed SQLite database under the given name and version. The helper forwards
 * both of OrmLite's creation and upgrade events, unchanged, to a caller-supplied Callback, which
 * does all schema work.
 */
package org.valrito.hadith.repository.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource

/**
 * callback is mutable, so whichever callback is assigned when the database first opens receives
 * the event.
 */
class DatabaseHelper(
    context: Context,
    databaseName: String,
    version: Int,
    var callback: Callback
) : OrmLiteSqliteOpenHelper(context, databaseName, null, version) {

    /**
     * Receives exactly the arguments OrmLite passes to onCreate and onUpgrade.
     */
    interface Callback {
        fun onCreate2(db: SQLiteDatabase, connectionSource: ConnectionSource)
        fun onUpgrade2(db: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int)
    }

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        callback.onCreate2(database, connectionSource)
    }

    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        callback.onUpgrade2(database, connectionSource, oldVersion, newVersion)
    }
}
