/*
 * Builds a cradle of five balls sized to the screen and passes input and settings on to them.
 * update first lets each ball set its speed, then has the collision processor move the balls.
 * frameUpdate freezes the angles for drawing. Touch handling pins a ball to a pointer id, moves
 * every ball holding that id, and frees those balls on release. The accelerometer, energy-loss and
 * state-copy methods apply values to all balls.
 */
package com.Alrivio.NewtonCr.model;

import com.Alrivio.NewtonCr.ApMy;
import com.Alrivio.NewtonCr.utils.Point;
import com.Alrivio.NewtonCr.utils.VectorFunctions;

public class Model {

    public static final int NUMBER_OF_BALLS = 5;
    public static final double WIDTH_TO_HEIGHT =1.35;
    public static final double GRAVITY = 1D;
    private double _deltaAngle;
    private int _heightOfScene;
    private final double LINE_LENGTH=0.58;
    private final double ROTATION_POINT_Y=0.08;
    public final double RADIUS = 0.1;
    private int _width;
    private int _height;
    private ApMy _myapp;
    private Ball[] _balls;
    private CollisionProcessor _collisionProcessor;
    private Point _point;

    public Model(int width, int height, ApMy myapp) {
        _width = width;
        _height = height;
        scaleScene(width, height);
        _myapp = myapp;
        _balls = new Ball[NUMBER_OF_BALLS];
        // On a 1080×1920 screen the scene is 800 high, so the radius is 80 and the line is 464,
        // and the scene is shifted down by 560 to centre it. Rotation points lie 2·radius apart
        // around width/2, with ball 2 in the middle, so balls hanging straight down just touch.
        double radius=RADIUS*_heightOfScene;
        int yDisplacement=(_height-_heightOfScene)/2;
        for (int i=0;i<NUMBER_OF_BALLS;i++) {
            _balls[i]= new Ball(i,(int)radius,(int)(_heightOfScene*LINE_LENGTH),
                    new Point((_width/2+(i*2-4)*radius), _heightOfScene * ROTATION_POINT_Y+yDisplacement), _myapp.getGravity(),
                    new Point(_width/2+(i-2)*2*radius*0.935,0.05*_heightOfScene+yDisplacement),
                    new Point(_width/2+(i-2)*2*radius*1.1,0.119*_heightOfScene+yDisplacement));
        }
        _collisionProcessor=new CollisionProcessor(_balls,_myapp);
        _point = new Point(0,0);
    }

    public void update() {
        for (Ball ball : _balls) {
            ball.update();
        }
        _collisionProcessor.update();
    }

    public void frameUpdate() {
        for (Ball ball : _balls) {
            ball.frameUpdate();
        }
    }

    public void moveBall(Point position, int ptrId) {
        for (Ball ball : _balls) {
            if (ball.getPin()==ptrId) {
                ball.pinMove(position);
            }
        }
    }

    public void pinBall(int ballNumber, int ptrId, Point point) {
            _balls[ballNumber].setPin(ptrId, point);
    }

    public void releaseBall(int ptrId){
        for (Ball ball:_balls) {
            if(ball.getPin()==ptrId){
                // setPin ignores the point when the pin is -1, so a zeroed scratch point is enough
                // here.
                _point.x=0;
                _point.y=0;
                ball.setPin(-1,_point);
            }
        }
    }

    public void updateGravity(float x, float y){
        for ( Ball ball:_balls) {
            _point.x = x;
            _point.y = y;
            // The tilt is damped to a third of its distance from π/2; e.g. a vector at π/2 + 0.3
            // gives π/2 + 0.1.
            _deltaAngle = ((VectorFunctions.angleFinder(_point) - Math.PI / 2) / 3) + Math.PI / 2;
            ball.setGravityAngle(_deltaAngle);
        }
    }

    public void setAccelerometerValue(boolean value){
        for (Ball ball:_balls) {
            ball.setAccelerometer(value);
        }
    }

    public void setEnergyLoss(boolean value){
        for ( Ball ball:_balls) {
            ball.setEnergyLoss(value);
        }
        _collisionProcessor.setEnergyLoss(value);
    }

    public Ball[] getBalls() {
        return _balls;
    }

    public int getSceneHeight(){
        return _heightOfScene;
    }

    public int getHeight(){return  _height;}

    public int getWidth(){return _width;}

    public double[] getAngles(){
        double[] angles =new double[NUMBER_OF_BALLS];
        for(int i=0;i<NUMBER_OF_BALLS;i++){
            angles[i]=_balls[i].getAngle();
        }
        return angles;
    }

    public double[] getSpeeds(){
        double[] speeds =new double[NUMBER_OF_BALLS];
        for(int i=0;i<NUMBER_OF_BALLS;i++){
            speeds[i]=_balls[i].getSpeed();
        }
        return speeds;
    }

    /**
     * Expects at least NUMBER_OF_BALLS entries, in the ball order that getAngles returns.
     */
    public void setAngles(double[] angles){
        for(int i=0;i<NUMBER_OF_BALLS;i++){
            _balls[i].setAngle(angles[i]);
        }
    }

    public void setSpeeds(double[] speeds){
        for(int i=0;i<NUMBER_OF_BALLS;i++){
            _balls[i].setSpeed(speeds[i]);
        }
    }

    // Keeps the scene within the width-to-height ratio
    private void scaleScene(int width, int height){
        // e.g. 1080×1920 has a ratio of 0.5625, below 1.35, so the scene height becomes 1080/1.35
        // = 800; a wider screen uses its full height.
        if(((double)width/height)<WIDTH_TO_HEIGHT){
            _heightOfScene = (int)(width/WIDTH_TO_HEIGHT);
        }
        else {
            _heightOfScene =height;
        }
    }
}
