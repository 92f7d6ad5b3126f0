package org.valrito.hadith.service

import com.google.gson.annotations.SerializedName

/**
 * Use for send data and state of services layer.
 */
class DataResult<T> {

	/**
	 * true if success, otherwise false.
	 */
	@SerializedName(alternate = arrayOf("isSuccess"), value = "IsSuccess")
	var isSuccess: Boolean = false

	/**
	 * message of action after call services (maybe just use for user as propaganda)
	 */
	@SerializedName(alternate = arrayOf("message"), value = "Message")
	var message: String? = null

	/**
	 * Actual data passed from actions.
	 */
	@SerializedName(alternate = arrayOf("data"), value = "Data")
	var data: T? = null

	/**
	 * State of action, when application need to know exactly what is state of doing action.
	 */
	@SerializedName(alternate = arrayOf("statusCode"), value = "StatusCode")
	var statusCode: StatusCode? = null

	/**
	 * hold any exception that happen during any action.
	 */
	@SerializedName(alternate = arrayOf("exception"), value = "Exception")
	var exception: Exception? = null

	/**
	 * when need to paging data. total count row that exactly existing.
	 */
	@SerializedName(alternate = arrayOf("totalCount"), value = "TotalCount")
	var totalCount: Long = 0

	/**
	 * Leaves isSuccess false, totalCount 0 and every other field null; callers such as the local
	 * list readers fill fields afterwards.
	 */
	constructor()

	/**
	 * This overload stores status and message only: data stays null whatever is passed, and
	 * isSuccess stays false.
	 */
	constructor(data: T?, state: StatusCode, message: String) {
		this.statusCode = state
		this.data = null
		this.message = message
	}

	/**
	 * Sets all four fields as given; exception and totalCount keep their defaults.
	 */
	constructor(data: T?, state: StatusCode, message: String, isSuccess: Boolean){
		this.statusCode = state
		this.data = data
		this.message = message
		this.isSuccess = isSuccess
	}
}
