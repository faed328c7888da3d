/*
 * Converts a key frame's stored coordinates into one 3×3 affine matrix, applies this object's own
 * coordinates on top, and breaks the product back down into centre, scale and rotation. `copy`
 * duplicates both held objects, and `hasKeyFrames` defers to the key-frame container.
 * `updateKeyFrameAt` is the only method that changes data, and it writes the result into the
 * key-frame item found at the given timestamp.
 */
package com.torderix.demo.EditImage.LayerModel;

import com.torderix.demo.Foundation.Matrix;

public class TrackerKeyFrameInfo {

    public LayerCoordInfo coordInfo = new LayerCoordInfo();

    public LayerCoordKeyFrameInfo keyFrameInfo = new LayerCoordKeyFrameInfo();

    /**
     * Builds a new instance from the `copy()` results of both fields, so the new instance gets its
     * own objects in place of the originals.
     */
    public TrackerKeyFrameInfo copy() {
        TrackerKeyFrameInfo keyFrameInfo = new TrackerKeyFrameInfo();
        keyFrameInfo.coordInfo = this.coordInfo.copy();
        keyFrameInfo.keyFrameInfo = this.keyFrameInfo.copy();
        return keyFrameInfo;
    }

    public boolean hasKeyFrames() {
        return this.keyFrameInfo.existKeyFrame();
    }

    /**
     * Composes the key frame's transform with `coordInfo`, giving `mat = (t·r·s)·(t2·r2·s2)`. It
     * then writes the decomposed centre, scale and rotation back into the key-frame item at `pts`
     * and returns that item.
     */
    public LayerCoordKeyFrameItem updateKeyFrameAt(long pts) {

        LayerCoordKeyFrameItem keyFrameItem = this.keyFrameInfo.getKeyFrameItem(pts);
        LayerCoordInfo info = keyFrameItem.getLayerCoordInfo();
        // Maps normalized centres into matrix units: x becomes `centerX·50`, and y becomes
        // `-centerY·50/aspectRatio`. For example, with an aspect ratio of 2, `scale` is 50, so a
        // `centerY` of 1 gives a y translation of -25.
        float scale = 100.0f / WindowInfo.shareWindowInfo().getWindowAspect();
        Matrix t = new Matrix(3, 3, new float[] {
                1, 0, info.mGLTx / 2 * 100, 0, 1, -info.mGLTy / 2 * scale, 0, 0, 1
        });
        Matrix s = new Matrix(3, 3, new float[] {
                info.mSx, 0, 0, 0, info.mSy, 0, 0, 0, 1
        });
        // Converts degrees to radians, so 90° becomes about 1.5708.
        float angle = info.mRotation / 180.0f * 3.1415926f;
        Matrix r = new Matrix(3, 3, new float[] {
                (float) Math.cos(angle), (float) -Math.sin(angle), 0, (float) Math.sin(angle), (float) Math.cos(angle), 0, 0, 0, 1
        });
        // mat = t * r * s
        Matrix mat = t.multiply(r).multiply(s);

        Matrix t2 = new Matrix(3, 3, new float[] {
                1, 0, this.coordInfo.mGLTx / 2 * 100, 0, 1, -this.coordInfo.mGLTy / 2 * scale, 0, 0, 1
        });
        Matrix s2 = new Matrix(3, 3, new float[] {
                this.coordInfo.mSx, 0, 0, 0, this.coordInfo.mSy, 0, 0, 0, 1
        });
        float angle2 = this.coordInfo.mRotation / 180 * 3.1415926f;
        Matrix r2 = new Matrix(3, 3, new float[] {
                (float) Math.cos(angle2), (float) -Math.sin(angle2), 0, (float) Math.sin(angle2), (float) Math.cos(angle2), 0, 0, 0, 1
        });

        // mat = mat * t2 * r2 * s2
        mat = mat.multiply(t2.multiply(r2).multiply(s2));

        // translation back to normalized coordinates
        double tx = mat.at(0, 2);
        double ty = mat.at(1, 2);
        // Inverts the mapping used to build `t`. A `tx` of 25 gives `newX` = 0.5, and a `ty` of
        // -25 with `scale` 50 gives `newY` = 1.
        double newX = tx / 100.0f * 2.0f;
        double newY = -ty / scale * 2.0f;

        // ||mat * [1 0 0]^T||_2
        double newS0 = Math.sqrt(mat.at(0, 0) * mat.at(0, 0) + mat.at(1, 0) * mat.at(1, 0) + mat.at(2, 0) * mat.at(2, 0));
        // ||mat * [0 1 0]^T||_2
        double newS1 = Math.sqrt(mat.at(0, 1) * mat.at(0, 1) + mat.at(1, 1) * mat.at(1, 1) + mat.at(2, 1) * mat.at(2, 1));

        // Clamps the cosine because float rounding can push `m00/|col0|` slightly past ±1, and
        // `acos` would then return NaN.
        double cos = mat.at(0, 0) / newS0;
        float newA = 0;
        if( cos > 1 ) cos = 1;
        else if( cos < -1 ) cos = -1;
        newA = (float) Math.acos(cos);
        // `acos` only returns values in [0, π], so the sign of the sine term `m10` chooses between
        // the positive and negative angle.
        if( mat.at(1, 0) < 0 ) {
            newA = -newA;
        }

        info.mGLTx = (float) newX;
        info.mGLTy = (float) newY;
        info.mSx = (float) newS0;
        info.mSy = (float) newS1;
        info.mRotation = newA / 3.1415926f * 180;

        // Writes the result back into the item and returns it, so callers see the updated
        // coordinates.
        keyFrameItem.setLayerCoordInfo(info);
        return keyFrameItem;
    }
}
