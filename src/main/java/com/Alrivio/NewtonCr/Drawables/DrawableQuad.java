/*
 * Paints opaque strips with texture 0 of its array, cropped to 2x2, over the screen areas outside
 * the centred background: a top band and left and right columns. Blending is switched off for
 * these strips and switched back on afterwards.
 */
package com.Alrivio.NewtonCr.Drawables;

import com.Alrivio.NewtonCr.model.Model;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class DrawableQuad extends DrawableObject{

	//fields
	private Model _model;
	
	//constructors
	public DrawableQuad(GL10 gl, Texture[] tex,Model mod)
	{
		super(gl, tex);
		
		_model = mod;
	}
	
	public void draw(int ID)
	{
		_textures[0].crop[0] = 0;
		_textures[0].crop[1] = 2;
		_textures[0].crop[2] = 2;
		_textures[0].crop[3] = -2;
		
		_gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[0].name);
		// With blending off, the strips fully cover whatever was drawn beneath them.
		_gl.glDisable(GL10.GL_BLEND);
		((GL11)_gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, _textures[0].crop,0);
		
		//up rectangle
	
		((GL11Ext)_gl).glDrawTexfOES(0, 0, 0, _model.getWidth(), (_model.getHeight() - _model.getSceneHeight())/2);
		
		//left Rectangle
		((GL11Ext)_gl).glDrawTexfOES(0, 0, 0, (float)((_model.getWidth() - _model.getSceneHeight()*DrawableBackground.WIDTH_TO_HEIGHT)/2), _model.getHeight());
		
		//right Rectangle
		((GL11Ext)_gl).glDrawTexfOES((float)((_model.getWidth() + _model.getSceneHeight()*DrawableBackground.WIDTH_TO_HEIGHT)/2), 0, 0, _model.getWidth(), _model.getHeight());
		
		
		
		// Blending is re-enabled because beginDrawing turned it on and later objects in the scene
		// expect it.
		_gl.glEnable(GL10.GL_BLEND);
	}
}
