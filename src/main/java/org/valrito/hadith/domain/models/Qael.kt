/*
 * Pairs an id and an order with a title, read by Gson. As a data class, its equality and hashing
 * compare all three values.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.valrito.android.database.BaseDaoEnabledEx

data class Qael(
        @SerializedName("id")
        var id: Int,

        @SerializedName("order")
        var order: Int,

        @SerializedName("title")
        var title: String
) : BaseDaoEnabledEx<Qael, Long>(), Serializable
