/*
 * Checks that normalizeAngleToPI brings angles into −π to π, e.g. 3π/2 becomes −π/2, and that
 * angleFinder gives a vector's angle from the x axis, with 0 for a null or zero vector.
 */
package com.Alrivio.NewtonCr.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VectorFunctionsTest {
    @Test
    public void anglesAreBroughtIntoMinusPiToPi() {
        assertEquals(-Math.PI / 2, VectorFunctions.normalizeAngleToPI(3 * Math.PI / 2), 1e-12);
        // −7π/2 + 4π = π/2, so more than one full turn is removed.
        assertEquals(Math.PI / 2, VectorFunctions.normalizeAngleToPI(-7 * Math.PI / 2), 1e-12);
        assertEquals(1.0, VectorFunctions.normalizeAngleToPI(1.0), 0);
    }

    @Test
    public void angleFinderGivesTheVectorsAngleAndZeroForNoVector() {
        assertEquals(0, VectorFunctions.angleFinder(null), 0);
        assertEquals(0, VectorFunctions.angleFinder(new Point(0, 0)), 0);
        assertEquals(Math.PI / 4, VectorFunctions.angleFinder(new Point(1, 1)), 1e-12);
        assertEquals(-3 * Math.PI / 4, VectorFunctions.angleFinder(new Point(-1, -1)), 1e-12);
    }
}
