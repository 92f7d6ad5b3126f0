/*
 * Facet is read from JSON through Gson and stored in the ORMLite table Facet. Each persisted
 * property is matched to a column by its DatabaseField annotation.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

import org.valrito.hadith.domain.enums.FacetType

/**
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor. facetType
 * has no SerializedName, so Gson matches it by its field name.
 */
@DatabaseTable(tableName = "Facet")
 data class Facet(
     @SerializedName("facetId")
    @DatabaseField(columnName = "FacetId")
    var facetId: Long? = 0,

    @SerializedName("title")
    @DatabaseField(columnName = "Title")
    var title: String? = "",

    @DatabaseField(columnName = "FacetType")
    var facetType: FacetType? = null

): Entity<Facet>(), Serializable{

    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it. Without
     * DatabaseField, it is never stored.
     */
    var isSelected:Boolean=false

}
