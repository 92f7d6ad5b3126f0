/*
 * Turns each remote call to the hadith web service into a DataResult, so callers get a result
 * value instead of having to catch exceptions. Every override runs its Retrofit call synchronously
 * with execute(), blocking the calling thread until a response or a failure arrives. A 2xx body is
 * returned as is with isSuccess set to true. Codes 401, 429, 430 and 431 map to fixed StatusCode
 * values and resource texts, and other error codes take their status from a JSON error body. Any
 * Exception raised inside a method's try becomes StatusCode.EXCEPTION, with a text chosen by
 * getNetworkErrorMessage. All overrides share the one IMainWebApiServices held by the companion,
 * which is built or reused when the class is first initialized.
 */
package org.valrito.hadith.repository.remote

import android.content.Context
import android.net.ConnectivityManager
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.valrito.account.INoorAccount
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.domain.inputs.BookmarkInput
import org.valrito.hadith.domain.inputs.FullSearchFiltersInput
import org.valrito.hadith.domain.inputs.HadithByIdInput
import org.valrito.hadith.domain.inputs.ShelfSourceInput
import org.valrito.hadith.domain.inputs.TagInput
import org.valrito.hadith.domain.models.BookmarkResult
import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.hadith.domain.models.DailyHadith
import org.valrito.hadith.domain.models.DataResultSearch
import org.valrito.hadith.domain.models.Explanation
import org.valrito.hadith.domain.models.FacetsList
import org.valrito.hadith.domain.models.Hadith
import org.valrito.hadith.domain.models.HadithInfoResult
import org.valrito.hadith.domain.models.NoorlibData
import org.valrito.hadith.domain.models.NoormagsData
import org.valrito.hadith.domain.models.Shelf
import org.valrito.hadith.domain.models.Source
import org.valrito.hadith.domain.models.Tag
import org.valrito.hadith.domain.models.TagResult
import org.valrito.hadith.domain.models.Translation
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.StatusCode
import org.valrito.hadith.util.AnalyticsUtils
import org.valrito.noorhadith.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Carries no fields of its own. Every method reads the companion's webApiServices, so all
 * instances share one Retrofit service and one OkHttp client. Failures raised inside a method's
 * try come back as a DataResult rather than an exception, whether they are network errors, HTTP
 * error codes or unreadable bodies.
 */
