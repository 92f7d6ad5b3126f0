/*
 * Gives every subclass one Long id, with the JSON key "id" and the ORMLite primary-key column
 * "Id", defaulting to 0; T is the subclass type passed on to BaseDaoEnabledEx.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import org.valrito.android.database.BaseDaoEnabledEx
import java.io.Serializable

open class BaseModel<T> (@SerializedName("id")
                         @DatabaseField(columnName="Id", id = true)
                         open var id: Long? = 0
                         ) : BaseDaoEnabledEx<T, Long>(), Serializable {
}
