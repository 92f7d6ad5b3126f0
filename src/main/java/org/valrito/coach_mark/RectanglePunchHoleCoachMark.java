/*
 * Shows a tutorial popup that dims the screen except for a rounded-rectangle hole exactly covering
 * a target view, with a message and an OK button that dismisses it. createContentView inflates the
 * layout and keeps its RectanglePunchHoleView in holeView. The constructor then wires that view
 * with the builder's listeners and colour, so holeView must be set once super(builder) returns.
 * Each updateLayout call redraws the hole over the target, measured relative to the inherited
 * anchorView, and pads the message to sit below or above the hole.
 */
package org.valrito.coach_mark;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.valrito.noorhadith.R;

public class RectanglePunchHoleCoachMark extends InternallyAnchoredCoachMark {

    /**
     * The target view the hole frames. It comes from the builder's anchorView5, which must be
     * filled in before construction.
     */
    public final View anchorView4;
    /**
     * Reused buffers for getLocationOnScreen; index 0 is x and 1 is y.
     */
    public final int[] anchorLocation = new int[2];
    public final int[] parentLocation = new int[2];
    /**
     * Corner radius of the hole. Each layout fixes it at 10 px, and it is also added to the top
     * padding.
     */
    public float radius;
    public RectanglePunchHoleView holeView;
    public Button okButton;
    public Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public RectanglePunchHoleCoachMark(CoachMarkBuilder builder) {
        super(builder);
        context.getResources().getDimension
                (R.dimen.punchhole_coach_mark_gap);
        anchorView4 = builder.anchorView5;
        // holeView is assigned only by createContentView, so that method must already have run
        // during super(builder).
        holeView.setOnHoleClickListener(builder.holeClickListener);
        holeView.setOnOutsideClickListener(builder.backgroundClickListener);
        holeView.setBackgroundColor(builder.backgroundColor);
    }

    @Override
    public View createContentView(final CharSequence content) {
        final RectanglePunchHoleView coachMarkLayout = (RectanglePunchHoleView) LayoutInflater.from(context).inflate(R.layout.reactanlge_punchhole_coach_mark, null);

        holeView = coachMarkLayout;

        // The font is loaded from the app assets on every call, and createFromAsset throws if the
        // asset is missing.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/dast_nevis.ttf");

        okButton = (Button) coachMarkLayout.findViewById(R.id.ok);
        okButton.setTypeface(tf);
        // OK always dismisses the coach mark, whatever the hole and background listeners do.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView contentTextView = (TextView) coachMarkLayout.findViewById(R.id.content);
        contentTextView.setText(content);
        contentTextView.setTypeface(tf);

        return coachMarkLayout;
    }

    @Override
    public PopupWindow createPopupWindow(View contentView) {
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touchable and outside-touchable let taps reach the content and the area around it, and
        // focusable gives the window input focus.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    @Override
    public CoachMarkDimens<Integer> adjustDimens(CoachMarkDimens<Integer> defaultDimens) {
        // The default dimensions are used unchanged.
        return defaultDimens;
    }

    @Override
    public void updateLayout(CoachMarkDimens<Integer> defaultDimens, CoachMarkDimens<Integer> finalDimens) {
        // Resizes the window, then reads both positions fresh so that a moved target is followed.
        popupWindow.update(defaultDimens.x, defaultDimens.y, defaultDimens.width, defaultDimens.height);
        anchorView4.getLocationOnScreen(anchorLocation);
        anchorView.getLocationOnScreen(parentLocation);
        radius = 10;
        int x, y;
        // x and y are the target's top-left corner relative to anchorView; a target at screen (40,
        // 700) with anchorView at (0, 100) gives x = 40 and y = 600.
        x = anchorLocation[0] - parentLocation[0] + 0;
        y = anchorLocation[1] - parentLocation[1];
        // The hole and padding are reset on every call, with no check for whether anything
        // changed.
        float stroke_radius = radius;
        // Rounded-rectangle hole covering the anchor view
        holeView.setRect(x, y, x + anchorView4.getWidth(), y + anchorView4.getHeight(), stroke_radius);
        // Top is decided by the target's vertical centre against the middle of anchorView. A 60 px
        // target at y = 600 in a 1000 px anchorView has its centre at 630, so it is not top.
        boolean targetIsTop = y + (anchorView4.getHeight()/2) < anchorView.getHeight() / 2;
        int topPadding = 0;
        int bottomPadding = 0;
        if (targetIsTop) {
            // The top padding is the anchor's bottom edge plus the corner radius.
            topPadding = (int) (y + anchorView4.getHeight() + radius);
            holeView.setGravity(Gravity.TOP);
        } else {
            // This is the height, minus the target's centre, plus its full height. With the
            // example numbers that is 1000 - 630 + 60 = 430, so the message's bottom edge lands 30
            // px above the target's top.
            bottomPadding = anchorView.getHeight() - (y + (anchorView4.getHeight()/2)) + anchorView4.getHeight();
            holeView.setGravity(Gravity.BOTTOM);

        }


        // The dimensions are read and truncated to int on each call, and the vertical one is added
        // to the hole-derived padding.
        int horizontalPadding = (int) context.getResources().getDimension(R.dimen.punchhole_coach_mark_horizontal_padding);
        int verticalPadding = (int) context.getResources().getDimension(R.dimen.punchhole_coach_mark_vertical_padding);
        holeView.setPadding(horizontalPadding, topPadding + verticalPadding,
                horizontalPadding, bottomPadding + verticalPadding);


    }

    public static class CoachMarkBuilder extends InternallyAnchoredCoachMarkBuilder {

        public View anchorView5;
        public View.OnClickListener holeClickListener;
        public View.OnClickListener backgroundClickListener;
        /**
         * ARGB colour of the dimmed background; the default is black with alpha 0xbf, about 75
         * percent opaque.
         */
        public int backgroundColor = 0xbf000000;

        public CoachMarkBuilder(Context context, View anchorView, CharSequence contentView) {
            super(context, anchorView, contentView);
        }


    }
}
