/*
 * Draws one of the clock balls with a digit texture chosen from the current time, then places it
 * at the ball's model position. Ball ids 0 to 4 show hour tens, hour ones, a blinking separator,
 * minute tens and minute ones. The calendar is refreshed after drawing, so the next frame reads a
 * newer time.
 */
package com.Alrivio.NewtonCr.Drawables;

import com.Alrivio.NewtonCr.ApMy;
import com.Alrivio.NewtonCr.Loader;
import com.Alrivio.NewtonCr.model.Model;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class DrawableBall extends DrawableObject{
	
	//fields
	private int _texId;
	/**
	 * These fields are protected so that DrawableReflection can reuse the model and ball id.
	 */
	protected Model _model;
	protected int _ballId;
	protected ApMy _myapp;
	
	//constructor
	public DrawableBall(GL10 gl, Texture[] tex,int ballId,Model mod,ApMy myapp)
	{
		super(gl, tex);
		_model = mod;
		_myapp = myapp;
		_ballId = ballId;
	}

	//methods
	@Override
	public void draw(int ID)
	{
		
		// When the time is hidden, every ball uses texture 11.
		if(!_myapp.getShowTime())
		{
			_texId = 11;//no time !!
		}
		else
		{
			// At 14:37, ball 0 gets 1, ball 1 gets 4, ball 3 gets 3 and ball 4 gets 7. An id above
			// 4 keeps the previous _texId.
			switch(this._ballId)
			{
				case 0:
					_texId = Loader.getCalendar().get(Calendar.HOUR_OF_DAY)/10;
					break;
				case 1:
					_texId = Loader.getCalendar().get(Calendar.HOUR_OF_DAY)%10;
					break;
				case 2:
					// Ball 2 alternates each second: texture 11 on even seconds and 10 on odd
					// ones.
					if(Loader.getCalendar().get(Calendar.SECOND)%2 == 0)
					{
						_texId = 11;
					}
					else
					{
						_texId = 10;
					}
					break;
				case 3:
					_texId = Loader.getCalendar().get(Calendar.MINUTE)/10;
					break;
				case 4:
					_texId = Loader.getCalendar().get(Calendar.MINUTE)%10;
					break;
			}
		}
		
		
		// The drawn square is the ball's diameter wide. Its y is model height minus position.y
		// minus radius, which turns the model's upward y into window coordinates.
		_textures[_texId].crop[0] = 0;
		_textures[_texId].crop[1] = Loader.BALL_TEX_SIZE;
		_textures[_texId].crop[2] = Loader.BALL_TEX_SIZE;
		_textures[_texId].crop[3] = -Loader.BALL_TEX_SIZE;
		
		_gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_texId].name);
		_gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		((GL11)_gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, _textures[_texId].crop,0);
		
		((GL11Ext)_gl).glDrawTexfOES((int)(_model.getBalls()[this._ballId].getPosition().x-_model.getBalls()[this._ballId].getRadius()), (int)(_model.getHeight()- _model.getBalls()[this._ballId].getPosition().y - _model.getBalls()[this._ballId].getRadius()), 0, _model.getBalls()[this._ballId].getRadius()*2, _model.getBalls()[this._ballId].getRadius()*2);
		Loader.updateCalendar();
	}
}
