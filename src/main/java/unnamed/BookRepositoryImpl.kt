/*
 * Implements HadithService by running each request synchronously through one shared apiService and
 * turning every outcome into an ApiResponse instead of letting an exception escape. Each method
 * executes its call, records the request URL, logs the status code, and then chooses a branch. A
 * 2xx returns the server's body unchanged. A 401 or 431 gets a localized message that is also
 * logged to analytics. Any other error code passes on the statusCode parsed from the error body.
 * Every exception ends in failure, which asks errorMessage for the text and returns
 * StatusCode.EXCEPTION. Because execute() blocks, each method holds the calling thread until the
 * reply or error arrives.
 */
package unnamed

import org.valrito.hadith.domain.models.Tag
import org.valrito.account.INoorAccount
import org.valrito.hadith.domain.inputs.BookmarkInput
import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.hadith.service.StatusCode
import org.valrito.noorhadith.R
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The class holds no instance state. Every method reads the companion's apiService, so separate
 * instances behave identically and share one client.
 */
class BookRepositoryImpl : HadithService {
    /**
     * Sends the whole input object as the request and, on a 2xx, hands back the server's
     * ApiResponse holding the hadith list exactly as decoded.
     */
    override fun getHadithsById(input: HadithByIdInput): ApiResponse<List<Hadith>> {
        return try {
            // Any exception thrown here happens before a URL is known, so it reaches the outer
            // catch and is reported as "Unknown". This covers connection failures, timeouts, and a
            // null apiService tripping the !!.
            val response = apiService!!.getHadithsById(input).execute()
            // The URL comes from the request that produced the final response. It is the label
            // that every analytics failure record in this call carries.
            val url = response.raw().request().url().toString()
            try {
                // Logs the HTTP code under REQUEST_SEND before any branching, so even a response
                // that later fails to parse leaves a debug line.
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                // isSuccessful is true for codes 200 through 299. Only those codes skip the error
                // handling below.
                if (response.isSuccessful) {
                    // The server's own statusCode and message inside the body are not inspected
                    // here, so a 2xx that carries an error status reaches the caller as is. If
                    // Retrofit yields a null body, as for a 204, the !! throws into the inner
                    // catch, and the caller receives StatusCode.EXCEPTION.
                    return response.body()!!
                } else {
                    // A 401 is answered before the error body is read, so whatever status the
                    // server put in that body plays no part in the result.
                    if (response.code() == 401) {
                        // The same resolved text is both logged and returned, so analytics and the
                        // caller see one message.
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        // The data is null in every non-success result, so callers have to check
                        // statusCode before reading data.
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        // This is a var because a second line may be appended below for users
                        // without an account.
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        // The log call runs before the suffix is added, so analytics records only
                        // the base message while the caller gets both lines.
                        AnalyticsLogger.logOperationFailed(url, message)
                        // The account is looked up when the response arrives. For example, a
                        // signed-out user gets the too-many-request text, then a newline, then the
                        // increase-requests text; a signed-in user gets the first line alone.
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        // Returns TOO_MANY_REQUEST with null data and the message built above.
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        // Reading the error body releases its connection; the server's error
                        // result stands in it, not in body(), which is null for an error response.
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // A missing error result or a 500 is not answered here. The thrown
                        // Exception lands in the inner catch, which reports it through failure with
                        // the real URL and StatusCode.EXCEPTION. Otherwise the error result's own
                        // statusCode is passed on, with null data and the generic network message.
                        // If that result carries no statusCode, the !! throws into the same catch.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                // Catches anything thrown after the URL was captured, such as the !! on a null
                // body or the thrown Exception in the error branch. failure then reports it under
                // the real URL.
                failure(url, e)
            }
        } catch (e: Exception) {
            // Catches failures from building or executing the call, where no response exists.
            // failure logs them under the fixed label "Unknown".
            failure("Unknown", e)
        }
    }

    /**
     * Fetches explanations for the given id. The nullable id is forwarded untouched, so a null id
     * is sent to the server as is, and the server decides the outcome.
     */
    override fun getExplanations(id: Long?): ApiResponse<List<Explanation>> {
        return try {
            // The call blocks until the server answers or the client gives up. A thrown
            // IOException lands in the outer catch, and errorMessage maps it to a network message.
            val response = apiService!!.getExplanations(id).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // Returns the decoded explanation list inside the server's own ApiResponse,
                    // without copying or checking it.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        // Logs the rate-limit event with the request URL before the optional
                        // account hint is appended.
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        // The error body is read as a bare ApiResponse, so only its statusCode is
                        // used. Its data and message are discarded in favour of the generic
                        // network text.
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // Worked case: a 500 skips parsing, throws, and ends in failure. A plain
                        // Exception is not an IOException, so with the network available the
                        // caller receives message_network_exception with StatusCode.EXCEPTION.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                // An exception from Gson parsing malformed error text also ends up here and is
                // reported with the request URL.
                failure(url, e)
            }
        } catch (e: Exception) {
            // This catch is reached only when execute() or the URL lookup threw, so its analytics
            // entry carries "Unknown" instead of an address.
            failure("Unknown", e)
        }
    }

    /**
     * Fetches translations for the given id. It follows the same branch order as the other
     * methods: success, then 401, then 431, then the parsed error body.
     */
    override fun getTranslations(id: Long?): ApiResponse<List<Translation>> {
        return try {
            // getTranslations receives the id unchanged. Any validation of a null or unknown id
            // happens on the server.
            val response = apiService!!.getTranslations(id).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // On success the translation list stays wrapped in the server's ApiResponse,
                    // so paging or status fields set by the server reach the caller untouched.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        // The 431 result is built here and never touches the error body, so a
                        // server-supplied statusCode for this case is ignored.
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // If the error body parses but its statusCode is null, the !! throws a
                        // NullPointerException into the inner catch. The caller then gets
                        // StatusCode.EXCEPTION instead of a server status.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                // Converts the exception into an EXCEPTION result, so the caller never has to
                // catch anything from this method.
                failure(url, e)
            }
        } catch (e: Exception) {
            // This is the pre-response fallback. The stack trace is still printed by failure.
            failure("Unknown", e)
        }
    }

