/*
 * Mutable text selection held as two points, start and end, each an x and y pair ordered by x
 * first and then by y. The compare helpers place a point against either end, contains combines
 * them, and copy or clone produce an independent instance with the same four values.
 */
package unnamed;

/**
 * 文本选区，由开始点与结束点标识
 */
public class TextSelection {
    private int startX;
    private int startY;

    private int endX;
    private int endY;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy; the class does not implement Cloneable, so Object.clone would throw
        // here.
        return copy();
    }

    public void clear() {
        this.startX = 0;
        this.startY = 0;

        this.endX = 0;
        this.endY = 0;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getEndX() {
        return endX;
    }

    public int getEndY() {
        return endY;
    }

    public void set(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;

        this.endX = endX;
        this.endY = endY;
    }

    public void setStart(int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
    }

    public void setEnd(int endX, int endY) {
        this.endX = endX;
        this.endY = endY;
    }

    /**
     * 判断选区是否被反转,
     * 即结束点在逻辑上不在开始点之后
     */
    public boolean isReversed() {
        // Reversed when end's x is smaller, or when the x values match and end's y is not greater.
        // Start (3,5) with end (3,5) gives true; end (3,6) gives false.
        return this.endX < this.startX || (this.startX == this.endX && this.endY <= this.startY);
    }

    /**
     * 判断某点是否在当前区域内
     */
    public boolean contains(int charX, int charY) {
        // Inclusive at both ends: with start (2,0) and end (4,9), the points (2,0) and (4,9) are
        // inside and (4,10) is not. When start comes after end, no point passes both checks.
        return compareStart(charX, charY) >= 0 && compareEnd(charX, charY) <= 0;
    }

    /**
     * 比较提供的点在逻辑上是否在选区开始定位点的后面
     * <ul>
     * <li>返回正数：在后面</li>
     * <li>返回0：重合</li>
     * <li>返回负数：在前面</li>
     * </ul>
     */
    public int compareStart(int charX, int charY) {
        int x = charX - this.startX;
        // Returns a difference, not just a sign. Point (5,1) against start (2,7) gives 3; y
        // decides only when the x values are equal, so (2,9) gives 2.
        return x == 0 ? charY - this.startY : x;
    }

    /**
     * 比较提供的点在逻辑上是否在选区结束定位点的后面
     * <ul>
     * <li>返回正数：在后面</li>
     * <li>返回0：重合</li>
     * <li>返回负数：在前面</li>
     * </ul>
     */
    public int compareEnd(int charX, int charY) {
        int x = charX - this.endX;
        return x == 0 ? charY - this.endY : x;
    }

    public TextSelection copy() {
        final TextSelection selection = new TextSelection();
        selection.startX = this.startX;
        selection.startY = this.startY;
        selection.endX = this.endX;
        selection.endY = this.endY;

        return selection;
    }

    /**
     * 判断点是否与起始点相同
     */
    public boolean startsAt(int x, int y) {
        return startX == x && startY == y;
    }

    /**
     * 判断点是否与终止点相同
     */
    public boolean endsAt(int x, int y) {
        return endX == x && endY == y;
    }
}
