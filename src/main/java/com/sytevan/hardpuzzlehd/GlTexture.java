package com.sytevan.hardpuzzlehd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * An OpenGL texture made from a bitmap whose sides are powers of two. Textures belong to one GL
 * context: GameView raises generation whenever the surface is created again.
 */
public class GlTexture
{
	static int generation;
	/** Ids released without a GL at hand, deleted on the next frame. */
	private static final List<Integer> released = new ArrayList<Integer>();

	private final int[] id = new int[1];
	private final int created;

	/**
	 * filter smooths the texture when it is scaled; clamp stops it at its edges instead of
	 * repeating it.
	 */
	public GlTexture(GL10 gl, Bitmap bitmap, float scaleX, float scaleY, boolean filter, boolean clamp) {
		created = generation;
		gl.glGenTextures(1, id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
		int scaling = filter ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, scaling);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, scaling);
		int wrap = clamp ? GL10.GL_CLAMP_TO_EDGE : GL10.GL_REPEAT;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	/**
	 * The drawable fills scaleX by scaleY of a bitmap of its own size rounded up to powers of two.
	 */
	public GlTexture(GL10 gl, Drawable drawable, float scaleX, float scaleY, boolean filter, boolean clamp) {
		this(gl, render(drawable, scaleX, scaleY), scaleX, scaleY, filter, clamp);
	}

	private static Bitmap render(Drawable drawable, float scaleX, float scaleY) {
		int width = nextPowerOfTwo(drawable.getIntrinsicWidth());
		int height = nextPowerOfTwo(drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, (int)(width * scaleX), (int)(height * scaleY));
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The smallest power of two that is at least value, and at least 1.
	 */
	public static int nextPowerOfTwo(int value) {
		int result = 1;
		while (result < value)
			result <<= 1;
		return result;
	}

	public boolean isValid(GL10 gl) {
		return id[0] != 0 && created == generation;
	}

	/**
	 * Binds the texture and blends what follows at the given opacity, 0 to 1.
	 */
	public void draw(GL10 gl, float alpha) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
		gl.glEnable(GL10.GL_BLEND);
		// Bitmaps are uploaded with premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(alpha, alpha, alpha, alpha);
	}

	public void bind(GL10 gl) {
		draw(gl, 1);
	}

	public void end(GL10 gl) {
		gl.glColor4f(1, 1, 1, 1);
		gl.glDisable(GL10.GL_BLEND);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	public void delete(GL10 gl) {
		if (isValid(gl))
			gl.glDeleteTextures(1, id, 0);
		id[0] = 0;
	}

	/**
	 * Frees the texture on the next frame, for callers that have no GL at hand.
	 */
	public void release() {
		synchronized (released) {
			if (id[0] != 0 && created == generation)
				released.add(id[0]);
		}
		id[0] = 0;
	}

	/**
	 * Deletes the textures released since the last frame.
	 */
	static void deleteReleased(GL10 gl) {
		synchronized (released) {
			for (int texture : released)
				gl.glDeleteTextures(1, new int[] { texture }, 0);
			released.clear();
		}
	}
}
