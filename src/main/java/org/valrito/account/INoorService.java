/*
 * Lazily builds one Retrofit client for the accounts server, plus a shared Gson used both for HTTP
 * bodies and for the JSON that INoorAccount stores. When the server rejects a request, the
 * client's OkHttp authenticator refreshes the current account's token through INoorAccount and
 * resends the request with the new bearer header. Dates are written as "yyyy-MM-dd HH:mm:ss", and
 * a "T" separator or milliseconds are accepted when reading.
 */
package org.valrito.account;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.logging.HttpLoggingInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import org.valrito.hadith.BuildConfig;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import unnamed.AuthHeaders;

public class INoorService {

    private static INoorService instance;

    /**
     * Created once with the instance and reused for every call.
     */
    private ApiService api;

    /**
     * The registered adapter takes over Date handling from setDateFormat. Pretty printing puts
     * line breaks and indentation in the JSON that is stored and sent.
     */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapter(Date.class, new DateTypeAdapter()).setPrettyPrinting().create();

    /**
     * Synchronized, so only the first caller builds the client and every caller gets the same
     * ApiService.
     */
    public static synchronized ApiService getApi() {
        if (instance == null) {
            instance = new INoorService();
        }
        return instance.api;
    }

    private INoorService() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // OkHttp calls the authenticator on the thread running the call, so the blocking refresh
        // inside it stays off enqueue callers.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .authenticator(INoorService::intercept)
                .build();
        api = new Retrofit.Builder()
                .baseUrl(BuildConfig.url("https://accounts.service.example"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build()
                .create(ApiService.class);
    }

    // Retries a request rejected with the current token after refreshing it; null gives up.
    private static Request intercept(Route route, Response response) throws IOException {
        // Acts only when the rejected request carried exactly the current token. Requests with no
        // Authorization header or with some other token get null, and OkHttp returns the 401
        // response to the caller.
        if (response.request().headers().names().contains("Authorization") && response.request()
                .header("Authorization")
                .equals(AuthHeaders.bearer(INoorAccount.getInstance().getAuthToken()))) {
            if (INoorAccount.getInstance().refreshAuthToken()) {
                return response.request().newBuilder().header("Authorization",
                                AuthHeaders.bearer(INoorAccount.getInstance().getAuthToken()))
                        .build();
            } else {
                // Clears both tokens after any failed refresh, not only after the refresh
                // endpoint's own 401.
                INoorAccount.getInstance().clearRefreshToken();
            }
        }
        return null;
    }

    /**
     * requestToken posts a form with client id, secret, refresh token and grant type; getUserInfo
     * takes the whole Authorization header value.
     */
    interface ApiService {

        @FormUrlEncoded @POST(value = "/core/connect/token") Call<Token> requestToken(
                @Field(value = "client_id") String param1, @Field(value = "client_secret")
                String param2, @Field(value = "refresh_token") String param3,
                @Field(value = "grant_type") String param4);

        @GET(value = "/core/connect/userinfo")
        Call<INoorUserData> getUserInfo(@Header(value = "Authorization") String param1);

    }

    /**
     * A new SimpleDateFormat is made on each call because that class is not thread-safe. Locale.US
     * keeps the digits ASCII on any device; times use the device's default time zone.
     */
    static class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

        private DateTypeAdapter() {
        }

        @Override
        public Date deserialize(JsonElement elem, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            return this.parseDate(elem, type, context);
        }

        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
            return this.serializeDate(date, type, context);
        }

        public JsonElement serializeDate(Date date, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
        }

        public Date parseDate(JsonElement elem, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            // Every "T" becomes a space, so "yyyy-MM-ddTHH:mm:ss" text parses with the first
            // pattern. If that throws, the pattern with milliseconds is tried, and if both fail
            // the trace is printed and null is returned.
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .parse(elem.getAsString().replaceAll("T", " "));
            } catch (ParseException e) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                            .parse(elem.getAsString().replaceAll("T", " "));
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        }
    }

}
