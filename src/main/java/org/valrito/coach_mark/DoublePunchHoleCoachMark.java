/*
 * Coach mark over the anchor area that cuts two circular holes around two target views, with a
 * text and an OK button between them. The superclass constructor inflates the content through
 * createContentView, so punchHoleView already exists when this constructor attaches click
 * listeners and colour to it. adjustDimens passes dimensions through unchanged. updateLayout then
 * computes each hole's centre and radius from the targets' layout params, their padding and the
 * anchor's size, and picks top or bottom gravity from where the first hole lies.
 */
package org.valrito.coach_mark;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.valrito.noorhadith.R;

public class DoublePunchHoleCoachMark extends InternallyAnchoredCoachMark {

    public Button okButton;
    public TextView contentView;
    public DoublePunchHoleView punchHoleView;

    public NoorCoachMark.Orientation orientation;
    public final View firstTarget;

    public final View secondTarget;

    /**
     * Top-left of each target relative to the anchor, as {x, y}; rewritten on each updateLayout.
     */
    public final int[] firstPosition = new int[2];
    public final int[] secondPosition = new int[2];

    public float firstHoleRadius;
    public float secondHoleRadius;
    /**
     * Extra diameter around each target, read from a dimension resource; it widens each hole's
     * radius by half its value.
     */
    public final float gap;

    public DoublePunchHoleCoachMark(CoachMarkBuilder builder) {
        super(builder);
        new AccelerateDecelerateInterpolator();
        gap = context.getResources().getDimension(R.dimen.punchhole_coach_mark_gap);
        firstTarget = builder.firstTarget;
        secondTarget = builder.secondTarget;
        // punchHoleView is already set here because the super constructor ran createContentView.
        punchHoleView.setOnFirstHoleClickListener(builder.firstClickListener);
        punchHoleView.setOnOutsideClickListener(builder.okClickListener);
        punchHoleView.setOnSecondHoleClickListener(builder.secondClickListener);
        punchHoleView.setBackgroundColor(builder.backgroundColor);
        orientation = builder.orientation;
    }

    @Override
    public View createContentView(CharSequence text) {
        // Inflated without a parent, so the layout root's own params are not applied and the popup
        // decides its size.
        punchHoleView = (DoublePunchHoleView) LayoutInflater.from(context).inflate(R.layout.double_punchhole_coach_mark, null);
        // Loads the font straight from assets each time a coach mark is built, outside
        // FontManager's cache.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/dast_nevis.ttf");
        okButton = punchHoleView.findViewById(R.id.ok);
        okButton.setTypeface(font);
        // OK always dismisses, whatever listeners the builder supplied.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView = (TextView) punchHoleView.findViewById(R.id.content);
        contentView.setText(text);
        contentView.setTypeface(font);
        return punchHoleView;
    }

