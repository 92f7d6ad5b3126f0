/*
 * Lists the API status codes with their numeric values. The @SerializedName strings let Gson map a
 * JSON status such as "404" to its constant, and toResId maps a code to a message string resource.
 */
package org.valrito.hadith.service

import com.google.gson.annotations.SerializedName
import org.valrito.noorhadith.R

enum class StatusCode(val code: Int) {

    @SerializedName("200")
    OK(200),
    //Successful

    @SerializedName("201")
    ITEM_CREATED_SUCCESSFUL(201),
    //Created successful

    @SerializedName("202")
    ITEM_UPDATED_SUCCESSFUL(202),
    //Updated successful

    @SerializedName("203")
    ITEM_DELETED_SUCCESSFUL(203),
    //Deleted successful

    @SerializedName("204")
    ACTION_ALREADY_SUCCESSFUL(204),
    //Duplicated

    @SerializedName("400")
    BAD_REQUEST(400),

    @SerializedName("401")
    UNAUTHORIZED(401),

    @SerializedName("402")
    CREDIT_REQUIRED(402),

    @SerializedName("403")
    FORBIDDEN(403),

    @SerializedName("404")
    NOT_FOUND(404),

    @SerializedName("405")
    ITEM_IS_NOT_READABLE(405),

    @SerializedName("431")
    TOO_MANY_REQUEST(431),

    // Rate limits of the web API: 430 per address (or signed-out user), 431 per signed-in user.
    @SerializedName("430")
    TOO_MANY_REQUEST_BY_IP(430),

    TOO_MANY_REQUEST_BY_USER_ID(431),

    @SerializedName("500")
    EXCEPTION(500);

    /**
     * Only 200, 404 and 500 have messages. Every other code returns 0, which is no valid resource
     * id, so getString would throw on it.
     */
    fun toResId(): Int {
        return when (code) {
            200 -> R.string.status_code_successful
            404 -> R.string.status_code_not_found
            500 -> R.string.status_code_exception
            else -> 0
        }
    }

}
