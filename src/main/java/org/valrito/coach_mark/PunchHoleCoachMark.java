/*
 * Shows a tutorial popup that dims the screen except for a circular hole over a target view, with
 * a message and an OK button that dismisses it. createContentView inflates the layout and keeps
 * its PunchHoleView in punchHoleView. The constructor then wires that view with the builder's
 * click listeners and colour, so the view must exist once super(builder) returns. updateLayout
 * centres the hole on the target, measured relative to the inherited anchorView. When the hole
 * moves, it pads the message so it sits just below a hole in the upper half, or just above one in
 * the lower half.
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

public class PunchHoleCoachMark extends InternallyAnchoredCoachMark {

    /**
     * The view the hole is drawn around. Its position is measured against the inherited
     * anchorView.
     */
    public final View anchorView2;
    /**
     * Scratch buffers for getLocationOnScreen, reused on every updateLayout call; index 0 is x and
     * 1 is y.
     */
    public final int[] anchorLocation = new int[2];
    public final int[] parentLocation = new int[2];
    /**
     * Extra diameter added around the target, read once from a dimension resource. Half of it
     * becomes margin above and below the target's half-height in the radius.
     */
    public final float gap;
    /**
     * Hole radius in pixels. It is recomputed on each updateLayout and reused there for the
     * padding.
     */
    public float radius;
    public PunchHoleView punchHoleView;
    public Button okButton;
    public Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public PunchHoleCoachMark(CoachMarkBuilder builder) {
        super(builder);
        // anchorView3 must be set on the builder before construction, because it is read only
        // here.
        anchorView2 = builder.anchorView3;
        gap = context.getResources().getDimension
                (R.dimen.punchhole_coach_mark_gap);
        // punchHoleView is assigned only in createContentView, so that method must already have
        // run during super(builder).
        punchHoleView.setOnHoleClickListener(builder.holeClickListener);
        punchHoleView.setOnOutsideClickListener(builder.backgroundClickListener);
        punchHoleView.setBackgroundColor(builder.backgroundColor);
    }

    @Override
    public View createContentView(final CharSequence content) {
        final PunchHoleView coachMarkLayout = (PunchHoleView) LayoutInflater.from(context).inflate(R.layout.punchhole_coach_mark, null);

        punchHoleView = coachMarkLayout;

        // The font is loaded from the app assets on every call, and createFromAsset throws if the
        // asset is missing.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/dast_nevis.ttf");

        okButton = (Button) coachMarkLayout.findViewById(R.id.ok);
        okButton.setTypeface(tf);
        // OK always dismisses the coach mark, separately from the builder's hole and background
        // listeners.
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
        // Touchable and outside-touchable let taps reach both the content and the area around the
        // window, and focusable gives the window input focus.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    @Override
    public CoachMarkDimens<Integer> adjustDimens(CoachMarkDimens<Integer> defaultDimens) {
        // No adjustment is made; the default dimensions are used as they are.
        return defaultDimens;
    }

    @Override
    public void updateLayout(CoachMarkDimens<Integer> defaultDimens, CoachMarkDimens<Integer> finalDimens) {
        // The window is resized first, then both screen positions are read fresh, so a target that
        // has moved is followed on each call.
        popupWindow.update(defaultDimens.x, defaultDimens.y, defaultDimens.width, defaultDimens.height);
        anchorView2.getLocationOnScreen(anchorLocation);
        anchorView.getLocationOnScreen(parentLocation);
        // Example: a 48 px tall target with a 16 px gap gives radius (48 + 16) / 2 = 32.
        radius = (anchorView2.getHeight() + gap) / 2;
        int x, y;
        // x and y are the target's centre relative to anchorView. For a 100x48 target at screen
        // (300, 500) with anchorView at (0, 100), x = 300 + 50 = 350 and y = 400 + 24 = 424.
        x = anchorLocation[0] - parentLocation[0] + (anchorView2.getWidth() / 2);
        y = anchorLocation[1] - parentLocation[1] + (anchorView2.getHeight() / 2);

        // Move the hole to the anchor; layout is only redone when the hole changed
        boolean holeChanged = punchHoleView.setHole(x, y, radius);

        if (holeChanged) {
            // The target counts as top when its centre lies above the middle of anchorView; with a
            // 1000 px tall anchorView, y = 424 is top.
            boolean targetIsTop = y < anchorView.getHeight() / 2;
            int topPadding = 0;
            int bottomPadding = 0;
            if (targetIsTop) {
                // Pads down to the hole's bottom edge, 424 + 32 = 456 in the example, so the
                // message starts below the hole.
                topPadding = (int) (y + radius);
                punchHoleView.setGravity(Gravity.TOP);
            } else {
                // Pads up from the bottom to the hole's top edge. For y = 700, radius 32 and
                // height 1000, this gives 1000 - 668 = 332, so the message ends above the hole.
                bottomPadding = anchorView.getHeight() - (int) (y - radius);
                punchHoleView.setGravity(Gravity.BOTTOM);

            }


            int horizontalPadding = (int) context.getResources().getDimension(R.dimen.punchhole_coach_mark_horizontal_padding);
            int verticalPadding = (int) context.getResources().getDimension(R.dimen.punchhole_coach_mark_vertical_padding);
            punchHoleView.setPadding(horizontalPadding, topPadding + verticalPadding,
                    horizontalPadding, bottomPadding + verticalPadding);


        }
    }

    public static class CoachMarkBuilder extends InternallyAnchoredCoachMarkBuilder {

        public View anchorView3;
        public View.OnClickListener holeClickListener;
        public View.OnClickListener backgroundClickListener;
        /**
         * ARGB colour of the dimmed background. The default is black with alpha 0xbf, about 75
         * percent opaque.
         */
        public int backgroundColor = 0xbf000000;

        public CoachMarkBuilder(Context context, View anchorView, CharSequence contentView) {
            super(context, anchorView, contentView);
        }


    }
}
