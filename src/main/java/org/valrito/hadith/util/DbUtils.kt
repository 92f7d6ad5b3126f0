package org.valrito.hadith.util

import android.database.sqlite.SQLiteDatabase

internal object DbUtils {

    /**
     * @param tableName - name of the table to check

     * @param indexName - name of the index to check

     * @return - true if index exists on table
     */
    fun hasIndex(db: SQLiteDatabase, tableName: String, indexName: String): Boolean {
        var exist = false
        val indexList = ArrayList<String>()
        val cursor = db.rawQuery("PRAGMA INDEX_LIST($tableName);", null)
        if (cursor.moveToFirst()) {
            val nameColumnIndex = cursor.getColumnIndex("name")
            do {
                indexList.add(cursor.getString(nameColumnIndex))
            } while (cursor.moveToNext())
        }
        cursor.close()

        //check if the index is in the list
        if (indexList.indexOf(indexName) >= 0) {
            exist = true
        }
        return exist
    }
}
