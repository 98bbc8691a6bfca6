/*
 * Uploads every bitmap the scene draws into OpenGL textures, hands them out as Texture arrays, and
 * keeps a shared Calendar. The constructor must run where gl has a current context. It stores the
 * context and its results in static fields, so each new Loader replaces the textures of the one
 * before. Each image goes through loadTexture, which creates a texture name, binds it, sets linear
 * filtering, uploads a scaled bitmap and wraps the name.
 */
package com.Alrivio.NewtonCr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.Alrivio.NewtonCr.Drawables.Texture;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public class Loader {
    /**
     * Both sizes are powers of two, and every bitmap is scaled to its size before upload, whatever
     * its source dimensions.
     */
    public final static int BACKGROUND_TEX_SIZE = 1024;
    public final static int BALL_TEX_SIZE = 128;
    private static Calendar _calendar;
    private static Texture[] _ballTextures;
    private static Texture[] _backgroundTextures;
    private static Texture[] _reflectionTexture;
    private static Texture[] _blackTexture;
    private static Context _context;

    public Loader(Context context, GL10 gl) {
        _context = context;
        // Twelve ball textures: indexes 0 to 10 come from the numbered drawables and index 11 from
        // the plain ball drawable.
        _ballTextures = new Texture[12];
        _backgroundTextures = new Texture[3];
        _reflectionTexture = new Texture[1];
        _blackTexture = new Texture[1];

        _ballTextures[0] = loadTexture(gl, R.drawable.ball0, BALL_TEX_SIZE, BALL_TEX_SIZE);
        _ballTextures[1] = loadTexture(gl, R.drawable.ball1, BALL_TEX_SIZE, BALL_TEX_SIZE);
        _ballTextures[2] = loadTexture(gl, R.drawable.ball2, BALL_TEX_SIZE, BALL_TEX_SIZE);
        _ballTextures[3] = loadTexture(gl, R.drawable.ball3, BALL_TEX_SIZE, BALL_TEX_SIZE);
        _ballTextures[4] = loadTexture(gl, R.drawable.ball4, BALL_TEX_SIZE, BALL_TEX_SIZE);

        _ballTextures[5] = loadTexture(gl, R.drawable.ball5, BALL_TEX_SIZE, BALL_TEX_SIZE);
        _ballTextures[6] = loadTexture(gl, R.drawable.ball6, BALL_TEX_SIZE, BALL_TEX_SIZE);
        _ballTextures[7] = loadTexture(gl, R.drawable.ball7, BALL_TEX_SIZE, BALL_TEX_SIZE);
        _ballTextures[8] = loadTexture(gl, R.drawable.ball8, BALL_TEX_SIZE, BALL_TEX_SIZE);
        _ballTextures[9] = loadTexture(gl, R.drawable.ball9, BALL_TEX_SIZE, BALL_TEX_SIZE);
        _ballTextures[10] = loadTexture(gl, R.drawable.ball10, BALL_TEX_SIZE, BALL_TEX_SIZE);

        _ballTextures[11] = loadTexture(gl, R.drawable.ball, BALL_TEX_SIZE, BALL_TEX_SIZE);

        _backgroundTextures[0] = loadTexture(gl, R.drawable.back, BACKGROUND_TEX_SIZE, BACKGROUND_TEX_SIZE);
        _backgroundTextures[1] = loadTexture(gl, R.drawable.super_background, BACKGROUND_TEX_SIZE, BACKGROUND_TEX_SIZE);
        _backgroundTextures[2] = loadTexture(gl, R.drawable.front, BACKGROUND_TEX_SIZE, BACKGROUND_TEX_SIZE);

        _blackTexture[0] = loadTexture(gl, R.drawable.black, 2, 2);

        _reflectionTexture[0] = loadTexture(gl, R.drawable.reflection, BALL_TEX_SIZE, BALL_TEX_SIZE);
        _calendar = Calendar.getInstance();
    }

    private Texture loadTexture(GL10 gl, int drawableId, int tex_width, int tex_height) {
        final int mTextureName[] = new int[1];

        gl.glGenTextures(1, mTextureName, 0);
        // These asserts run only when Java assertions are enabled, so a GL error is normally not
        // checked.
        assert gl.glGetError() == 0;
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureName[0]);

	/*
	 * Linear filtering for both minification and magnification
	 */
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);

	/*
	 * Load the texture from a resource into a bitmap and set to the currently
	 * bound texture
	 */
        Bitmap b = BitmapFactory.decodeResource(_context.getResources(), drawableId);
        // The filter flag smooths the scaling. The scaled bitmap replaces b, so the upload and the
        // recycle below act on it.
        b = Bitmap.createScaledBitmap(b, tex_width, tex_height, true);
        // Uploads to mip level 0 of the texture bound above, so the bind must come first.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
        assert gl.glGetError() == 0;
        /* Now that it's loaded, the bitmap data can be discarded */
        b.recycle();

        // The returned Texture holds just the GL name, so it is valid only in the context that
        // created it.
        return new Texture(mTextureName[0]);
    }

    public Texture[] getBallTextures() {
        return _ballTextures;
    }

    public Texture[] getBackgroundTextures() {
        return _backgroundTextures;
    }

    public Texture[] getReflectionTexture() {
        return _reflectionTexture;
    }

    public Texture[] getBlackTexture() {
        return _blackTexture;
    }

    /**
     * Returns null until a Loader has been constructed. Its time stays fixed until updateCalendar
     * is called.
     */
    public static Calendar getCalendar() {
        return _calendar;
    }

    public static void updateCalendar() {
        _calendar.setTimeInMillis(System.currentTimeMillis());
    }

}