    /**
     * Requests hadiths similar to the one with this id. offset and limit are passed straight
     * through as nullable paging values, so no defaults are applied in this class.
     */
    override fun getSimilarHadiths(
        id: Long?,
        offset: Int?,
        limit: Int?
    ): ApiResponse<List<HadithItem>> {
        return try {
            // The three arguments go to getSimilarHadiths in the same order they arrive.
            val response = apiService!!.getSimilarHadiths(id, offset, limit).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // The hadith items are returned in the server's envelope, exactly as paged by
                    // the server.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        // INoorAccount.getInstance() is consulted only on a 431, so the account
                        // lookup costs nothing on other outcomes.
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // A non-500 error with a readable body keeps the server's statusCode but
                        // always pairs it with the generic network message.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Lists hadiths under a tag. Unlike the similar-hadith call, the tag id is non-null, while
     * paging stays nullable.
     */
    override fun getTagHadiths(id: Long, offset: Int?, limit: Int?): ApiResponse<List<HadithItem>> {
        return try {
            // getTagHadiths is called with the tag id, offset and limit in that order.
            val response = apiService!!.getTagHadiths(id, offset, limit).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // The body's own status is passed on without inspection. A 2xx reply whose
                    // body reports an error still reaches the caller as a success at the HTTP
                    // level.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // Worked case: a 404 whose error body parses to a result with a statusCode
                        // returns that statusCode with null data and message_network_exception.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                // Catches exceptions raised while handling a response that did arrive, so the
                // analytics record names the tag URL.
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Fetches a single HadithInfoResult for the id rather than a list. Error handling is the same
     * as for the list fetches.
     */
    override fun getRejal(id: Long): ApiResponse<HadithInfoResult> {
        return try {
            // getRejal receives the non-null id. A network failure here is reported under
            // "Unknown".
            val response = apiService!!.getRejal(id).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // The single result is returned inside the server's ApiResponse without
                    // changes.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // A 500 is always routed to the exception path, even when its error body
                        // would parse.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Lists shelves one page at a time. Null offset or limit values are forwarded for the server
     * to resolve.
     */
    override fun getShelves(offset: Int?, limit: Int?): ApiResponse<List<Shelf>> {
        return try {
            // The request goes to getShelfList, and its page parameters are passed unchanged.
            val response = apiService!!.getShelfList(offset, limit).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // Returns the shelf page exactly as the server sent it.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // Shares the error-body fallback. An unreadable body, a 500 or a missing
                        // statusCode all end in StatusCode.EXCEPTION.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                // Reports any failure after the response arrived under the shelf-list URL.
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Lists the sources on one shelf. The shelf id is required, and offset and limit are optional
     * paging values.
     */
    override fun getShelfSources(
        id: Long,
        offset: Int?,
        limit: Int?
    ): ApiResponse<List<Source>> {
        return try {
            // getShelfSourceList gets the shelf id first, then offset and limit.
            val response = apiService!!.getShelfSourceList(id, offset, limit).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // Returns the source list as decoded, inside the server's ApiResponse.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        // The account check runs at response time, so a user who signs in between
                        // calls stops seeing the increase-requests line.
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception from the !! on the body or from error-body parsing is handled here
                // with the real URL.
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Sends a ShelfSourceInput as a write request. The Int result inside the returned ApiResponse
     * comes straight from the server.
     */
    override fun setShelfSource(input: ShelfSourceInput): ApiResponse<Int> {
        return try {
            // This runs synchronously like every other call here, so the write has either been
            // answered or has failed by the time the method returns.
            val response = apiService!!.setShelfSource(input).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // On a 2xx the server's ApiResponse is returned unchanged, including whatever
                    // Int it carries.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // A failed write with a parseable error body returns the server's
                        // statusCode. The caller can tell it apart from a transport failure, which
                        // returns EXCEPTION.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                // Catches exceptions from the write's response handling and turns them into a
                // normal EXCEPTION result.
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Sends the whole Shelf object in the removal request. The Boolean result is taken from the
     * server's reply.
     */
    override fun removeShelf(shelf: Shelf): ApiResponse<Boolean> {
        return try {
            // removeShelf receives the Shelf as passed in, and no fields are checked or stripped
            // here.
            val response = apiService!!.removeShelf(shelf).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // The Boolean comes from the server. A 2xx whose body says false is still
                    // returned here as a normal response.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // On a failed removal, the server's statusCode is used when it can be
                        // parsed. Otherwise the result falls back to StatusCode.EXCEPTION.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Creates or updates a tag from the given input. The returned ApiResponse carries the Tag
     * model decoded from the server's reply.
     */
    override fun setTag(tagInput: TagInput): ApiResponse<Tag> {
        return try {
            // setTag receives the TagInput unchanged.
            val response = apiService!!.setTag(tagInput).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // The decoded Tag is passed on inside the server's envelope without local
                    // validation.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // An empty error body yields a null errorResult, which throws and becomes
                        // StatusCode.EXCEPTION with the generic message.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Removes a tag described by the same TagInput type that setTag uses, and returns the server's
     * Boolean outcome.
     */
    override fun removeTag(tagInput: TagInput): ApiResponse<Boolean> {
        return try {
            // Runs synchronously, and any transport failure is reported as "Unknown".
            val response = apiService!!.removeTag(tagInput).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // The server's ApiResponse is returned as is, including a false result.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // The same error-body fallback applies: a parsed statusCode is kept, and
                        // everything else becomes EXCEPTION.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Sends a BookmarkInput to set the star state. The Int in the reply is whatever the server
     * returns.
     */
    override fun setStar(bookmarkInput: BookmarkInput): ApiResponse<Int> {
        return try {
            // setStar receives the bookmark input as given.
            val response = apiService!!.setStar(bookmarkInput).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // The Int result is not interpreted here. It reaches the caller inside the
                    // server's envelope.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // On a non-500 error with a readable body, the bookmark write reports the
                        // server's statusCode with null data.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Reads the star state for one id. The Int inside the reply is passed through without
     * interpretation.
     */
    override fun getStarState(id: Long): ApiResponse<Int> {
        return try {
            // getStarState gets the non-null id, and the call blocks until the reply.
            val response = apiService!!.getStarState(id).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // Returns the server's envelope exactly as decoded.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                // Errors that occur after the response arrived are reported with the star-state
                // URL.
                failure(url, e)
            }
        } catch (e: Exception) {
            // The type argument Int is written out here and matches the declared return type, so
            // the result is the same EXCEPTION response as in the other methods.
            val value = failure<Int>("Unknown", e)
            value
        }
    }

    /**
     * Runs a full search with the given filter object and returns the server's SearchResult
     * unchanged on success.
     */
    override fun searchHadiths(input: FullSearchFiltersInput): ApiResponse<SearchResult> {
        return try {
            // searchHadiths receives the filters as a single input object, and nothing is trimmed
            // or defaulted here.
            val response = apiService!!.searchHadiths(input).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // Returns the search result in the server's envelope, so any paging data it
                    // holds reaches the caller untouched.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // A rejected search with a parseable error body returns the server's
                        // statusCode. A 500 becomes EXCEPTION.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Lists starred items. Besides the page values, the request always carries the bookmark server
     * time stored in Configuration and the fixed strings "after" and "asc".
     */
    override fun getStars(offset: Int?, limit: Int?): ApiResponse<BookmarkResult> {
        return try {
            // The stored bookmark server time is read at call time, so a new value saved between
            // calls changes the next request. getStarList receives it first, then "after", "asc",
            // offset and limit.
            val response = apiService!!.getStarList(
                Configuration.getInstance().getBookmarkServerTime(),
                "after",
                "asc",
                offset,
                limit
            ).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // The BookmarkResult is returned unchanged. Nothing in this method writes a
                    // new server time back into Configuration.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // The error path matches the other methods: a parsed statusCode is kept,
                        // while a 500, an empty body or a missing statusCode ends in EXCEPTION.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Lists tags with the same pattern as getStars. It uses the tag server time from
     * Configuration, the fixed "after" and "asc", and an extra argument left as null.
     */
    override fun getTags(offset: Int?, limit: Int?): ApiResponse<TagResult> {
        return try {
            // getTagList receives six arguments: the stored tag server time, "after", "asc", null,
            // offset and limit, in that order.
            val response = apiService!!.getTagList(
                Configuration.getInstance().getTagServerTime(),
                "after",
                "asc",
                null,
                offset,
                limit
            ).execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // Returns the TagResult exactly as decoded, inside the server's ApiResponse.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // A failed tag list with a readable error body keeps the server's
                        // statusCode. Otherwise the result becomes StatusCode.EXCEPTION.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                failure(url, e)
            }
        } catch (e: Exception) {
            failure("Unknown", e)
        }
    }

    /**
     * Fetches the facet list. getFacetList takes no arguments, so each call builds a
     * new request.
     */
    override fun getFacets(): ApiResponse<FacetsList> {
        // Uses the same two-level try as the other methods: the outer catch covers the call
        // itself, and the inner one covers handling of a response that did arrive.
        return try {
            val response = apiService!!.getFacetList().execute()
            val url = response.raw().request().url().toString()
            try {
                DebugLogger.info("REQUEST_SEND", "" + response.code())
                if (response.isSuccessful) {
                    // Returns the facet list exactly as the server sent it.
                    return response.body()!!
                } else {
                    if (response.code() == 401) {
                        val message = HadithApp.getString(R.string.message_network_401)
                        AnalyticsLogger.logOperationFailed(url, message)
                        return ApiResponse(null, StatusCode.UNAUTHORIZED, message)
                    } else if (response.code() == 431) {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsLogger.logOperationFailed(url, message)
                        if (INoorAccount.getInstance()
                                .getCurrentAccount() == null
                        ) message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        return ApiResponse(null, StatusCode.TOO_MANY_REQUEST, message)
                    } else {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, ApiResponse::class.java) }
                        // A 500 or an unparseable error body ends in StatusCode.EXCEPTION. Any
                        // other parsed error keeps its statusCode.
                        return if (errorResult == null || response.code() == 500) throw Exception() else ApiResponse(
                            null,
                            errorResult.statusCode!!,
                            HadithApp.getString(R.string.message_network_exception)
                        )
                    }
                }
            } catch (e: Exception) {
                // Reports failures under the facet-list URL.
                failure(url, e)
            }
        } catch (e: Exception) {
            // Reached when no response exists, so the analytics record uses "Unknown".
            failure("Unknown", e)
        }
    }

    /**
     * This is the shared exception handler. It is generic in T because it never fills data, so one
     * function can serve every return type above.
     */
    private fun <T> failure(url: String, e: Exception): ApiResponse<T> {
        // The message is chosen once and used for both the analytics log and the returned result,
        // so the two always match.
        val ex = errorMessage(e)
        // Records the failure together with the URL, or with "Unknown" when the request never
        // produced a response.
        AnalyticsLogger.logOperationFailed(url, ex)
        // Prints the stack trace in addition to the analytics entry, which receives only the
        // message.
        e.printStackTrace()
        // Every exception path ends here with StatusCode.EXCEPTION and null data.
        return ApiResponse(null, StatusCode.EXCEPTION, ex)
    }

    /**
     * Maps an exception to a user-facing string. It checks network availability first, then
     * specific socket errors, then IOException in general, and finally falls back to a generic
     * message.
     */
    private fun errorMessage(e: Exception): String {
        // Order matters. A lost network wins over any exception type, so a ConnectException while
        // offline yields message_network_unavailable. ConnectException, SocketTimeoutException and
        // UnknownHostException are all IOException subclasses, so testing IOException earlier
        // would hide their messages. A NullPointerException from a !! matches none of these and
        // gets message_network_exception.
        return if (!AppSettings.isNetworkAvailable) HadithApp.getString(R.string.message_network_unavailable) else if (e is ConnectException) HadithApp.getString(
            R.string.message_network_connect
        ) else if (e is SocketTimeoutException) HadithApp.getString(R.string.message_network_socket_timeout) else if (e is UnknownHostException) HadithApp.getString(
            R.string.message_network_unknown_host
        ) else if (e is IOException) HadithApp.getString(R.string.message_network_io) else HadithApp.getString(
            R.string.message_network_exception
        )
    }

    /**
     * The companion holds the single apiService that every instance and every method uses.
     */
    companion object {
        /**
         * This is read once, when the companion is first initialized. If hadithApiInstance is null
         * at that moment, every later !! on it throws into the outer catch, and each call returns
         * StatusCode.EXCEPTION reported as "Unknown".
         */
        private val apiService = ApiProvider.instance.hadithApiInstance
    }
}
