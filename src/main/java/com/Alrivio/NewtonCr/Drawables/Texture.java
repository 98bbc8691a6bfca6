/*
 * Holds a GL texture name, the crop rectangle that drawables fill before drawing, and a pixel
 * size.
 */
package com.Alrivio.NewtonCr.Drawables;

public class Texture {
	public int name;
	int[] crop;
	public int width;//pic
	public int height;
	
	public Texture(int id)
	{
		name = id;
		crop = new int[4];
		width = 128;//pic
		height = 128;
	}
}
