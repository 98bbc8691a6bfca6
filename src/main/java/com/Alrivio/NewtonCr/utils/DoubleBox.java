/*
 * Mutable holder for one double that callers can share and update.
 */
package com.Alrivio.NewtonCr.utils;

public class DoubleBox {

    public double value;

    public DoubleBox(double value) {
        this.value = value;
    }
}
