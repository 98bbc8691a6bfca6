/*
 * Draws a ball's reflection using texture 0 of its array. It reuses the model and ball id that it
 * inherits from DrawableBall. It passes a null app because this draw never reads it.
 */
package com.Alrivio.NewtonCr.Drawables;

import com.Alrivio.NewtonCr.Loader;
import com.Alrivio.NewtonCr.model.Model;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class DrawableReflection extends DrawableBall{

	//constructor
	
	public DrawableReflection(GL10 gl, Texture[] tex, int ballId,Model mod) {
		super(gl, tex, ballId, mod,null);
		
	}

	//methods
	@Override
	public void draw(int ID)
	{
		// The crop matches the ball texture size, so the reflection is cropped like the ball.
		_textures[0].crop[0] = 0;
		_textures[0].crop[1] = Loader.BALL_TEX_SIZE;
		_textures[0].crop[2] = Loader.BALL_TEX_SIZE;
		_textures[0].crop[3] = -Loader.BALL_TEX_SIZE;
		
		// Unlike DrawableBall, y is not flipped by model height. It is position.y - radius -
		// 0.45*sceneHeight, e.g. 300-20-180=100 for a scene height of 400.
		_gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[0].name);
		_gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		((GL11)_gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, _textures[0].crop,0);
		
		((GL11Ext)_gl).glDrawTexfOES((int)(_model.getBalls()[this._ballId].getPosition().x - _model.getBalls()[this._ballId].getRadius()), (int)(_model.getBalls()[this._ballId].getPosition().y - _model.getBalls()[this._ballId].getRadius()-_model.getSceneHeight()*0.45), 0, _model.getBalls()[this._ballId].getRadius()*2, _model.getBalls()[this._ballId].getRadius()*2);
		
		Loader.updateCalendar();
	}

	
}
