/*
 * Base for a popup hint anchored to a view. show computes the desired dimensions, lets the
 * subclass adjust them and lay out, schedules an optional auto-dismiss and shows the popup. It
 * then registers a pre-draw listener that repeats the calculate, adjust and update cycle on every
 * redraw of the anchor. dismiss undoes show by removing the listener and any pending auto-dismiss,
 * then closing the popup.
 */
package org.valrito.coach_mark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import org.valrito.noorhadith.R;

public abstract class CoachMark {

    public final Context context;
    public final long displayDuration;
    public final View parentView;
    public final View anchorView;
    public final PopupWindow popupWindow;
    /**
     * Set by show only when displayDuration is positive, and replaced on each show.
     */
    public Runnable dismissRunnable;

    public final ViewTreeObserver.OnPreDrawListener preDrawListener;

    public CoachMark(CoachMarkBuilder builder) {
        this.anchorView = builder.anchorView;
        this.context = builder.context;
        this.displayDuration = builder.duration;
        // The anchor also acts as the parent for showAtLocation and as the view whose root
        // supplies the offset in subclasses.
        this.parentView = anchorView;
        final float paddingPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                this.context.getResources().getDisplayMetrics());
        // Subclass hooks run here, during super construction, so any field that a subclass sets in
        // its own initializers or constructor is not yet set inside createContentView or
        // createPopupWindow.
        this.popupWindow = createPopupWindow(createContentView(builder.text));
        this.popupWindow.setAnimationStyle(R.style.CoachMarkAnimation);
        this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Created now but registered only in show, once the popup is visible.
        preDrawListener = new CoachMarkPreDrawListener();
    }

    public void dismiss() {
        anchorView.destroyDrawingCache();
        final ViewTreeObserver viewTreeObserver = anchorView.getViewTreeObserver();
        // Unregister first so no further pre-draw pass lays out a popup that is being dismissed.
        viewTreeObserver.removeOnPreDrawListener(preDrawListener);
        // Cancels a pending auto-dismiss so it cannot fire after this dismiss.
        popupWindow.getContentView().removeCallbacks(dismissRunnable);
        popupWindow.dismiss();
    }

    public View getContentView() {
        return popupWindow.getContentView();
    }

    public void show() {
        anchorView.getWindowVisibleDisplayFrame(new Rect());
        final CoachMarkDimens<Integer> originalDims = calculateDimens();
        CoachMarkDimens<Integer> validDimens = adjustDimens(originalDims);
        // Subclasses receive both sets of dimensions: the valid ones for placement and the
        // original, desired ones for reference.
        updateLayout(validDimens, originalDims);
        // Zero or a negative duration keeps the popup open until it is dismissed some other way;
        // the builder default is 20000 ms.
        if (displayDuration > 0) {
            dismissRunnable = new Runnable() {

                @Override
                public void run() {
                    // Skips the dismiss when the popup was already closed by other means.
                    if (popupWindow.isShowing()) {
                        dismiss();
                    }
                }
            };
            // The delay is in milliseconds and counts from this call, just before the popup is
            // shown.
            getContentView().postDelayed(dismissRunnable, displayDuration);
        }
        popupWindow.setWidth(validDimens.width);
        // Gravity 0 is Gravity.NO_GRAVITY, so x and y are offsets from the top-left of the
        // parent's window.
        popupWindow.showAtLocation(parentView, 0, validDimens.x,
                validDimens.y);
        final ViewTreeObserver viewTreeObserver = anchorView.getViewTreeObserver();
        // Registered after showing, so each later redraw of the anchor repositions the popup.
        viewTreeObserver.addOnPreDrawListener(preDrawListener);
    }

    public abstract View createContentView(CharSequence text);

    public abstract PopupWindow createPopupWindow(View contentView);

    /**
     * Desired popup position and size in pixels, recomputed on every show and every pre-draw pass.
     */
    public abstract CoachMarkDimens<Integer> calculateDimens();

    /**
     * this is the dimension that the popupWindow displays in.
     *
     * @param desiredDimensions desired dimensions for the popup window
     * @return real dimensions of window that best fits the desired dimensions
     */
    public abstract CoachMarkDimens<Integer> adjustDimens(CoachMarkDimens<Integer> desiredDimensions);

    /**
     * Called on every show and pre-draw pass with the adjusted and the desired dimensions;
     * subclasses place their content here.
     */
    public abstract void updateLayout(CoachMarkDimens<Integer> validDimens, CoachMarkDimens<Integer> desiredDimens);

    public static abstract class CoachMarkBuilder {
        public Context context;
        public View anchorView;
        public CharSequence text;
        /**
         * In milliseconds: 20000 auto-dismisses after 20 seconds, and zero or less disables the
         * auto-dismiss.
         */
        public long duration = 20000;

        public CoachMarkBuilder(Context context, View anchorView, CharSequence text) {
            this.context = context;
            this.anchorView = anchorView;
            this.text = text;
        }
    }

    /**
     * Immutable holder for x, y, width and height: Integer for pixel values, Float for the
     * fractions used by InternallyAnchoredCoachMark.
     */
    public static class CoachMarkDimens<T extends Number> {
        public final T x;
        public final T y;
        public final T width;
        public final T height;

        public CoachMarkDimens(T x, T y, T width, T height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    public class CoachMarkPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            // A hidden or missing anchor ends the coach mark instead of positioning it over
            // nothing.
            if (anchorView == null || !anchorView.isShown()) {
                dismiss();
            } else {
                final CoachMarkDimens<Integer> originalDims = calculateDimens();
                final CoachMarkDimens<Integer> validDims = adjustDimens(originalDims);
                updateLayout(validDims, originalDims);
                popupWindow.update(validDims.x, validDims.y, validDims.width, validDims.height);
            }
            // Returning true lets the current draw pass proceed.
            return true;
        }
    }
}
