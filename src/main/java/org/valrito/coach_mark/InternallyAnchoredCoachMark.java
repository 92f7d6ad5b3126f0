/*
 * Places the popup over a fractional sub-rectangle of the anchor view: relativeDimens gives x, y,
 * width and height as fractions of the anchor's measured size, and calculateDimens scales them to
 * pixels at the anchor's on-screen position.
 */
package org.valrito.coach_mark;

import android.content.Context;
import android.view.View;

public abstract class InternallyAnchoredCoachMark extends CoachMark {

    public final CoachMarkDimens<Float> relativeDimens;

    public InternallyAnchoredCoachMark(InternallyAnchoredCoachMarkBuilder builder) {
        super(builder);
        this.relativeDimens = builder.relativeDimens;
    }

    @Override
    public CoachMarkDimens<Integer> calculateDimens() {
        final int[] contentPos = new int[2];
        final int[] rootPos = new int[2];
        anchorView.getLocationOnScreen(contentPos);
        View rootView = parentView.getRootView();
        // Unless the anchor is its own root, y is made relative to the root view's top on screen;
        // x stays in screen coordinates.
        if (rootView != parentView) {
            rootView.getLocationOnScreen(rootPos);
            contentPos[1] -= rootPos[1];
        }
        // Fractions scale the measured size; e.g. a width fraction of 0.5 on a 720 px anchor gives
        // 360, and an x fraction of 0.25 adds 180 to the anchor's left.
        final int popupWidth = (int) (relativeDimens.width * anchorView.getMeasuredWidth());
        final int popupHeight = (int) (relativeDimens.height * anchorView.getMeasuredHeight());
        final int originX = (int) (contentPos[0] + relativeDimens.x * anchorView.getMeasuredWidth());
        final int originY = (int) (contentPos[1] + relativeDimens.y * anchorView.getMeasuredHeight());
        return new CoachMarkDimens<>(originX, originY, popupWidth, popupHeight);
    }

    public abstract static class InternallyAnchoredCoachMarkBuilder extends CoachMarkBuilder {

        public CoachMarkDimens<Float> relativeDimens;

        public InternallyAnchoredCoachMarkBuilder(Context context, View anchorView, CharSequence text) {
            super(context, anchorView, text);
            // The default covers the whole anchor: origin 0,0 with full width and height.
            this.relativeDimens = new CoachMarkDimens<>(0.0f, 0.0f, 1.0f, 1.0f);
        }
    }

}
