/*
 * Facet is both a Gson-mapped JSON model and an OrmLite row stored in the Facet table, and it
 * extends BaseModel<Facet>.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

import org.valrito.hadith.domain.enums.FacetType

/**
 * facetType has a database column but no SerializedName, so Gson maps it by its field name.
 */
@DatabaseTable(tableName = "Facet")
data class Facet(
		@DatabaseField(columnName = "FacetId")
		@SerializedName("facetId") var facetId: Long? = 0,
		@DatabaseField(columnName = "Title")
		@SerializedName("title") var title: String? = "",
        @DatabaseField(columnName = "FacetType")
        var facetType: FacetType? = null): BaseModel<Facet>(),Serializable {
	/**
	 * Declared outside the constructor, so equals, hashCode and copy ignore it, and OrmLite does
	 * not store it.
	 */
	var isSelected: Boolean = false
}
