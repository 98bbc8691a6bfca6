/*
 * Declares accessors for an integer x/y position, a bitmap and a matrix.
 */
package com.Alrivio.NewtonCr.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public interface IAnimatedObject {
    int getX();

    int getY();

    Bitmap image();

    Matrix matrix();
}
