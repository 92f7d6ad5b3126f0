package unnamed;

/**
 * 触摸效果选择器
 */
public interface HitTest {
    /**
     * 当前范围内可点击返回true
     */
    boolean hitTest(float x, float y);
}
