/*
 * Keeps an ordered queue of coach marks, each pairing a target view with its state, text and click
 * listeners, and shows them one at a time as popups over the activity. Three parallel lists share
 * one index, so entries must be added through addCoachMark, which appends to all three together.
 * showNext walks forward from currentIndex, skips marks already shown or whose target is not fully
 * on screen, and builds a circular, rectangular or two-hole popup. With SHOW_ALL the popup's ok
 * button advances the queue; with SHOW_ONE each later showNext call moves on.
 */
package org.valrito.coach_mark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorhadith.R;
import unnamed.CoachMarkPopup;
import unnamed.CoachMarkState;
import unnamed.PunchHoleCoachMark;
import unnamed.PunchHoleCoachMark2;
import unnamed.RectanglePunchHoleCoachMark;

public class NoorCoachMark {


    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public enum Type {
        SHOW_ONE,
        SHOW_ALL
    }

    /**
     * Entry i describes coach mark i: the first view, an optional second view for a two-hole mark,
     * and the mark's text. addCoachMark stores null as the second view, so its entries take the
     * single-hole path in showNext.
     */
    private List<Pair<Pair<View, View>, CharSequence>> coachMarkViews = new ArrayList<>();
    /**
     * Uses the same index as coachMarkViews, holding the first-hole listener, the second-hole
     * listener and the overlay listener.
     */
    private List<Pair<Pair<View.OnClickListener, View.OnClickListener>, View.OnClickListener>> clickListeners = new ArrayList<>();

    private List<CoachMarkState> coachMarks = new ArrayList<>();
    private Type type;
    private Orientation orientation;
    private Activity activity;
    private Context appContext;
    private View anchorView;
    /**
     * Position of the next mark to consider. It only grows, so a mark skipped for being off screen
     * is not retried by later showNext calls.
     */
    private int currentIndex = 0;

    private Handler handler;

