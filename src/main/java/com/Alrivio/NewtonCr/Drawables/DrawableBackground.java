/*
 * Draws one background texture, picked by index at construction, as a rectangle centred on the
 * screen whose height is the scene height and whose width is that height times WIDTH_TO_HEIGHT.
 * Each call rewrites the texture's crop rectangle, uploads it, then draws in window coordinates.
 */
package com.Alrivio.NewtonCr.Drawables;

import com.Alrivio.NewtonCr.Loader;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class DrawableBackground extends DrawableObject{

	//fields
	private int _texId = 0;
	
	private int _screenWidth;
	private int _screenHeight;
	
	private int _sceneHeight;
	
	//constructor
	public DrawableBackground(GL10 gl,Texture[] tex,int texId,int screenWidth,int screenHeight,int sceneHeight)
	{
		super(gl,tex);
		_texId = texId;
		_screenHeight = screenHeight;
		_screenWidth = screenWidth;
		_sceneHeight = sceneHeight;
	}
	
	//constants
	public static final double WIDTH_TO_HEIGHT = 1.70666;
	
	//public methods
	@Override
	public void draw(int ID)
	{
		// Example: screen 800x480 and scene height 400 give a width of 400*1.70666≈682.7,
		// x=(800-682.7)/2≈58.7 and y=(480-400)/2=40 (integer division).
		_textures[_texId].crop[0] = 0;
		_textures[_texId].crop[1] = Loader.BACKGROUND_TEX_SIZE;
		_textures[_texId].crop[2] = Loader.BACKGROUND_TEX_SIZE;
		// A negative crop height with the origin at the top row flips the image vertically.
		_textures[_texId].crop[3] = -Loader.BACKGROUND_TEX_SIZE;
		
		_gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_texId].name);
		_gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		((GL11)_gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, _textures[_texId].crop,0);
		
		((GL11Ext)_gl).glDrawTexfOES((float)((_screenWidth - _sceneHeight*WIDTH_TO_HEIGHT)/2), (_screenHeight - _sceneHeight)/2, 0,(float)(_sceneHeight*WIDTH_TO_HEIGHT),_sceneHeight);
	}
}
