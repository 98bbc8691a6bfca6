/*
 * Sorts the given array in place by layer once, then paints each object in that order every frame.
 */
package com.Alrivio.NewtonCr.Drawables;

import java.util.Arrays;

public class Scene {
	//fields
	private DrawableObject[] _sceneObjects;
	
	//constructor
	public Scene(DrawableObject[] drawObject)
	{
		_sceneObjects = drawObject;
		Arrays.sort(this._sceneObjects);
	}
	
	//methods
	public void draw()
	{
		for(DrawableObject obj : _sceneObjects)
		{
			// Subclasses ignore the 0 and use their own texture index.
			obj.draw(0);
		}
	}
	
}
