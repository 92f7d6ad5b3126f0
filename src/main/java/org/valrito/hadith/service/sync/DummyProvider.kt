package org.valrito.hadith.service.sync

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Every operation is a no-op: queries, type lookups and inserts return null, while deletes and
 * updates report 0 rows.
 */
class DummyProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // Returning false reports that the provider was not loaded successfully.
        return false //As a dummy provider, do not do anything
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null // Do not do anything
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null // Do not do anything
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0 // Do not do anything
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0 // Do not do anything
    }
}
