/*
 * Coach mark that darkens the anchor's area with two holes, one over a start view and one over an
 * end view, plus text and an OK button that dismisses it. The content view is inflated during the
 * superclass constructor. applyBounds runs on show and before each draw; it sizes the window,
 * centres each hole on its view along the chosen orientation, and sets the overlay's gravity to
 * top or bottom. Click listeners for the two holes and for the area outside them come from the
 * Builder.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.valrito.coach_mark.DoublePunchHoleView;
import org.valrito.coach_mark.NoorCoachMark;

import org.valrito.noorhadith.R;

public class PunchHoleCoachMark extends AnchoredCoachMark {

    /**
     * Top-left corners of the start and end views as x then y, relative to the anchor, recomputed
     * on each applyBounds.
     */
    private final int[] startPosition = new int[2];
    private final int[] endPosition = new int[2];
    private final View startView;
    private final View endView;
    /**
     * Half of the start view's height plus half of gapSize, passed with the hole centre to
     * setFirstHole.
     */
    private float startHalfSize;
    private float endHalfSize;
    private final float gapSize;
    private DoublePunchHoleView punchHoleView;
    private Button okButton;
    private TextView contentText;
    private Interpolator interpolator;
    private NoorCoachMark.Orientation orientation;
    private final long timeout;
    private final int alignment;

    /**
     * super(builder) calls createContentView, which assigns punchHoleView, okButton and
     * contentText before this body runs. Those fields have no initializers, so the values survive
     * and the listeners below can be attached. An initializer on them would overwrite the values
     * after super returns.
     */
    protected PunchHoleCoachMark(Builder builder) {
        super(builder);
        gapSize = context.getResources().getDimension(R.dimen.punchhole_coach_mark_gap);
        interpolator = new AccelerateDecelerateInterpolator();
        startView = builder.startView;
        endView = builder.endView;
        punchHoleView.setOnFirstHoleClickListener(builder.firstClickListener);
        punchHoleView.setOnOutsideClickListener(builder.thirdClickListener);
        punchHoleView.setOnSecondHoleClickListener(builder.secondClickListener);
        punchHoleView.setBackgroundColor(builder.highlightColor);
        orientation = builder.getOrientation();
        timeout = builder.timeout;
        alignment = builder.alignment;
    }

    @Override
    protected View createContentView(CharSequence charSequence) {
        final DoublePunchHoleView layout = (DoublePunchHoleView)
                LayoutInflater.from(context).inflate(R.layout.double_punchhole_coach_mark, null);
        punchHoleView = layout;
        // Loaded from assets for this popup; the OK button and the content text share it.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dast_nevis.ttf");
        okButton = (Button) layout.findViewById(R.id.ok);
        okButton.setTypeface(typeface);
        // OK goes through dismiss, so the pre-draw listener and the timeout are removed as well.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentText = (TextView) layout.findViewById(R.id.content);
        contentText.setText(charSequence);
        contentText.setTypeface(typeface);

        return layout;
    }

    @Override
    protected PopupWindow createPopupWindow(View view) {
        // A wrap-content window that receives touches, including those outside it, and takes
        // focus.
        final PopupWindow popup = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void reset() {
    }

    @Override
    protected CoachMarkPopup.Bounds<Integer> computePopupBounds(CoachMarkPopup.Bounds<Integer> bounds) {
        // The popup bounds are the anchor bounds unchanged, so the overlay covers the rectangle
        // that computeAnchorBounds returned.
        return bounds;
    }

    @Override
    protected void applyBounds(CoachMarkPopup.Bounds<Integer> popupBounds, CoachMarkPopup.Bounds<Integer> anchorBounds) {
        // 控制窗口显示
        popup.update(popupBounds.x, popupBounds.y, popupBounds.width, popupBounds.height);

        // Horizontal places the start view at its left padding and the end view flush right, both
        // vertically centred. With a 400x100 anchor, 40x40 views and paddings of 8: start is (8,
        // 30), end is (400-40-8 = 352, 30), and the text keeps 8+40+10 = 58 px clear on each side.
        // Vertical centres both views horizontally, at the top and the bottom.
        switch (orientation) {
            case HORIZONTAL:
                startPosition[0] = startView.getPaddingLeft();
                startPosition[1] = anchor.getHeight() / 2 - startView.getLayoutParams().height / 2;
                endPosition[0] = anchor.getWidth() - endView.getLayoutParams().width - endView.getPaddingRight();
                endPosition[1] = anchor.getHeight() / 2 - endView.getLayoutParams().height / 2;
                contentText.setPadding(startView.getPaddingLeft() + startView.getLayoutParams().width + 10, 0,
                        endView.getPaddingRight() + endView.getLayoutParams().width + 10, 0);
                break;
            case VERTICAL:
                startPosition[0] = anchor.getWidth() / 2 - startView.getLayoutParams().width / 2;
                startPosition[1] = startView.getPaddingTop();
                endPosition[0] = anchor.getWidth() / 2 - endView.getLayoutParams().width / 2;
                endPosition[1] = anchor.getHeight() - endView.getLayoutParams().height - endView.getPaddingBottom();
                break;
        }

        // With views 40 px high and a gapSize of 10 px, each half-size is (40+10)/2 = 25.
        startHalfSize = (startView.getLayoutParams().height + gapSize) / 2;
        endHalfSize = (endView.getLayoutParams().height + gapSize) / 2;

        // Normally the hole sits at the start view's centre: 8 + 40/2 = 28. When shouldOffsetStart
        // holds, say for a 120 px wide view, the offset becomes startPosition[0] + 25 = 33 in
        // left-to-right layouts, giving startX 41. Under RTL it becomes 8 + 120 - 25 = 103, giving
        // 111.
        int startXOffset = shouldOffsetStart() ? (isRtl() ? startPosition[0] + startView.getLayoutParams().width - (int) startHalfSize : startPosition[0] + (int) startHalfSize) : startView.getLayoutParams().width / 2;

        int startX = startPosition[0] + startXOffset;
        int startY = startPosition[1] + startView.getLayoutParams().height / 2;
        int endX = endPosition[0] + endView.getLayoutParams().width / 2;
        int endY = endPosition[1] + endView.getLayoutParams().height / 2;

        boolean firstHoleVisible = punchHoleView.setFirstHole(startX, startY, startHalfSize);
        boolean secondHoleVisible = punchHoleView.setSecondHole(endX, endY, endHalfSize);

        // When both calls return false, the rest of the layout is skipped and the gravity keeps
        // its previous value.
        if (!(firstHoleVisible || secondHoleVisible)) return;

        if (shouldOffsetStart()) {
            reset();
        }

        // An alignment of 0 decides from the start hole's centre. With an anchor 100 high, startY
        // 28 is below 50, so position is 2 and the gravity is TOP; startY 50 gives 1 and BOTTOM.
        // Any value other than 2 gives BOTTOM.
        int position = alignment;
        if (position == 0) {
            position = startY < anchor.getHeight() / 2 ? 2 : 1;
        }

        if (position == 2) {
            float startGap = startHalfSize;
            punchHoleView.setGravity(Gravity.TOP);
        } else {
            anchor.getHeight();
            float startGap = startHalfSize;
            punchHoleView.setGravity(Gravity.BOTTOM);
        }

        float horizontalPadding = context.getResources().getDimension(R.dimen.punchhole_coach_mark_horizontal_padding);
        float verticalPadding = context.getResources().getDimension(R.dimen.punchhole_coach_mark_vertical_padding);
    }

    /**
     * True only when a timeout is set and the start view is wider than its height plus gapSize;
     * for example, 120 > 2 × 25.
     */
    private boolean shouldOffsetStart() {
        return timeout > 0 &&
                startView.getLayoutParams().width > startHalfSize * 2;
    }

    /**
     * Reports right-to-left only on API 17 and later; the && stops getLayoutDirection from being
     * called on older devices, which count as left-to-right.
     */
    private boolean isRtl() {
        Resources resources = anchor.getResources();
        Configuration config = resources.getConfiguration();
        return Build.VERSION.SDK_INT >= 17 && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static class Builder extends AnchoredCoachMark.AnchoredBuilder {

        protected View.OnClickListener firstClickListener, secondClickListener, thirdClickListener;
        protected View startView, endView;
        /**
         * The alpha byte 0xbf is 191 of 255, so the default highlight is black at about 75%
         * opacity.
         */
        protected int highlightColor = 0xbf000000;
        protected NoorCoachMark.Orientation orientation;
        protected long timeout;
        private int alignment = 0;
        private int popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        private int popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder(Context context, View anchor, CharSequence text) {
            super(context, anchor, text);
        }

        public Builder setStartView(View startView) {
            this.startView = startView;
            return this;
        }

        public Builder setEndView(View endView) {
            this.endView = endView;
            return this;
        }

        public Builder setFirstClickListener(View.OnClickListener l) {
            this.firstClickListener = l;
            return this;
        }

        public Builder setSecondClickListener(View.OnClickListener l) {
            this.secondClickListener = l;
            return this;
        }

        public Builder setThirdClickListener(View.OnClickListener l) {
            this.thirdClickListener = l;
            return this;
        }

        public Builder setOrientation(NoorCoachMark.Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        @Override
        public CoachMarkPopup build() {
            // Returns the popup without showing it; call show to display it.
            return new PunchHoleCoachMark(this);
        }

        public NoorCoachMark.Orientation getOrientation() {
            return orientation;
        }
    }
}
