/*
 * Runs the cradle screen. It builds a Model sized to the display, steps it on a ModelThread, and
 * draws it through a fresh MyGLSurfaceView and OpenGLRenderer on each resume. It feeds the model
 * touch and accelerometer input: a press pins the nearest free ball to a pointer, a move drags
 * each pointer's ball, and a lift releases it. Lifecycle order matters: onPause and onStop stop
 * the thread and sensor, and onStart and onResume make a new thread when the old one has ended.
 * Leaving through the menu or the back key may ask for a rating, then kills the process.
 */
package com.Alrivio.NewtonCr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.Alrivio.NewtonCr.MyPrefs.PreferencesActivity;
import com.Alrivio.NewtonCr.model.Model;
import com.Alrivio.NewtonCr.utils.ModelThread;
import com.Alrivio.NewtonCr.utils.Point;

public class MyActivity extends Activity implements SensorEventListener {

    private Model _model;
    private ModelThread _modelThread;
    private SensorManager _sensorManager;
    private Sensor _accelerometer;
    private Display _display;
    /**
     * Reused for each touch event rather than allocated per event.
     */
    private Point _point;
    private GLSurfaceView _myGLSurfaceView;
    private ApMy _myapp;
    private OpenGLRenderer _renderer;
    private PowerManager.WakeLock _wakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("Screen", "asdasd");
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard light on while it is held, from onResume to
        // onStop.
        _wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        // Not counted, so a pause and resume without a stop still leaves one release to undo it.
        _wakeLock.setReferenceCounted(false);

        Log.d("Screen", " ScHeight = " + metrics.heightPixels + " ScWidth= " + metrics.widthPixels);

        _myapp = (ApMy) this.getApplicationContext();
        // The model gets the screen width and height in pixels, the same units as the touch points
        // passed to it later.
        _model = new Model(metrics.widthPixels, metrics.heightPixels, _myapp);
        // Gives the app the model so it applies the saved accelerometer and energy-loss flags.
        _myapp.initModel(_model);

