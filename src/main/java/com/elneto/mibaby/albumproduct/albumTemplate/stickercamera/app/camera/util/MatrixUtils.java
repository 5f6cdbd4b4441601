/*
 * Reads scale and translation values out of an android.graphics.Matrix. mapPoints applies only
 * those four values to coordinates in place, so skew and rotation terms are ignored.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util;

import android.graphics.Matrix;

public class MatrixUtils {

    /**
     * Returns {scaleX, scaleY} taken straight from the matrix entries.
     */
    public static float[] getScale(Matrix matrix) {
        float[] matrixArray = new float[9];
        matrix.getValues(matrixArray);
        return new float[]{matrixArray[Matrix.MSCALE_X], matrixArray[Matrix.MSCALE_Y]};
    }

    public static float[] getValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * Maps a single point (length 2) or two points (length 4), writing into src in place. With
     * scale 2 and translate 10 on x, x=5 becomes 20. For any other length, only the first point is
     * mapped.
     */
    public static void mapPoints(Matrix matrix, float[] src) {
        float[] matrixValues = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        matrix.getValues(matrixValues);
        src[0] = matrixValues[Matrix.MSCALE_X] * src[0] + matrixValues[Matrix.MTRANS_X];
        src[1] = matrixValues[Matrix.MSCALE_Y] * src[1] + matrixValues[Matrix.MTRANS_Y];
        if (src.length == 4) {
            src[2] = matrixValues[Matrix.MSCALE_X] * src[2] + matrixValues[Matrix.MTRANS_X];
            src[3] = matrixValues[Matrix.MSCALE_Y] * src[3] + matrixValues[Matrix.MTRANS_Y];
        }
    }
}
