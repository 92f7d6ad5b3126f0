package org.valrito.android.widget;

/**
 * Listens to click on a selection
 */
public interface OnSelectionClickListener {

    /**
     * Receives the click position as x and y coordinates.
     */
    boolean onSelectionClick(float x, float y);

}
