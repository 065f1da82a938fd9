package com.sytevan.hardpuzzlehd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import javax.microedition.khronos.opengles.GL10;

/**
 * Pieces joined together. They keep the places they have in the image, turned by one angle about
 * any of them. Merged into another group, pieces becomes null.
 */
public class PieceGroup
{
	Piece[] pieces;
	/** The piece held by the player. */
	private Piece anchor;
	/** The piece that the group turns about. */
	Piece pivot;
	private QuadMesh quad;

	public PieceGroup(Piece piece) {
		pieces = new Piece[] { piece };
		piece.group = this;
		anchor = pivot = piece;
	}

	/**
	 * Places the group so that piece lies at x, y, the others turned by angle about it.
	 */
	public void drag(float x, float y, float angle, Piece piece) {
		double radians = Math.toRadians(angle);
		float cos = (float)Math.cos(radians), sin = (float)Math.sin(radians);
		for (Piece other : pieces) {
			float dx = other.homeX - piece.homeX, dy = other.homeY - piece.homeY;
			other.setPosition(x + dx * cos - dy * sin, y + dx * sin + dy * cos);
			if (other != piece)
				other.tween.reset(angle);
		}
	}

	public void rotate(float angle, Piece piece) {
		drag(piece.getX(), piece.getY(), angle, piece);
	}

	public void setAnchor(Piece piece) {
		anchor = pivot = piece;
	}

	public void setPivot(Piece piece) {
		pivot = piece;
	}

	/**
	 * Takes in the pieces of another group, which is left empty.
	 */
	void merge(PieceGroup other) {
		Piece[] joined = new Piece[pieces.length + other.pieces.length];
		System.arraycopy(pieces, 0, joined, 0, pieces.length);
		System.arraycopy(other.pieces, 0, joined, pieces.length, other.pieces.length);
		for (Piece piece : other.pieces)
			piece.group = this;
		pieces = joined;
		other.pieces = null;
	}

	/**
	 * Draws the pieces, over a shadow shifted by shadowOffset while the group is held.
	 */
	public void draw(GL10 gl, int shadowOffset, BitmapDrawable image) {
		Piece[] drawn = pieces;
		if (drawn == null)
			return;
		if (quad == null) {
			float width = drawn[0].getWidth(), height = drawn[0].getHeight();
			quad = new QuadMesh(-width, -height, width, height, 0, 0,
					2 * width / GlTexture.nextPowerOfTwo((int)(2 * width)), 2 * height / GlTexture.nextPowerOfTwo((int)(2 * height)));
		}
		if (anchor.lifted)
			for (Piece piece : drawn)
				drawPiece(gl, piece, shadowOffset, true);
		for (Piece piece : drawn)
			drawPiece(gl, piece, 0, false);
	}

	private void drawPiece(GL10 gl, Piece piece, int offset, boolean shadow) {
		if (piece.texture == null || !piece.texture.isValid(gl))
			piece.texture = renderPiece(gl, piece);
		gl.glPushMatrix();
		gl.glTranslatef(piece.getX() + offset, piece.getY() + offset, 0);
		gl.glRotatef(piece.tween.getValue(), 0, 0, 1);
		piece.texture.draw(gl, 1);
		if (shadow)
			gl.glColor4f(0, 0, 0, 0.4f);
		quad.draw(gl);
		piece.texture.end(gl);
		gl.glPopMatrix();
	}

	/**
	 * The piece's image, its home centre in the middle of the bitmap.
	 */
	private GlTexture renderPiece(GL10 gl, Piece piece) {
		int width = (int)(2 * piece.getWidth());
		int height = (int)(2 * piece.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(GlTexture.nextPowerOfTwo(width), GlTexture.nextPowerOfTwo(height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-piece.homeX + piece.getWidth(), -piece.homeY + piece.getHeight());
		piece.paint(canvas);
		GlTexture texture = new GlTexture(gl, bitmap, 1, 1, true, true);
		bitmap.recycle();
		return texture;
	}

	/**
	 * Frees the pieces' textures; they are made again when drawn.
	 */
	public void release() {
		Piece[] released = pieces;
		if (released != null)
			for (Piece piece : released) {
				if (piece.texture != null)
					piece.texture.release();
				piece.texture = null;
			}
	}
}
