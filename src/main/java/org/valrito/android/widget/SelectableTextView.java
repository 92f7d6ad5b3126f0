/*
 * Adds word-based text selection to a text view. A long press selects the word under the finger,
 * and two thumb drawables at the selection's ends can be dragged to move it by word boundaries; a
 * tap outside the selection clears it. onTouchEvent handles thumb drags and URL span taps itself
 * and passes other events to a GestureDetector, whose listener starts, keeps or clears the
 * selection. The range lives in selectionRange and is shown as a SelectionSpan, so the text must
 * stay Spannable while selection is enabled. The change listener gets onStart when a thumb is
 * grabbed, onPause when a selection starts or a drag ends, onStop when a thumb moves and onResume
 * on clear.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import unnamed.HitTest;
import unnamed.LifecycleCallback;
import org.valrito.noorhadith.R;

public class SelectableTextView extends TextViewEx {

    private GestureDetector gestureDetector;
    /**
     * Selection as character offsets; moveThumb keeps start below end, and clearSelection resets
     * it to 0..0.
     */
    private Range selectionRange;
    /**
     * Gate for all selection behaviour; while false, touches and setText behave as in the
     * superclass.
     */
    private boolean selectionEnabled;
    /**
     * True from a successful startSelection until the next clearSelection; draw shows thumbs only
     * while it is set.
     */
    private boolean selectionActive;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private LifecycleCallback selectionChangeListener;
    private HitTest selectionClickListener;
    private UrlSpanClickListener urlSpanClickListener;
    /**
     * Thumb grabbed by the latest down event; NONE means the touch began away from both thumbs, so
     * moves scroll as usual.
     */
    private SelectionThumb selectedThumb = SelectionThumb.NONE;
    /**
     * Read by every SelectionSpan when it draws, so changing it recolours existing highlights.
     */
    private int selectionColor = 0xffffff00;

    public SelectableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableTextView(Context context, AttributeSet attrs,  int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SelectableTextView);
        selectionColor = ta.getColor(R.styleable.SelectableTextView_textSelectionColor, 0xffffff00);

        leftDrawable = ta.getDrawable(R.styleable.SelectableTextView_textSelectionDrawableLeft);
        rightDrawable = ta.getDrawable(R.styleable.SelectableTextView_textSelectionDrawableRight);

        // Both thumb drawables must come from the layout attributes; if either is missing the
        // constructor throws.
        if (leftDrawable == null || rightDrawable == null)
            throw new NullPointerException("textSelectionThumbnails is required for: " + SelectableTextView.class);

        ta.recycle();

        // Creates selectionRange after super; a setText reached earlier only calls clearSelection,
        // which returns before touching selectionRange because selectionEnabled is still false.
        initGestureDetection();
    }

    /**
     * Receives the events that onTouchEvent did not consume; each callback defers or returns early
     * when selection is disabled.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {

			if (!isSelectionEnabled() || !isSelectionActive())
				return true;

			// Thumb bounds are in content coordinates, so the scroll offset is added to the
			// view-relative touch point before comparing.
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY() + getScrollY();

			Rect bound = getThumbBounds(SelectionThumb.START);
			// The hit area extends 15 px left and right and 10 px above and below the drawable so
			// a thumb is easier to grab; START is tested first, so it wins where the two areas
			// overlap.
			if (x >= (bound.left - 15) && x <= (bound.right + 15) && y >= (bound.top - 10) && y <= (bound.bottom + 10)) {
				selectedThumb = SelectionThumb.START;

				if (selectionChangeListener != null)
					selectionChangeListener.onStart();

				return true;
			}

			bound = getThumbBounds(SelectionThumb.END);
			if (x >= (bound.left - 15) && x <= (bound.right + 15) && y >= (bound.top - 10) && y <= (bound.bottom + 10)) {
				selectedThumb = SelectionThumb.END;

				if (selectionChangeListener != null)
					selectionChangeListener.onStart();

				return true;
			}

			selectedThumb = SelectionThumb.NONE;

			// Returning true makes onTouchEvent consume the down rather than pass it to the
			// superclass.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

			if (!isSelectionEnabled())
				return;

			// With no selection, a long press selects the word; during a selection it restarts at
			// the new word only if no thumb is held, so long-pressing a thumb keeps the selection.
			if (!isSelectionActive())
				startSelection(e.getX(), e.getY());
			else {
				if (selectedThumb == SelectionThumb.NONE) {
					clearSelection();
					startSelection(e.getX(), e.getY());
				}
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			if (!isSelectionEnabled() || !isSelectionActive())
				return super.onSingleTapUp(e);

			switch (selectedThumb) {
			case START:
			case END:
				return true;

			case NONE:

				int offset = getOffsetAt(e.getX(), e.getY());
				// contains counts both ends, so a tap at the end offset is inside; an inside tap
				// with no click listener falls through to the default handling.
				if (selectionRange.contains(offset)) {
                    if (selectionClickListener != null)
					    return selectionClickListener.hitTest(e.getX(), e.getY());
				}		else {
					// در صورتی که گفتگو فعال باشد و بر روی محدوده گفتگو لمس نشود، آن پاک شود
					clearSelection();
					return true;
				}
			}

			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// While a thumb is held, fling and scroll are swallowed so the drag moves the thumb,
			// not the content.
			if (isSelectionEnabled() && isSelectionActive() && selectedThumb != SelectionThumb.NONE)
				return true;

			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (isSelectionEnabled() && isSelectionActive() && selectedThumb != SelectionThumb.NONE)
				return true;

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	};

    private void initGestureDetection() {

        selectionRange = new Range();

        // Instantiate the gesture detector with the
        // application context and an implementation of
        // GestureDetector.OnGestureListener
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
	public void setText(CharSequence text, BufferType type) {

		// Clear selection on text changed
		clearSelection();

		// With selection enabled the text is always stored as Spannable, because selectRange and
		// removeSelectionSpans throw on any other text.
		super.setText(text, isSelectionEnabled() ? BufferType.SPANNABLE : type);
	}

    @Override
    public void draw(Canvas canvas) {

        // Thumbs are drawn after the text so they lie on top of it.
        super.draw(canvas);

        if (!isSelectionActive())
            return;

        try {
            // START Thumb
            Rect bound = getThumbBounds(SelectionThumb.START);
            // The START thumb uses rightDrawable and the END thumb leftDrawable, matching the
            // sizes getThumbBounds reads.
            rightDrawable.setBounds(bound);
            rightDrawable.draw(canvas);

            // END Thumb
            bound = getThumbBounds(SelectionThumb.END);
            leftDrawable.setBounds(bound);
            leftDrawable.draw(canvas);
        }
        catch (Exception ex) { }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isSelectionEnabled())
            return super.onTouchEvent(event);

        // ACTION_UP may end a thumb drag or open a URL span, and ACTION_MOVE drags a held thumb;
        // anything not consumed goes to the detector, then to the superclass if the detector
        // ignores it.
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:

                // The end of a drag is consumed only when a change listener is set; otherwise the
                // up goes on to the URL check and the detector.
                if (isSelectionActive() && selectedThumb != SelectionThumb.NONE) {
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onPause();
                        return true;
                    }
                }

                if (urlSpanClickListener != null) {

                    URLSpan[] urlSpans = getURLSpansAt(event.getX(), event.getY());
                    // Only the first span found is offered; if the listener returns false, the
                    // event continues to the detector.
                    if (urlSpans != null && urlSpans.length > 0) {
                        if (urlSpanClickListener.onUrlSpanClick(urlSpans[0].getURL(), this))
                            return true;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:

                if (isSelectionActive() && selectedThumb != SelectionThumb.NONE) {

                    // Keeps a parent ScrollView from taking over the gesture while a thumb is
                    // dragged.
                    if (getParent() instanceof ScrollView)
                        getParent().requestDisallowInterceptTouchEvent(true);

                    moveThumb(selectedThumb, event.getX(), event.getY());
                    return true;
                }

                break;
        }

        if (!gestureDetector.onTouchEvent(event))
            return super.onTouchEvent(event);

        return true;
    }

    public URLSpan[] getURLSpansAt(float x, float y) {
        // Gives null when no URL span lies near the point or the text is not Spanned.
        return getSpansAt(x, y, URLSpan.class);
    }

    public void setTextSelectionLeftDrawable(Drawable selectionLeftDrawable) {
        // The drawable's intrinsic size sets the thumb's bounds and hit area; no redraw is
        // requested here.
        this.leftDrawable = selectionLeftDrawable;
    }

    public void setTextSelectionRightDrawable(Drawable selectionRightDrawable) {
        this.rightDrawable = selectionRightDrawable;
    }

    public void setSelectionEnabled(boolean enabled) {

    	if (leftDrawable == null || rightDrawable == null)
    		throw new NullPointerException("textSelectionThumbnail attribute of " + getClass().getSimpleName() + " is not defined!");

    	// Clears while selectionEnabled is still true, because clearSelection does nothing once it
    	// is false.
    	if (!enabled)
    		clearSelection();

    	selectionEnabled = enabled;

        if (selectionEnabled) {
        	CharSequence text = super.getText();
        	// Non-Spannable text is replaced through setText, which also stores it as Spannable
        	// now that the flag is set.
        	if (!(text instanceof Spannable))
        		setText(Spannable.Factory.getInstance().newSpannable(text));
        }
        else {
        	// پاک کردن گفتگو
        	clearSelection();
        }
    }

    public final boolean isSelectionEnabled() {
    	return selectionEnabled;
    }

    public final boolean isSelectionActive() {
    	return selectionActive;
    }

    public void setTextSelectionColor(int color) {
        selectionColor = color;
        invalidate();
    }

    public CharSequence getSelection() {
    	// With no selection the range is 0..0, giving an empty sequence.
    	return getText().subSequence(selectionRange.getStart(), selectionRange.getEnd());
    }

    public void selectRange(int start, int end) {
    	// At most one selection span exists: old spans are removed before the new one is set.
    	removeSelectionSpans();
        setSpan2(new SelectionSpan(), start, end, 512);
    }

    public void removeSelectionSpans() {
    	removeSpans(SelectionSpan.class);
    }

    /**
     * Background span whose colour is read from selectionColor each time it is drawn, so
     * setTextSelectionColor recolours it without replacing the span.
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

    public void clearSelection() {

		if (!isSelectionEnabled())
			return;

		if (!isSelectionActive())
			return;

		// Does nothing unless selection is both enabled and active.
		removeSelectionSpans();

		selectionRange.clear();
        selectionActive = false;

		// Invalidate the text view to clear thumbnails
        invalidate(getThumbBounds(SelectionThumb.START));
        invalidate(getThumbBounds(SelectionThumb.END));

        if (selectionChangeListener != null)
            selectionChangeListener.onResume();
    }

    public Range getSelectionRange() {
    	// Returns a copy, so callers cannot change the live range.
    	return selectionRange.copy();
    }

    public static enum SelectionThumb {
    	NONE, START, END
    }

    private void moveThumb(SelectionThumb thumbnail, float x, float y) {

        // Thumbs sit below their line, so one line height is subtracted to map the finger back
        // onto the text line.
        Integer offset = getOffsetAt(x, y - getLineHeight());

        CharSequence text = getText();

        // Also returns when there is no layout, since getOffsetAt then gives -1.
        if (text.length() <= 0 || offset < 0 || offset > text.length())
            return;

        // محاسبه محدوده کلمه مشخص شده
        getWordBreakIterator().setText(text.toString());

        if (offset < text.length() && !getWordBreakIterator().isBoundary(offset)) {

            int wordStart = Math.max(0, getWordBreakIterator().preceding(offset));
            int wordEnd = Math.min(text.length(), getWordBreakIterator().following(offset));

            // Snaps only when neither selection end already touches this word: START goes to the
            // word end, END to the word start. Example: word 10..15, selection 20..30, START
            // dragged to 12 becomes 15.
            if (selectionRange.getStart() != wordStart && selectionRange.getStart() != wordEnd && selectionRange.getEnd() != wordStart && selectionRange.getEnd() != wordEnd)
                offset = thumbnail == SelectionThumb.START ? wordEnd : wordStart;
        }

        // Only word boundaries or the text end are accepted; any other offset leaves the selection
        // unchanged.
        if (offset >= 0 && offset < text.length() && getWordBreakIterator().isBoundary(offset)	|| offset == text.length()) {

            switch (thumbnail) {

            case START:

                if (offset < selectionRange.getEnd()) {
                    // Invalidating before and after setStart redraws both the old and the new
                    // thumb area.
                    invalidate(getThumbBounds(thumbnail)); // Current START region
                    selectionRange.setStart(offset);
                    invalidate(getThumbBounds(thumbnail)); // New START region

					// فراهم سازی رخداد تغيير محدوده گفتگو
					if (selectionChangeListener != null)
						selectionChangeListener.onStop();
                }

                break;

            case END:

                // END moves only above start, so together with the START check the range never
                // becomes empty or inverted.
                if (offset > selectionRange.getStart()) {
                    invalidate(getThumbBounds(thumbnail)); // Current END region
                    selectionRange.setEnd(offset);
                    invalidate(getThumbBounds(thumbnail)); // New END region

					// فراهم سازی رخداد تغيير محدوده گفتگو
					if (selectionChangeListener != null)
						selectionChangeListener.onStop();
                }

                break;
            }

            // The span is reapplied even if neither thumb moved.
            selectRange(selectionRange.getStart(), selectionRange.getEnd());
        }
    }

    private void startSelection(float x, float y) {

    	if (!isSelectionEnabled())
    		return;

    	// If the point is not over text the range is empty, and selectionActive stays false.
    	Range range = getWordRangeAt(x, y);

        if (!range.isEmpty()) {

        	// تنظيم محدوده گفتگو
        	selectionRange.copyFrom(range);

            // تنظيم رنگ تمام متن در حوزه انتخاب به رنگ زمينه
            selectRange(selectionRange.getStart(), selectionRange.getEnd());

            invalidate(getThumbBounds(SelectionThumb.START));
            invalidate(getThumbBounds(SelectionThumb.END));

            selectionActive = true;

            // فراهم سازی رخداد تغيير وضعيت گفتگو در صورت موجود بودن
            if (selectionChangeListener != null)
                selectionChangeListener.onPause();
        }
    }

    /**
     * Places a thumb of the drawable's intrinsic size just below the line holding its selection
     * end. START is shifted left by a fifth of its width and END by four fifths; with width 40 at
     * caret x 100, START spans 92..132 and END 68..108.
     */
    private Rect getThumbBounds(SelectionThumb thumbnail) {

    	switch (thumbnail) {

    	case START: {
    		int w = rightDrawable.getIntrinsicWidth();
    		int h = rightDrawable.getIntrinsicHeight();
    		PointF point = getPointForOffset(selectionRange.getStart(), LineVerticalPos.BOTTOM);
    		Rect out = new Rect((int) point.x, (int) point.y, (int) point.x + w, (int) point.y + h);
    		out.offset(-w / 5, 0);
    		return out;
    	}

    	case END: {
    		int w = leftDrawable.getIntrinsicWidth();
    		int h = leftDrawable.getIntrinsicHeight();
    		PointF point = getPointForOffset(selectionRange.getEnd(), LineVerticalPos.BOTTOM);
    		Rect out = new Rect((int) point.x, (int) point.y, (int) point.x + w, (int) point.y + h);
    		out.offset(4 * -w / 5, 0);
    		return out;
    	}

    	default:
    		// NONE has no thumb, so an empty Rect is returned.
    		return new Rect();
    	}
    }

    public void setSelectionChangeListener(LifecycleCallback selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }

    public void setSelectionClickListener(HitTest selectionClickListener) {
        this.selectionClickListener = selectionClickListener;
    }

    /**
     * Return true to consume the tap; false lets the touch go on to the gesture detector.
     */
    public interface UrlSpanClickListener {

        public boolean onUrlSpanClick(String url, TextView widget);
    }

    public void setOnURLSpanClickListener(UrlSpanClickListener listener) {
        this.urlSpanClickListener = listener;
    }
}
