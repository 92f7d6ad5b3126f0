/*
 * Holds one ordered id, order and title entry that Gson reads from JSON; its toString labels the
 * output Qael.
 */
package unnamed

import org.valrito.android.database.BaseDaoEnabledEx
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Narrator(
     @SerializedName("id")
    var id : Int,
     @SerializedName("order")
    var order :Int,
     @SerializedName("title")
    var title :String
): BaseDaoEnabledEx<Narrator,Long>(), Serializable {

    override fun toString(): String {
        return "Qael(id=$id, order=$order, title=$title)"
    }
}
