/*
 * Drives MyActivity end to end under Robolectric. launch() builds and resumes the activity, sends
 * one upright accelerometer reading, stops its model thread so each test steps the Model itself,
 * and hands the view a GLStandIn that draws frames on demand. Tests then feed touch events, sensor
 * readings, menu clicks and lifecycle steps to the activity. They check the balls' pins, angles
 * and speeds, the textures a frame drew, the intents started, the exit dialog and the wake lock.
 * The gl field is replaced by every launch(), so frames always come from the newest activity.
 */
package com.Alrivio.NewtonCr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;

import com.Alrivio.NewtonCr.Drawables.Texture;
import com.Alrivio.NewtonCr.MyPrefs.PreferencesActivity;
import com.Alrivio.NewtonCr.model.Ball;
import com.Alrivio.NewtonCr.model.Model;
import com.Alrivio.NewtonCr.utils.ModelThread;
import com.Alrivio.NewtonCr.utils.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import device.GLStandIn;

@RunWith(RobolectricTestRunner.class)
public class CradleTest {
    private final ApMy app = (ApMy) RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Registered in the initializer below, before any launch, so the activity finds an
     * accelerometer when it asks the sensor manager.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    {
        // JUnit makes a new instance for each test, so this runs once per test.
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** Stops the activity's model thread, so that a test steps the model itself. */
    private static Model model(MyActivity activity) throws InterruptedException {
        ModelThread thread = ReflectionHelpers.getField(activity, "_modelThread");
        thread.setRunning(false);
        // join waits at most 1000 ms, so a thread that does not end delays the test by a second
        // instead of hanging it.
        thread.join(1000);
        // Read only after the thread is stopped, so the test's own update calls are the only ones
        // that move the balls.
        return ReflectionHelpers.getField(activity, "_model");
    }

    private GLStandIn gl;

    /**
     * Starts the cradle as Android does with the device upright, stops its model thread, and gives
     * it a surface, which puts the balls at ApMy's angles.
     */
    private ActivityController<MyActivity> launch() throws InterruptedException {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        // Sent after setup has resumed the activity, so a listener registered by then receives it;
        // x 0 and y 9.81 is the reading of an upright device.
        tilt(0, 9.81f);
        // Called only to stop the model thread; the returned model is not needed here.
        model(controller.get());
        gl = new GLStandIn(view(controller.get()));
        return controller;
    }

    /**
     * Delivers one reading (x, y, 0) to every registered listener; if none is registered, nothing
     * reaches the model.
     */
    private void tilt(float x, float y) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, 0}).build());
    }

    private static GLSurfaceView view(MyActivity activity) {
        // Takes the first child of the content frame, so this relies on MyActivity setting the GL
        // view as its content.
        return (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Loader loader(GLStandIn gl) {
        // The renderer is the one GLStandIn took from the view, so this loader holds the texture
        // names that the recorded calls bound.
        return ReflectionHelpers.getField(gl.renderer, "_loader");
    }

    /**
     * Keeps the textures' order, so a position in this array is that texture's index in Loader's
     * list.
     */
    private static int[] names(Texture... textures) {
        int[] names = new int[textures.length];
        for (int i = 0; i < textures.length; i++) names[i] = textures[i].name;
        return names;
    }

    /** Which of Loader's ball textures each ball of the last frame drew. */
    private static int[] shown(GLStandIn gl) {
        // Example: a frame that drew the textures of digits 1 and 2, the separator, then digits 3
        // and 4 gives {1, 2, 10, 3, 4}.
        return gl.indicesDrawn(names(loader(gl).getBallTextures()));
    }

    /**
     * xy is read in triples (pointer id, x, y); a pointer's index in the event is its place in the
     * list, which sets what an index shifted into the action refers to.
     */
    private static MotionEvent touch(int action, double... xy) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 3];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = (int) xy[3 * i];
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = (float) xy[3 * i + 1];
            at[i].y = (float) xy[3 * i + 2];
        }
        // Only the action and pointers carry data: times, meta and button state, device, edge
        // flags, source and flags are zero, and both precisions are one.
        return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The point at the given angle around the ball's pivot, at its centre's distance. */
    private static Point at(Ball ball, double angle) {
        // Angles are in radians from the positive x axis with y growing down the screen, so π/2 is
        // straight below the pivot, where a ball hangs at rest.
        return new Point(ball.getRotationPoint().x + ball.getLineLength() * Math.cos(angle),
                ball.getRotationPoint().y + ball.getLineLength() * Math.sin(angle));
    }

    private static void update(Model model, int times) {
        for (int i = 0; i < times; i++) model.update();
    }

    @Test
    public void launchShowsTheCradleAndAFrameDrawsTheWholeScene() throws Exception {
        MyActivity activity = launch().get();
        assertTrue(activity.getApplication() instanceof ApMy);
        assertTrue(view(activity) instanceof MyGLSurfaceView);
        // One frame is drawn, so calls now holds that frame's GL calls alone.
        gl.frame();

        Loader loader = loader(gl);
        assertEquals(3, gl.drawsOf(names(loader.getBackgroundTextures())).size());
        // One ball draw and one reflection draw per ball; the threes count draws, not how many
        // textures a group has.
        assertEquals(5, gl.drawsOf(names(loader.getBallTextures())).size());
        assertEquals(5, gl.drawsOf(names(loader.getReflectionTexture())).size());
        assertEquals(3, gl.drawsOf(names(loader.getBlackTexture())).size());
        assertEquals(10, gl.calls.stream().filter(call -> call.name.equals("glDrawArrays")).count());
        // The colour that each rope and the frame leave behind is opaque white, 1.0 in 16.16.
        assertEquals(11, gl.calls.stream().filter(call -> call.name.equals("glColor4x")
                && call.arg(0) == 0x10000 && call.arg(3) == 0x10000).count());
    }

    @Test
    public void ballsShowTheTimeUnlessShowTimeIsOff() throws Exception {
        launch();
        Calendar time = Calendar.getInstance();
        int[] shown;
        long second;
        // Repeats while a second boundary falls inside the two frames, so the clock they show and
        // the second used below always agree.
        do {
            second = System.currentTimeMillis() / 1000;
            gl.frame();
            gl.frame();
            shown = shown(gl);
        } while (System.currentTimeMillis() / 1000 != second);
        // Calendar uses the default time zone, giving the local hour and minute the balls are
        // expected to spell.
        time.setTimeInMillis(second * 1000);
        int hour = time.get(Calendar.HOUR_OF_DAY), minute = time.get(Calendar.MINUTE);
        // Example: at 09:05:42 the expected indices are {0, 9, 11, 0, 5}; the middle ball uses 11
        // on even seconds and 10 on odd ones.
        assertArrayEquals(new int[]{hour / 10, hour % 10, second % 2 == 0 ? 11 : 10, minute / 10, minute % 10}, shown);

        // With the time hidden, every ball draws texture 11, the one the middle ball uses on even
        // seconds.
        app.setShowTime(false);
        gl.frame();
        assertArrayEquals(new int[]{11, 11, 11, 11, 11}, shown(gl));
    }

    @Test
    public void aTouchGrabsTheNearestBallDragsItAndReleasesIt() throws Exception {
        MyActivity activity = launch().get();
        Model model = model(activity);
        Ball ball = model.getBalls()[4];
        // Ball 4's centre at rest; the touch lands 5 px below it, so the nearest-ball search must
        // still pick ball 4 from a touch that misses the centre.
        Point near = at(ball, Math.PI / 2);
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, near.x, near.y + 5));
        // Only the touched ball is pinned.
        for (Ball each : model.getBalls()) assertEquals(each == ball, each.getBooleanPin());

        // π/4 is below and to the right of the pivot, 45° away from rest.
        Point finger = at(ball, Math.PI / 4);
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, finger.x, finger.y));
        update(model, 1);
        // The first step moves at the cap, line length times 2π/60; it is negative because the
        // target angle is smaller than the current one.
        assertEquals(-ball.getLineLength() * 2 * Math.PI / 60, ball.getSpeed(), 1e-9);
        update(model, 10);
        // Eleven steps in all leave the ball held at its target.
        assertEquals(Math.PI / 4, ball.getAngle(), 1e-6);

        // Lifting the finger unpins the ball; gravity then swings it back towards π/2, so both its
        // speed and its angle grow.
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, finger.x, finger.y));
        update(model, 5);
        assertFalse(ball.getBooleanPin());
        assertTrue(ball.getSpeed() > 0 && ball.getAngle() > Math.PI / 4);
    }

    @Test
    public void eachFingerKeepsItsOwnBallWhileOthersLift() throws Exception {
        MyActivity activity = launch().get();
        Model model = model(activity);
        Ball first = model.getBalls()[0], second = model.getBalls()[2], third = model.getBalls()[4];
        Point a = at(first, Math.PI / 2), b = at(second, Math.PI / 2), c = at(third, Math.PI / 2);
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, a.x, a.y));
        // The index 1 shifted into the action names the pointer just added, id 1.
        activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                0, a.x, a.y, 1, b.x, b.y));
        activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                0, a.x, a.y, 1, b.x, b.y, 2, c.x, c.y));
        assertTrue(first.getBooleanPin() && second.getBooleanPin() && third.getBooleanPin());
        // With no index shifted in, POINTER_UP lifts index 0, pointer id 0, which frees ball 0
        // alone.
        activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, a.x, a.y, 1, b.x, b.y, 2, c.x, c.y));
        assertFalse(first.getBooleanPin());
        // With the first finger gone, the third is at index 1.
        activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                1, b.x, b.y, 2, c.x, c.y));
        // The lifted pointer was id 2 at index 1, and ball 4 was freed while ball 2 stays pinned,
        // so balls follow pointer ids, not indices.
        assertTrue(second.getBooleanPin());
        assertFalse(third.getBooleanPin());

        Point finger = at(second, Math.PI / 3);
        // The move carries only pointer id 1, now at index 0, and it still steers ball 2.
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, finger.x, finger.y));
        // A move sets the pin target at once, with no model step.
        assertEquals(Math.PI / 3, second.getPinTarget(), 1e-6);
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, finger.x, finger.y));
        // The last UP leaves no ball pinned.
        for (Ball ball : model.getBalls()) assertFalse(ball.getBooleanPin());
    }

    @Test
    public void tiltTurnsGravityOnlyWithTheAccelerometerOn() throws Exception {
        Model model = model(launch().get());
        // An x-only reading at rotation 0 swings every ball past π/2 within ten steps.
        tilt(9.81f, 0);
        update(model, 10);
        for (Ball ball : model.getBalls()) assertTrue(ball.getAngle() > Math.PI / 2 + 0.01);

        // Turned a quarter, the same reading is upright.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The rotation is set before this launch, so the new activity starts under ROTATION_90.
        model = model(launch().get());
        tilt(9.81f, 0);
        update(model, 10);
        // Under ROTATION_90 that same reading leaves every ball at π/2 to within 1e-9.
        for (Ball ball : model.getBalls()) assertEquals(Math.PI / 2, ball.getAngle(), 1e-9);

        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        // The option is stored before the launch, so the new activity starts with the
        // accelerometer off and the reading has no effect.
        app.setAccelerometer(false);
        model = model(launch().get());
        tilt(9.81f, 0);
        update(model, 10);
        for (Ball ball : model.getBalls()) assertEquals(Math.PI / 2, ball.getAngle(), 1e-9);
    }

    @Test
    public void optionsOpensThePreferences() throws Exception {
        MyActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.options);
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the preferences also finishes the cradle.
        assertTrue(activity.isFinishing());
    }

    /**
     * Clears the last dialog and the killed-process record first, so a null result means the
     * action showed no dialog and wasKilled reflects only this exit.
     */
    private AlertDialog exitDialog(Runnable exit) {
        ShadowAlertDialog.reset();
        ShadowProcess.clearKilledProcesses();
        exit.run();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void exitAsksForARatingUntilTheAppIsRated() throws Exception {
        MyActivity activity = launch().get();
        // The negative button kills the process without storing a rating.
        exitDialog(() -> shadowOf(activity).clickMenuItem(R.id.exit)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(app.getRate());

        MyActivity again = launch().get();
        // Back raises the same dialog as the Exit menu item.
        exitDialog(again::onBackPressed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.Alrivio.NewtonCr", store.getDataString());
        // The positive button stores rate as true in the options file; the next launch then exits
        // with no dialog.
        assertTrue(app.getSharedPreferences("options", Context.MODE_PRIVATE).getBoolean("rate", false));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        MyActivity rated = launch().get();
        assertNull(exitDialog(() -> shadowOf(rated).clickMenuItem(R.id.exit)));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()) && rated.isFinishing());
    }

    @Test
    public void aSwingGoesOnWhenTheSurfaceComesBack() throws Exception {
        ActivityController<MyActivity> controller = launch();
        Model model = model(controller.get());
        // Each ball gets its own angle and speed, values that ApMy's starting angles would not
        // reproduce.
        model.setAngles(new double[]{2.2, 1.9, 1.8, Math.PI / 2, 1.2});
        model.setSpeeds(new double[]{-3, -2, -1, 0, 2});
        // Read back right after they are set; both must come through the surface loss unchanged,
        // as the zero tolerance below demands.
        double[] angles = model.getAngles(), speeds = model.getSpeeds();

        GLSurfaceView view = view(controller.get());
        // The surface is destroyed and the activity paused and resumed; the new GLStandIn then
        // runs surface creation and sizing again, which at launch is what places the balls.
        view.surfaceDestroyed(view.getHolder());
        controller.pause().resume();
        // Stops the activity's model thread again after the resume, so nothing steps the balls
        // before the check.
        model(controller.get());
        new GLStandIn(view(controller.get()));
        assertArrayEquals(angles, model.getAngles(), 0);
        assertArrayEquals(speeds, model.getSpeeds(), 0);
    }

    @Test
    public void theScreenStaysOnAndTiltIsReadOnlyWhileTheCradleShows() throws Exception {
        ActivityController<MyActivity> controller = launch();
        // The latest wake lock is the one the launch acquired.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.pause();
        // While paused, the activity has no sensor listener at all.
        assertFalse(shadowOf(sensors).hasListener(controller.get()));
        // Paused and resumed under a dialog, then stopped.
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(controller.get(), accelerometer));
        controller.pause().stop();
        // After stop, the lock is released.
        assertFalse(lock.isHeld());
    }
}
