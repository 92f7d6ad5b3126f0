/*
 * Gson-mapped envelope that wraps an API payload of type T with a total count, status code,
 * message and success flag.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import org.valrito.hadith.service.StatusCode

class ApiResponse<T> {
    /**
     * Each field reads either the PascalCase or the camelCase JSON key.
     */
    @SerializedName(value = "TotalCount", alternate = ["totalCount"])
    var totalCount: Long = 0

    @SerializedName(value = "StatusCode", alternate = ["statusCode"])
    var statusCode: StatusCode? = null

    @SerializedName(value = "Data", alternate = ["data"])
    var data: T? = null

    @SerializedName(value = "Message", alternate = ["message"])
    var message: String? = null

    @SerializedName(value = "IsSuccess", alternate = ["isSuccess"])
    var isSuccess: Boolean = false

    constructor()

    /**
     * Leaves isSuccess false and totalCount zero, so a success result needs the four-argument
     * form.
     */
    constructor(data: T?, state: StatusCode, message: String) {
        statusCode = state
        this.data = data
        this.message = message
    }

    constructor(data: T?, state: StatusCode, message: String, success: Boolean) {
        statusCode = state
        this.data = data
        this.message = message
        isSuccess = success
    }
}
