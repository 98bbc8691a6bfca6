package com.Alrivio.NewtonCr.utils;

import com.Alrivio.NewtonCr.model.Model;

public class ModelThread extends Thread {

    private volatile boolean _running = false;

    private Model _model;

    private long _previousTime;
    private long _currentTime;

    public ModelThread(Model model) {
        _model = model;
        _previousTime = System.currentTimeMillis();
    }

    /**
     * A Thread can be started only once, so this returns an unstarted thread on the same model.
     */
    public ModelThread refresh() {
        return new ModelThread(_model);
    }

    @Override
    public void run() {

        // вот здесь как раз и находится сам цикл игры
        while (_running) {

            // Timing starts before the update, so update time counts toward the 20 ms period.
            _previousTime = System.currentTimeMillis();
            // обновляем положение Model
            _model.update();

            // вычисление времени, оставшегося до 20 мс после обновления модели
            _currentTime = 20 - (System.currentTimeMillis() - _previousTime);

            // An update longer than 20 ms would make the delay negative, and sleep rejects
            // negative values.
            if (_currentTime < 0) _currentTime = 0;

            try {
                // если потребовалось времени меньше чем 20, приостанавливаем на оставшееся время
                sleep(_currentTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // задается параметр, который будет управлять циклом игры
    public void setRunning(boolean running) {
        _running = running;
    }

}
