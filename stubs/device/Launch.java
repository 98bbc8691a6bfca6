/*
 * Launches MyActivity once with an upright reading, draws frames every 16 ms for three seconds
 * through GLStandIn, then prints each ball's texture index, position and width, and the clock
 * those indices spell.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.Alrivio.NewtonCr.Loader;
import com.Alrivio.NewtonCr.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The start, not a test: launches the app under Robolectric as Android does (ApMy from the
 * manifest, MyActivity created, started and resumed) and plays the device's part, an upright
 * accelerometer and the GL thread for a few seconds of frames, then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 9.81f, 0}).build());

        GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        GLStandIn device = new GLStandIn(view);
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(16)) {
            device.frame();
        }

        int[] balls = Arrays.stream(((Loader) ReflectionHelpers.getField(device.renderer, "_loader"))
                .getBallTextures()).mapToInt(texture -> texture.name).toArray();
        System.out.println(activity.getTitle() + ", " + view.getWidth() + "x" + view.getHeight()
                + " px, after " + Loader.getCalendar().getTime());
        List<GLStandIn.Call> draws = device.drawsOf(balls);
        int[] shown = device.indicesDrawn(balls);
        StringBuilder clock = new StringBuilder();
        for (int ball = 0; ball < shown.length; ball++) {
            int i = shown[ball];
            clock.append(i < 10 ? String.valueOf(i) : ":"); // the middle ball blinks between the two
            System.out.printf("ball %d: %-10s at x=%.0f y=%.0f, %.0f px wide%n", ball,
                    i < 10 ? "digit " + i : i == 10 ? "separator" : "plain ball",
                    draws.get(ball).arg(0), draws.get(ball).arg(1), draws.get(ball).arg(3));
        }
        System.out.println("The balls read " + clock);
    }
}
