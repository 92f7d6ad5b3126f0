/*
 * Shows a coach mark as a dimmed overlay over the anchor bounds, with a rectangular hole matching
 * one view's on-screen rectangle, a message, and an OK button that dismisses it. createContentView
 * inflates the overlay; the constructor then wires its click listeners and background colour.
 * applyBounds positions the popup, sets the hole rectangle relative to the anchor, and pads the
 * message above or below the hole depending on where the hole's centre lies. A positive duration
 * starts a one-time animation of the view's circleCenterX property across the hole and back.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.valrito.coach_mark.RectanglePunchHoleView;

import org.valrito.noorhadith.R;

public class RectanglePunchHoleCoachMark extends AnchoredCoachMark {
    private final View anchorView;


    private RectanglePunchHoleView punchHoleView;
    private Button okButton;
    private float arrowOffset;
    private final int[] anchorLocation = new int[2];
    private final int[] rootLocation = new int[2];
    private AnimatorSet animatorSet;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final float gap = context.getResources().getDimension(R.dimen.punchhole_coach_mark_gap);
    private final long duration4;
    private final int gravityMode;

    /**
     * punchHoleView is read here but assigned only in createContentView. It has no field
     * initializer, so a value stored while super(builder) runs is kept.
     */
    protected RectanglePunchHoleCoachMark(final RectanglePunchHoleBuilder builder) {
        super(builder);
        anchorView = builder.anchorView;
        punchHoleView.setOnHoleClickListener(builder.punchHoleClickListener);
        punchHoleView.setOnOutsideClickListener(builder.overlayClickListener);
        punchHoleView.setBackgroundColor(builder.backgroundColor);
        // A duration of 0 or less disables the animation through isArrowVisible.
        duration4 = builder.duration5;
        gravityMode = builder.gravityMode;
    }

    @Override
    protected View createContentView(final CharSequence message) {

        punchHoleView = ((RectanglePunchHoleView) LayoutInflater.from(context).inflate(R.layout.reactanlge_punchhole_coach_mark, null));
        final Typeface fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/dast_nevis.ttf");
        okButton = (Button) punchHoleView.findViewById(R.id.ok);
        okButton.setTypeface(fontLight);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismiss();
            }
        });

        final TextView contentView = (TextView) punchHoleView.findViewById(R.id.content);
        contentView.setText(message);
        contentView.setTypeface(fontLight);


        return punchHoleView;
    }

    @Override
    protected PopupWindow createPopupWindow(final View contentView) {
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    @Override
    protected void applyBounds(final Bounds<Integer> positionAndSize, final Bounds<Integer> anchorBounds) {
        popup.update(positionAndSize.x, positionAndSize.y, positionAndSize.width,
                positionAndSize.height);
        anchorView.getLocationOnScreen(anchorLocation);
        anchor.getLocationOnScreen(rootLocation);
        // Fixed 10 px value. It is passed to setRect, used as the gap below the hole, and used as
        // the animation's inset from each side.
        arrowOffset = 10;
        final int arrowWidth, arrowHeight;
        // The rectangle is never offset: anchorLocation already holds the anchor's screen x.
        arrowWidth = 0;
        arrowHeight = 0;

        // Hole rectangle in coordinates relative to the anchor. Example: anchorView at (100, 500),
        // anchor at (0, 80), size 300x60 gives the rectangle (100, 420, 400, 480).
        int relativeRight = anchorLocation[0] - rootLocation[0] + arrowWidth;
        int relativeTop = anchorLocation[1] - rootLocation[1] + arrowHeight;

        // When setRect reports false, this pass skips the animation and the padding.
        if (!punchHoleView.setRect(relativeRight, relativeTop, relativeRight + anchorView.getWidth(), relativeTop + anchorView.getHeight(), arrowOffset))
            return;

        // The animator is built only once per coach mark, so later passes do not restart it.
        if (isArrowVisible()) {
            startAnimation();
        }
        // The choice uses the rectangle's centre. Example: anchor 1000 high, rectangle top 420 and
        // height 60: the centre 450 is above 500, so mode 0 picks 2.
        int gravity = gravityMode;
        int paddingTop = 0;
        int paddingBottom = 0;
        // mode 0 picks the side itself: 2 puts the text below the hole, 1 above it
        if (gravityMode == 0)
            gravity = (relativeTop + anchorView.getHeight() / 2 < anchor.getHeight() / 2) ? 2 : 1;

        if (gravity == 2) {
            // The text starts 10 pixels below the rectangle's bottom edge.
            paddingTop = (int) (relativeTop + anchorView.getHeight() + arrowOffset);
            punchHoleView.setGravity(Gravity.TOP);
        } else {
            // The text ends half the view's height above the rectangle top. Example: anchor 1000
            // high, top 700, height 60: paddingBottom is 1000 - 730 + 60 = 330, so the text stops
            // at y 670.
            paddingBottom = anchor.getHeight() - (relativeTop + anchorView.getHeight() / 2) + anchorView.getHeight();
            punchHoleView.setGravity(Gravity.BOTTOM);
        }
        final int padding = (int) context.getResources().getDimension(R.dimen.punchhole_coach_mark_horizontal_padding);
        final int paddingVertical = (int) context.getResources().getDimension(R.dimen.punchhole_coach_mark_vertical_padding);
        // The resource vertical padding is added on both sides, on top of the computed offset.
        punchHoleView.setPadding(padding, paddingVertical + paddingTop, padding, paddingVertical + paddingBottom);

    }

    /**
     * Moves circleCenterX from 10 px inside the leading edge to 10 px inside the trailing edge,
     * then back. Each leg takes half of duration4. ObjectAnimator needs a matching setter on
     * RectanglePunchHoleView.
     */
    @TargetApi(11)
    private void startAnimation() {
        if (isArrowVisible() && animatorSet == null) {
            final int circleLeft = anchorLocation[0] + (int) arrowOffset;
            final int circleRight = anchorLocation[0] + anchorView.getWidth() - (int) arrowOffset;
            final int circleStart;
            final int circleEnd;

            circleStart = isRtl() ? circleRight : circleLeft;
            circleEnd = isRtl() ? circleLeft : circleRight;


            final ValueAnimator[] animators = new ValueAnimator[]{
                    ObjectAnimator.ofInt(punchHoleView, "circleCenterX", circleStart, circleEnd),
                    ObjectAnimator.ofInt(punchHoleView, "circleCenterX", circleEnd, circleStart)};

            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animators);
            animatorSet.setDuration(duration4 / 2);
            animatorSet.setInterpolator(interpolator);
            animatorSet.start();
        }
    }

    /**
     * Needs a positive duration and a view wider than 20 px, twice the fixed offset.
     */
    private boolean isArrowVisible() {
        return duration4 > 0 && arrowOffset * 2 < anchorView.getWidth();
    }

    /**
     * Layout direction is only read on API 17 and above, so older devices always count as
     * left-to-right.
     */
    private boolean isRtl() {
        final Configuration config = anchor.getResources().getConfiguration();

        return Build.VERSION.SDK_INT >= 17 && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The popup takes exactly the anchor bounds, so the overlay covers the chosen part of the
     * anchor.
     */
    @Override
    protected Bounds<Integer> computePopupBounds(Bounds<Integer> anchor) {
        return anchor;
    }


    public static class RectanglePunchHoleBuilder extends AnchoredCoachMark.AnchoredBuilder {

        protected View.OnClickListener overlayClickListener,
                punchHoleClickListener;
        /**
         * ARGB colour: black with alpha 0xbf, about 75 % opaque.
         */
        protected int backgroundColor = 0xbf000000;

        protected View anchorView;

        /**
         * Defaults to 0, which disables the animation.
         */
        protected long duration5;
        private int gravityMode = 0;
        private int width = WindowManager.LayoutParams.MATCH_PARENT,
                height = WindowManager.LayoutParams.WRAP_CONTENT;


        public RectanglePunchHoleBuilder(final Context context, final View anchor, CharSequence message) {
            super(context, anchor, message);
        }

        /**
         * This is the view whose rectangle becomes the hole. applyBounds reads its location and
         * size, so it must be set before the popup is laid out.
         */
        public RectanglePunchHoleBuilder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public RectanglePunchHoleBuilder setPunchHoleClickListener(View.OnClickListener onClickListener) {
            this.punchHoleClickListener = onClickListener;
            return this;
        }

        public RectanglePunchHoleBuilder setOverlayClickListener(View.OnClickListener onClickListener) {
            this.overlayClickListener = onClickListener;
            return this;
        }

        @Override
        public CoachMarkPopup build() {
            return new RectanglePunchHoleCoachMark(this);
        }
    }
}
