/*
 * Advances all five balls through one simulation step, splitting the step at each collision in
 * time order. collisionSelector gets the step fraction of every possible hit from anglesCompare.
 * It moves all balls to the earliest hit, applies the impulse, snaps the angles back into order
 * and recurses on what is left of the step. With no hit it simply moves the balls through the
 * remainder. _currentTime holds the fraction already used and must be reset by update, after
 * Ball.update has set the speeds.
 */
package com.Alrivio.NewtonCr.model;

import com.Alrivio.NewtonCr.ApMy;
import com.Alrivio.NewtonCr.utils.VectorFunctions;

public class CollisionProcessor {
    private double _currentTime;
    private boolean _energyLoss;
    /**
     * Ball-to-ball swaps keep 99.5% of the speed only when energy loss is on, while a bounce off
     * either end always keeps half of it.
     */
    private final double ENERGY_LOSS = 0.995;
    private final double ANGLE_LIMITER_ENERGY_LOSS = 0.5;
    private Ball[] _balls;
    private ApMy _myapp;
    // Index 0: first ball hits the left limit, 1..4: neighbouring balls collide, 5: last ball hits the right limit
    private double[] _collisionTimes;

    public CollisionProcessor(Ball[] balls, ApMy myapp) {
        _balls = balls;
        _myapp = myapp;
        _collisionTimes = new double[6];
        resetCollisions();
    }


    public void update() {
        _currentTime = 0;
        collisionSelector();
    }

    /**
     * Removes overshoot from stepping: a normalized angle below -π/2 is set to π and one between
     * -π/2 and 0 is set to 0. Then each ball's angle is capped at its left neighbour's, keeping
     * the order from ball 0 near π to ball 4 near 0.
     */
    private void correction(){
        for (Ball ball:_balls) {
            if(VectorFunctions.normalizeAngleToPI(ball.getAngle())<-Math.PI/2){
                ball.setAngle(Math.PI);
            }
            else if(VectorFunctions.normalizeAngleToPI(ball.getAngle())<0){
                ball.setAngle(0);
            }
        }
        for(int i=0;i<_balls.length-1;i++){
            if(VectorFunctions.normalizeAngleToPI(_balls[i+1].getAngle()-_balls[i].getAngle())>0){
                _balls[i+1].setAngle(_balls[i].getAngle());
            }
        }
    }

    private void resetCollisions(){
        for (int i =0;i<_collisionTimes.length;i++){
            _collisionTimes[i]=-1;
        }
    }

    private void collisionSelector(){
        resetCollisions();
        if(anglesCompare()) {
            // Times at or beyond the remaining fraction are skipped, including 2 for a pair moving
            // apart and -1 for no event.
            double firstCollision = 1 - _currentTime;
            int firstCollisionId = 0;
            for (int i = 0; i < _collisionTimes.length; i++) {
                if (_collisionTimes[i] >= 0 && _collisionTimes[i] < firstCollision) {
                    firstCollision = _collisionTimes[i];
                    firstCollisionId = i;
                }
            }
            collisionProcessor(firstCollisionId);
        }
        else {
            moveBalls(1 - _currentTime);
        }
    }

    private void collisionProcessor(int collisionId) {
        // Collision times are fractions of a full step counted from the current positions.
        moveBalls(_collisionTimes[collisionId]);
        _currentTime += _collisionTimes[collisionId];
        impulseTranslation(collisionId);
        correction();
        // The 0.999 threshold stops recursion on a negligible leftover; each collision adds one
        // level of recursion.
        if (_currentTime < 0.999) {
            collisionSelector();
        }
    }

