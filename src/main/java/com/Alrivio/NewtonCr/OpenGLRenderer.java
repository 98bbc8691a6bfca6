/*
 * Renderer for the clock scene. When the surface is created, it sets up GL state, loads textures
 * through Loader and builds every drawable into one layer-sorted Scene. When the surface changes,
 * it copies angles and speeds from the application object into the model and sets the viewport.
 * Each frame clears the screen, pushes an orthographic projection, paints the scene, pops the
 * matrices, then advances the model.
 */
package com.Alrivio.NewtonCr;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.Alrivio.NewtonCr.Drawables.DrawableBackground;
import com.Alrivio.NewtonCr.Drawables.DrawableBall;
import com.Alrivio.NewtonCr.Drawables.DrawableObject;
import com.Alrivio.NewtonCr.Drawables.DrawableQuad;
import com.Alrivio.NewtonCr.Drawables.DrawableReflection;
import com.Alrivio.NewtonCr.Drawables.Scene;
import com.Alrivio.NewtonCr.Drawables.Texture;
import com.Alrivio.NewtonCr.Drawables.VBODrawableLine;
import com.Alrivio.NewtonCr.model.Model;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer{
	private Context _context;
	/**
	 * These are static, so every renderer instance shares them, and getMetrics reads them for the
	 * per-frame projection.
	 */
	private static int _screenWidth = 0;
	private static int _screenHeight = 0;
	private Loader _loader;
	private Point _point;
	
	private DrawableObject[] _balls;
	private DrawableObject[] _reflections;
	private DrawableObject[] _backgrounds;
	private DrawableObject[] _lines;
	private DrawableObject[] _allObjects;
	private DrawableObject _blackQuad;
	
	private Scene _scene;
	
	private Model _model;
	private ApMy _myapp;
	
	long lastFrameTime = 0;

	
	public OpenGLRenderer(Context context,int w, int h, Model mod, ApMy myapp)
	{
		_context = context;
		_myapp = myapp;
		
		_screenWidth = w;
		_screenHeight = h;
		_model = mod;
		_point = new Point(0,0);
	}
	
	
	/**
	 * Loader and all drawables need a live GL context, so they are built here rather than in the
	 * constructor.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_NICEST);
		gl.glClearColor(0, 0, 0, 0);//настройка цвета фона
		gl.glShadeModel(GL10.GL_FLAT);//закрашивание граней без сглаживания
		
		
		//matrixes init
		gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        Log.i("ONSURFCRE", " "+_model.getWidth()+" "+_model.getHeight());
        gl.glOrthof(0, _model.getWidth(), _model.getHeight(), 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        
        gl.glEnable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        
        String ext = gl.glGetString(GL10.GL_EXTENSIONS);
        String ver = gl.glGetString(GL10.GL_VERSION);
        String ren = gl.glGetString(GL10.GL_RENDERER);
        // The extension check is only logged; drawing goes ahead either way.
        boolean supported = ext.contains("draw_texture");
        
        Log.i("OpenGL Support - ver.:", ver+" renderer:"+ren+" : "+((supported) ? "good to go!" : "forget it!!"));
        
        _loader = new Loader(this._context, gl);
        
        //create scene objects
        _lines = new DrawableObject[10];
        _balls = new DrawableObject[Model.NUMBER_OF_BALLS];
        _backgrounds = new DrawableObject[3];
        _reflections = new DrawableObject[Model.NUMBER_OF_BALLS];
        
        _blackQuad = new DrawableQuad(gl,_loader.getBlackTexture(),_model);
        _blackQuad.setLayer(2);
        
        _allObjects = new DrawableObject[24];
        
        //create back
        for(int i = 0; i < 3;i++)
        {
        	_backgrounds[i] = new DrawableBackground(gl, _loader.getBackgroundTextures(), i,
        			_model.getWidth(), _model.getHeight(),_model.getSceneHeight());
        }
        //layers
        _backgrounds[0].setLayer(0);
        _backgrounds[1].setLayer(1);
        _backgrounds[2].setLayer(4);
        
        //create balls,line and it's reflections
        for(int i = 0; i < Model.NUMBER_OF_BALLS; i ++)
        {
        	//create balls
        	_balls[i] = new DrawableBall(gl, _loader.getBallTextures(),i,_model,_myapp);
        	_balls[i].setLayer(3);
        	//create reflections
        	_reflections[i] = new DrawableReflection(gl,_loader.getReflectionTexture(),i,_model);
        	_reflections[i].setLayer(1);
        	
        	//create lines
        	_lines[i] = new VBODrawableLine(gl, _loader.getBallTextures(), i, _model, (float) (0.1*0.05*_model.getSceneHeight()));
        	_lines[i].setLayer(2);
        	
        	_lines[i+5] = new VBODrawableLine(gl, _loader.getBallTextures(), i+5, _model, (float) (0.1*0.05*_model.getSceneHeight()));
        	_lines[i+5].setLayer(3);
        	
        	_allObjects[i] = _balls[i];
        	_allObjects[i+15] = _reflections[i];
        }
        
        //fill _allObjects array
        for(int i = 0;i < 10;i++)
        {
        	_allObjects[i+5] = _lines[i];
        }
        for(int i = 0;i < 3;i++)
        {
        	_allObjects[i+20] = _backgrounds[i];
        }
        _allObjects[23] = _blackQuad;
        
        
        _scene = new Scene(_allObjects);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height){
		// The angles and speeds are reloaded from the application object on each surface change,
		// so the model picks up values stored there.
		_myapp = (ApMy) this._context.getApplicationContext();
		_model.setAngles(_myapp.getAngles());
		_model.setSpeeds(_myapp.getSpeeds());
		Log.i("AnglChang"," "+_myapp.getAngles()[0]);
		
		gl.glViewport(0, 0, width, height);
		
		float ratio = (float) width / height;
	
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// beginDrawing pushes an orthographic projection over this frustum each frame, and
		// endDrawing pops it back.
		gl.glFrustumf(-ratio, ratio, -1, 1, 1, 10);
		
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		beginDrawing(gl);
		_scene.draw();
		endDrawing(gl);
		
		// The model advances after painting, so the next frame shows the new positions.
		_model.frameUpdate();
		
		lastFrameTime = System.currentTimeMillis();
	}
	
	//additional private methods
	private void beginDrawing(GL10 gl)
	{
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// 0x10000 is 1.0 in GL fixed point, so the colour is opaque white.
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// y runs upward here, from 0 at the bottom to the screen height.
		gl.glOrthof(0, getMetrics().x, 0, getMetrics().y, 0, 1);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
	
	}
	
	private void endDrawing(GL10 gl)
	{
		// The pops must match the two pushes in beginDrawing, or the matrix stacks grow each
		// frame.
		gl.glDisable(GL10.GL_BLEND);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}
	
	//get data
	public Point getMetrics()
	{
		// One Point is reused, so every caller gets the same object, overwritten on each call.
		_point.x = _screenWidth;
		_point.y = _screenHeight;
		
		return _point;
	}

}
