/*
 * Holds an x, y pair that callers change in place, and gives the straight-line distance between
 * two of them.
 */
package com.Alrivio.NewtonCr.utils;

/**
 * A mutable point in screen pixels.
 */
public class Point {
    public double x, y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
