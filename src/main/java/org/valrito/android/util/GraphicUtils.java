/*
 * Supplies mirror matrices: each TransformMatrix constant builds a new Matrix scaled by -1 on one
 * axis, so a point (x, y) maps to (-x, y) or (x, -y) about the origin.
 */
package org.valrito.android.util;

import android.graphics.Matrix;

public class GraphicUtils {

    public enum TransformMatrix {
        FLIP_HORIZONTAL, FLIP_VERTICAL;

        public Matrix getMatrix() {
            Matrix flipMirror = new Matrix();
            switch (this) {
                case FLIP_HORIZONTAL:
                    flipMirror.preScale(-1, 1);
                    break;
                case FLIP_VERTICAL:
                    flipMirror.preScale(1, -1);
                    break;
            }
            // A new Matrix is built on every call, so changing it does not affect later results.
            return flipMirror;
        }
    }

}
