/*
 * Declares only the ScrollType set of named scroll moves, from single-line arrow steps to page
 * jumps and jumps to either end.
 */
package org.valrito.android.widget;

public interface DocumentView {

    enum ScrollType {
        ARROW_UP, ARROW_DOWN, PAGE_UP, PAGE_DOWN, HOME, END, NEXT_PAGE, PREV_PAGE
    }

}
