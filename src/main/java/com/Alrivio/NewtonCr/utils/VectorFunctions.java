/*
 * Static helpers that wrap angles into [-π, π], find a vector's direction angle, and compare
 * doubles within a tolerance.
 */
package com.Alrivio.NewtonCr.utils;

public class VectorFunctions {

    public static double normalizeAngleToPI(double angle) {
        while (angle > Math.PI) angle -=Math.PI*2d;
        while (angle < -Math.PI) angle +=Math.PI*2d;
        return angle;
    }

    public static double angleFinder(Point speedVector) {
        // A null or zero-length vector yields 0.
        double aerialAngle = 0;
        if (speedVector != null) {
            double module = Math.sqrt(speedVector.x*speedVector.x + speedVector.y*speedVector.y);
            if (module != 0) {
                // acos only gives 0..π, so the sign of y picks the half-plane; for example (0,-1)
                // yields -π/2.
                if (speedVector.y>=0)
                    aerialAngle = Math.acos(speedVector.x/module);
                else
                    aerialAngle = -Math.acos(speedVector.x/module);
            }
        }
        return aerialAngle;
    }

    /**
     * A difference exactly equal to delta counts as unequal.
     */
    public static boolean deltaEqual(double a, double b, double delta) {
        return (Math.abs(a - b) < delta);
    }
}
