/*
 * Draws one rope of a cradle ball as a soft-edged strip with OpenGL ES 1.x client-side arrays. Ids
 * below 5 draw the back rope of ball `_lineId`, and ids 5 and up draw the front rope of ball
 * `_lineId - 5`. The id also picks a darker or lighter color table, which the constructor loads
 * once. On each `draw`, the rope's two end points are read from the model and mapped from model
 * pixels to the -1..1 range. They are then pushed sideways by an offset derived from the ball
 * angle, giving four parallel edges of eight vertices that are drawn as one triangle strip.
 */
package com.Alrivio.NewtonCr.Drawables;

import com.Alrivio.NewtonCr.model.Model;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class VBODrawableLine extends DrawableObject
{
	/**
	 * RGBA per strip vertex, in vertex order: the outermost pair on each side is fully transparent
	 * and the middle four are opaque mid-gray, so the strip fades out at both long edges.
	 */
	private static float _colorArrayFront[] = {
		0.0f,  0.0f,  0.0f,  0.0f,
		0.0f,  0.0f,  0.0f,  0.0f,		
		
		2/4f,  2/4f,  2/4f,  1.0f, 
		2/4f,  2/4f,  2/4f,  1.0f, 
		2/4f,  2/4f,  2/4f,  1.0f, 
		2/4f,  2/4f,  2/4f,  1.0f, 
		
		0.0f,  0.0f,  0.0f,  0.0f,
		0.0f,  0.0f,  0.0f,  0.0f,
	};
	
	/**
	 * Same layout as the front table but a darker gray (0.3) for ropes behind the balls.
	 */
	private static float _colorArrayBack[] = {

		
		0.0f,  0.0f,  0.0f,  0.0f,
		0.0f,  0.0f,  0.0f,  0.0f,	
		
		3/10f,  3/10f,  3/10f,  1.0f, 
		3/10f,  3/10f,  3/10f,  1.0f, 
		3/10f,  3/10f,  3/10f,  1.0f, 
		3/10f,  3/10f,  3/10f,  1.0f, 
		
		0.0f,  0.0f,  0.0f,  0.0f,
		0.0f,  0.0f,  0.0f,  0.0f,
	};

	private Model 					_model;
	private int 					_lineId;
	private float                   _width;
	private ByteBuffer _vertexBytes;
	private FloatBuffer _vertexBuffer;
    private float _trianglecoord[];
	
    private ByteBuffer _colorBytes;
    private FloatBuffer _colorBuffer;
	
	private float x1,y1,x2,y2;
	
	public VBODrawableLine(GL10 gl, Texture[] textures, int id, Model model, float width)
	{
		super(gl, textures);
		_model 							= model;
		_lineId 						= id;
		_width 							= width;

		// Room for 24 floats; the strip's 8 vertices take 16 of them (x, y each)
		_vertexBytes = ByteBuffer.allocateDirect(96);
		_vertexBytes.order(ByteOrder.nativeOrder());
		_vertexBuffer = _vertexBytes.asFloatBuffer();
		
		// 128 bytes hold 32 floats, which is 8 vertices times 4 RGBA components, matching either
		// color table exactly.
		_colorBytes = ByteBuffer.allocateDirect(128);
		_colorBytes.order(ByteOrder.nativeOrder());
		_colorBuffer = _colorBytes.asFloatBuffer();
		_colorBuffer.position(0);
		
		// The two tests are complementary, so exactly one table is copied in.
		if(_lineId < 5)	_colorBuffer.put(_colorArrayBack);
		if(_lineId >= 5)	_colorBuffer.put(_colorArrayFront); 
		// Rewound so `glColorPointer` in `draw` reads from the first vertex; the buffer is never
		// rewritten afterwards.
		_colorBuffer.position(0);
        
        _trianglecoord = new float[4*4];
        
	}
	
	@Override
	public void draw(int ID)
	{     
		// Rope start is the ball's rope position in both branches; only the far end differs (back
		// or front rope point).
		if(_lineId < 5)
		{
		x1 = translateXCoord((float) _model.getBalls()[_lineId].getRopePosition().x);
		y1 = translateYCoord((float) _model.getBalls()[_lineId].getRopePosition().y);
		x2 = translateXCoord((float) _model.getBalls()[_lineId].getBackRopePoint().x);
		y2 = translateYCoord((float) _model.getBalls()[_lineId].getBackRopePoint().y);
		}
		
		if(_lineId >= 5)
		{
			
		x1 = translateXCoord((float) _model.getBalls()[_lineId-5].getRopePosition().x);
		y1 = translateYCoord((float) _model.getBalls()[_lineId-5].getRopePosition().y);
		x2 = translateXCoord((float) _model.getBalls()[_lineId-5].getFrontRopePoint().x);
		y2 = translateYCoord((float) _model.getBalls()[_lineId-5].getFrontRopePoint().y);	
		}
		
        _gl.glEnable(GL10.GL_BLEND);

        _gl.glMatrixMode(GL10.GL_PROJECTION);
        _gl.glPopMatrix();
        _gl.glMatrixMode(GL10.GL_MODELVIEW);
        _gl.glPopMatrix();
     
        _gl.glDisable(GL10.GL_TEXTURE_2D);
    
        float xOffset, yOffset;
        
        // offset perpendicular to the rope direction
        if(_lineId >= 5){        
        // `_width` is divided by the model size so the offset is in the same scale as the
        // translated coordinates. For example, width 4, model width 800 and angle PI/2 give cos(0)
        // = 1, so xOffset = 0.005 and yOffset = 0.
        xOffset = (float) (_width / _model.getWidth() * Math.cos(_model.getBalls()[_lineId-5].getAngle() - Math.PI/2));
        yOffset = (float) (_width / _model.getHeight() * Math.sin(_model.getBalls()[_lineId-5].getAngle() - Math.PI/2));
        }else{
        xOffset = (float) (_width / _model.getWidth() * Math.cos(_model.getBalls()[_lineId].getAngle() - Math.PI/2));
        yOffset = (float) (_width / _model.getHeight() * Math.sin(_model.getBalls()[_lineId].getAngle() - Math.PI/2));
        }

        // The y offset is applied with the opposite sign to x because `translateYCoord` flips the
        // y axis. Vertices go in pairs (start, end) from the -2 offset edge through -1 and +1 to
        // +2, matching the color table's transparent, opaque, opaque, transparent rows.
        _trianglecoord[0] = x1 - xOffset*2;
        _trianglecoord[1] = y1 + yOffset*2;
	    _trianglecoord[2] = x2 - xOffset*2;
        _trianglecoord[3] = y2 + yOffset*2;
	    
        _trianglecoord[4] = x1 - xOffset;
        _trianglecoord[5] = y1 + yOffset;
	    _trianglecoord[6] = x2 - xOffset;
        _trianglecoord[7] = y2 + yOffset;
        
        _trianglecoord[8] = x1 + xOffset;
        _trianglecoord[9] = y1 - yOffset;
	    _trianglecoord[10] = x2 + xOffset;
        _trianglecoord[11] = y2 - yOffset;
        
        _trianglecoord[12] = x1 + xOffset*2;
        _trianglecoord[13] = y1 - yOffset*2;
	    _trianglecoord[14] = x2 + xOffset*2;
        _trianglecoord[15] = y2 - yOffset*2;
	    
	    // Rewinding before the put overwrites the same 16 floats each frame; rewinding after it
	    // lets GL read from the start.
	    _vertexBuffer.position(0);
	    _vertexBuffer.put(_trianglecoord);
	    _vertexBuffer.position(0);
	    
	    _gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    _gl.glVertexPointer(2,GL10.GL_FLOAT,0, _vertexBuffer);
	    _gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	    
		_gl.glColorPointer(4, GL10.GL_FLOAT, 0, _colorBuffer);
	    _gl.glShadeModel(GL10.GL_SMOOTH);	
	    
	    // With source factor ONE, the transparent outer vertices (color 0, alpha 0) add nothing
	    // and leave the background, while the opaque middle replaces it.
	    _gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);	
	    // Eight strip vertices form six triangles covering the three bands between the four edges.
	    _gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 8);
        _gl.glPopMatrix();	
        _gl.glEnable(GL10.GL_TEXTURE_2D);
        // 0x10000 is 1.0 in 16.16 fixed point, so the current color is reset to opaque white for
        // later textured drawing.
        _gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);     
	}
	
	private float translateXCoord(float x)
	{
	    // Maps 0..model width to -1..1; for example x = 200 with width 800 gives -0.5.
	    return 2 * x  / _model.getWidth() - 1;
	}
	
	private float translateYCoord(float y)
	{
	    // Maps y = 0 to 1 and y = model height to -1, so model y grows downward on screen.
	    return 1 - 2 * y  / _model.getHeight();
	}
}
