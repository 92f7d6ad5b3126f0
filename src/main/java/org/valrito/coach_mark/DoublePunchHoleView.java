/*
 * Draws an overlay with two circular holes erased from it and sends each completed tap to one of
 * three listeners: the first hole, the second hole, or the area outside both. setFirstHole and
 * setSecondHole store the centre and radius that onDraw uses. They also build the square hit
 * rectangle that onTouchEvent reads, so both must be called before a tap arrives. Drawing uses the
 * circle, but taps are tested against the enclosing square. A tap just outside the circle near a
 * square's corner therefore still counts as that hole.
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

public class DoublePunchHoleView extends RelativeLayout {

    /**
     * Both circles share this paint. Under DST_OUT only its alpha matters, and the default opaque
     * paint erases fully.
     */
    private final Paint paint = new Paint();

    private int firstCenterX;
    private int firstCenterY;
    private int secondCenterX;
    private int secondCenterY;
    private float firstRadius;
    private float secondRadius;
    /**
     * These hit areas are written only by setFirstHole and setSecondHole; the single-coordinate
     * setters move the drawn circle without touching them.
     */
    private Rect firstHoleRect;
    private Rect secondHoleRect;

    private OnClickListener firstHoleClickListener;
    private OnClickListener secondHoleClickListener;
    private OnClickListener outsideClickListener;

    public DoublePunchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        // DST_OUT clears the drawn circles, punching holes into the overlay
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(firstCenterX, firstCenterY, firstRadius, paint);
        canvas.drawCircle(secondCenterX, secondCenterY, secondRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN is claimed so the view keeps receiving the gesture and gets the ACTION_UP
        // that decides the click; any other action, including a move or cancel, returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // The first hole is tested before the second, so a point inside both rectangles
                // goes to the first hole's listener. If the matching listener is null, the method
                // falls through to return false rather than trying another branch.
                if (firstHoleRect.contains((int) event.getX(), (int) event.getY())) {
                    if (firstHoleClickListener != null) {
                        firstHoleClickListener.onClick(this);
                        return true;
                    }
                } else if (!firstHoleRect.contains((int) event.getX(), (int) event.getY())
                        && !secondHoleRect.contains((int) event.getX(), (int) event.getY())) {
                    if (outsideClickListener != null) {
                        outsideClickListener.onClick(this);
                        return true;
                    }
                } else {
                    // Reaching this branch means the point is outside the first rectangle but
                    // inside the second.
                    if (secondHoleRect.contains((int) event.getX(), (int) event.getY())) {
                        if (secondHoleClickListener != null) {
                            secondHoleClickListener.onClick(this);
                            return true;
                        }
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Returns false and leaves firstHoleRect as it was when centre and radius all equal the stored
     * values. The fields start at zero, so a first call with (0, 0, 0f) builds no rectangle.
     */
    public boolean setFirstHole(int centerX, int centerY, float radius) {
        boolean centerXChanged = setFirstCenterX(centerX);
        boolean centerYChanged = setFirstCenterY(centerY);
        boolean radiusChanged = setFirstRadius(radius);
        if (!centerXChanged && !centerYChanged && !radiusChanged) {
            return false;
        }
        // The radius is truncated before building the square: centre (100, 100) with radius 20.7f
        // gives Rect(80, 80, 120, 120), and Rect.contains then accepts x and y from 80 up to 119.
        firstHoleRect = new Rect(centerX - (int) radius, centerY - (int) radius, centerX + (int) radius, centerY + (int) radius);
        postInvalidate();
        return true;
    }

    public boolean setSecondHole(int centerX, int centerY, float radius) {
        boolean centerXChanged = setSecondCenterX(centerX);
        boolean centerYChanged = setSecondCenterY(centerY);
        boolean radiusChanged = setSecondRadius(radius);
        if (!centerXChanged && !centerYChanged && !radiusChanged) {
            return false;
        }
        secondHoleRect = new Rect(centerX - (int) radius, centerY - (int) radius, centerX + (int) radius, centerY + (int) radius);
        postInvalidate();
        return true;
    }

    /**
     * Returns whether the value changed. The hit rectangle is not rebuilt here, so a direct call
     * moves only the drawn hole.
     */
    public boolean setFirstCenterX(int centerX) {
        if (firstCenterX != centerX) {
            firstCenterX = centerX;
            postInvalidate();
            return true;
        }
        return false;
    }

    /**
     * Like setFirstCenterX, this moves only the drawn second hole, not secondHoleRect.
     */
    public boolean setSecondCenterX(int centerX) {
        if (secondCenterX != centerX) {
            secondCenterX = centerX;
            postInvalidate();
            return true;
        }
        return false;
    }

    private boolean setFirstCenterY(int centerY) {
        if (firstCenterY != centerY) {
            firstCenterY = centerY;
            postInvalidate();
            return true;
        }
        return false;
    }

    private boolean setSecondCenterY(int centerY) {
        if (secondCenterY != centerY) {
            secondCenterY = centerY;
            postInvalidate();
            return true;
        }
        return false;
    }

    private boolean setFirstRadius(float radius) {
        if (firstRadius != radius) {
            firstRadius = radius;
            postInvalidate();
            return true;
        }
        return false;
    }

    private boolean setSecondRadius(float radius) {
        if (secondRadius != radius) {
            secondRadius = radius;
            postInvalidate();
            return true;
        }
        return false;
    }

    public void setOnFirstHoleClickListener(OnClickListener listener) {
        this.firstHoleClickListener = listener;
    }

    public void setOnSecondHoleClickListener(OnClickListener listener) {
        this.secondHoleClickListener = listener;
    }

    public void setOnOutsideClickListener(OnClickListener listener) {
        this.outsideClickListener = listener;
    }
}
