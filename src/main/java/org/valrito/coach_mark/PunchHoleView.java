/*
 * Draws an overlay with one circular hole erased from it and reports each completed tap as either
 * on the hole or outside it. setHole stores the circle used by onDraw and builds the square hit
 * rectangle read by onTouchEvent, so it must run before the first tap. Taps are tested against
 * that enclosing square, not the circle, so corner points beside the circle count as the hole.
 */
package org.valrito.coach_mark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PunchHoleView extends RelativeLayout {

    private final Paint paint = new Paint();

    private int centerX;
    private int centerY;
    private float radius;
    private Rect holeRect;

    private OnClickListener holeClickListener;
    private OnClickListener outsideClickListener;

    public PunchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        // DST_OUT clears the drawn circle, punching a hole into the overlay
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN keeps the gesture coming so the ACTION_UP can decide the click.
        // When the matching listener is null, the tap is reported as unhandled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                if (holeRect.contains((int) event.getX(), (int) event.getY())) {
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
     * Returns false without rebuilding holeRect when nothing changed. Since the fields start at
     * zero, a first call with (0, 0, 0f) builds no rectangle.
     */
    public boolean setHole(int centerX, int centerY, float radius) {
        boolean centerXChanged = setCenterX(centerX);
        boolean centerYChanged = setCenterY(centerY);
        boolean radiusChanged = setRadius(radius);
        if (!centerXChanged && !centerYChanged && !radiusChanged) {
            return false;
        }
        // The radius is truncated: centre (50, 60) with radius 10.9f gives Rect(40, 50, 60, 70).
        holeRect = new Rect(centerX - (int) radius, centerY - (int) radius, centerX + (int) radius, centerY + (int) radius);
        postInvalidate();
        return true;
    }

    /**
     * This setter is public but only moves the drawn circle; holeRect keeps its old position until
     * setHole is called.
     */
    public boolean setCenterX(int centerX) {
        if (this.centerX != centerX) {
            this.centerX = centerX;
            postInvalidate();
            return true;
        }
        return false;
    }

    private boolean setCenterY(int centerY) {
        if (this.centerY != centerY) {
            this.centerY = centerY;
            postInvalidate();
            return true;
        }
        return false;
    }

    private boolean setRadius(float radius) {
        if (this.radius != radius) {
            this.radius = radius;
            postInvalidate();
            return true;
        }
        return false;
    }

    public void setOnHoleClickListener(OnClickListener listener) {
        this.holeClickListener = listener;
    }

    public void setOnOutsideClickListener(OnClickListener listener) {
        this.outsideClickListener = listener;
    }
}