        _sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        _accelerometer = _sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        _display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        _sensorManager.registerListener(this, _accelerometer,
                SensorManager.SENSOR_DELAY_UI);
        _modelThread = new ModelThread(_model);
        _modelThread.setRunning(true);
        _modelThread.start();
        _point = new Point(0, 0);
    }

    @Override
    protected void onStart() {
        // A Thread cannot be started twice, so once the old one has ended a new ModelThread is
        // made on the same model.
        if (!_modelThread.isAlive()) {
            _modelThread = new ModelThread(_model);
            _modelThread.setRunning(true);
            _modelThread.start();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        _wakeLock.acquire();
        // GLSurfaceView.setRenderer may be called only once per view. A new cradle view is made
        // for each new renderer.
        _myGLSurfaceView = new MyGLSurfaceView(this, _myapp, _model);
        setContentView(_myGLSurfaceView);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        _renderer = new OpenGLRenderer(getBaseContext(), metrics.widthPixels, metrics.heightPixels, _model, _myapp);
        // Setting the renderer starts the view's GL thread, which draws until the view goes away.
        _myGLSurfaceView.setRenderer(_renderer);

        // Covers a resume that comes without a prior onStart, as after onPause.
        if (!_modelThread.isAlive()) {
            _modelThread = new ModelThread(_model);
            _modelThread.setRunning(true);
            _modelThread.start();
        }
        // onPause unregisters the accelerometer. Registering it while it is still registered, as
        // after onCreate, changes nothing.
        _sensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_UI);

        super.onResume();
    }

    @Override
    protected void onPause() {
        _modelThread.setRunning(false);
        _renderer = null;
        _sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Releases the lock taken in onResume, letting the screen dim once the activity is hidden.
        _wakeLock.release();
        _modelThread.setRunning(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only the flag is cleared; the thread is not joined.
        _modelThread.setRunning(false);
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int act_ind_code = event.getAction();
            // Single-pointer events use index 0 and that pointer's id.
            int pointer_id = event.getPointerId(0);
            int pointer_index = 0;

            int pointers_count = event.getPointerCount();

            if (pointers_count > 1) {
                // For multi-touch events, this takes the pointer index packed into the action
                // bits, and the ball is pinned and released by that pointer's id.
                pointer_index = (act_ind_code & MotionEvent.ACTION_POINTER_ID_MASK) >>> MotionEvent.ACTION_POINTER_ID_SHIFT;
                pointer_id = event.getPointerId(pointer_index);
            }

            // Strips the pointer index bits, leaving only the kind of action.
            int act_code = act_ind_code & MotionEvent.ACTION_MASK;

            // Ids above 2 are folded into 2, so a fourth or later finger shares the third finger's
            // slot in the model.
            pointer_id = (pointer_id > 2) ? 2 : pointer_id;
            // Folds the pointer variants onto the plain ones: ACTION_POINTER_DOWN (5) becomes 0,
            // ACTION_DOWN, and ACTION_POINTER_UP (6) becomes 1, ACTION_UP, so extra fingers go
            // through the same cases as the first.
            act_code = (act_code >= MotionEvent.ACTION_POINTER_DOWN && act_code <= MotionEvent.ACTION_POINTER_UP) ?
                    (act_code - MotionEvent.ACTION_POINTER_DOWN) : act_code;

            switch (act_code) {
                case MotionEvent.ACTION_DOWN: {
                    _point.x = event.getX(pointer_index);
                    _point.y = event.getY(pointer_index);
                    // A press pins the nearest free ball to this pointer id, even when the touch
                    // is far from that ball.
                    checkBallHit(_point, pointer_id);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // A move event carries every pointer, so each one drags its own ball. These
                    // ids come from getPointerId without the cap above.
                    for (int i = 0; i < pointers_count; ++i) {
                        pointer_id = event.getPointerId(i);
                        _point.x = event.getX(i);
                        _point.y = event.getY(i);
                        _model.moveBall(_point, pointer_id);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Releases the ball pinned to the lifting pointer's capped id.
                    _model.releaseBall(pointer_id);
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception is printed and dropped, and the event still counts as handled.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Pins the nearest ball that is not already pinned. Because the test is >=, a tie goes to the
     * later index: if balls 1 and 3 are both 40 px away, ball 3 is chosen. When every ball is
     * pinned, nothing is pinned.
     */
    public void checkBallHit(Point point, int pointer_id) {
        int dist_id = -1;
        double dist = 0.f;
        for (int i = 0; i < Model.NUMBER_OF_BALLS; ++i) {
            if (!_model.getBalls()[i].getBooleanPin()) {
                if (dist_id == -1 || (dist_id != -1 && dist >= Point.distance(_model.getBalls()[i].getPosition(), point))) {
                    dist_id = i;
                    dist = Point.distance(_model.getBalls()[i].getPosition(), point);
                }
            }
        }
        if (dist_id != -1) {
            _model.pinBall(dist_id, pointer_id, point);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case R.id.options: {
                // finish closes this screen rather than leaving it under the preferences screen.
                Intent preferencesIntent = new Intent(this, PreferencesActivity.class);
                startActivity(preferencesIntent);
                finish();
                break;
            }
            case R.id.exit: {
                // Until the user has rated, exit shows a dialog whose two buttons both end the
                // process. Only the positive one opens the store page and records the rating.
                if(!_myapp.getRate()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Please, rate my app!");

                    builder.setPositiveButton("Rate app!",
                        new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            Uri uri = Uri
                                    .parse("market://details?id=com.Alrivio.NewtonCr");
                            Intent goToMarket = new Intent(
                                    Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            // setRate saves through a synchronous commit, so the flag is stored
                            // before killProcess ends the app.
                            _myapp.setRate(true);
                            _myapp.destroyModel();
                            finish();
                            // Killing the process also drops the application object and the
                            // settings it holds in memory; the saved preferences reload on the
                            // next start.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    builder.setNegativeButton("No, thanks",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                _myapp.destroyModel();
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });


                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    // Already rated: quit at once without a dialog.
                    _myapp.destroyModel();
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    super.onBackPressed();
                }
                break;
            }
            default:
                // Unknown items fall back to the default handling, which returns its own result
                // instead of true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Remaps the device axes by screen rotation. For example, ROTATION_90 passes (-y, x).
            // Other values leave gravity unchanged.
            switch (_display.getOrientation()) {
                case Surface.ROTATION_0:
                    // No rotation: device x and y pass through unchanged.
                    _model.updateGravity(event.values[0], event.values[1]);
                    break;
                case Surface.ROTATION_90:
                    _model.updateGravity(-event.values[1], event.values[0]);
                    break;
                case Surface.ROTATION_180:
                    // Upside down: both axes flip sign.
                    _model.updateGravity(-event.values[0], -event.values[1]);
                    break;
                case Surface.ROTATION_270:
                    // ROTATION_270 passes (y, -x), the mirror of the 90-degree case.
                    _model.updateGravity(event.values[1], -event.values[0]);
                    break;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onBackPressed() {
        // Same flow as the exit menu item: users who have not rated get the rating dialog, and
        // others quit at once.
        if(!_myapp.getRate()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Please, rate my app!");

            builder.setPositiveButton("Rate app!",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        Uri uri = Uri
                                .parse("market://details?id=com.Alrivio.NewtonCr");
                        Intent goToMarket = new Intent(
                                Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        _myapp.setRate(true);
                        _myapp.destroyModel();
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());

                    }
                });

            builder.setNegativeButton("No, thanks",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        _myapp.destroyModel();
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());

                    }
                });

            AlertDialog alert = builder.create();
            alert.show();
        }else {
            _myapp.destroyModel();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            super.onBackPressed();
        }
    }

}
