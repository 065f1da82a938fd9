/*
 * Draws a fading textured overlay of one piece at that piece's home position in OpenGL. setPiece
 * fades the current overlay out over 1000 ms; when that tween finishes, its listener moves the
 * highlight to the new piece, drops the old texture and fades back in. draw rebuilds the texture
 * through renderBitmap whenever it is missing or invalid, and draws nothing while the fade value
 * is zero.
 */
package com.sytevan.hardpuzzlehd;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import javax.microedition.khronos.opengles.GL10;

public class PieceHighlight {
	
	protected Piece piece;
	GlTexture texture;
	QuadMesh quad;
	float scaleX;
	float scaleY;
	PieceHighlight self = this;
	
	Tween fade;
	private static Bitmap sharedBitmap;
	
	public PieceHighlight() {
		fade = new Tween(GameView.frameClock, 0f, 0);
	}
	
	private void renderBitmap(GL10 gl) {
		try {
			int w = (int)(piece.getWidth() * 2);
			int h = (int)(piece.getHeight() * 2);
			int nextWidth = GlTexture.nextPowerOfTwo(w);
			int nextHeight = GlTexture.nextPowerOfTwo(h);
			// scaleX and scaleY are the used fraction of the power-of-two texture; for w of 200
			// and a next width of 256, scaleX is 0.78125.
			scaleX = (float)w / (float)nextWidth;
			scaleY = (float)h / (float)nextHeight;
			if ((sharedBitmap == null) || (sharedBitmap.getHeight() != nextHeight) || (sharedBitmap.getWidth() != nextWidth))   {
				if (sharedBitmap != null)
					sharedBitmap.recycle();
				sharedBitmap = null;
				System.gc();
				sharedBitmap = Bitmap.createBitmap(nextWidth, nextHeight, Bitmap.Config.ARGB_8888);
			}
			else
				sharedBitmap.eraseColor(0);
			
			Canvas c = new Canvas(sharedBitmap);
			c.save();
			// Shifts the piece's home point to the bitmap centre, matching the quad below that
			// spans minus to plus width and height.
			c.translate(-piece.homeX + piece.getWidth(), -piece.homeY + piece.getHeight());
			piece.paint(c);
			c.restore();
		    float width = piece.getWidth();
		    float height = piece.getHeight();
			quad = new QuadMesh(-width, -height, width, height, 0, 0, scaleX, scaleY);
			if (texture != null)
				texture.delete(gl);
			texture = new GlTexture(gl, sharedBitmap, scaleX, scaleY, true, true);
			
		} catch (Throwable t) {
			
		}
	}
	
	public synchronized void setPiece(final Piece newPiece) {
		
		fade.setListener(new ResultListener() {
			@Override
			public void onResult(Tween finishedTween) {
			
				if (piece != null)
					piece.setHighlight(null);
				piece = newPiece;
				piece.setHighlight(self);
			
				if (texture != null) {
					texture.release();
					texture = null;
				}
				
				// Clearing the listener before fading in keeps this swap from running again when
				// the fade-in ends.
				finishedTween.setListener(null);
				finishedTween.animateTo(1f, 1000);
			}
		});
		fade.animateTo(0f, 1000);
	}
	
	public synchronized void draw(GL10 gl, float panX, float panY) {
		if (fade.getValue() > 0) {
			if ((texture == null) || !texture.isValid(gl))			
				renderBitmap(gl);
			if (texture == null)
				return;
			gl.glPushMatrix();
			gl.glTranslatef(piece.homeX - panX, piece.homeY - panY, 0);
			texture.draw(gl, fade.getValue());
			quad.draw(gl);
			texture.end(gl);
			gl.glPopMatrix();
		}
	}	
}
