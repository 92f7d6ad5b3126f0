/*
 * Shows a hint in a PopupWindow next to an anchor view and leaves layout to subclasses. The
 * constructor copies settings from a Builder and asks the subclass for the content view and the
 * window. show then records the window's visible frame, runs computeAnchorBounds,
 * computePopupBounds and applyBounds in that order, and places the popup. While it is shown, a
 * pre-draw listener on the anchor repeats that sequence before each draw, or dismisses the popup
 * once the anchor is hidden. An optional timer closes it after the configured duration.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import org.valrito.noorhadith.R;

/**
 * 由{@link Builder#build()}创建的引导提示弹窗
 */
public abstract class CoachMarkPopup {

    protected final View anchor;
    protected final View target;
    protected final PopupWindow popup;
    /**
     * Margin converted from the builder's dp value to pixels and truncated; for example, 8 dp at
     * density 2.0 gives 16 px.
     */
    protected final int marginPx;
    protected final Context context;
    private final long duration;
    private final OnShowListener showListener;
    private final OnTimeoutListener timeoutListener;
    private final OnDismissListener dismissListener;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * The abstract createContentView and createPopupWindow are called from here, before any
     * subclass constructor body runs. Overrides may rely only on anchor, context, target, marginPx
     * and the builder's values, which are assigned first.
     */
    protected CoachMarkPopup(Builder builder) {
        anchor = builder.anchor;
        context = builder.context;
        duration = builder.duration;
        dismissListener = builder.dismissListener;
        showListener = builder.showListener;
        timeoutListener = builder.timeoutListener;

        // 未设置target时使用anchor
        target = builder.target != null ? builder.target : anchor;

        // 处理margin
        marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, builder.marginDp,
                                                   context.getResources().getDisplayMetrics());

        // 创建布局初始化popupWindow
        popup = createPopupWindow(createContentView(builder.text));
        popup.setAnimationStyle(builder.animationStyle);
        // The popup does not need the input method, so showing it does not involve the soft
        // keyboard.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // 设置透明背景
        popup.setBackgroundDrawable(new ColorDrawable(0));

        // Kept in a field so dismiss removes the same listener instance that show registered.
        preDrawListener = new LayoutUpdater();
    }

    /**
     * anchorRect is stored before the subclass computations so they can read it. The width comes
     * from popupBounds, and showAtLocation places the popup at their x and y relative to target.
     */
    public void show() {
        // 记录Window的可见显示区域
        anchorRect = getVisibleFrame(anchor);

        // 计算anchor自身的Rect信息
        final Bounds<Integer> anchorBounds = computeAnchorBounds();
        // 计算popup的Rect信息
        final Bounds<Integer> popupBounds = computePopupBounds(anchorBounds);

        applyBounds(popupBounds, anchorBounds);

        // 设置了显示时长时，超时后自动关闭
        if (duration > 0) {
            // A duration of zero or less skips the timer. The runnable checks isShowing so a popup
            // that is already closed is not dismissed again and the timeout listener stays silent.
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (popup.isShowing()) {
                        if (timeoutListener != null) {
                            timeoutListener.onTimeout();
                        }
                        dismiss();
                    }
                }
            };
            // Posted to the content view, so it runs on the UI thread after duration milliseconds;
            // the builder default of 20 * 1000 gives 20 seconds.
            getContentView().postDelayed(timeoutRunnable, duration);
        }
        popup.setWidth(popupBounds.width);
        popup.showAtLocation(target, Gravity.NO_GRAVITY, popupBounds.x, popupBounds.y);

        // 绘制前更新popup位置
        anchor.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        if (showListener != null) {
            showListener.onShow();
        }
    }

    /**
     * Removes the pre-draw listener and the pending timeout before closing the window, so neither
     * can call back into a dismissed popup. The dismiss listener then fires.
     */
    public void dismiss() {
        anchor.destroyDrawingCache();
        anchor.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        popup.getContentView().removeCallbacks(timeoutRunnable);
        popup.dismiss();

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * 返回popup的内容视图
     */
    public View getContentView() {
        return popup.getContentView();
    }

    /**
     * Window 可视区域
     */
    private static Rect getVisibleFrame(View anchor) {
        Rect result = new Rect();
        // Fills the rect with the part of the anchor's window that is visible on screen, excluding
        // areas covered by system decorations.
        anchor.getWindowVisibleDisplayFrame(result);

        return result;
    }

    /* abstract */

    /**
     * 填充内容视图
     */
    protected abstract View createContentView(CharSequence charSequence);

    /**
     * 创建PopupWindow
     */
    protected abstract PopupWindow createPopupWindow(View view);

    /**
     * 计算Anchor的Rect
     */
    protected abstract Bounds<Integer> computeAnchorBounds();

    /**
     * 计算Popup的Rect
     */
    protected abstract Bounds<Integer> computePopupBounds(Bounds<Integer> bounds);

    /**
     * 应用计算出的区域
     */
    protected abstract void applyBounds(Bounds<Integer> popupBounds, Bounds<Integer> anchorBounds);

    /**
     * 位置与尺寸
     */
    public static class Bounds<T extends Number> {
        /**
         * For the popup's bounds, x and y are passed to showAtLocation and PopupWindow.update, and
         * width and height become the window size.
         */
        public final T x;
        public final T y;
        public final T width;
        public final T height;

        public Bounds(T x, T y, T width, T height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 构建者基类
     */
    public static abstract class Builder {

        protected Context context;
        protected View anchor;
        protected View target;

        protected OnShowListener showListener;
        protected OnTimeoutListener timeoutListener;
        protected OnDismissListener dismissListener;

        /**
         * The default display time is 20 seconds in milliseconds; setDuration with zero or less
         * turns auto-dismiss off.
         */
        protected long duration = 20 * 1000L;
        protected int marginDp = 0;
        protected int animationStyle = R.style.CoachMarkAnimation;

        protected CharSequence text;

        /**
         * Only context, anchor and text are required. target stays null, so the popup falls back
         * to the anchor, and marginDp stays 0 unless a subclass builder sets these protected
         * fields.
         */
        public Builder(Context context, View anchor, CharSequence text) {
            this.context = context;
            this.anchor = anchor;
            this.text = text;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public abstract CoachMarkPopup build();
    }

    /**
     * 绘制前更新popup位置，anchor不可见时关闭
     */
    class LayoutUpdater implements ViewTreeObserver.OnPreDrawListener {

        private LayoutUpdater() {
        }

        @Override
        public boolean onPreDraw() {
            // Reruns the same three-step layout as show, then pushes the new position and size
            // with update. If the anchor is null, detached or not shown, the popup closes instead.
            if (anchor != null && anchor.isShown()) {
                final Bounds<Integer> anchorBounds = computeAnchorBounds();
                final Bounds<Integer> popupRect = computePopupBounds(anchorBounds);
                applyBounds(popupRect, anchorBounds);
                popup.update(popupRect.x, popupRect.y, popupRect.width, popupRect.height);
            } else {
                dismiss();
            }
            // Returning true lets the current draw pass proceed.
            return true;
        }
    }

    /**
     * The window's visible frame captured by each show call; it is null until the first show.
     */
    protected Rect anchorRect;

    /* runnable */
    private Runnable timeoutRunnable;

    public static interface OnShowListener {

        void onShow();
    }

    public static interface OnDismissListener {

        void onDismiss();
    }

    public static interface OnTimeoutListener {
        /**
         * 显示超时监听
         */
        void onTimeout();
    }
}
