package org.valrito.android.text;

/**
 * This class represents a range of texts in a document. A document text range has a starting and end position which its
 * position is croped on pages of a document.
 *
 */
public class DocumentTextRange {

    /**
     * index of the page that the range is starting on
     */
    public int startPage;
    /**
     * start position of starting page of range
     */
    public int startOffset;
    /**
     * index of the page that the range is ending on
     */
    public int endPage;
    /**
     * end position of ending page of range
     */
    public int endOffset;

    /**
     * True when the end is before the start or equal to it. An empty range (page 2 offset 5 to
     * page 2 offset 5) counts as inverted.
     */
    public boolean isInverted() {
        return endPage < startPage || startPage == endPage && (endOffset <= startOffset);
    }

    @Override
    public DocumentTextRange clone() {
        DocumentTextRange range = new DocumentTextRange();
        range.startPage = startPage;
        range.startOffset = startOffset;
        range.endPage = endPage;
        range.endOffset = endOffset;
        return range;
    }
}
