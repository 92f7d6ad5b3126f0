package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public final class ApiClient {

    public static class DataResponse<T> {
        /**
         * Accepts either "Data" or "data" as the key.
         */
        @SerializedName(value = "Data", alternate = "data")
        private T data;

        public T getData() {
            return data;
        }
    }

    public interface UpdateApi {
        @dcy(a = "version")
        dbw<DataResponse<UpdateInfo>> checkVersion(@ddm(a = "appId") String appId,
                                                   @ddm(a = "sdkVersion") int sdkVersion);
    }

    private static UpdateApi service;

    /**
     * Built once under a lock, and uses the same Gson instance for response conversion.
     */
    public static synchronized UpdateApi getService() {
        if (service == null) {
            final cqy client = new cqy.a().a();
            final dcq converterFactory = dcq.a(getGson());
            service = new dcn.a().a("https://apps-api.example/api/v1/").a(client)
                    .a(converterFactory).a().a(UpdateApi.class);
        }
        return service;
    }

    private static Gson gson;

    /**
     * Lazily created without locking. Dates are read with the pattern below.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
        }
        return gson;
    }

}
