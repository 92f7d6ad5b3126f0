/*
 * Checks a remote service for a newer build of the running app and decides whether to open
 * UpdateActivity. A single shared instance uses a state value so only one check runs at a time.
 * checkForUpdate caches the last server reply in SharedPreferences, can show a blocking progress
 * dialog, and sends an asynchronous version request whose callback leads to either
 * handleVersionInfo or handleCheckError. For optional updates, handleVersionInfo looks at the last
 * user choice that UpdateActivity stored through saveUserAction, so the user is not prompted again
 * and again. Whichever of checkForUpdate or saveUserAction runs first creates the preferences.
 */
package org.valrito.applicationupdate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.annotations.SerializedName;

import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.valrito.util.DateTime;

import org.valrito.noorhadith.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClient;
import unnamed.Fonts;
import unnamed.StringUtils2Kt;
import unnamed.ToastBuilder;
import unnamed.UpdateInfo;

public class ApplicationUpdate {
    /**
     * Created lazily by getInstance; UpdateActivity reaches the same object to record user
     * choices.
     */
    private static ApplicationUpdate instance;

    /**
     * The "application_update" file holds two keys: "latest_version" (the last server reply as
     * JSON) and "last_user_action" (the last choice as JSON). It stays null until checkForUpdate
     * or saveUserAction opens it.
     */
    private SharedPreferences preferences;

    private String defaultUpdateJson = "{\n" +
            "   \"VersionCode\": 3,\n" +
            "   \"VersionName\" : \"1.1\",\n" +
            "   \"ReleaseNote\" : \"hello download app\",\n" +
            "   \"Detail\": \"detail message of download\",\n" +
            "   \"Url\" : \"https://cdn.example/Files/AppVersion/mobilebookreader_v5.2.2.apk\",\n" +
            "   \"IsMandatory\" : \"false\"\n" +
            "}";

    /**
     * Set to null when notify is false, so the callbacks of a silent check cannot dismiss a dialog
     * left over from an earlier check.
     */
    private MaterialDialog updateDialog;
    /**
     * CHECKING and DOWNLOADING block new checks. IDLE, WAITING and CANCELED let the next
     * checkForUpdate start, which overwrites any of them with CHECKING.
     */
    private AtomicReference<State> state = new AtomicReference<>(State.IDLE);

    private ApplicationUpdate() {
    }

    /**
     * Synchronized so that two callers racing on the first call cannot create two instances.
     */
    public static synchronized ApplicationUpdate getInstance() {
        if (instance == null) instance = new ApplicationUpdate();
        return instance;
    }

    /**
     * notify marks a check the user asked for: it shows the progress dialog, always opens the
     * screen for an optional update, and shows toasts for "no update" and for network errors.
     */
    public synchronized void checkForUpdate(Activity activity, final boolean notify, Market market) {
        if (preferences == null)
            preferences = activity.getSharedPreferences("application_update", Context.MODE_PRIVATE);

        // Read before the state guard, so it can serve as an offline fallback. With no cached
        // entry the stored value is "", and Gson returns null for empty input.
        final UpdateInfo localVersionInfo = ApiClient.getGson().fromJson(preferences.getString("latest_version", ""), UpdateInfo.class);

        // The method is synchronized, so this test and the set below cannot interleave with
        // another caller; a call made while a check is active does nothing.
        if (state.get().isActive()) return;
        state.set(State.CHECKING);

        if (notify) {
            // The dialog cannot be cancelled, so only the negative button ends it. That button
            // changes only the state; the request stays in flight.
            updateDialog = new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .content(R.string.message_update_checking)
                    .progress(true, 100)
                    .negativeText(R.string.cancel)
                    .onNegative((dialog, which) -> onCheckCancelled(dialog, which))
                    .typeface(Fonts.getSecondaryFont().loadTypeface(activity), Fonts.getPrimaryFont().loadTypeface(activity))
                    .build();
            updateDialog.show();
        } else updateDialog = null;

        ApiClient.getService()
                .checkVersion(activity.getPackageName(), Build.VERSION.SDK_INT)
                .enqueue(new Callback<ApiClient.DataResponse<UpdateInfo>>() {
                    @Override
                    public void onResponse(Call<ApiClient.DataResponse<UpdateInfo>> call, Response<ApiClient.DataResponse<UpdateInfo>> response) {
                        // The dialog is dismissed before either branch, so it never stays on
                        // screen after a reply.
                        if (updateDialog != null) updateDialog.dismiss();
                        if (response.isSuccessful()) {
                            // The reply is cached even when the check was cancelled, because the
                            // CANCELED test happens later, inside handleVersionInfo.
                            preferences.edit().putString("latest_version", ApiClient.getGson().toJson(response.body().getData())).commit();
                            handleVersionInfo(activity, response.body().getData(), notify, market);
                        } else handleCheckError(activity, response.errorBody().toString(), notify);
                    }

                    @Override
                    public void onFailure(Call<ApiClient.DataResponse<UpdateInfo>> call, Throwable throwable) {
                        if (updateDialog != null) updateDialog.dismiss();
                        // When the request fails, only a cached mandatory update is acted on. A
                        // cached optional update, or no cache at all, goes to error handling
                        // instead.
                        if (localVersionInfo != null && localVersionInfo.isForce())
                            handleVersionInfo(activity, localVersionInfo, notify, market);
                        else handleCheckError(activity, throwable, notify);
                    }
                });
    }

