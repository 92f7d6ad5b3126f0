/*
 * Pairs a numeric id with an HTML string resource for one coach-mark hint, and records whether the
 * hint was seen in a private preferences file under the id as a string key.
 */
package org.valrito.coach_mark;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

public final class CoachMarkItem {

    public Context context;
    public int id;
    public int textResId;
    /**
     * Shared by all items and created lazily on the first setSeen, from the context of whichever
     * item calls first.
     */
    public static SharedPreferences preferences;

    public CoachMarkItem(Context context, int id, int textResId) {
        this.context = context;
        this.id = id;
        this.textResId = textResId;
    }

    public CharSequence getText() {
        return Html.fromHtml(context.getString(textResId));
    }

    public synchronized void setSeen(boolean seen) {
        if (preferences == null)
            preferences = context.getSharedPreferences("coachmark", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before setSeen returns.
        preferences.edit().putBoolean(String.valueOf(id), seen).commit();
    }
}