    @Override
    public PopupWindow createPopupWindow(View contentView) {
        // Starts as WRAP_CONTENT; show and updateLayout later apply the computed width and size.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Touchable, outside-touchable and focusable, so the popup takes touches, and with the
        // transparent background set by CoachMark an outside tap can close it.
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    @Override
    public void updateLayout(CoachMarkDimens<Integer> validDims, CoachMarkDimens<Integer> desiredDims) {
        // Keeps the popup matched to the valid dimensions on every pass, including pre-draw
        // passes.
        popupWindow.update(validDims.x, validDims.y, validDims.width, validDims.height);
        // ordinal 0 places the targets left and right, ordinal 1 places them at the top and bottom
        switch (this.orientation.ordinal()) {
            case 0:
                // Left and right case: the first target sits at its left padding and the second at
                // the right edge minus its width and right padding, both centred vertically; e.g.
                // an anchor height of 400 and a target height of 60 give y = 200 - 30 = 170.
                firstPosition[0] = firstTarget.getPaddingLeft();
                firstPosition[1] = this.anchorView.getHeight() / 2 - this.firstTarget.getLayoutParams().height / 2;
                secondPosition[0] = this.anchorView.getWidth() - this.secondTarget.getLayoutParams().width - secondTarget.getPaddingRight();
                secondPosition[1] = this.anchorView.getHeight() / 2 - this.secondTarget.getLayoutParams().height / 2;
                // Pads the text to clear both targets plus 10 px on each side; e.g. a padding of
                // 16 and a width of 48 give 74.
                contentView.setPadding(firstTarget.getPaddingLeft() + firstTarget.getLayoutParams().width + 10, 0, secondTarget.getPaddingRight() + secondTarget.getLayoutParams().width + 10, 0);
                break;
            case 1:
                // Top and bottom case: both targets are centred horizontally, the first at its top
                // padding and the second at the bottom; the text padding stays as it was.
                firstPosition[0] = this.anchorView.getWidth() / 2 - this.firstTarget.getLayoutParams().width / 2;
                firstPosition[1] = firstTarget.getPaddingTop();
                secondPosition[0] = this.anchorView.getWidth() / 2 - this.secondTarget.getLayoutParams().width / 2;
                secondPosition[1] = this.anchorView.getHeight() - this.secondTarget.getLayoutParams().height - secondTarget.getPaddingBottom();
                break;
            default:
                break;
        }
        // Radius is half of the target height plus the gap, in float; e.g. a height of 48 and a
        // gap of 16 give 32. Height is used in both orientations.
        firstHoleRadius = (this.firstTarget.getLayoutParams().height + gap) / 2;
        secondHoleRadius = (this.secondTarget.getLayoutParams().height + gap) / 2;
        // Hole centre: the anchor-relative position plus half the target size.
        // E.g. 20 + 50 gives 70.
        int firstX = (int) (this.firstPosition[0] + this.firstTarget.getLayoutParams().width / 2);
        // Integer division truncates the half size; e.g. a height of 45 adds 22.
        int firstY = this.firstPosition[1] + this.firstTarget.getLayoutParams().height / 2;
        int secondX = (int) (this.secondPosition[0] + this.secondTarget.getLayoutParams().width / 2);
        int secondY = this.secondPosition[1] + this.secondTarget.getLayoutParams().height / 2;

        // Each setter reports whether its hole changed, and both are called on every pass.
        boolean firstHoleChanged = punchHoleView.setFirstHole(firstX, firstY, firstHoleRadius);

        boolean secondHoleChanged = punchHoleView.setSecondHole(secondX, secondY, secondHoleRadius);

        boolean doPostRedraw = firstHoleChanged | secondHoleChanged;

        // Gravity is recomputed only when a hole moved or resized, so passes where nothing changed
        // stop here.
        if (doPostRedraw) {
            final int verticalThreshold = this.anchorView.getHeight() / 2;
            // Gravity.TOP (48) when the first hole's centre is in the upper half, otherwise
            // Gravity.BOTTOM (80); e.g. an anchor height of 400 gives a threshold of 200, so
            // firstY 170 selects TOP.
            if (firstY < verticalThreshold) {
                punchHoleView.setGravity(48);
            } else {
                punchHoleView.setGravity(80);
            }
            context.getResources().getDimension(R.dimen.punchhole_coach_mark_horizontal_padding);
            context.getResources().getDimension(R.dimen.punchhole_coach_mark_vertical_padding);
        }
    }

    @Override
    public CoachMarkDimens<Integer> adjustDimens(CoachMarkDimens<Integer> desiredDimensions) {
        return desiredDimensions;
    }

    public static class CoachMarkBuilder extends InternallyAnchoredCoachMarkBuilder {

        public NoorCoachMark.Orientation orientation;
        /**
         * Both targets must be set before building, because updateLayout reads their layout params
         * on every pass.
         */
        public View firstTarget;
        public View secondTarget;
        public View.OnClickListener firstClickListener;
        public View.OnClickListener secondClickListener;
        public View.OnClickListener okClickListener;
        public int backgroundColor = 0xbf000000;

        public CoachMarkBuilder(Context context, View anchorView, CharSequence text) {
            super(context, anchorView, text);
        }
    }


}
