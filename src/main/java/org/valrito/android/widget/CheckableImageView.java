/*
 * Image view that keeps a checked flag and exposes it as the state_checked drawable state, so
 * selector drawables can show it. A click toggles the flag before the normal click handling;
 * setChecked refreshes drawable state only on a real change, which rebuilds the state through
 * onCreateDrawableState and then redraws in drawableStateChanged.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked = false;
    private boolean toggleOnClick = true;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        if (toggleOnClick) {
            toggle();
        }
        // Toggling first means the click listener already reads the new isChecked value.
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, so no state rebuild or redraw happens.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // One extra slot is requested so merging CHECKED_STATE has room in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forces a redraw so the image reflects the new state at once.
        invalidate();
    }

}
