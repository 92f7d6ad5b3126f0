/*
 * Opens an SQLite database through ORMLite under the name and version given by the caller. It
 * creates no tables itself: schema creation and upgrades are passed to the supplied
 * DatabaseCallback, so all table definitions live in that callback.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource

class DatabaseHelper(
    context: Context,
    databaseName: String,
    databaseVersion: Int,
    private val callback: DatabaseCallback
) :
    OrmLiteSqliteOpenHelper(context, databaseName, null, databaseVersion) {

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        callback.onCreate(database, connectionSource)
    }

    /**
     * Android's open helper calls this when the stored version is lower than databaseVersion. For
     * example, stored version 2 with version 3 requested gives oldVersion 2 and newVersion 3. Both
     * values are passed on unchanged, so the callback must apply every migration step in between.
     */
    override fun onUpgrade(
        database: SQLiteDatabase,
        connectionSource: ConnectionSource,
        oldVersion: Int,
        newVersion: Int
    ) {
        callback.onUpgrade(database, connectionSource, oldVersion, newVersion)
    }

    interface DatabaseCallback {
        fun onCreate(db: SQLiteDatabase, connectionSource: ConnectionSource)

        fun onUpgrade(
            db: SQLiteDatabase,
            connectionSource: ConnectionSource,
            oldVersion: Int, newVersion: Int
        )
    }

}
