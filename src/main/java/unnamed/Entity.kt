/*
 * Base class for ORMLite entities, giving each a Long key kept in column Id and named "id" in
 * JSON.
 */
package unnamed

import org.valrito.android.database.BaseDaoEnabledEx
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField

import java.io.Serializable

/**
 * T is the concrete subclass type handed to BaseDaoEnabledEx; id = true means the key is supplied
 * in code, not generated.
 */
open class Entity<T>(
    @SerializedName("id")
    @DatabaseField(columnName = "Id", id = true)
    open var id: Long? = 0
) : BaseDaoEnabledEx<T, Long>(), Serializable