class RemoteRepository : IRemoteRepository {
    /**
     * Passes the Shelf to the service's removeShelf call and hands back the server's
     * DataResult<Boolean>. Its body is the template every method in this class follows: run the
     * call, map failure codes to statuses and texts, and turn any exception into
     * StatusCode.EXCEPTION. The methods differ only in the service call, its arguments and the
     * result type.
     */
    override fun removeShelf(shelf: Shelf): DataResult<Boolean> {
        // Assigned only after execute() returns. A failed connection or a null service therefore
        // leaves this placeholder as the URL that analytics records for the failure.
        var requestUrl = "Unknown"
        return try {
            // execute() blocks until the whole response arrives or the call fails, so this must
            // run off the main thread. On the main thread Android throws
            // NetworkOnMainThreadException, which the catch below would turn into an EXCEPTION
            // result. A null webApiServices makes the !! throw inside the try, so it ends in the
            // same catch.
            val response = webApiServices!!.removeShelf(shelf).execute()
            // Read from the request that produced the raw OkHttp response, so the URL is the full
            // one built from the base URL and this call's arguments. It is the URL that every
            // later analytics entry in this method uses.
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            // isSuccessful is true for codes 200 through 299. Every other code goes to the when
            // below, whose conditions are tried from top to bottom.
            if (!response.isSuccessful) {
                when {
                    // OkHttp offers a 401 to the client's authenticator before returning it, so a
                    // 401 reaching this line means no retry from the authenticator succeeded. This
                    // is the only failure branch that returns without calling AnalyticsUtils, so
                    // unauthorized failures leave no analytics record.
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    // A plain 429 gets its own text, message_unconventional_behavior. This differs
                    // from the message_too_many_request text that the 430 and 431 branches share.
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    // The message is logged before the second line is appended, so analytics gets
                    // only the first line. A signed-out user (no current account) then gets "<too many
                    // request>\n<increase requests>", while a signed-in user gets the first line
                    // alone.
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        // INoorAccount.getInstance() runs inside the try. If it throws, the catch replaces
                        // the 430 result with StatusCode.EXCEPTION.
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    // Uses the same resource text as the 430 branch but never appends the sign-in
                    // hint. It reports a per-user status instead of a per-IP one.
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        // The error body is read fully as a string and parsed with the shared Gson
                        // into a raw DataResult. An absent body gives null, and Gson also returns
                        // null for an empty string, so both cases fall into the throw below.
                        // Malformed JSON makes fromJson throw, and the catch handles that too.
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        // A 500 is sent to the catch even when its body parses, so the server's
                        // status and text are dropped for it. Example: a 500 on Wi-Fi throws this
                        // bare Exception, which getNetworkErrorMessage maps to
                        // message_network_exception, and the method returns StatusCode.EXCEPTION.
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        // If the parsed body has no message, the !! throws NullPointerException.
                        // The catch then turns that into an EXCEPTION result as well, and
                        // statusCode!! on the return line behaves the same way.
                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        // The server's message goes only to analytics. The caller gets the
                        // server's statusCode paired with the generic message_network_exception
                        // text. Example: a 404 whose body carries a status and a message returns
                        // that status with the generic text.
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                // The converter has already built the body as a DataResult, so the same object is
                // returned with isSuccess switched on rather than wrapped. A 2xx without a body,
                // such as a 204, makes the !! throw, and the call ends as EXCEPTION.
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            // The one text chosen here is both logged to analytics and returned to the caller, so
            // the logged failure reads exactly as the user sees it.
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            // Every caught exception ends with StatusCode.EXCEPTION and null data. This includes
            // the bare Exception thrown for a 500, the NullPointerExceptions from the !! checks
            // and Gson parse errors.
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Fetches the daily hadith and takes no arguments. The status mapping is written out again
     * here rather than shared with removeShelf. A change to any branch must therefore be made in
     * each method if they are to keep answering alike.
     */
    override fun getDailyHadith(): DataResult<DailyHadith> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.getDailyHadith().execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        // currentAccount is read when the 430 arrives, not when the request
                        // started. A sign-in that completes in between drops the hint from this
                        // call's message.
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        // Example: a 502 whose body is an HTML page cannot be read as a DataResult
                        // object, so fromJson throws. The catch then answers with EXCEPTION
                        // instead of using this branch's return.
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                // Any isSuccess value the converter read from the body is overwritten with true.
                // On success, the flag callers see therefore comes from this line, not from the
                // server.
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            // printStackTrace writes to standard error, which Android sends to Logcat. It has no
            // effect on the returned DataResult.
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Forwards the FullSearchFiltersInput object to the service's search call without reading or
     * changing it, and returns the DataResultSearch the server sends.
     */
    override fun searchHadiths(input: FullSearchFiltersInput): DataResult<DataResultSearch> {
        var requestUrl = "Unknown"
        return try {
            // The companion sets a 20 second read timeout. A search response that stalls for
            // longer throws SocketTimeoutException here, which the catch maps to
            // message_network_socket_timeout while Wi-Fi or mobile data is active.
            val response = webApiServices!!.searchHadiths(input).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        // For a signed-in user this text is identical to the 430 branch's. Only
                        // TOO_MANY_REQUEST_BY_USER_ID versus TOO_MANY_REQUEST_BY_IP then tells the
                        // two limits apart.
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                // A search that matches nothing still arrives as a 2xx body and is returned as a
                // success. Only the content of the DataResultSearch shows that it is empty.
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            // The exception type decides the text only when a Wi-Fi or mobile network is active.
            // Without one, the network-unavailable text is chosen whatever was thrown.
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Requests the facet list with no arguments. Failure results carry null data, so callers have
     * to check the status code before reading the payload.
     */
    override fun getFacets(): DataResult<FacetsList> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.getFacets().execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        // Only the last return of this else branch can carry a status code defined
                        // by the server. Every other way out of this method uses one of five fixed
                        // StatusCode values: UNAUTHORIZED, TOO_MANY_REQUEST,
                        // TOO_MANY_REQUEST_BY_IP, TOO_MANY_REQUEST_BY_USER_ID or EXCEPTION.
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            // Example: with no active network, an UnknownHostException from the DNS lookup still
            // yields message_network_unavailable, not message_network_unknown_host. This is
            // because getNetworkErrorMessage tests connectivity before the exception type.
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Pages through the sources of one shelf. page and pageSize are nullable and are passed on
     * exactly as given. This method adds no default or range check, so zero or negative values
     * reach the service unchanged.
     */
    override fun getShelfSources(shelfId: Long, page: Int?, pageSize: Int?): DataResult<List<Source>> {
        var requestUrl = "Unknown"
        return try {
            // shelfId is a non-null Long here, unlike the nullable hadithId taken by
            // getSimilarHadiths and getTranslations.
            val response = webApiServices!!.getShelfSources(shelfId, page, pageSize).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        // Any code outside 2xx, 401 and 429 to 431 lands in this branch, including
                        // 400, 403, 404 and 5xx. Among those codes, only the 500 check sends the
                        // response straight to the catch.
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                // The returned DataResult<List<Source>> is the server's object. An empty list with
                // a 2xx response counts as success, not as a failure.
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Fetches brief hadiths similar to the given one, one page at a time. hadithId, page and
     * pageSize are all nullable and are forwarded without checks. Any error the server reports for
     * a null value comes back through the branches below.
     */
    override fun getSimilarHadiths(hadithId: Long?, page: Int?, pageSize: Int?): DataResult<List<BriefHadith>> {
        var requestUrl = "Unknown"
        return try {
            // As in every method here, the Retrofit call object is created and executed in one
            // step, so each invocation sends exactly one request, plus any retry that OkHttp's
            // authenticator makes.
            val response = webApiServices!!.getSimilarHadiths(hadithId, page, pageSize).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            // A 500 with a perfectly readable body is still thrown here. The
                            // condition is an or, so either a missing parse result or the 500 code
                            // alone is enough.
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                // An empty similar-hadith list still comes back as a success with isSuccess set to
                // true.
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Sends a ShelfSourceInput and returns the server's DataResult<Int>. This method never reads
     * or checks the Int; whatever the server puts there reaches the caller unchanged.
     */
    override fun setShelfSource(input: ShelfSourceInput): DataResult<Int> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.setShelfSource(input).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        // Logging happens before the account lookup below, so even if
                        // INoorAccount.getInstance() throws, analytics already holds the
                        // too-many-requests entry. The catch then logs a second entry for the
                        // exception.
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            // Reaching the catch from here means analytics gets the
                            // connectivity-based text for this URL, not a server message, because
                            // the body was never used.
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Fetches the full hadiths described by the HadithByIdInput. On success, the list is returned
     * in the order the server sent it; nothing here sorts, filters or merges it.
     */
    override fun getHadithsById(input: HadithByIdInput): DataResult<List<Hadith>> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.getHadithsById(input).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        // The 401 text comes from message_network_401 and is returned without
                        // logging. The caller is the only place this failure becomes visible.
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                // A list with fewer hadiths than requested is still a success; this method does
                // not compare the reply with the input.
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Pages through the user's shelves. Both paging values may be null and are forwarded as is.
     */
    override fun getShelves(page: Int?, pageSize: Int?): DataResult<List<Shelf>> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.getShelves(page, pageSize).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        // Example: a 429 from this call returns TOO_MANY_REQUEST with
                        // message_unconventional_behavior. The same text is logged under the
                        // shelves request URL.
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        // Example: an error body holding a status code and the message "no access"
                        // logs "no access" to analytics. It returns that status code with
                        // message_network_exception as the text.
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Removes a tag, described by a TagInput, and returns the server's DataResult<Boolean>. setTag
     * takes the same input type but answers with the Tag the server stores.
     */
    override fun removeTag(tagInput: TagInput): DataResult<Boolean> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.removeTag(tagInput).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        // An error body that parses to an object without message or statusCode
                        // passes this check. It then fails on the !! lines below, so it too ends
                        // as EXCEPTION.
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                // The Boolean payload is passed on as the server sent it. isSuccess only says the
                // HTTP exchange succeeded, not what the Boolean holds.
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Creates or updates a tag from a TagInput and returns the resulting Tag inside the server's
     * DataResult.
     */
    override fun setTag(tagInput: TagInput): DataResult<Tag> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.setTag(tagInput).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                // The returned Tag is the server's version of it. Callers that keep a local copy
                // have to take fields such as ids from here, not from the TagInput they sent.
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Sends a BookmarkInput and returns the server's DataResult<Int>. Failures follow the same
     * status mapping as every other method here.
     */
    override fun setBookmark(bookmarkInput: BookmarkInput): DataResult<Int> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.setBookmark(bookmarkInput).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        // Example: a 500 during setBookmark on mobile data throws here and returns
                        // StatusCode.EXCEPTION with message_network_exception. Analytics logs that
                        // same text under the bookmark request URL.
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Fetches all translations of one hadith in a single request. There are no paging parameters,
     * and hadithId may be null.
     */
    override fun getTranslations(hadithId: Long?): DataResult<List<Translation>> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.getTranslations(hadithId).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            // getNetworkErrorMessage receives this repository only as an argument; the text it
            // returns depends on the device's active network and the exception type.
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Fetches the explanations of one hadith, like getTranslations, with a nullable id and no
     * paging.
     */
    override fun getExplanations(hadithId: Long?): DataResult<List<Explanation>> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.getExplanations(hadithId).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        // An empty list is not an error: only a non-2xx code or an exception
                        // reaches this part of the method.
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Pages through the brief hadiths carrying one tag. tagId is required, while page and pageSize
     * are nullable.
     */
    override fun getTagHadiths(tagId: Long, page: Int?, pageSize: Int?): DataResult<List<BriefHadith>> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.getTagHadiths(tagId, page, pageSize).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        // The per-IP status is returned whether or not the hint was appended; only
                        // the message text depends on the account.
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Fetches bookmarks changed after the last stored server time, in ascending order and one page
     * at a time. This method only reads that time; nothing here writes it back after a successful
     * fetch.
     */
    override fun getBookmarks(page: Int?, pageSize: Int?): DataResult<BookmarkResult> {
        var requestUrl = "Unknown"
        return try {
            Configuration.getInstance()
            // BOOKMARK_SERVER_TIME is read from the shared preferences as a Long. If the key was
            // never stored, the default 0L is sent. Example: on a fresh install the request asks
            // for bookmarks after 0, in ascending order.
            val timestamp = Configuration.getInstance().preferences.getLong(Configuration.Key.BOOKMARK_SERVER_TIME.toString(), 0L)
            // The two fixed strings "after" and "asc" go to the service alongside the timestamp.
            // The service's own parameter definitions decide how they are sent.
            val response = webApiServices!!.getBookmarks(timestamp, "after", "asc", page, pageSize).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Fetches the HadithInfoResult for one hadith by its non-null id.
     */
    override fun getHadithInfo(hadithId: Long): DataResult<HadithInfoResult> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.getHadithInfo(hadithId).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                // Success depends only on the HTTP code and a non-null body. The fields inside
                // HadithInfoResult are not checked here.
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Pages through NoormagsData linked to an id. Unlike most paged methods here, page and
     * pageSize are non-null Ints, so every call sends explicit paging values.
     */
    override fun getNoormagsData(id: Long, page: Int, pageSize: Int): DataResult<List<NoormagsData>> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.getNoormagsData(id, page, pageSize).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            // If the server puts a null statusCode in an error body, the !! on the
                            // return below throws. The caller then sees EXCEPTION rather than a
                            // server status.
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Asks the server for the bookmark state of one hadith as an Int. This method does not
     * interpret the value; its meaning is set by the server.
     */
    override fun getBookmarkState(hadithId: Long): DataResult<Int> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.getBookmarkState(hadithId).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                // The state Int arrives inside the returned DataResult unchanged, even if the
                // server sends one no caller expects.
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Fetches tags changed after the last stored tag server time, in ascending order, one page at
     * a time. Like getBookmarks, it reads but never writes its timestamp key.
     */
    override fun getTags(page: Int?, pageSize: Int?): DataResult<TagResult> {
        var requestUrl = "Unknown"
        return try {
            Configuration.getInstance()
            // TAG_SERVER_TIME is kept under its own key, separate from BOOKMARK_SERVER_TIME, so
            // tags and bookmarks track their fetch points independently. Both fall back to 0L when
            // unset.
            val timestamp = Configuration.getInstance().preferences.getLong(Configuration.Key.TAG_SERVER_TIME.toString(), 0L)
            // The fourth argument is always null from this method. The remaining values match the
            // pattern used in getBookmarks.
            val response = webApiServices!!.getTags(timestamp, "after", "asc", null, page, pageSize).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * Pages through NoorlibData for an id. The includeAll flag is forwarded to the service as is,
     * and the paging values are non-null like those of getNoormagsData.
     */
    override fun getNoorlibData(id: Long, page: Int, pageSize: Int, includeAll: Boolean): DataResult<List<NoorlibData>> {
        var requestUrl = "Unknown"
        return try {
            val response = webApiServices!!.getNoorlibData(id, page, pageSize, includeAll).execute()
            requestUrl = response.raw().request().url().toString()
            val requestCode = response.code().toString()
            if (!response.isSuccessful) {
                when {
                    response.code() == 401 -> {
                        val message = HadithApp.getString(R.string.message_network_401)
                        return DataResult(null, StatusCode.UNAUTHORIZED, message)
                    }
                    response.code() == 429 -> {
                        val message = HadithApp.getString(R.string.message_unconventional_behavior)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST, message)
                    }
                    response.code() == 430 -> {
                        var message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        val account = INoorAccount.getInstance()
                        if (account.currentAccount == null) {
                            message += "\n" + HadithApp.getString(R.string.message_increase_requests)
                        }
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_IP, message)
                    }
                    response.code() == 431 -> {
                        val message = HadithApp.getString(R.string.message_too_many_request)
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, StatusCode.TOO_MANY_REQUEST_BY_USER_ID, message)
                    }
                    else -> {
                        val errorResult = response.errorBody()?.string()?.let { GsonSettings.gson.fromJson(it, DataResult::class.java) }
                        // Example: a 503 whose body parses cleanly skips the 500 check. It returns
                        // the server's status with the generic text; only the exact code 500 is
                        // thrown.
                        if (errorResult == null || response.code() == 500) {
                            throw Exception()
                        }

                        val message = errorResult.message!!
                        AnalyticsUtils.logOperationFailed(requestUrl, message)
                        return DataResult(null, errorResult.statusCode!!, HadithApp.getString(R.string.message_network_exception))
                    }
                }
            } else {
                // The payload list is returned as the server sent it, whether includeAll was true
                // or false.
                return response.body()!!.apply {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            val message = getNetworkErrorMessage(this, e)
            AnalyticsUtils.logOperationFailed(requestUrl, message)
            e.printStackTrace()
            return DataResult(null, StatusCode.EXCEPTION, message)
        }
    }

    /**
     * The initializer runs once, when RemoteRepository is first initialized. If it throws, the
     * class cannot be initialized, and no repository method can run.
     */
    companion object {

        /**
         * Assigned only in the init block below, from the shared RemoteConnectionsSource holder.
         * Every repository method reads it through !!.
         */
        val webApiServices: IMainWebApiServices?

        init {
            // RemoteConnectionsSource.instance supplies the holder for the service, along with the
            // interceptors and the authenticator used below.
            val service = RemoteConnectionsSource.instance
            // A service already stored in the holder is reused as is. In that case none of the
            // client settings below apply, and whatever client built it stays in use.
            if (service.mainWebApiServices == null) {
                val logging = HttpLoggingInterceptor()
                // Level.BODY logs the headers and full bodies of each request and response passing
                // through this interceptor.
                logging.setLevel(HttpLoggingInterceptor.Level.BODY)
                val httpClient = OkHttpClient.Builder()
                // Only the read timeout is set, to 20 seconds. Connect and write timeouts keep
                // OkHttp's defaults of 10 seconds each.
                val timeout = 20
                // Application interceptors run in the order they are added, so the logger sees
                // each request before the device, 400 and token interceptors change it, and sees
                // the response after they return. The authenticator works below these
                // interceptors, so its retries of a 401 do not pass through them again.
                httpClient.readTimeout(timeout.toLong(), TimeUnit.SECONDS)
                        .addInterceptor(logging)
                        .addInterceptor(service.getDeviceInterceptor())
                        .authenticator(service.getAuthenticator())
                        .addInterceptor(service.get400Interceptor())
                        .addInterceptor(service.getTokenInterceptor())

                // Retrofit requires a base URL whose path ends in "/". Each service path is
                // resolved against it.
                val retrofit = Retrofit.Builder().baseUrl(BuildConfig.url("https://webapi.example/"))
                        .client(httpClient.build())
                        .addConverterFactory(GsonConverterFactory.create(GsonSettings.gson))
                        .build()
                // The new service is stored back into the shared holder, so a later reader of
                // mainWebApiServices gets this instance instead of building another.
                service.mainWebApiServices = retrofit.create(IMainWebApiServices::class.java)
            }

            // Read back from the holder rather than from the local retrofit, so the field holds
            // the same service in both cases, whether it was just built or already stored.
            webApiServices = service.mainWebApiServices
        }

        /**
         * @param mRepository [RemoteRepository]
         * @param e `Exception`
         * @return `String`
         */
        fun getNetworkErrorMessage(mRepository: RemoteRepository, e: Exception): String {
            // HadithApp.getContext()!! throws if the context is unset. This function runs inside each
            // repository method's catch block, so such an exception escapes the repository method
            // instead of becoming a DataResult.
            val cm = HadithApp.getContext()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A network counts as connected only if its type is Wi-Fi or mobile. Any other type,
            // such as TYPE_ETHERNET, leaves this false.
            var isNetConnected = false
            // activeNetworkInfo is null when the device has no default network. The flag then
            // stays false, and the unavailable text is chosen.
            val activeNetwork = cm.activeNetworkInfo
            if (activeNetwork != null) {
                if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                    isNetConnected = true
                } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                    isNetConnected = true
                }
            }

            val errorType: String
            // Connectivity is tested before the exception type, so with no Wi-Fi or mobile network
            // every failure gets message_network_unavailable. Example: a timeout while only an
            // Ethernet network is active still reports the network as unavailable.
            if (!isNetConnected)
                errorType = HadithApp.getString(R.string.message_network_unavailable)
            else if (e is ConnectException)
                errorType = HadithApp.getString(R.string.message_network_connect)
            else if (e is SocketTimeoutException)
                errorType = HadithApp.getString(R.string.message_network_socket_timeout)
            else if (e is UnknownHostException)
                errorType = HadithApp.getString(R.string.message_network_unknown_host)
            else if (e is IOException)
                errorType = HadithApp.getString(R.string.message_network_io)
            else
                errorType = HadithApp.getString(R.string.message_network_exception)

            return errorType
        }
    }
}
