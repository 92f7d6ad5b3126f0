/*
 * Tracks whether one numbered hint has been shown, keeping a boolean per id in a private
 * preferences file shared by all instances. It also supplies the hint's text, parsed as HTML from
 * a string resource.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

public final class CoachMarkState {

    private static SharedPreferences preferences;

    private int id;
    private int textRes;

    private Context context;

    public CoachMarkState(Context context, int id, int textRes) {
        this.context = context;
        this.id = id;
        this.textRes = textRes;
    }

    public int getId() {
        return id;
    }

    /**
     * 以HTML解析文本资源
     */
    public CharSequence getText() {
        return Html.fromHtml(context.getString(textRes));
    }

    public synchronized boolean isShown() {
        // The key is the id as a decimal string, so id 7 is stored under "7". An id that was never
        // saved reads as false.
        return getPreferences().getBoolean(String.valueOf(getId()), false);
    }

    public synchronized void setShown(boolean shown) {
        // commit writes synchronously, so the flag is persisted before this returns.
        getPreferences().edit().putBoolean(String.valueOf(getId()), shown).commit();
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = context.getSharedPreferences("coachmark", Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
