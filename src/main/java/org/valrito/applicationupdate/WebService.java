/*
 * Lazily builds one Retrofit client for the update service and one Gson instance, which its
 * converter shares. getApi wires an OkHttp client, the Gson converter and the base URL, then
 * creates the WebApi proxy. Responses arrive wrapped in ServiceResult, whose data and message
 * fields accept either capitalized or lowercase keys.
 */
package org.valrito.applicationupdate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import okhttp3.OkHttpClient;

import org.valrito.hadith.BuildConfig;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public final class WebService {

    public static WebApi api;
    public static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            // Date fields are parsed and written with this fixed pattern.
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        }
        return gson;
    }

    /**
     * Synchronized so that concurrent first calls build a single client.
     */
    public static synchronized WebApi getApi() {
        if (api == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
            GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(getGson());
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // Retrofit rejects a base URL whose path does not end in a slash; the relative path
            // version below is resolved against it.
            retrofitBuilder.baseUrl(BuildConfig.url("https://api.updates.example/api/v1/"));
            retrofitBuilder.client(okHttpClient);
            retrofitBuilder.addConverterFactory(gsonConverterFactory);
            Retrofit retrofit = retrofitBuilder.build();
            api = retrofit.create(WebApi.class);
        }

        return api;
    }

    public static class ServiceResult<T> {

        /**
         * value is the primary JSON name, and alternate lets Gson also accept the lowercase data
         * key; message is handled the same way.
         */
        @SerializedName(alternate = {"data"}, value = "Data")
        private T data;
        @SerializedName(alternate = {"message"}, value = "Message")
        private String message;

        public T getData() {
            return data;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface WebApi {

        /**
         * Sends GET version with appId and sdkVersion as query parameters, e.g.
         * version?appId=x&sdkVersion=21.
         */
        @GET("version")
        public Call<ServiceResult<AppVersion>> getVersion(@Query("appId") String appId, @Query("sdkVersion") int sdkVersion);

    }
}
