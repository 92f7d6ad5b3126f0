/*
 * Draws an overlay with one rounded-rectangle hole erased from it and sends each completed tap to
 * a hole listener or an outside listener. setRect supplies both the shape drawn by onDraw and the
 * area tested by onTouchEvent, so it must be called before the view draws or receives a tap.
 */
package org.valrito.coach_mark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RectanglePunchHoleView extends RelativeLayout {

    private final Paint paint = new Paint();

    private RectF rect;
    private float cornerRadius;

    private OnClickListener holeClickListener;
    private OnClickListener outsideClickListener;

    public RectanglePunchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        // DST_OUT clears the drawn rectangle, punching a hole into the overlay
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN is claimed so the ACTION_UP that decides the click is delivered. Other
        // actions, or a tap whose listener is null, return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // Touch coordinates are truncated to whole pixels first, and the test uses the
                // full rectangle, so taps in the cut-off rounded corners still count as the hole.
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    if (holeClickListener != null) {
                        holeClickListener.onClick(this);
                        return true;
                    }
                } else {
                    if (outsideClickListener != null) {
                        outsideClickListener.onClick(this);
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Always replaces the rectangle, redraws and returns true, unlike the circle views' setters,
     * which report whether anything changed.
     */
    public boolean setRect(int left, int top, int right, int bottom, float cornerRadius) {
        rect = new RectF(left, top, right, bottom);
        this.cornerRadius = cornerRadius;

        postInvalidate();
        return true;
    }

    public void setOnHoleClickListener(OnClickListener listener) {
        this.holeClickListener = listener;
    }

    public void setOnOutsideClickListener(OnClickListener listener) {
        this.outsideClickListener = listener;
    }
}
