/*
 * Maps one row of the Source table through ORMLite and one JSON object through Gson. Column names
 * match the JSON keys exactly, unlike the capitalized columns in Shelf. It extends
 * BaseDaoEnabledEx parameterized with Source and Long.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import org.valrito.android.database.BaseDaoEnabledEx

/**
 * The nullable id is the primary key and defaults to 0. The text fields default to empty strings
 * rather than null, and only hadithCount is a non-null number.
 */
@DatabaseTable(tableName = "Source")
data class Source constructor(
    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    var id: Long? = 0,

    @SerializedName("mainTitle")
    @DatabaseField(columnName = "mainTitle")
    var mainTitle: String? = "",

    @SerializedName("shortTitle")
    @DatabaseField(columnName = "shortTitle")
    var shortTitle: String? = "",

    @SerializedName("groupTitle")
    @DatabaseField(columnName = "groupTitle")
    var groupTitle: String? = "",

    @SerializedName("sampleWord")
    @DatabaseField(columnName = "sampleWord")
    var sampleWord: String? = "",

    @SerializedName("orderNum")
    @DatabaseField(columnName = "orderNum")
    var orderNum: Int? = 0,

    @SerializedName("authorTitle")
    @DatabaseField(columnName = "authorTitle")
    var authorTitle: String? = "",

    @SerializedName("hadithCount")
    @DatabaseField(columnName = "hadithCount")
    var hadithCount: Int = 0
) : BaseDaoEnabledEx<Source, Long>(), Serializable
