/*
 * Abstracts paged text: callers ask for the page count, then read each page's text by index.
 */
package org.valrito.android.content;

public interface FlowTextDocument<T> {

    public CharSequence getPageText(int index);

    public int getPageCount();

}
