package com.sytevan.hardpuzzlehd;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

/**
 * One piece: its centre, its home (solved) centre, its angle in degrees (tween) and its edges and
 * neighbours, indexed 0 north, 1 south, 2 west, 3 east. Width and height are half the size of the
 * area that it is drawn in, knobs included.
 */
public class Piece
{
	private final PuzzleBoard board;
	private float x, y;
	final float homeX, homeY;
	private final float width, height;
	final Tween tween;
	final Piece[] neighbors = new Piece[4];
	/** The side of the last join. */
	int neighborIndex;
	private final PieceEdge[] edges = new PieceEdge[4];
	PieceGroup group;
	/** Held by the player. */
	boolean lifted;
	PieceHighlight highlight;
	GlTexture texture;

	public Piece(PuzzleBoard board, float x, float y, ResultCallback clock, float xOffset, float yOffset) {
		this.board = board;
		this.x = homeX = x;
		this.y = homeY = y;
		width = xOffset;
		height = yOffset;
		tween = new Tween(clock, 0, 0);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public PieceEdge getEdge(int side) {
		return edges[side];
	}

	public void setEdge(int side, PieceEdge edge) {
		edges[side] = edge;
	}

	public void setNeighbor(Piece piece, int side) {
		neighbors[side] = piece;
	}

	public PieceGroup getGroup() {
		return group;
	}

	/**
	 * Moves this piece alone.
	 */
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Moves the piece with its group.
	 */
	public void snapTo(float x, float y) {
		group.drag(x, y, tween.getValue(), this);
	}

	public void lift() {
		lifted = true;
	}

	public void detach() {
		lifted = false;
	}

	/**
	 * Joins each neighbour of another group that lies where it belongs beside this piece, at the
	 * same angle: this group snaps against it and takes its group in.
	 */
	public boolean tryConnect() {
		boolean connected = false;
		float angle = tween.getValue();
		double radians = Math.toRadians(angle);
		float cos = (float)Math.cos(radians), sin = (float)Math.sin(radians);
		for (int side = 0; side < 4; ++side) {
			Piece other = neighbors[side];
			if (other == null || other.group == group)
				continue;
			float turn = ((angle - other.tween.getValue()) % 360 + 360) % 360;
			if (turn > 1 && turn < 359)
				continue;
			float dx = other.homeX - homeX, dy = other.homeY - homeY;
			float offsetX = dx * cos - dy * sin, offsetY = dx * sin + dy * cos;
			if (Math.hypot(other.x - x - offsetX, other.y - y - offsetY) > width / 3)
				continue;
			group.merge(other.group);
			group.drag(other.x - offsetX, other.y - offsetY, angle, this);
			neighborIndex = side;
			connected = true;
		}
		return connected;
	}

	/**
	 * Draws the part of the image inside the piece's edges, in image coordinates.
	 */
	public void paint(Canvas canvas) {
		Path path = new Path();
		edges[0].moveToStart(path);
		edges[0].appendForward(path);
		edges[3].appendForward(path);
		edges[1].appendReverse(path);
		edges[2].appendReverse(path);
		path.close();
		canvas.save();
		canvas.clipPath(path);
		Drawable image = board.getImage();
		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		image.draw(canvas);
		canvas.restore();
	}

	public void setHighlight(PieceHighlight highlight) {
		this.highlight = highlight;
	}

	public void saveState(SavedGame holder) {
		holder.writeFloat(x);
		holder.writeFloat(y);
		holder.writeFloat(tween.getValue());
	}

	public void loadState(SavedGame holder) {
		x = holder.readFloat();
		y = holder.readFloat();
		tween.reset(holder.readFloat());
	}
}
