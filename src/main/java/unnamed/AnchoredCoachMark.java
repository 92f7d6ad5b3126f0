/*
 * Positions a coach mark over part of its anchor view, with that part given as fractions of the
 * anchor's measured size. The builder holds the fractions, which default to the whole anchor, and
 * the constructor copies them. computeAnchorBounds turns them into pixel bounds from the anchor's
 * on-screen location.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public abstract class AnchoredCoachMark extends CoachMarkPopup {

    private final Bounds<Float> relativeBounds;

    protected AnchoredCoachMark(final AnchoredBuilder builder) {
        super(builder);
        relativeBounds = builder.relativeBounds;
    }

    /**
     * Screen y is made relative to the target's root view when the target is not its own root,
     * while x stays absolute. Products are cast to int, so fractions truncate. Example: anchor at
     * (40, 300), root at y 80, anchor measuring 200x100, fractions (0.5, 0, 0.5, 1): x 140, y 220,
     * width 100, height 100.
     */
    @Override
    protected Bounds<Integer> computeAnchorBounds() {
        final int[] rootLocation = new int[2];
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        final View rootView = target.getRootView();
        if (rootView != target) {
            rootView.getLocationOnScreen(rootLocation);
            location[1] -= rootLocation[1];
        }
        int width = (int) (anchor.getMeasuredWidth() * relativeBounds.width),
                height = (int) (anchor.getMeasuredHeight() * relativeBounds.height), x = (int) (location[0] +
                relativeBounds.x * anchor.getMeasuredWidth()), y = (int) (location[1] + relativeBounds.y *
                anchor.getMeasuredHeight());
        return new Bounds<>(x, y, width, height);
    }


    public static abstract class AnchoredBuilder extends CoachMarkPopup.Builder {

        /**
         * Fractions of the anchor's measured size, in x, y, width, height order; the default
         * covers the whole anchor.
         */
        protected Bounds<Float> relativeBounds = new Bounds<>(0.0f, 0.0f, 1.0f, 1.0f);

        public AnchoredBuilder(final Context context, final View anchor, CharSequence message) {
            super(context, anchor, message);
        }

    }

}
