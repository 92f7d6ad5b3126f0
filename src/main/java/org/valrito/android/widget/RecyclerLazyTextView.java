/*
 * Displays a paged document as a vertical list with one text view per page, and adds word
 * selection with draggable start and end thumbs on top. setDocument feeds the internal adapter,
 * which binds each page's text with the current typeface, size, color and padding, and restores
 * the highlight when a selected page is rebound. A GestureDetector starts a selection on long
 * press, picks a thumb on down, and routes taps to the selection or to URL listeners, while
 * onTouchEvent moves the held thumb. Positions are (page index, character offset) pairs, and the
 * selection range, active flag and drag mode are shared by the drawing, touch, key and binding
 * code.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.android.text.LayoutUtils;

import unnamed.Document;
import unnamed.HitTest;
import unnamed.LifecycleCallback;
import org.valrito.noorhadith.R;
import unnamed.TextSelection;
import unnamed.TextViewFilter;

public class RecyclerLazyTextView extends RecyclerView implements DocumentView {

    // document
    private Document document;

    // display
    private LinearLayoutManager layoutManager;
    /**
     * Applied to a bound page only when non-null; otherwise the page view keeps its own typeface.
     */
    private Typeface typeface;
    private int textColor = Color.BLACK;
    /**
     * Treated as pixels, because the adapter passes it with COMPLEX_UNIT_PX.
     */
    private int textSize = 18;
    /**
     * Set as the background of each page view when that view is created; the drawable's own
     * padding is read into itemPadding.
     */
    private int itemBackgroundResId;
    /**
     * This value and the multiplier below are passed to setLineSpacing on every bind.
     */
    private float lineSpacingAdd = 1;
    private float lineSpacingMultiplier = 1;
    /**
     * Added per side on top of itemPadding when a page is bound.
     */
    private int paddingLeftExtra = 0;
    private int paddingRightExtra = 0;
    private int paddingTopExtra = 0;
    private int paddingBottomExtra = 0;
    /**
     * Padding taken from the item background drawable and combined with the extra paddings in
     * onBindViewHolder.
     */
    private Rect itemPadding = new Rect();

    // 0: no thumb dragged, 1: start thumb dragged, 2: end thumb dragged
    private int dragMode = 0;

    // selection vars
    private boolean selectionActive;
    /**
     * Read at construction, with yellow as the default; SelectionSpan takes its color from this
     * field.
     */
    private int selectionColor;
    /**
     * Start and end as (page, offset) pairs, where X is the page index and Y the character offset
     * within that page. The same object is reused and cleared, never replaced, and
     * getSelectionRange hands out copies.
     */
    private TextSelection selectionRange;
    /**
     * Required at construction; draw and the thumb-rect methods use both drawables without null
     * checks.
     */
    private Drawable startThumbDrawable;
    private Drawable endThumbDrawable;
    private GestureDetector gestureDetector;
    /**
     * Extra listeners consulted in order after the built-in handling; the first one that returns
     * true consumes the event.
     */
    private List<GestureDetector.OnGestureListener> gestureListeners;
    /**
     * Notified of selection phases: onStart when a thumb is grabbed, onStop when a drag moves an
     * end point, onPause when a word is selected or a drag is released, and onResume when the
     * selection is cleared.
     */
    private LifecycleCallback selectionChangeListener;
    /**
     * Called through hitTest when a tap lands inside the active selection; its result decides
     * whether the tap is consumed.
     */
    private HitTest selectionClickListener;
    /**
     * Receives the tapped page view and the URL of the first URL span under the tap, but only
     * while no selection is active; returning true consumes the tap.
     */
    private TextViewFilter urlClickListener;

    /*
    Constructor
     */

    /**
     * Construct a {@code RecyclerLazyTextView}
     *
     * @param context The context
     * @param attr    The attributes
     * @param defStyle The intial style
     */
    public RecyclerLazyTextView(Context context, AttributeSet attr, int defStyle) throws NullPointerException {
        super(context, attr, defStyle);

        TypedArray attributes = context
                .obtainStyledAttributes(attr, R.styleable.RecyclerLazyTextView);

        // Must run before any page is created or bound, because the adapter reads
        // itemBackgroundResId and itemPadding.
        setItemBackground(attributes.getResourceId(R.styleable.RecyclerLazyTextView_itemBackgroundResourceId, 0));

        // selection
        selectionColor = attributes.getColor(R.styleable.RecyclerLazyTextView_textSelectionColor, Color.YELLOW);
        endThumbDrawable = attributes.getDrawable(R.styleable.RecyclerLazyTextView_textSelectionDrawableLeft);
        startThumbDrawable = attributes.getDrawable(R.styleable.RecyclerLazyTextView_textSelectionDrawableRight);
        // Throws NullPointerException when either thumb drawable attribute is missing, so the view
        // fails at construction and not later in draw.
        if (endThumbDrawable == null || startThumbDrawable == null)
            throw new NullPointerException("textSelectionThumbnails is required for: " + RecyclerLazyTextView.class);

        attributes.recycle();

        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);

        // Calls the superclass directly, because this class's setAdapter always throws. The
        // adapter field is set by its initializer, which runs after super() and before this line.
        super.setAdapter(adapter);

        // selection stuff
        selectionActive = false;
        selectionRange = new TextSelection();
        // gestureListener is also a field initializer, so it already exists here.
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureListeners = new ArrayList<GestureDetector.OnGestureListener>();

        setFadingEdgeLength(0);
    }

    /**
     * Construct a {@code RecyclerLazyTextView}
     *
     * @param context The context
     * @param attr    The attributes
     */
    public RecyclerLazyTextView(Context context, AttributeSet attr) {
        // Delegates with a default style of 0.
        this(context, attr, 0);
    }

    /*
    Important methods
     */

    @Override
    public void setAdapter(Adapter adapter) {
        // The view owns its adapter; pages can only be supplied through setDocument.
        throw new UnsupportedOperationException("Use SetDocument instead");
    }

    /**
     * Set the document to display.
     */
    public void setDocument(Document document) {
        // Rebinds every page; a null document empties the list, because getItemCount returns 0 for
        // it.
        this.document = document;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void draw(Canvas canvas) {
        // Thumbs are painted after the children so they sit above the page text. When a selection
        // end's page is not attached, getPointAt returns Integer.MIN_VALUE coordinates and that
        // thumb is placed far outside the view. Any exception while placing the thumbs is
        // swallowed.
        super.draw(canvas);
        if (selectionActive) {
            try {
                Rect startBounds = getStartSelectionThumbRect();
                startThumbDrawable.setBounds(startBounds);
                startThumbDrawable.draw(canvas);

                Rect endBounds = getEndSelectionThumbRect();
                endThumbDrawable.setBounds(endBounds);
                endThumbDrawable.draw(canvas);
            } catch (Exception e) {
                // Silent
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Thumb dragging is handled before the gesture detector: while onDown has set dragMode, a
        // move repositions the held thumb, and an up with a listener reports the release. dragMode
        // is left as it is on up; the next onDown with an active selection, or a key press, sets
        // it again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (selectionActive && dragMode != 0 && selectionChangeListener != null) {
                    selectionChangeListener.onPause();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectionActive && dragMode != 0) {
                    dragThumb(dragMode, event.getX(), event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
        }

        // The detector sees the event first; RecyclerView's own handling, such as scrolling, runs
        // only when no gesture callback consumed the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events act here. With no selection, D-pad up and down scroll by one line
        // and are consumed; with a selection active, any key press ends dragging and clears the
        // selection, and the key still goes through normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!selectionActive) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return scroll(ScrollType.ARROW_UP);
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return scroll(ScrollType.ARROW_DOWN);
                }
            } else {
                dragMode = 0;
                clearSelection();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /*
    Display stuff
     */

    public void setTypeface(Typeface typeface) {
        // Each display setter stores its value and rebinds all pages, so visible views pick up the
        // change.
        this.typeface = typeface;
        adapter.notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        textColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setTextSize(int sizePx) {
        textSize = sizePx;
        adapter.notifyDataSetChanged();
    }

    /**
     * Does not rebind. The new padding reaches a page on its next bind, but the background is only
     * applied to page views created afterwards.
     */
    public void setItemBackground(int id) {
        itemBackgroundResId = id;
        itemPadding = new Rect();
        try {
            // An id of 0 or an unresolvable resource throws here; the exception is ignored and the
            // padding stays zero.
            getResources().getDrawable(id).getPadding(itemPadding);
        } catch (Exception ignore) {
        }
    }

    public CharSequence getPageText(int i) {
        // Returns empty text when no document is set.
        return document != null ? document.getPageText(i) : "";
    }

    private int getFirstVisiblePosition() {
        return layoutManager.n();
    }

    private int getLastVisiblePosition() {
        return layoutManager.o();
    }

    /**
     * Maps an adapter position to an attached child by subtracting the first visible position.
     * Returns null when no children are attached or pos is past the last page.
     */
    private TextViewEx getTextViewAt(int pos) {
        if (getChildCount() > 0 && pos < adapter.getItemCount())
            return (TextViewEx) getChildAt(pos - getFirstVisiblePosition());
        else
            return null;
    }

    /**
     * Converts from this view's coordinates to the page's own: x = 100 with scrollX 0 and a page
     * left edge of 16 gives 84.
     */
    private float toTextViewX(TextViewEx textView, float x) {
        return x + getScrollX() - textView.getLeft();
    }

    private float toTextViewY(TextViewEx textView, float y) {
        return y + getScrollY() - textView.getTop();
    }

    /*
    Scrolling
     */

    /**
     * Scroll by specified type.
     *
     * @param type The scrolling type.
     * @return {@code true} if the type is handled.
     */
    public boolean scroll(ScrollType type) {
        // Types not listed return false, so callers can fall back to other handling.
        switch (type) {
            case ARROW_UP:
                return scrollByLine(View.FOCUS_UP);
            case PAGE_UP:
                return scrollByPage(View.FOCUS_UP);
            case HOME:
                return scrollToEdge(View.FOCUS_UP);
            case ARROW_DOWN:
                return scrollByLine(View.FOCUS_DOWN);
            case PAGE_DOWN:
                return scrollByPage(View.FOCUS_DOWN);
            case END:
                return scrollToEdge(View.FOCUS_DOWN);
        }
        return false;
    }

    /**
     * Scroll by lines.
     *
     * @param focus Direction to go.
     * @return {@code true} if the direction is {@code View.FOCUS_UP} or {@code View.FOCUS_DOWN}.
     */
    public boolean scrollByLine(int focus) {
        switch (focus) {
            case FOCUS_UP:
                // The step is the line height of the last visible page, negated for up, or 0 when
                // no page is attached.
                a(getLineHeight() * -1, 250);
                return true;
            case FOCUS_DOWN:
                a(getLineHeight(), 250);
                return true;
        }
        return false;
    }

    /**
     * Scroll by page.
     *
     * @param focus Direction to go.
     * @return {@code true} if the direction is {@code View.FOCUS_UP} or {@code View.FOCUS_DOWN}.
     */
    public boolean scrollByPage(int focus) {
        // The step is the measured height less one line height: a 1000 px view with 40 px lines
        // gives 960, negated for up.
        int pageHeight = getMeasuredHeight();
        switch (focus) {
            case FOCUS_UP:
                a(-(pageHeight - getLineHeight()), 400);
                return true;
            case FOCUS_DOWN:
                a(pageHeight - getLineHeight(), 400);
                return true;
        }
        return false;
    }

    /**
     * Scroll to start or end of the text.
     *
     * @param focus Direction to go, {@code View.FOCUS_UP} to (top) or {@code View.FOCUS_DOWN} to (bottom).
     * @return {@code true} if the direction is {@code View.FOCUS_UP} or {@code View.FOCUS_DOWN}.
     */
    public boolean scrollToEdge(int focus) {
        switch (focus) {
            case FOCUS_UP:
                setSelection(0);
                return true;
            case FOCUS_DOWN:
                // After moving to the last page, this scrolls by that page's bottom minus the view
                // height, so with a bottom of 1200 in a 1000 px view it scrolls 200 px and the
                // page's bottom edge meets the view's bottom.
                setSelection(adapter.getItemCount() - 1);
                TextView lastView = getTextViewAt(getLastVisiblePosition());
                if (lastView != null)
                    scrollBy(0, lastView.getBottom() - getHeight());
                return true;
        }
        return false;
    }

    /**
     * Scroll to specified position in the text.
     *
     * @param position The position to be scrolled.
     */
    public void setSelection(int position) {
        // Leaves the text selection untouched; after the layout manager call it focuses that
        // page's view when the view is attached.
        layoutManager.e(position);
        TextView view = getTextViewAt(position);
        if (view != null)
            view.requestFocus();
    }

    /**
     * Get the first position of text.
     *
     * @return First position in format (x = page, y = character offset)
     */
    public Pair<Integer, Integer> getFirstPosition() {
        // Takes the line at the top padding edge of the first visible page. If that line's
        // baseline is at or above the edge, so the line is cut off, it moves to the next line, or
        // to offset 0 of the next page when it was the page's last line. For example, with 0
        // padding and a page top at -30, the edge is at y 30 inside the page, and a baseline at 25
        // skips that line. Returns (-1, -1) when no page is attached.
        int x = getFirstVisiblePosition();
        TextViewEx view = getTextViewAt(getFirstVisiblePosition());
        if (view != null) {
            int line = view.getLineForY(toTextViewY(view, getPaddingTop()));
            int top = view.getLineVerticalOffset(line, TextViewEx.LineVerticalPos.BASE_LINE);
            if (top <= getPaddingTop() - view.getTop()) {
                if (line < view.getLineCount() - 1)
                    return new Pair<>(x, view.getLineStartOffset(line + 1));
                else
                    return new Pair<>(x + 1, 0);
            }
            return new Pair<>(x, view.getLineStartOffset(line));
        } else
            return new Pair<>(-1, -1);
    }

    /**
     * Get the last position of text.
     *
     * @return Last position in format (x = page, y = character offset)
     */
    public Pair<Integer, Integer> getLastPosition() {
        int x = getLastVisiblePosition();
        TextViewEx view = getTextViewAt(getLastVisiblePosition());
        if (view != null) {
            // Uses the line at the bottom padding edge and returns that line's start offset, so a
            // partly visible last line still counts.
            int line = view.getLineForY(toTextViewY(view, getHeight() - getPaddingBottom()));
            return new Pair<>(x, view.getLineStartOffset(line));
        } else
            return new Pair<>(-1, -1);
    }


    /**
     * Get the layout position at point.
     *
     * @param x X position
     * @param y Y position
     * @return Position in format (x = page, y = character offset)
     */
    public Pair<Integer, Integer> getPositionAt(float x, float y) {
        // Coordinates are truncated to whole pixels for the lookup; when it yields no page view,
        // (-1, -1) is returned. The offset comes from getOffsetAt in the page's own coordinates.
        TextViewEx view = (TextViewEx) a((float) (int) x, (float) (int) y);
        if (view != null) {
            int first = g(view);
            int second = view.getOffsetAt(toTextViewX(view, x), toTextViewY(view, y));
            return new Pair<>(first, second);
        } else
            return new Pair<>(-1, -1);
    }

    /**
     * Get the screen position at document position.
     *
     * @param offset  Character offset
     * @param part    Vertical alignment
     * @param section Which text chunk to use
     * @return Position in screen coordinates
     */
    private PointF getPointAt(int section, int offset, TextViewEx.LineVerticalPos part) {
        TextViewEx textView = getTextViewAt(section);
        // Starts at Integer.MIN_VALUE on both axes, so a page that is not attached gives a point
        // far outside the view. An attached page's local point is shifted by the page's left and
        // top edges.
        PointF pointF = new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);
        if (textView != null) {
            pointF = textView.getPointForOffset(offset, part);
            pointF.offset(textView.getLeft(), textView.getTop());
        }
        return pointF;
    }

    /**
     * Get line height of contents.
     *
     * @return Height of a line.
     */
    private int getLineHeight() {
        // Measured on the last visible page, and 0 when none is attached.
        TextViewEx v = getTextViewAt(getLastVisiblePosition());
        return v != null ? v.getLineHeight() : 0;
    }

    /*
    Selection
     */

    /**
     * Get all URLSpans on specified location.
     *
     * @param x The X position
     * @param y The Y position
     * @return The Spans on this location
     */
    private Pair<TextView, URLSpan[]> getUrlSpansAt(float x, float y) {
        // Returns null when no page view is found; otherwise it pairs the page with whatever
        // getSpansAt reports there, which callers check for null or emptiness.
        TextViewEx view = (TextViewEx) a((float) (int) x, (float) (int) y);
        if (view != null)
            return new Pair<TextView, URLSpan[]>(view, view.getSpansAt(toTextViewX(view, x), toTextViewY(view, y), URLSpan.class));
        return null;
    }

    /**
     * Clear the current selection.
     */
    public void clearSelection() {
        // The spans are removed and the thumb areas invalidated before the range is cleared,
        // because both steps read the old range to find the affected pages and thumb positions.
        selectionActive = false;
        clearVisibleSpans();
        invalidate(getStartSelectionThumbRect());
        invalidate(getEndSelectionThumbRect());
        selectionRange.clear();
        if (selectionChangeListener != null) {
            selectionChangeListener.onResume();
        }
    }

    /**
     * Get the start selection thumb rectangle.
     *
     * @return The bounds rectangle relative to the RecyclerView.
     */
    public Rect getStartSelectionThumbRect() {
        int iw = startThumbDrawable.getIntrinsicWidth();
        int ih = startThumbDrawable.getIntrinsicHeight();

        // The thumb hangs below the start position's line and is shifted left by a fifth of its
        // width: a 50 px drawable at x 200 spans 190 to 240.
        PointF pointF = getPointAt(selectionRange.getStartX(), selectionRange.getStartY(), TextViewEx.LineVerticalPos.BOTTOM);
        Rect rect = new Rect((int) pointF.x, (int) pointF.y, (int) pointF.x + iw, (int) pointF.y + ih);
        rect.offset(-iw / 5, 0);

        return rect;
    }

    /**
     * Get the end selection thumb rectangle.
     *
     * @return The bounds rectangle relative to the RecyclerView.
     */
    public Rect getEndSelectionThumbRect() {
        int iw = endThumbDrawable.getIntrinsicWidth();
        int ih = endThumbDrawable.getIntrinsicHeight();

        PointF pointF = getPointAt(selectionRange.getEndX(), selectionRange.getEndY(), TextViewEx.LineVerticalPos.BOTTOM);
        Rect rect = new Rect((int) pointF.x, (int) pointF.y, (int) pointF.x + iw, (int) pointF.y + ih);
        // Shifted left by four fifths, so a 50 px drawable at x 200 spans 160 to 210, and the end
        // thumb leans the opposite way from the start thumb.
        rect.offset(-4 * iw / 5, 0);

        return rect;
    }

    /**
     * Select the word at specified position.
     *
     * @param x X position
     * @param y Y position
     */
    public void selectAt(float x, float y) {
        // Selects only the word under the point, within that one page; an empty word range leaves
        // the existing state unchanged.
        TextViewEx targetTextView = (TextViewEx) a((float) (int) x, (float) (int) y);
        if (targetTextView != null) {
            int targetPage = g(targetTextView);
            TextViewEx.Range range = targetTextView.getWordRangeAt(
                    toTextViewX(targetTextView, x),
                    toTextViewY(targetTextView, y));
            if (!range.isEmpty()) {
                selectionRange.set(targetPage, range.getStart(),
                        targetPage, range.getEnd());
                applyVisibleSpans();
                selectionActive = true;
                // Invalidated after the range is set, so the thumbs are drawn at their new places.
                invalidate(getStartSelectionThumbRect());
                invalidate(getEndSelectionThumbRect());
                if (selectionChangeListener != null) {
                    selectionChangeListener.onPause();
                }
            }
        }
    }

    /**
     * Get a part of text that is selected.
     *
     * @return The selected text.
     */
    public CharSequence getSelection() {
        // A reversed range gives empty text. Otherwise the text is joined page by page from the
        // document, not from the views, so pages scrolled out of view are included. Start (2, 5)
        // and end (3, 4) give page 2 from offset 5 to its end, followed by the first four
        // characters of page 3.
        if (selectionRange.isReversed())
            return "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = selectionRange.getStartX(); i <= selectionRange.getEndX(); i++) {
            CharSequence pageText = getPageText(i);
            int start = i == selectionRange.getStartX() ? selectionRange.getStartY() : 0;
            int end = i == selectionRange.getEndX() ? selectionRange.getEndY() : pageText.length();
            builder.append(pageText.subSequence(start, end));
        }
        return builder;
    }

    /**
     * Get the current selection range.
     *
     * @return A copy of the range.
     */
    public TextSelection getSelectionRange() {
        // Returns a copy, so callers cannot change the internal range.
        return selectionRange.copy();
    }

    /**
     * Move the selection end point.
     *
     * @param mode Thumb being dragged (1: start, 2: end).
     * @param x    X position
     * @param y    Y position
     */
    private void dragThumb(int mode, float x, float y) {
        // Mode 0 means no thumb is held.
        if (mode == 0)
            return;
        // Raises the touch point by one line height, so a finger holding a thumb drawn below a
        // line maps back onto that line.
        y -= getLineHeight();
        TextViewEx target = (TextViewEx) a((float) (int) x, (float) (int) y);
        if (target == null)
            return;
        int targetPage = g(target);
        boolean selectionStart = mode == 1;
        int pos = target.getBoundaryOffset(toTextViewX(target, x), toTextViewY(target, y), selectionStart);
        // -1 means no boundary was found, and a position equal to the current end point being
        // dragged is ignored.
        if (pos != -1 && (selectionStart && !selectionRange.startsAt(targetPage, pos) || !selectionStart && !selectionRange.endsAt(targetPage, pos))) {
            clearVisibleSpans();
            // A new start is accepted only when compareEnd is negative, and a new end only when
            // compareStart is positive. Invalidating before and after the change repaints both the
            // old and the new thumb area.
            if (mode == 1 && selectionRange.compareEnd(targetPage, pos) < 0) {
                invalidate(getStartSelectionThumbRect());
                selectionRange.setStart(targetPage, pos);
                invalidate(getStartSelectionThumbRect());
                if (selectionChangeListener != null) {
                    selectionChangeListener.onStop();
                }
            } else if (mode == 2 && selectionRange.compareStart(targetPage, pos) > 0) {
                invalidate(getEndSelectionThumbRect());
                selectionRange.setEnd(targetPage, pos);
                invalidate(getEndSelectionThumbRect());
                if (selectionChangeListener != null) {
                    selectionChangeListener.onStop();
                }
            }
            // Spans are reapplied even when the move was rejected, because they were cleared
            // above.
            applyVisibleSpans();
        }
    }

    /**
     * Remove selection spans in visible pages.
     */
    private void clearVisibleSpans() {
        // Touches only pages that are both visible and inside the selection; other pages get the
        // right span when the adapter binds them again.
        for (int i = Math.max(getFirstVisiblePosition(), selectionRange.getStartX()); i <= Math.min(getLastVisiblePosition(), selectionRange.getEndX()); i++) {
            clearSpanAt(i);
        }
    }

    /**
     * Remove the selection span in specified section.
     *
     * @param pos The section to clear.
     */
    private void clearSpanAt(final int pos) {
        TextViewEx textView = getTextViewAt(pos);
        if (textView != null)
            textView.removeSpans(SelectionSpan.class);
    }

    /**
     * Apply selection spans to visible pages.
     */
    private void applyVisibleSpans() {
        for (int i = Math.max(getFirstVisiblePosition(), selectionRange.getStartX()); i <= Math.min(getLastVisiblePosition(), selectionRange.getEndX()); i++) {
            applySpanAt(i);
        }
    }

    /**
     * Apply selection span in specified section.
     *
     * @param pos The section to apply span.
     */
    private void applySpanAt(final int pos) {
        // Pages outside the range end up with no selection span.
        clearSpanAt(pos);
        if (pos < selectionRange.getStartX() || pos > selectionRange.getEndX())
            return;
        TextViewEx textView = getTextViewAt(pos);
        if (textView != null) {
            int start = pos == selectionRange.getStartX() ? selectionRange.getStartY() : 0;
            // Middle pages are covered in full; the first and last pages use the stored offsets.
            int end = pos == selectionRange.getEndX() ? selectionRange.getEndY() : textView.getText().length();
            // Repeats the removal done by clearSpanAt, so at most one SelectionSpan remains on the
            // page.
            textView.removeSpans(SelectionSpan.class);
            textView.setSpan2(new SelectionSpan(), start, end, Spanned.SPAN_INTERMEDIATE);
        }
    }

    /*
    Callback stuff
     */

    public void setOnSelectionChangeListener(LifecycleCallback listener) {
        // Each slot holds one listener; setting another replaces it, and null disables the
        // callback.
        this.selectionChangeListener = listener;
    }

    public void setOnSelectionClickListener(HitTest listener) {
        this.selectionClickListener = listener;
    }

    public void setOnURLClickListener(TextViewFilter listener) {
        this.urlClickListener = listener;
    }

    /*
    Internal gesture controller
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // With a selection active, a tap during a drag is consumed, a tap outside the range clears
        // the selection, and a tap inside goes to selectionClickListener. A reversed range, or a
        // tap inside with no listener, falls through to the extra listeners. Without a selection,
        // the first URL span under the tap goes to urlClickListener.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (selectionActive) {
                if (dragMode != 0)
                    return true;
                if (!selectionRange.isReversed()) {
                    Pair<Integer, Integer> pos = getPositionAt(e.getX(), e.getY());
                    // A tap on no page gives (-1, -1), which is checked against the range like any
                    // other position.
                    if (!selectionRange.contains(pos.first, pos.second)) {
                        clearSelection();
                        return true;
                    } else if (selectionClickListener != null)
                        return selectionClickListener.hitTest(e.getX(), e.getY());
                }
            } else if (urlClickListener != null) {
                Pair<TextView, URLSpan[]> spans = getUrlSpansAt(e.getX(), e.getY());
                if (spans != null && spans.second != null && spans.second.length > 0)
                    if (urlClickListener.accept(spans.first, spans.second[0].getURL()))
                        return true;
            }
            for (GestureDetector.OnGestureListener listener : gestureListeners)
                if (listener.onSingleTapUp(e))
                    return true;
            return super.onSingleTapUp(e);
        }

        // While a thumb is held, flings are consumed so the list does not move under the drag.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (selectionActive && dragMode != 0)
                return true;
            for (GestureDetector.OnGestureListener listener : gestureListeners)
                if (listener.onFling(e1, e2, velocityX, velocityY))
                    return true;
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are consumed during a drag for the same reason as flings.
            if (selectionActive && dragMode != 0)
                return true;
            for (GestureDetector.OnGestureListener listener : gestureListeners)
                if (listener.onScroll(e1, e2, distanceX, distanceY))
                    return true;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        // Hit areas are the thumb rects widened by 15 px on each side and 10 px above and below: a
        // start rect from x 190 to 240 accepts touches from 175 to 255. The start thumb is tested
        // first, so it wins where the two areas overlap.
        @Override
        public boolean onDown(MotionEvent e) {
            int touchX = (int) e.getX();
            int touchY = (int) e.getY();

            if (selectionActive) {
                // tweak the threshold
                int thumbAreaThreshold = 15;
                int offset = 10;
                Rect startRect = getStartSelectionThumbRect();
                if (touchX >= startRect.left - thumbAreaThreshold && touchX <= startRect.right + thumbAreaThreshold && touchY >= startRect.top - offset && touchY <= startRect.bottom + offset) {
                    dragMode = 1;
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onStart();
                    }
                    return true;
                }
                Rect endRect = getEndSelectionThumbRect();
                if (touchX >= endRect.left - thumbAreaThreshold && touchX <= endRect.right + thumbAreaThreshold && touchY >= endRect.top - offset && touchY <= endRect.bottom + offset) {
                    dragMode = 2;
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onStart();
                    }
                    return true;
                }
                // A touch away from both thumbs ends any drag mode.
                dragMode = 0;
            }
            for (GestureDetector.OnGestureListener listener : gestureListeners)
                if (listener.onDown(e))
                    return true;
            return super.onDown(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press away from the thumbs replaces any selection with the word under the
            // finger; while a thumb is held it does nothing.
            if (selectionActive && dragMode == 0) {
                clearSelection();
                selectAt(e.getX(), e.getY());
            } else if (!selectionActive)
                selectAt(e.getX(), e.getY());
        }
    };

    /*
    Internal adapter for RecyclerView
     */

    private Adapter adapter = new Adapter<TextViewHolder>() {
        // The background is set only when a view is created, so recycled views keep the background
        // they were created with.
        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextViewEx view = new TextViewEx(getContext());
            view.setBackgroundResource(itemBackgroundResId);
            return new TextViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TextViewHolder holder, final int position) {
            TextViewEx textView = holder.getTextView();
            // Every bind reapplies all display settings, because views are recycled across pages
            // and the setters rely on rebinding.
            textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            textView.setPadding(itemPadding.left + paddingLeftExtra, itemPadding.top + paddingTopExtra,
                    itemPadding.right + paddingRightExtra, itemPadding.bottom + paddingBottomExtra);
            if (typeface != null)
                textView.setTypeface(typeface);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setLineSpacing(lineSpacingAdd, lineSpacingMultiplier);
            if (LayoutUtils.isRtlLayout())
                textView.setGravity(Gravity.RIGHT);

            // getItemCount returns 0 without a document, so a bind only happens when document is
            // non-null.
            CharSequence pageText = document.getPageText(position);
            // A spannable buffer lets selection spans be added and removed after the text is set.
            textView.setText(pageText, TextView.BufferType.SPANNABLE);

            // Fresh text carries no highlight, so a page inside the active range gets its
            // selection span again here.
            if (selectionActive && position >= selectionRange.getStartX() && position <= selectionRange.getEndX()) {
                int start = position == selectionRange.getStartX() ? selectionRange.getStartY() : 0;
                int end = position == selectionRange.getEndX() ? selectionRange.getEndY() : textView.getText().length();
                textView.setSpan2(new SelectionSpan(), start, end, Spanned.SPAN_INTERMEDIATE);
            }
        }

        @Override
        public int getItemCount() {
            return document != null ? document.getPageCount() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids follow page indices.
            return position;
        }
    };

    /**
     * Holds the page view, which the adapter always creates as a TextViewEx.
     */
    static class TextViewHolder extends ViewHolder {
        TextViewEx textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextViewEx) itemView;
        }

        public TextViewEx getTextView() {
            return textView;
        }
    }

    /**
     * A separate span class lets selection highlights be removed by class without touching other
     * background spans.
     */
    class SelectionSpan extends BackgroundColorSpan {

        SelectionSpan() {
            super(selectionColor);
        }

        @Override
        public int getBackgroundColor() {
            return selectionColor;
        }
    }

    /**
     * Exposes this view itself through the DocumentView interface.
     */
    @Override
    public View getView() {
        return this;
    }
}
