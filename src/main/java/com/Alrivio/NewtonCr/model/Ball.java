/*
 * Simulates one pendulum ball on a rope of fixed length, swinging around a rotation point. Its
 * state is an angle plus a tangential speed in pixels per step. update changes the speed from
 * gravity, optional air friction or a pointer pin, but never moves the ball; the angle advances
 * only through moveToPercent, in fractions of a step. frameUpdate copies the angle into
 * _viewAngle, and the position getters read that copy. One scratch Point is reused by the position
 * getters, setPin and pinMove, so each of those calls overwrites a Point returned earlier.
 */
package com.Alrivio.NewtonCr.model;

import com.Alrivio.NewtonCr.utils.Point;
import com.Alrivio.NewtonCr.utils.VectorFunctions;

public class Ball {
    private boolean _accelerometer;
    private boolean _airFriction;
    private final double AIR_FRICTION = 0.001;
    private int _id;
    private int _radius;
    private Point _point;
    private int _lineLength;
    private Point _rotationPoint;
    private float _gravity;
    /**
     * Caps the speed so the angle changes by at most 2π/60 rad, or 6 degrees, per step; with a
     * line length of 464 the limit is about 48.6.
     */
    private final double SPEED_LIMIT;
    private double _viewAngle;
    private double _angle;
    private double _gravityAngle;
    private double _speed;
    /**
     * _pinTarget is the angle a pinned ball moves toward in the current step; _newPinTarget
     * collects pointer moves and is copied into it at the start of update. _pinDeltaAngle is the
     * offset between the pointer's angle and the ball's angle at grab time.
     */
    private double _pinTarget;
    private double _newPinTarget;
    private double _pinDeltaAngle;
    /**
     * Id of the pointer holding the ball, or -1 when the ball swings freely.
     */
    private int _pin;
    private Point _backRopePoint;
    private Point _frontRopePoint;

    public Ball(int id, int radius, int lineLength, Point rotationPoint, float gravity, Point backRopePoint, Point frontRopePoint) {
        _id = id;
        _radius = radius;
        _point = new Point(0, 0);
        _lineLength = lineLength;
        _rotationPoint = rotationPoint;
        _gravity = gravity;
        SPEED_LIMIT = _lineLength*2*Math.PI/60;
        _viewAngle = Math.PI/2;
        _angle = Math.PI/2;
        _gravityAngle = 0;
        _speed = 0;
        _pinTarget = 0;
        _newPinTarget = 0;
        _pinDeltaAngle = 0;
        _pin = -1;
        _backRopePoint = backRopePoint;
        _frontRopePoint = frontRopePoint;
    }

    public void update() {
        speedIncrease();
        _speed*=(1-getAirFriction());
        _pinTarget=_newPinTarget;
        setPinSpeed();
        _angle = VectorFunctions.normalizeAngleToPI(_angle);

    }

    public void frameUpdate() {
        _viewAngle = _angle;
    }

    public void moveToPercent(double percent){
        _angle+=getAngleIncrease()*percent;
    }

    public void speedIncrease() {
        // Gravity adds g·cos(angle): at angle 0 the speed grows by g, at π it shrinks by g, and at
        // π/2 (hanging toward larger y) it adds nothing, which pulls the ball back toward π/2.
        // With the accelerometer on, the reference is shifted by the tilt angle.
        if(_pin<0) {
            if (_accelerometer) {
                _speed += _gravity * Math.cos(getAngle() - (Math.PI / 2 - _gravityAngle));
            } else {
                _speed += _gravity * Math.cos(getAngle());
            }
        }
    }

    public void setPin(int value, Point point){
        _pin=value;
        if(_pin>=0) {
            _point.x=point.x - _rotationPoint.x;
            _point.y=point.y - _rotationPoint.y;
            // Keeping this offset means a ball grabbed off its centre stays where it is instead of
            // jumping to the pointer's angle.
            _pinDeltaAngle = VectorFunctions.angleFinder(_point) - getAngle();
            _pinTarget = getAngle();
            _newPinTarget = getAngle();
        }
    }

    public int getPin(){
        return _pin;
    }

    public boolean getBooleanPin(){
        return _pin>=0;
    }

    public Point getPosition(){
        _point.x=_rotationPoint.x+ _lineLength*Math.cos(_viewAngle);
        _point.y=_rotationPoint.y+ _lineLength*Math.sin(_viewAngle);
        return _point;
    }

    public Point getRopePosition(){
        _point.x=_rotationPoint.x+(_lineLength- _radius)*Math.cos(_viewAngle);
        _point.y=_rotationPoint.y+(_lineLength- _radius)*Math.sin(_viewAngle);
        return _point;
    }

    public void pinMove(Point value){
        if(_pin>=0) {
            _point.x=value.x - _rotationPoint.x;
            _point.y=value.y - _rotationPoint.y;
            _newPinTarget = VectorFunctions.angleFinder(_point) - _pinDeltaAngle;
        }
    }

    public double getAngle(){
        return VectorFunctions.normalizeAngleToPI(_angle);
    }

    public void setAngle(double value){
        _angle = value;
    }

    public double getAngleIncrease(){
        return getSpeed()/ _lineLength;
    }

    public double getSpeed(){return _speed;}

    // While pinned, the speed follows the pointer target, clamped to SPEED_LIMIT
    private void setPinSpeed(){
        if(_pin>=0) {
            // The speed is the remaining angle times the line length, so one full step closes the
            // gap; e.g. 0.05 rad on a line of 464 gives 23.2.
            double newSpeed=(VectorFunctions.normalizeAngleToPI(_pinTarget - getAngle()) * _lineLength);
            if(newSpeed<(SPEED_LIMIT)&&(newSpeed>(-SPEED_LIMIT))){
                _speed=newSpeed;
            }
            else{
                _speed=(Math.signum(newSpeed)*SPEED_LIMIT);
            }
        }
    }

    public void setGravityAngle(double value){
        _gravityAngle = value;
    }

    public void setSpeed(double value){
        _speed = value;
    }

    public Point getRotationPoint(){
        return _rotationPoint;
    }

    public int getRadius(){
        return _radius;
    }

    public double getPinTarget(){
        return _newPinTarget;
    }

    public void setPinTarget(double value){
        _newPinTarget = value;
    }

    public int getId() {return _id;}

    public int getLineLength() {return _lineLength;}

    public void setAccelerometer(boolean value){
        _accelerometer = value;
    }

    private double getAirFriction(){
        return _airFriction ? AIR_FRICTION : 0;
    }

    public void setEnergyLoss (boolean value){
        _airFriction = value;
    }

    public Point getFrontRopePoint(){
        return _frontRopePoint;
    }

    public Point getBackRopePoint(){
        return _backRopePoint;
    }
}
