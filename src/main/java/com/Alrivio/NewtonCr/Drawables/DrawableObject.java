/*
 * Base for everything drawn through the draw_texture extension. It holds the GL context, a texture
 * array, a rectangle and a layer. The default draw crops texture ID to 128x128 and draws it at the
 * set position and size. Layers give the sort order that Scene uses to paint objects.
 */
package com.Alrivio.NewtonCr.Drawables;

import android.graphics.Point;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Base class used for all drawable objects.
 */
public class DrawableObject implements Comparable<DrawableObject> {

	// fields
	protected int _layer;

	protected Point _position;
	protected int _width;
	protected int _height;

	protected GL10 _gl;
	protected Texture[] _textures;

	// constructor
	public DrawableObject(GL10 gl, Texture[] tex) 
	{

		this._gl = gl;
		this._textures = tex;

		// The point is created here so that setPosition can write into it without a null check.
		_position = new Point();
	}
	
	// public methods
	public void setSize(int w, int h) {
		_width = w;
		_height = h;
	}

	public void setPosition(int x, int y) {
		_position.x = x;
		_position.y = y;
	}
	
	public void setLayer(int lay) {
		this._layer = lay;
	}

	public int getLayer() {
		return this._layer;
	}
	
	// should be overridden
	public void draw(int ID)
	{
		_textures[ID].crop[0] = 0;
		_textures[ID].crop[1] = 128;
		_textures[ID].crop[2] = 128;
		_textures[ID].crop[3] = -128;
		
		_gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[ID].name);

		((GL11)_gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, _textures[ID].crop,0);
		((GL11Ext)_gl).glDrawTexfOES(this._position.x, this._position.y, 0, this._width, this._height);
	}

	
	

	// Sort by layer.
	@Override
	public int compareTo(DrawableObject another) {
		// The order is ascending by layer, so a sorted array paints lower layers first and higher
		// layers on top.
		return _layer < another._layer ? -1 : _layer > another._layer ? 1
				: 0;
	}
}
