/*
 * Holds the app-wide settings, a one-sound SoundPool and the stored ball angles and speeds for the
 * whole process. onCreate loads every setting from the private "options" preferences, seeds one
 * angle per ball with PI/2, and builds the sound pool. Each setter then rewrites all eight
 * settings at once through saveSettings. initModel pushes the accelerometer and energy-loss flags
 * into a Model, so it must run after onCreate has loaded them. The angle and speed arrays are kept
 * by reference through setAngles and setSpeeds.
 */
package com.Alrivio.NewtonCr;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.Alrivio.NewtonCr.model.Model;

public class ApMy extends Application {
    private Model _model;
    private float _volume;
    private SoundPool _soundPool;
    /**
     * COUNT sets both the pool's stream limit and the length of _soundID, so at most one stream
     * plays at a time and index 0 is the only sound id.
     */
    private final int COUNT = 1, QUALITY = 0, PRIORITY = 1;
    private int[] _soundID;
    private boolean _accelerometer = false, _mute, _energyLoss, _showTime, _rate, _offsets;
    private float _gravity;

    private double[] _angles, _speeds;

    public SoundPool getSoundPool() {
        return _soundPool;
    }

    public int[] getSoundID() {
        return _soundID;
    }

    /**
     * onCreate overwrites these defaults with values from preferences, each with its own default;
     * _accelerometer, for one, starts false here but loads as true when unset.
     */
    public ApMy() {
        _offsets = true;
        _volume = 1.0f;
        _mute = false;
        _energyLoss = true;
        _showTime = true;
        _rate = false;
    }

    public void initSound() {
        _soundPool = new SoundPool(COUNT, AudioManager.STREAM_MUSIC, QUALITY);
        _soundID = new int[COUNT];
        // load returns the id that identifies this sound in the pool, and it loads in the
        // background.
        _soundID[0] = _soundPool.load(getApplicationContext(), R.raw.ball, PRIORITY);
    }

    public void initModel(Model model) {
        _model = model;
        _model.setAccelerometerValue(_accelerometer);
        _model.setEnergyLoss(_energyLoss);
    }

    public void setVolume(float vol) {
        _volume = vol;
        saveSettings();
    }

    public void setMute(boolean mute) {
        _mute = mute;
        saveSettings();
    }

    /**
     * Muting gives 0 here without losing the stored level, which getMenuVolume still reports.
     */
    public float getVolume() {
        return (_mute) ? 0f : _volume;
    }

    public float getMenuVolume() {
        return _volume;
    }

    public void setAccelerometer(boolean accelerometer) {
        _accelerometer = accelerometer;
        saveSettings();
        Log.i("ACC_set", "" + _accelerometer);

    }

    public boolean getAccelerometer() {
        Log.i("ACC_get", "" + _accelerometer);
        return _accelerometer;
    }

    public boolean getMute() {
        return _mute;
    }

    public boolean getOffsets() {
        return _offsets;
    }

    public void setOffsets(boolean is_offsets) {
        _offsets = is_offsets;
        saveSettings();
    }

    public void setEnergyLoss(boolean energy_loss) {
        _energyLoss = energy_loss;
        saveSettings();
    }

    public boolean getEnergyLoss() {
        return _energyLoss;
    }

    public void setShowTime(boolean show_time) {
        _showTime = show_time;
        saveSettings();
    }

    public boolean getShowTime() {
        return _showTime;
    }

    public void setGravity(float gravity) {
        _gravity = gravity;
        saveSettings();
    }

    public float getGravity() {
        return _gravity;
    }

    /**
     * Writes every setting, not just the changed one. commit writes synchronously, so a value set
     * just before the process is killed is already stored.
     */
    private void saveSettings() {
        SharedPreferences settings = getSharedPreferences("options", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("accelerometer", _accelerometer);
        editor.putBoolean("mute", _mute);
        editor.putBoolean("energy_loss", _energyLoss);
        editor.putBoolean("show_time", _showTime);
        editor.putFloat("volume", _volume);
        editor.putFloat("gravity", _gravity);
        editor.putBoolean("offset", _offsets);
        editor.putBoolean("rate", _rate);
        editor.commit();
    }

    @Override
    public void onCreate() {
        // Speeds start at zero and each angle at PI/2; these stay in use until a view stores the
        // model's arrays.
        _angles = new double[Model.NUMBER_OF_BALLS];
        _speeds = new double[Model.NUMBER_OF_BALLS];
        for (int i = 0; i < Model.NUMBER_OF_BALLS; ++i) {
            _angles[i] = Math.PI / 2;
        }

        SharedPreferences settings = getSharedPreferences("options", MODE_PRIVATE);
        _accelerometer = settings.getBoolean("accelerometer", true);
        _volume = settings.getFloat("volume", 1.0f);
        _mute = settings.getBoolean("mute", false);
        _energyLoss = settings.getBoolean("energy_loss", true);
        _showTime = settings.getBoolean("show_time", true);
        _gravity = settings.getFloat("gravity", 1);
        _offsets = settings.getBoolean("offset", true);
        _rate = settings.getBoolean("rate", false);

        initSound();
    }

    public void destroyModel(){
        _model = null;
    }

    public double[] getAngles() {
        return _angles;
    }

    public void setAngles(double _angles[]) {
        this._angles = _angles;
    }

    public double[] getSpeeds() {
        return _speeds;
    }

    public void setSpeeds(double _speeds[]) {
        this._speeds = _speeds;
    }

    public boolean getRate() {
        return _rate;
    }

    public void setRate(boolean rate) {
        this._rate = rate;
        saveSettings();
    }
}
