/*
 * Builds one Retrofit service for the version-check endpoint and hands the same instance back on
 * later calls, using the shared Gson from getGson to parse replies. Replies arrive wrapped in a
 * generic envelope whose payload is read through getData.
 */
package unnamed;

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

public final class ApiClient {

    public static class DataResponse<T> {
        /**
         * Gson fills this field from either capitalisation of the envelope key, so replies using
         * "Data" or "data" both work.
         */
        @SerializedName(value = "Data", alternate = "data")
        private T data;

        public T getData() {
            return data;
        }
    }

    public interface UpdateApi {
        /**
         * Sends a GET to the version path under the base URL, with appId and sdkVersion as query
         * parameters.
         */
        @GET("version")
        Call<DataResponse<UpdateInfo>> checkVersion(@Query("appId") String appId,
                                                   @Query("sdkVersion") int sdkVersion);
    }

    private static UpdateApi service;

    public static synchronized UpdateApi getService() {
        if (service == null) {
            final OkHttpClient client = new OkHttpClient.Builder().build();
            final GsonConverterFactory converterFactory = GsonConverterFactory.create(getGson());
            service = new Retrofit.Builder().baseUrl(BuildConfig.url("https://apps-api.example/api/v1/")).client(client)
                    .addConverterFactory(converterFactory).build().create(UpdateApi.class);
        }
        return service;
    }

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            // Date fields in replies must match this pattern, year first with 24-hour time, for
            // Gson to parse them.
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
        }
        return gson;
    }

}
