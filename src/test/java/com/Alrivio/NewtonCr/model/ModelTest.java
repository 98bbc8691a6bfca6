/*
 * Builds Models as MyActivity does, a 320×470 view joined to ApMy with upright gravity, and steps
 * them with update() to check hits, pins, end limits, hit sounds and scene layout. Two checks use
 * a lone Ball with no Model. A hit is measured against the hitting ball's speed just before the
 * step plus that step's gravity term, g·cos(angle).
 */
package com.Alrivio.NewtonCr.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.Alrivio.NewtonCr.ApMy;
import com.Alrivio.NewtonCr.R;
import com.Alrivio.NewtonCr.utils.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private static final double HALF_PI = Math.PI / 2;
    private final ApMy app = (ApMy) RuntimeEnvironment.getApplication();
    private Model model;

    /** A cradle at rest, joined to ApMy as MyActivity joins it, the device upright. */
    private Ball[] cradle(boolean energyLoss) {
        app.setEnergyLoss(energyLoss);
        model = new Model(320, 470, app);
        app.initModel(model);
        // Sets gravity as an upright accelerometer reading of (0, 9.81) would.
        model.updateGravity(0, 9.81f);
        return model.getBalls();
    }

    /** Lets ball 0 go from the side; returns ball 4's speed after the hit over ball 0's speed at it. */
    private double knock(boolean energyLoss) {
        Ball[] balls = cradle(energyLoss);
        // Ball 0 is raised 0.5 rad to one side; the others hang at π/2.
        balls[0].setAngle(HALF_PI + 0.5);
        double hitting = 0;
        // hitting is refreshed before every step, so when ball 4 first moves it holds ball 0's
        // speed plus the gravity it gained in the hitting step.
        while (Math.abs(balls[4].getSpeed()) < 1e-6) {
            hitting = balls[0].getSpeed() + app.getGravity() * Math.cos(balls[0].getAngle());
            model.update();
        }
        // The whole hit passed to ball 4, leaving balls 0 to 3 at rest.
        for (int i = 0; i < 4; i++) assertEquals(0, balls[i].getSpeed(), 1e-9);
        return balls[4].getSpeed() / hitting;
    }

    @Test
    public void anEndBallKnocksOutTheFarEnd() {
        assertEquals(1, knock(false), 1e-9);
        // With energy loss the expected ratio is 0.999 × 0.995⁴ ≈ 0.9792.
        assertEquals((1 - 0.001) * Math.pow(0.995, 4), knock(true), 1e-9);
    }

    @Test
    public void aSecondHitInOneStepWaitsUntilTheBallsTouch() {
        Ball[] balls = cradle(false);
        // Ball 0 reaches ball 1 half way through the step, and ball 1 then crosses a gap to ball 2.
        model.setAngles(new double[]{HALF_PI + 0.1, HALF_PI, HALF_PI - 0.05, HALF_PI - 0.05, HALF_PI - 0.05});
        // The speed is −0.2·L after this step's gravity term is added, 0.2 rad a step, so the 0.1
        // rad gap to ball 1 closes in half a step.
        balls[0].setSpeed(-0.2 * balls[0].getLineLength() - app.getGravity() * Math.cos(HALF_PI + 0.1));
        model.update();
        // Ball 0 stops on contact at π/2, ball 1 closes the 0.05 rad gap to meet ball 2, and the
        // hit runs on so that ball 4 ends moving towards smaller angles, ahead of ball 3.
        assertEquals(HALF_PI, balls[0].getAngle(), 1e-9);
        assertEquals(balls[2].getAngle(), balls[1].getAngle(), 1e-9);
        assertTrue(balls[4].getSpeed() < 0 && balls[4].getAngle() < balls[3].getAngle());
    }

    @Test
    public void aHitSoundsAsLoudAsTheImpactAndSilentWhenMuted() {
        // The shadow records every play with its left and right volumes.
        ShadowSoundPool sounds = shadowOf(app.getSoundPool());
        for (float expected : new float[]{0.2f, 0}) {
            app.setMute(expected == 0);
            sounds.clearPlayed();
            // Ball 0 already touches its neighbour; a speed of −12 gives four plays of the ball
            // sound in one step, each at 0.2, or at 0 when muted.
            cradle(false)[0].setSpeed(-12);
            model.update();
            List<ShadowSoundPool.Playback> played = sounds.getResourcePlaybacks(R.raw.ball);
            assertEquals(4, played.size());
            for (ShadowSoundPool.Playback hit : played) {
                assertEquals(expected, hit.leftVolume, 1e-6);
                assertEquals(expected, hit.rightVolume, 1e-6);
            }
        }
    }

    @Test
    public void pinnedBallsInAHitStopOrPassOnTheirSpeed() {
        Ball[] balls = cradle(false);
        int length = balls[0].getLineLength();
        balls[0].setAngle(HALF_PI + 0.05);
        model.pinBall(0, 0, new Point(0, 0));
        balls[0].setPinTarget(HALF_PI - 0.05);
        model.pinBall(1, 1, new Point(0, 0));
        balls[1].setPinTarget(HALF_PI + 0.05);
        // Two pinned balls driven into each other end the step at rest and touching.
        model.update();
        assertEquals(0, balls[0].getSpeed(), 0);
        assertEquals(0, balls[1].getSpeed(), 0);
        assertEquals(balls[0].getAngle(), balls[1].getAngle(), 1e-9);

        balls = cradle(false);
        balls[0].setAngle(HALF_PI + 0.05);
        model.pinBall(0, 0, new Point(0, 0));
        balls[0].setPinTarget(HALF_PI - 0.05);
        model.update();
        assertEquals(0, balls[0].getSpeed(), 0);
        // The 0.1 rad gap to ball 0's target is below the 2π/60 ≈ 0.105 cap, so its pin speed is
        // −0.1·L, which the hit hands on to ball 4 while ball 0 stops.
        assertEquals(-0.1 * length, balls[4].getSpeed(), 1e-9);
    }

    @Test
    public void eachEndBallBouncesOffItsLimit() {
        // Ball, angle near its limit, speed towards it.
        double[][] ends = {{0, Math.PI - 0.01, 5}, {4, 0.01, -5}};
        for (double[] end : ends) {
            Ball ball = cradle(false)[(int) end[0]];
            ball.setAngle(end[1]);
            ball.setSpeed(end[2]);
            double hitting = end[2] + app.getGravity() * Math.cos(end[1]);
            model.update();
            // The ball reverses at half its speed; for ball 4 a speed of −5 plus g·cos(0.01) comes
            // back as (5 − g·cos 0.01)/2.
            assertEquals(-hitting / 2, ball.getSpeed(), 1e-9);
        }
    }

    @Test
    public void aPinnedBallTakesTheShortWayAtCappedSpeedAndTiltTurnsGravity() {
        // The 2f is the gravity that speedIncrease uses below.
        Ball ball = new Ball(0, 10, 100, new Point(0, 0), 2f, null, null);
        ball.setAngle(3.0);
        ball.setPin(0, new Point(0, 100));
        // From 3.0 to −3.0 the short way is +0.28 rad through π rather than 6 rad back, so the
        // speed is the positive cap, 100·2π/60 ≈ 10.47.
        ball.setPinTarget(-3.0);
        ball.update();
        assertEquals(100 * 2 * Math.PI / 60, ball.getSpeed(), 1e-9);

        ball = new Ball(0, 10, 100, new Point(0, 0), 2f, null, null);
        ball.setAngle(Math.PI / 3);
        ball.setAccelerometer(true);
        ball.setGravityAngle(HALF_PI);
        // The results fit g·cos(angle + gravityAngle − π/2): 2·cos(π/3) = 1 upright, and 2·cos(π/3
        // + 0.3) ≈ 0.44 with gravity turned by 0.3.
        ball.speedIncrease();
        assertEquals(2 * Math.cos(Math.PI / 3), ball.getSpeed(), 1e-9);
        ball.setSpeed(0);
        ball.setGravityAngle(HALF_PI + 0.3);
        ball.speedIncrease();
        assertEquals(2 * Math.cos(Math.PI / 3 + 0.3), ball.getSpeed(), 1e-9);
    }

    @Test
    public void theSceneFitsTheWidthOfANarrowViewAndTheHeightOfAWideOne() {
        // A 1080×1920 view is narrow, so width sets the scene, 800 high; the middle pivot sits at
        // x 540 and y 0.08·800 + (1920 − 800)/2 = 624, centred vertically. A 2000×1000 view is
        // wide, so the scene takes the full 1000 height.
        Model narrow = new Model(1080, 1920, app);
        assertEquals(800, narrow.getSceneHeight());
        assertEquals(540, narrow.getBalls()[2].getRotationPoint().x, 1e-9);
        assertEquals(800 * 0.08 + (1920 - 800) / 2, narrow.getBalls()[2].getRotationPoint().y, 1e-9);
        assertEquals(1000, new Model(2000, 1000, app).getSceneHeight());
    }
}