    private void impulseTranslation(int collisionId){
        if(collisionId==0){
            // Ball 0 bounces at π and ball 4 at 0; the speed is reversed and halved, e.g. 10
            // becomes -5.
            _balls[0].setSpeed(-_balls[0].getSpeed()*ANGLE_LIMITER_ENERGY_LOSS);
        }
        else if (collisionId==5) {
            _balls[4].setSpeed(-_balls[4].getSpeed()*ANGLE_LIMITER_ENERGY_LOSS);
        }
        else {

            // Volume grows with the square of the relative speed: a difference of 12 gives 144/720
            // = 0.2, and differences from about 26.8 up are clamped to 1.
            float volume = (float) (Math.pow(_balls[collisionId-1].getSpeed()-_balls[collisionId].getSpeed(), 2)/720);
            if (volume > 1) volume = 1;

            // Free balls of equal mass exchange speeds. If one ball is pinned, the free one takes
            // the pinned ball's speed and the pinned one stops. If both are pinned, both stop.
            if (!_balls[collisionId-1].getBooleanPin() && !_balls[collisionId].getBooleanPin()) {
                double speedA = _balls[collisionId-1].getSpeed();
                double speedB = _balls[collisionId].getSpeed();
                _balls[collisionId-1].setSpeed(getEnergyLoss() * speedB);
                _balls[collisionId].setSpeed(getEnergyLoss() * speedA);
            } else {
                if (_balls[collisionId-1].getBooleanPin() && _balls[collisionId].getBooleanPin()) {
                    _balls[collisionId].setSpeed(0);
                    _balls[collisionId- 1].setSpeed(0);
                }
                if (!_balls[collisionId - 1].getBooleanPin()) {
                    _balls[collisionId-1].setSpeed(_balls[collisionId].getSpeed() *getEnergyLoss());
                    _balls[collisionId].setSpeed(0);
                }
                if (!_balls[collisionId].getBooleanPin()) {
                    _balls[collisionId].setSpeed(_balls[collisionId - 1].getSpeed() * getEnergyLoss());
                    _balls[collisionId - 1].setSpeed(0);
                }
            }
            _myapp.getSoundPool().play(_myapp.getSoundID()[0], _myapp.getVolume() * volume, _myapp.getVolume() * volume, 1, 0, 1f);
        }
    }

    private void moveBalls(double percent){

        for(Ball ball:_balls){
            ball.moveToPercent(percent);
        }
    }

    private boolean anglesCompare(){
        boolean collisionFound=false;
        for (int i=1; i<_collisionTimes.length-1; i++){
            if(_balls[i-1].getAngleIncrease()!=_balls[i].getAngleIncrease()){
                if((_balls[i].getAngle()+_balls[i].getAngleIncrease())>(_balls[i-1].getAngle()+_balls[i-1].getAngleIncrease())) {
                    // Solving θi + t·ωi = θi-1 + t·ωi-1 for t; e.g. θ0 = 1.6, ω0 = -0.2, θ1 = 1.5
                    // and ω1 = 0 give t = -0.1 / -0.2 = 0.5.
                    _collisionTimes[i] = (_balls[i].getAngle() - _balls[i - 1].getAngle()) / (_balls[i - 1].getAngleIncrease() - _balls[i].getAngleIncrease());
                }
                else {
                    _collisionTimes[i] = 2;
                }
                if((_collisionTimes[i]>=0)&&(_collisionTimes[i]<=(1-_currentTime))) {
                    collisionFound=true;
                }
            }
        }
        if(VectorFunctions.normalizeAngleToPI(_balls[0].getAngle()+_balls[0].getAngleIncrease()-Math.PI)>0){
            // Fraction for ball 0 to reach π; e.g. angle 3.0 with an increase of 0.2 per step
            // gives t ≈ 0.708.
            _collisionTimes[0] = (Math.PI-_balls[0].getAngle())/_balls[0].getAngleIncrease();
            if((_collisionTimes[0] >= 0)&&(_collisionTimes[0]<=(1-_currentTime))){
                collisionFound=true;
            }
        }
        if(VectorFunctions.normalizeAngleToPI(_balls[4].getAngle()+_balls[4].getAngleIncrease())<0){
            _collisionTimes[5] = (-_balls[4].getAngle())/_balls[4].getAngleIncrease();
            if((_collisionTimes[5] >= 0)&&(_collisionTimes[5]<=(1-_currentTime))){
                collisionFound=true;
            }
        }
        return collisionFound;
    }

    private double getEnergyLoss(){
        return _energyLoss ? ENERGY_LOSS : 1;
    }

    public void setEnergyLoss (boolean value){
        _energyLoss = value;
    }
}
