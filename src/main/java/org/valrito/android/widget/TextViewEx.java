/*
 * Text view base class with an optional font attribute and helpers that map between touch points,
 * character offsets, word boundaries and spans. Coordinate helpers subtract the total padding to
 * reach layout space and, for right-to-left paragraphs, adjust x by the line edge when LayoutUtils
 * asks for it; getOffsetAtLineX and getCaretX apply opposite adjustments. Word helpers share one
 * lazily created BreakIterator and reset its text on every call. The coordinate lookups fall back
 * to 0, -1, an empty range or null when no layout exists yet, while the span helpers throw unless
 * the stored text is Spannable.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.BreakIterator;

import org.valrito.android.text.LayoutUtils;

import unnamed.FontCache;
import org.valrito.noorhadith.R;
import android.text.TextUtils;

public class TextViewEx extends AppCompatTextView {

	/**
	 * Mutable pair of offsets; isEmpty holds when end is not past start, yet contains accepts both
	 * ends, so 5..8 contains 5 through 8.
	 */
	public static class Range {

		private int start;
		private int end;

		public Range() {
		}

		public Range(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public int getStart() {
			return start;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public int getEnd() {
			return end;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public void set(int start, int end) {
			setStart(start);
			setEnd(end);
		}

		public void copyFrom(Range other) {
			set(other.getStart(), other.getEnd());
		}

		public void clear() {
			set(0, 0);
		}

		public boolean isEmpty() {
			return end <= start;
		}

		public boolean contains(int offset) {
			return offset >= start && offset <= end;
		}

		public Range copy() {
			return new Range(start, end);
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return copy();
		}
	}

	public static enum LineVerticalPos {
		TOP, BASE_LINE, BOTTOM
	}

	/**
	 * Shared by all word lookups; each shown caller sets its text first, so no lookup reads text
	 * from an earlier call.
	 */
	private BreakIterator wordIterator;

    public TextViewEx(Context context) {
		super(context);
	}

    public TextViewEx(Context context, AttributeSet attrs) {

        super(context, attrs);

        loadAttributes(context, attrs, 0);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        loadAttributes(context, attrs, defStyle);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewEx);

        String fontName = ta.getString(R.styleable.TextViewEx_textFont);
        if (!TextUtils.isEmpty(fontName)) {
            try {
                setTypeface(FontCache.getInstance().getTypeface(context, fontName));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        ta.recycle();
    }

	// Not named getWordIterator: TextView holds a hidden getWordIterator() with another return type.
	protected BreakIterator getWordBreakIterator() {
		if (wordIterator == null)
			wordIterator = BreakIterator.getWordInstance();

		return wordIterator;
	}

	/**
	 * x is relative to the layout's left edge. In a right-to-left paragraph, when LayoutUtils
	 * reports LEFTINDENTNEEDED, x is shifted by the line's left edge if the paragraph keeps the
	 * layout's alignment, otherwise by the line's right edge minus the view width.
	 */
	private int getOffsetAtLineX(int line, float x) {

		Layout layout = getLayout();

		float offsetX =  x;

		if (layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT) {
			if (LayoutUtils.detectLayoutTest() == LayoutUtils.LayoutTest.LEFTINDENTNEEDED) {
				if (layout.getAlignment() == layout.getParagraphAlignment(line))
					offsetX -= layout.getLineLeft(line);
				else
					offsetX -= layout.getLineRight(line) - getWidth();
			}
		}

		return layout.getOffsetForHorizontal(line, offsetX);
	}

    private float getCaretX(int offset) {

    	Layout layout = getLayout();

    	int line = layout.getLineForOffset(offset);

    	// Adds back the same shift that getOffsetAtLineX subtracts, so the two map between offsets
    	// and x the same way.
    	float caretX =  layout.getPrimaryHorizontal(offset);

		if (layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT) {
			if (LayoutUtils.detectLayoutTest() == LayoutUtils.LayoutTest.LEFTINDENTNEEDED) {
				if (layout.getAlignment() == layout.getParagraphAlignment(line))
					caretX += layout.getLineLeft(line);
				else
					caretX += layout.getLineRight(line) - getWidth();
			}
		}

    	return caretX;
    }

    public int getLineForY(float y) {

        Layout layout = getLayout();
        if (layout == null)
            return 0;

        // Layout lines start below the top padding, so it is subtracted first.
        return layout.getLineForVertical((int) (y - getTotalPaddingTop()));
    }

    public int getLineStartOffset(int line) {

        Layout layout = getLayout();

        // Any failure, such as no layout yet, is printed and gives 0.
        try {
            return layout.getLineStart(line);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Values are in layout space, without the top padding that getPointForOffset adds.
     */
    public int getLineVerticalOffset(int line, LineVerticalPos verticalPos) {

        Layout layout = getLayout();
        if (layout == null)
            return 0;

        switch (verticalPos) {

        case TOP:
            return layout.getLineTop(line);

        case BASE_LINE:
            return layout.getLineBaseline(line);

        case BOTTOM:
            return layout.getLineBottom(line);
        }

        return 0;
    }


	/**
	 * محاسبه موقعيت کاراکتر واقع در مختصات نقطه مشخص شده
	 */
	public int getOffsetAt(float x, float y) {

		Layout layout = getLayout();

        if (layout != null) {
            // With 16 px of left padding, a touch at x 100 looks up layout x 84.
            float offsetX = x - getTotalPaddingLeft();
            int line = layout.getLineForVertical((int) (y - getTotalPaddingTop()));
            return getOffsetAtLineX(line, offsetX);
        }
        else
            return -1;
	}

    /**
     * محاسبه نقطه بر اساس موقعيت کارکتر مشخص شده
     */
    public PointF getPointForOffset(int offset, LineVerticalPos linePos) {

        // Stays at (0, 0) when there is no layout yet.
        PointF point = new PointF();

        Layout layout = getLayout();
        if (layout != null) {
            int line = layout.getLineForOffset(offset);
            float x = getCaretX(offset) + getTotalPaddingLeft();
            float y = getTotalPaddingTop();
            switch (linePos) {

            case TOP:
                y += layout.getLineTop(line);
                break;

            case BASE_LINE:
                y += layout.getLineBaseline(line);
                break;

            case BOTTOM:
                y += layout.getLineBottom(line);
                break;
            }

            point.set(x, y);
        }

        return point;
    }

	public Range getWordRangeAt(float x, float y) {

		Integer offset = getOffsetAt(x, y);

		CharSequence text = super.getText();

        // The text end, a missing layout or empty text give the empty range 0..0.
        if (text.length() > 0 && offset >= 0 && offset < text.length()) {

    		getWordBreakIterator().setText(text.toString());
            // An offset on a boundary starts the word there, otherwise the word begins at the
            // preceding boundary; it ends at the next boundary. In "hello world" offset 2 gives
            // 0..5, and a space yields its own range.
            int wordStart = getWordBreakIterator().isBoundary(offset) ? offset : Math.max(0, getWordBreakIterator().preceding(offset));
            int wordEnd = Math.min(text.length(), getWordBreakIterator().following(offset));
			if (wordEnd > wordStart)
				return new Range(wordStart, wordEnd);
        }

        return new Range(0, 0);
	}

	/**
	 * محاسبه هر يک از حدود کلمه‌ای که بر روی نقطه مشخص شده وجود دارد
	 */
	public int getBoundaryOffset(float x, float y, boolean start) {

		Integer offset = getOffsetAt(x, y);

		CharSequence text = super.getText();

		if (text.length() > 0 && offset >= 0 && offset <= text.length()) {

			getWordBreakIterator().setText(text.toString());

			if (offset < text.length() && !getWordBreakIterator().isBoundary(offset)) {
				int wordStart = Math.max(0, getWordBreakIterator().preceding(offset));
				int wordEnd = Math.min(text.length(), getWordBreakIterator().following(offset));
				offset = start ? wordStart : wordEnd;
			}

			return offset;
		}

		return -1;
	}

    /**
     * Returns null without a layout, for non-Spanned text, when the offset found belongs to
     * another line, or when nothing matches. Within 15 px of the line's extent, offsets at x+i and
     * then x-i are probed for i from 0 to 14, and the first non-empty result wins.
     */
    public <T> T[] getSpansAt(float x, float y, Class<T> type) {

        Layout layout = getLayout();

        CharSequence text = super.getText();
        if (layout != null && text instanceof Spanned) {

            float offsetX = x - getTotalPaddingLeft();
            int line = layout.getLineForVertical((int) (y - getTotalPaddingTop()));
            float lineLeft = layout.getLineLeft(line);
            float lineRight = layout.getLineRight(line);

            int offset = getOffsetAtLineX(line, offsetX);
            if (line != layout.getLineForOffset(offset))
                return null;

            if (offsetX >= (lineLeft - 15) && offsetX <= (lineRight + 15)) {

                Spanned spanned = (Spanned) text;
                for (int index = 0; index < 15; index++) {
                    offset = getOffsetAtLineX(line, offsetX + index);
                    T[] spans = spanned.getSpans(offset, offset, type);
                    if (spans.length > 0)
                        return spans;

                    offset = getOffsetAtLineX(line, offsetX - index);
                    spans = spanned.getSpans(offset, offset, type);
                    if (spans.length > 0)
                        return spans;
                }
            }
        }

        return null;
    }

    /**
     * Sets the span on the stored text without calling setText, so that text must already be
     * Spannable; otherwise an IllegalStateException is thrown.
     */
    public void setSpan2(Object target, int start, int end, int flag) {

        CharSequence text = super.getText();

        if (!(text instanceof Spannable))
            throw new IllegalStateException("Current text is not Spannable!");

        ((Spannable) text).setSpan(target, start, end, flag);
    }

    /**
     * Removes every span of the given type across the whole text, with the same Spannable
     * requirement.
     */
    public <T> void removeSpans(Class<T> type) {

        CharSequence text = super.getText();

        if (!(text instanceof Spannable))
            throw new IllegalStateException("Current text is not Spannable!");

        Spannable spannable = (Spannable) text;
        for (T span : spannable.getSpans(0, spannable.length(), type))
            spannable.removeSpan(span);
    }
}