    public NoorCoachMark(Activity activity, View anchorView, Type type) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
        this.anchorView = anchorView;
        this.type = type;
        handler = new Handler(Looper.getMainLooper());
    }

    public void addCoachMark(View targetView, CoachMarkState coachMark) {
        addCoachMark(targetView, coachMark, null, null);
    }

    public void addCoachMark(View targetView, CoachMarkState coachMark, View.OnClickListener onCoachmarkClickListener1, View.OnClickListener onCoachmarkClickListener2) {
        // A null target is dropped silently, which keeps the three lists the same length.
        // coachMark must not be null, because its text is read here.
        if (targetView != null) {
            coachMarkViews.add(Pair.create(Pair.create(targetView, (View) null), coachMark.getText()));
            clickListeners.add(Pair.create(Pair.create(onCoachmarkClickListener1, (View.OnClickListener) null), onCoachmarkClickListener2));
            coachMarks.add(coachMark);
        }
    }

    public void showDelayed(long delay) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        }, delay);
    }

    /**
     * Shows the next coach mark that has not been shown yet and whose views are fully visible,
     * skipping the others.
     */
    public CoachMarkState showNext() {
        Log.e("coach mark", coachMarkViews.size() + "");
        Log.e("coach mark", "counter" + currentIndex + "");
        // Past the end of the queue the method returns null; that is also the result once every
        // remaining mark has been skipped.
        if (currentIndex < coachMarkViews.size()) {
            CoachMarkState coachMarkState = coachMarks.get(currentIndex);
            if (!coachMarkState.isShown() && isFullyVisible(coachMarkViews.get(currentIndex).first.first, coachMarkViews.get(currentIndex).first.second)) {

                Pair<Pair<View, View>, CharSequence> coachMarkView = coachMarkViews.get(currentIndex);
                Pair<Pair<View.OnClickListener, View.OnClickListener>, View.OnClickListener> onClickListeners = clickListeners.get(currentIndex);
                CoachMarkPopup coachMarkPopup;
                if (coachMarkView.first.second == null) {
                    coachMarkPopup = startSingleCoachMark(coachMarkView.first.first, coachMarkState, onClickListeners.first.first, onClickListeners.second);
                } else {
                    coachMarkPopup = startPairCoachMark(coachMarkView.first.first, coachMarkView.first.second, coachMarkState, onClickListeners.first.first, onClickListeners.first.second, onClickListeners.second);
                }

                // In SHOW_ONE the index is not advanced here. The start methods have already
                // marked the state shown, so the next showNext call skips this mark and moves on.
                if (type == Type.SHOW_ONE) {
                    Button button = (Button) coachMarkPopup.getContentView().findViewById(R.id.ok);
                    button.setText(appContext.getString(R.string.ok));
                } else if (type == Type.SHOW_ALL) {
                    final Button button = (Button) coachMarkPopup.getContentView().findViewById(R.id.ok);

                    // On the last mark the button keeps whatever text the popup supplies; earlier
                    // marks get the next label.
                    if (currentIndex < coachMarkViews.size() - 1) {
                        button.setText(appContext.getString(currentIndex < coachMarkViews.size() - 1 ? R.string.next : R.string.ok));
                    }
                    final CoachMarkPopup coachMarkPopup1 = coachMarkPopup;
                    // Dismisses the current popup before advancing, so only one coach mark is on
                    // screen at a time.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            coachMarkPopup1.dismiss();
                            currentIndex++;
                            showNext();
                        }
                    });
                }

                return coachMarkState;

            } else {
                // Skipped entries advance the index and recurse. For example, with marks 0, 1 and
                // 2 where mark 1 is off screen, pressing next on mark 0 sets the index to 1; the
                // recursion then moves to 2 and shows it.
                currentIndex++;
                return showNext();
            }
        }
        return null;
    }

    /**
     * Returns true at once when both views are given, so the checks below apply only to a single
     * view. That view must be attached under a ViewGroup parent, since the parent is cast for
     * isChildVisible.
     */
    private boolean isFullyVisible(View view1, View view2) {
        if (view1 == null) {
            return false;
        }
        if (view1 != null && view2 != null) {
            return true;
        }
        boolean b1 = isChildVisible((ViewGroup) view1.getParent(), view1);
        boolean b2 = true;
        if (view2 != null)
            b2 = isChildVisible((ViewGroup) view2.getParent(), view2);

        if (b1 && b2) {
            // The screen is taken as the display size from the origin, and a view passes only if
            // its on-screen bounds lie fully inside it. On a 1080x1920 display, a view at y 1800
            // that is 200 pixels tall ends at 2000 and fails.
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            Rect screen = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
            int[] onScreen1 = new int[2];
            view1.getLocationOnScreen(onScreen1);
            int[] onScreen2 = new int[2];
            if (view2 != null)
                view2.getLocationOnScreen(onScreen2);
            Rect elementA = new Rect(onScreen1[0], onScreen1[1],
                    onScreen1[0] + view1.getWidth(), onScreen1[1] + view1.getHeight());
            Rect elementB = null;
            if (view2 != null)
                elementB = new Rect(onScreen2[0], onScreen2[1],
                        onScreen2[0] + view2.getWidth(), onScreen2[1] + view2.getHeight());
            if (view2 != null && screen.contains(elementA) && screen.contains(elementB))
                return true;
            else if (screen.contains(elementA))
                return true;
        }
        return false;
    }

    // Checks recursively that the child is fully inside every ancestor and not clipped vertically
    private boolean isChildVisible(ViewGroup parent, View child) {
        // The recursion reaches the outermost ViewGroup first and checks containment on the way
        // back, from outermost ancestor to direct parent. Once one level fails, the inner levels
        // skip their check and pass false along.
        boolean b = true;
        if (parent.getParent() instanceof ViewGroup)
            b = isChildVisible((ViewGroup) parent.getParent(), child);
        if (b) {
            int[] onScreen = new int[2];
            parent.getLocationOnScreen(onScreen);
            Rect rctParent = new Rect(onScreen[0], onScreen[1],
                    onScreen[0] + parent.getWidth(), onScreen[1] + parent.getHeight());
            Rect rectChild = new Rect();
            child.getGlobalVisibleRect(rectChild);
            b = rctParent.contains(rectChild);
            Log.e("A", "b:" + b + " rectChild:" + rectChild.height() + " child:" + child.getHeight());
            // getGlobalVisibleRect reports only the visible part, so a 100-pixel-tall child with
            // 40 pixels scrolled away reports 60 and fails here.
            b = b && rectChild.height() == child.getHeight();
        }
        return b;
    }


    private CoachMarkPopup startSingleCoachMark(final View holeView, final CoachMarkState coachMarkState, View.OnClickListener onPunchHoleClickListener, final View.OnClickListener onCoachmarkClickListener) {
        // Width over height decides the shape: 120x100 gives 1.2 and a circle, while 300x100 gives
        // 3 and a rectangle. A zero height yields Infinity or NaN, which fails both bounds and
        // picks the rectangle.
        float ratio = (float) holeView.getWidth() / holeView.getHeight();
        final CoachMarkPopup popup;
        // Nearly square views get a circular hole, others a rectangular one
        if (ratio > .5f && ratio < 1.5f) {
            popup = new PunchHoleCoachMark2.PunchHoleBuilder(appContext, anchorView, coachMarkState.getText())
                    .setAnchorView(holeView)
                    .setPunchHoleClickListener(onPunchHoleClickListener)
                    .setOverlayClickListener(onCoachmarkClickListener)
                    .setDuration(0L)
                    .build();
        } else {
            popup = new RectanglePunchHoleCoachMark.RectanglePunchHoleBuilder(appContext, anchorView, coachMarkState.getText())
                    .setAnchorView(holeView)
                    .setPunchHoleClickListener(onPunchHoleClickListener)
                    .setOverlayClickListener(onCoachmarkClickListener)
                    .setDuration(0L)
                    .build();
        }
        // The state is marked shown as soon as the popup is built, before the posted show runs, so
        // showNext will not pick this mark again even while the show is pending.
        coachMarkState.setShown(true);
        // Showing is posted to the window's root view so it runs after the current message. This
        // lets showNext set the button text before the popup appears.
        activity.getWindow().getDecorView().getRootView().post(new Runnable() {
            @Override
            public void run() {
                popup.show();
            }
        });
        return popup;
    }

    /**
     * Builds a two-hole popup over startView and endView and passes the orientation field through.
     * The first and second listeners go to the holes, and the third goes to the overlay.
     */
    private CoachMarkPopup startPairCoachMark(final View startView, final View endView, final CoachMarkState coachMarkState, View.OnClickListener onFirstView, final View.OnClickListener onSecondView, final View.OnClickListener onCoachmarkClickListener) {
        final CoachMarkPopup popup = new PunchHoleCoachMark.Builder(appContext, anchorView, coachMarkState.getText())
                .setStartView(startView)
                .setEndView(endView)
                .setOrientation(orientation)
                .setFirstClickListener(onFirstView)
                .setSecondClickListener(onSecondView)
                .setThirdClickListener(onCoachmarkClickListener)
                .setDuration(0L)
                .build();
        coachMarkState.setShown(true);
        activity.getWindow().getDecorView().getRootView().post(new Runnable() {
            @Override
            public void run() {
                popup.show();
            }
        });
        return popup;
    }
}