    /**
     * Only marks the check as cancelled. The later response is still cached, but handleVersionInfo
     * drops it.
     */
    private void onCheckCancelled(MaterialDialog dialog, DialogAction which) {
        state.set(State.CANCELED);
    }

    /**
     * Returns null if the package manager cannot find this app's own package; handleVersionInfo
     * then does nothing.
     */
    public PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Example: installed versionCode 5, server code 6, not forced, notify false, and the stored
     * action is LATER for code 6. The screen opens only if DateTime.difference from that date to
     * now is at least 3. With IGNORE for code 6 it never opens until a code other than 6 arrives.
     */
    private void handleVersionInfo(Context context, UpdateInfo update, boolean notify, Market market) {
        // Returning here leaves the state CANCELED. That state is not active, so the next check
        // can still start.
        if (state.get() == State.CANCELED) return;
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null && update != null) {
            // WAITING is set whether or not an update exists, and it does not block later checks.
            state.set(State.WAITING);
            int currentVersionCode = packageInfo.versionCode;
            if (update.getCode() > currentVersionCode) {
                // A forced update skips the stored user choice entirely.
                if (update.isForce()) UpdateActivity.startUpdateActivity(context, update, market);
                else try {
                    UserAction lastAction = ApiClient.getGson().fromJson(preferences.getString("last_user_action", ""), UserAction.class);
                    // && binds tighter than ||, so the time limit applies only to LATER. An ACCEPT
                    // for the same code shows the screen again, because the app is still older
                    // than the server version.
                    boolean show = notify
                            || lastAction == null
                            || lastAction.getVersionCode() != update.getCode()
                            || lastAction.getAction() == UserAction.Action.ACCEPT
                            || lastAction.getAction() == UserAction.Action.LATER && DateTime.difference(lastAction.getDate(), Calendar.getInstance().getTime()) >= 3;

                    if (show) UpdateActivity.startUpdateActivity(context, update, market);
                } catch (Exception e) {
                    preferences.edit().remove("last_user_action").commit();
                }
            } else if (notify)
                ToastBuilder.getInstance().makeText(context, R.string.message_no_update).show();
        }
    }

    /**
     * Only UnknownHostException produces a user message. Any other failure resets the state to
     * IDLE without a toast.
     */
    private void handleCheckError(Context context, Throwable throwable, boolean notify) {
        if (throwable instanceof UnknownHostException)
            handleCheckError(context, context.getString(R.string.message_network_unavailable), notify);
        else state.set(State.IDLE);
    }

    /**
     * A null or empty message skips the toast. The state returns to IDLE either way, so the next
     * check can run.
     */
    private void handleCheckError(Context context, String message, boolean notify) {
        if (notify && StringUtils2Kt.isNotEmpty(message)) ToastBuilder.getInstance().makeText(context, message).show();
        state.set(State.IDLE);
    }

    /**
     * Opens the preferences itself because it can run before any checkForUpdate has done so in
     * this process. It keeps one slot and overwrites the previous choice with the action, the
     * version code and the current time.
     */
    void saveUserAction(Context context, UpdateInfo update, UserAction.Action action) {
        if (preferences == null)
            preferences = context.getSharedPreferences("application_update", Context.MODE_PRIVATE);

        preferences.edit().putString("last_user_action", ApiClient.getGson().toJson(new UserAction(action, update.getCode(), Calendar.getInstance().getTime()))).commit();
    }

    /**
     * The serialized names equal the constant names, so Gson writes each state as its own name.
     */
    public enum State {
        @SerializedName("IDLE")
        IDLE,

        @SerializedName("CHECKING")
        CHECKING,

        @SerializedName("WAITING")
        WAITING,

        @SerializedName("DOWNLOADING")
        DOWNLOADING,

        @SerializedName("CANCELED")
        CANCELED;

        /**
         * Only these two states make checkForUpdate return at once.
         */
        private boolean isActive() {
            return this == CHECKING || this == DOWNLOADING;
        }
    }

    /**
     * labelRes is 0 when the manifest label is a literal string rather than a resource. In that
     * case the non-localized label is used.
     */
    static String getAppName(Context context) {
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        final int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * The last choice the user made on the update screen, saved as JSON. versionCode ties the
     * choice to one release, and date is used for the LATER time check.
     */
    static class UserAction {
        private Action action;
        private int versionCode;
        private Date date;

        public UserAction(Action action, int versionCode, Date date) {
            this.action = action;
            this.versionCode = versionCode;
            this.date = date;
        }

        public Action getAction() {
            return action;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public Date getDate() {
            return date;
        }

        /**
         * Gson stores these as "1", "2" and "3" instead of the constant names.
         */
        public enum Action {
            @SerializedName("1")
            ACCEPT,

            @SerializedName("2")
            LATER,

            @SerializedName("3")
            IGNORE
        }
    }
}
