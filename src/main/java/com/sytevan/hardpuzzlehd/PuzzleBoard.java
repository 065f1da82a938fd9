package com.sytevan.hardpuzzlehd;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the pieces in z-order, with pieces[0] on top and the current selection. The groups array
 * is kept in the same kind of order. initialPieces keeps solved order at index i + j * columns and
 * is never reordered, which is why save, restore and reset walk it instead of pieces.
 */
public class PuzzleBoard {

	private Piece[] pieces;
	private Piece[] initialPieces;
	private PieceGroup[] groups;
	private Point[] apexes;

	private BitmapDrawable image;

	public Tween panXAnim;
	public Tween panYAnim;

	private PieceHighlight highlight;

	private int columns;
	private int rows;
	private int imageWidth;
	private int imageHeight;
	private int pieceRadius;
	private float xOffset;
	private float yOffset;
	private Drawable outline;

	private boolean dragging;
	private boolean complete;
	private int dragStartX;
	private int dragStartY;
	private int pieceStartX;
	private int pieceStartY;
	List<FeedbackListener> listeners;
	Rect bounds;
	boolean scattered;

	/**
	 * Default constructor.
	 */
	public PuzzleBoard() {
		panXAnim = new Tween(GameView.frameClock, 0f, 0);
		panYAnim = new Tween(GameView.frameClock, 0f, 0);
		highlight = new PieceHighlight();
		bounds = new Rect();
		listeners = new LinkedList<FeedbackListener>();
	}

	/**
	 * Each swap uses the same index pair in pieces and groups, so the pairing of each piece with
	 * its one-piece group from initGrid survives the shuffle.
	 */
	private void scatter(int w, int h, boolean rotate) {

		Random rnd = new Random();
		for(int i = 0; i < pieces.length; ++i) {
			int indexa = rnd.nextInt(pieces.length);
			int indexb = rnd.nextInt(pieces.length);
			if (indexa != indexb) {
				Piece t = pieces[indexa];
				pieces[indexa] = pieces[indexb];
				pieces[indexb] = t;
				PieceGroup t2 = groups[indexa];
				groups[indexa] = groups[indexb];
				groups[indexb] = t2;
			}
		}

		int areaWidth = Math.max(imageWidth + imageWidth / 8, w);
		int areaHeight = Math.max(imageHeight + imageHeight / 8, h);
		// Both divisions are integer divisions, so s is a whole number of at least 1. For example,
		// an 800-wide image on a 600 screen gives max(900, 600) / 600 = 1. Positions fall in
		// [-w/2, w*s - w/2).
		float s = Math.min(areaWidth / w, areaHeight / h);

		// isIdle reports false while the pieces are being placed.
		dragging = true;
		for(Piece piece : pieces) {
			piece.setPosition(rnd.nextInt((int)(w * s)) - w / 2, rnd.nextInt((int)(h * s)) - h / 2);
			if (rotate)
				piece.tween.animateTo(rnd.nextInt(4) * 90,200);
		}
		dragging = false;
		updateBounds();
	}

	/**
	 * Moves newPiece to index and shifts the pieces between index and its old slot down by one.
	 * For example, putting C at 0 in [A,B,C,D] gives [C,A,B,D]. Nothing happens if it already sits
	 * anywhere in 0..index.
	 */
	private void insertPiece(Piece newPiece, int index) {
		for(int i = 0; i <= index; ++i)
			if (pieces[i] == newPiece)
				return;
		Piece t = pieces[index];
		pieces[index] = newPiece;
		for(int i = index + 1; i < pieces.length; ++i) {
			Piece t2 = pieces[i];
			pieces[i] = t;
			if (t2 == newPiece)
				break;
			t = t2;
		}
	}

	private synchronized void drawGroups(GL10 gl) {

		// Drawing runs from the end so groups[0] is painted last, on top. Groups whose pieces were
		// merged away (pieces == null) are cleared here as they are met.
		for(int i = groups.length - 1; i >= 0; --i)
			if (groups[i] != null) {
				if (groups[i].pieces == null)
					groups[i] = null;
				else
					groups[i].draw(gl, 2, image);
			}
	}

	//when user clicks on a piece, that piece, its group and its group's pivot
	//piece must be raised above all others so that they will receive touch
	//events.
	private void raisePiece(Piece piece) {

		if (pieces[0] != piece) {
			pieces[0].detach();
			PieceGroup group = piece.getGroup();
			for(int i = 0, index = 0; i < group.pieces.length; ++i, ++index)
				insertPiece(group.pieces[i], index);
			// This insert runs after the group's inserts so that the touched piece ends up exactly
			// at pieces[0]. dragPiece, endDrag and getFirstPiece rely on that slot.
			insertPiece(piece, 0);
			if (groups[0] != group) {
				// Same shift-down rotation as insertPiece, applied to groups, so the raised group
				// is drawn last.
				PieceGroup t = groups[0];
				groups[0] = group;
				for(int i = 1; i < groups.length; ++i) {
					PieceGroup t2 = groups[i];
					groups[i] = t;
					if (t2 == group)
						break;
					t = t2;
				}
			}
			group.setAnchor(piece);
			piece.lift();
		}
	}

	//draws a small marker at the edge of the visible area for every piece
	//that lies outside of it
	private synchronized void drawEdgeMarkers(GL10 gl, Rect visibleBounds, float scale) {

		for(int i = pieces.length - 1; i >= 0; --i) {

			Piece piece = pieces[i];
			// A piece counts as outside only when its whole radius lies beyond the visible rect.
			// isOutside uses the opposite test.
			if ((piece.getX() + pieceRadius < visibleBounds.left) ||
				(piece.getX() - pieceRadius > visibleBounds.right) ||
				(piece.getY() + pieceRadius < visibleBounds.top) ||
				(piece.getY() - pieceRadius > visibleBounds.bottom)) {

				float x = piece.getX();
				float y = piece.getY();

				// Dividing by scale keeps the marker 12 screen pixels wide at any zoom. The clamps
				// pin it inside the visible rect.
				float size = 12 / scale;
				float left = Math.min(Math.max(x, visibleBounds.left), visibleBounds.right - size);
				float top = Math.min(Math.max(y, visibleBounds.top), visibleBounds.bottom - size);

				// Built lazily and rebuilt whenever isValid fails for this gl.
				if (markerTexture == null || !markerTexture.isValid(gl)) {
					markerTexture = new GlTexture(gl, outline, 1f, 1f, true, true);
					markerQuad = new QuadMesh(0, 0, size, size, 0, 0, 1, 1);
				}
				markerQuad.setQuad((int)left, (int)top, (int)left + size, (int)top + size, 0, 0, 1, 1);
				markerTexture.bind(gl);
				markerQuad.draw(gl);
				markerTexture.end(gl);
			}
		}
	}

	GlTexture markerTexture;
	QuadMesh markerQuad;

	public Drawable getImage() {
		return image;
	}

	Piece pieceAt(float x, float y) {

		if (pieces != null)

			for (Piece piece : pieces) {

				// Compares squared distances, so no square root is needed. The first hit in
				// z-order wins, which is the topmost piece.
				if (((piece.getX() - x) * (piece.getX() - x) + (piece.getY() - y) * (piece.getY() - y)) < (pieceRadius * pieceRadius))

					return piece;
			}

		return null;
	}

	public synchronized void initGrid(Context context, int res, int columns, int rows, int maxWidth, int screenHeight, boolean allowRotate) {

		//load the puzzle image and get its dimensions
		image = BackgroundCache.loadBackground(context, res);
		outline = context.getResources().getDrawable(R.drawable.outside);
		imageWidth = image.getIntrinsicWidth();
		imageHeight = image.getIntrinsicHeight();

		// initialize board fields
		this.columns = columns;
		this.rows = rows;

		// reset the game's animation state
		panXAnim.reset(0f);
		panYAnim.reset(0f);

		// create a random number generator & allocate arrays for the pieces.
		// their logical placement in the board is linear and the adjacency
		// relationships are set based on that linear ordering.
		Random rnd = new Random();
		pieces = new Piece[columns * rows];
		initialPieces = new Piece[this.columns * this.rows];
		groups = new PieceGroup[this.columns * this.rows];
		apexes = new Point[(columns + 1) * (rows + 1)];

		// imageWidth / columns is an integer division done before the float conversion. For
		// example, 1000 / 3 gives 333. With a height cell of 250, pieceRadius = (333 + 250) / 3 =
		// 194.
		float cellWidth = imageWidth / columns;
		float cellHeight = imageHeight / rows;
		pieceRadius = (int)((cellWidth + cellHeight) / 3);
		xOffset = cellWidth / 10 + cellWidth;
		yOffset = cellHeight / 10 + cellHeight;

		//now we create vertices to define the polygon 'apexes' of our puzzle.
		//the border vertices have no jitter so that pieces begin and end exactly
		//on image bounds.
		for(int i = 0; i <= columns; ++i) {
			for(int j = 0; j <= rows; ++j) {
				int xJitter = 0;
				int yJitter = 0;
				if ((i > 0) && (i < columns) && (j > 0) && (j < rows)) {
					// For cellWidth 333 this is nextInt(83) - 41, a range of [-41, 41]. Cells
					// smaller than 4 pixels would pass 0 to nextInt, which throws.
					xJitter = rnd.nextInt((int)cellWidth / 4) - (int)cellWidth / 8;
					yJitter = rnd.nextInt((int)cellHeight / 4) - (int)cellHeight / 8;
				}
				Point apex = new Point();
				apex.set((int)(xJitter + i * cellWidth), (int)(yJitter + j * cellHeight));
				// Apexes are stored row by row with columns + 1 per row. Edges hold these Point
				// objects directly, so neighbouring pieces share the same corners.
				apexes[i + j * (columns + 1)] = apex;
			}
		}

		// Columns form the outer loop, so the west neighbour (i-1) and the north neighbour (j-1)
		// always exist before their shared edge objects are fetched. Edge slots are 0 north, 1
		// south, 2 west, 3 east.
		for(int i = 0; i < columns; ++i)

			for(int j = 0; j < rows; ++j) {

				//create the next piece
				Piece piece = new Piece(this, i * cellWidth + cellWidth / 2, 
						j * cellHeight + cellHeight / 2, GameView.frameClock, xOffset, yOffset);

				// each side of the piece will be created by connecting apex 
				// vertices with lines or curves.  if there is a piece to the
				// the west then we have to share those vertices.
				if (i == 0) {
					PieceEdge side = new PieceEdge();
					side.setStraight(apexes[0 + j * (columns + 1)], apexes[0 + (j + 1) * (columns + 1)]);
					piece.setEdge(2, side);
				}
				else
					piece.setEdge(2, initialPieces[(i - 1) + j * columns].getEdge(3));

				//the east side is determined based on whether it is a border piece or
				//not.
				PieceEdge east = new PieceEdge();
				if (i == columns - 1)
					east.setStraight(apexes[1 + i + j * (columns + 1)], apexes[1 + i + (j + 1) * (columns + 1)]);
				else
					east.setCurved(false, apexes[1 + i + j * (columns + 1)], apexes[1 + i + (j + 1) * (columns + 1)], 
							(int)cellWidth, (int)cellHeight, ((i + j) % 2 == 0 ? -1 : 1));
				piece.setEdge(3, east);

				// the north side is shared with the piece to the north, if the
				// current piece is not on the top of the puzzle.  the south
				// edge is always created new.
				if (j == 0) {
					PieceEdge north = new PieceEdge();
					north.setStraight(apexes[i + j * (columns + 1)], apexes[1 + i + j * (columns + 1)]);
					piece.setEdge(0, north);
				}
				else 
					piece.setEdge(0, pieces[i + (j - 1) * columns].getEdge(1));

				PieceEdge south = new PieceEdge();
				if (j == rows - 1)
					south.setStraight(apexes[i + (j + 1) * (columns + 1)], apexes[1 + i + (j + 1) * (columns + 1)]);
				else
					south.setCurved(true, apexes[i + (j + 1) * (columns + 1)], apexes[1 + i + (j + 1) * (columns + 1)], (int)cellWidth, (int)cellHeight, ((i + j) % 2 == 0 ? 1 : -1));
				piece.setEdge(1, south);

				//store the new piece into an array at its final, solved location
				pieces[i + j * columns] = piece;

				//this array won't be shuffled and can be used to restore the
				//puzzle to its solved state.
				initialPieces[i + j * columns] = piece;

				groups[i + j * columns] = new PieceGroup(piece);
			}

		//we now have individual piece objects.  we've set up edges for them
		//but not their neighbors.  
		for(int i = 0; i < columns; ++i)
			for(int j = 0; j < rows; ++j) {

				if (i > 0)
					initialPieces[i + j * this.columns].setNeighbor(initialPieces[(i - 1) + j * this.columns], 2);
				if (i < this.columns - 1)
					initialPieces[i + j * this.columns].setNeighbor(initialPieces[(i + 1) + j * this.columns], 3);

				if (j > 0)
					initialPieces[i + j * this.columns].setNeighbor(initialPieces[i + (j - 1) * this.columns], 0);
				if (j < this.rows - 1)
					initialPieces[i + j * this.columns].setNeighbor(initialPieces[i + (j + 1) * this.columns], 1);
			}

		// Swaps the scatter area when the image and the screen differ in orientation. A square
		// image never swaps.
		if (((imageWidth < imageHeight) && (maxWidth > screenHeight)) || ((imageWidth > imageHeight) && (maxWidth < screenHeight))) {
			int temp = maxWidth;
			maxWidth = screenHeight;
			screenHeight = temp;
		}

		scatter(maxWidth, screenHeight, allowRotate);
	}

	public void addListener(FeedbackListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(FeedbackListener listener) {
		listeners.remove(listener);
	}

	/**
	 * just like the initGrid method but instead of telling the board how many
	 * rows and columns it should break the image into, we tell it the number
	 * of pieces that we want.  the board will break the picture into as
	 * many pieces in the horizontal and vertical axes as necessary to come close
	 * to that number of pieces for how wide vs. how high the image is.
	 *
	 * @param minTotalPieces approximate number of pieces
	 */
	public synchronized void initByCount(Context context, int res, int minTotalPieces, int screenWidth, int screenHeight, boolean rotatable) {
		image = BackgroundCache.loadBackground(context, res);
		outline = context.getResources().getDrawable(R.drawable.outside);
		imageWidth = image.getIntrinsicWidth();
		imageHeight = image.getIntrinsicHeight();
		double r = (double)imageHeight / imageWidth;

		// For a 1200x800 image, r = 0.667. With 100 pieces that gives sqrt(150) = 12 columns and
		// 100 / 12 = 8 rows. Both are then raised to at least 3.
		columns = (int)Math.sqrt((int)(minTotalPieces / r));
		rows = minTotalPieces / columns;
		if (columns < 3)
			columns = 3;
		if (rows < 3)
			rows = 3;

		initGrid(context, res, columns, rows, screenWidth, screenHeight, rotatable);
	}

	public synchronized void snapRotation(Piece piece) {

		// Java % keeps the sign of the dividend, so this rounds toward zero to a multiple of 90.
		// For example, 200 becomes 180, and -100 becomes -90, which the loop turns into 270.
		float a = piece.tween.getValue() % 360 - piece.tween.getValue() % 90;
		while (a < 0)
			a += 360;
		piece.tween.reset(a);
		piece.getGroup().rotate(a, piece);
	}

	/**
	 * restoreState reads this same order back: columns, rows, the padding boolean, the pieces in
	 * solved order, then pan x and pan y.
	 */
	public synchronized void saveState(SavedGame holder) {
		holder.writeInt(columns);
		holder.writeInt(rows);
		holder.writeBoolean(false);
		for(int i = 0; i < initialPieces.length; ++i)
			initialPieces[i].saveState(holder);
		holder.writeFloat(panXAnim.getValue());
		holder.writeFloat(panYAnim.getValue());
	}

	/**
	 * draws the groups of joined pieces and the markers of pieces outside
	 * the visible area
	 */
	public synchronized void draw(GL10 gl, Rect visibleBounds, float zoom) {
		try {
			// Any Throwable from drawing is swallowed, so a failing frame is skipped instead of
			// leaving draw.
			drawGroups(gl);
			drawEdgeMarkers(gl, visibleBounds, zoom);
		} catch (Throwable t) {
		}
	}

	public synchronized boolean isOutside(Rect visibleRect, float scale) {
		for(int i = pieces.length - 1; i >= 0; --i) {
			Piece p = pieces[i];
			if ((p.getX() - pieceRadius < visibleRect.left) ||
					(p.getX() + pieceRadius > visibleRect.right) ||
					(p.getY() - pieceRadius < visibleRect.top) ||
					(p.getY() + pieceRadius > visibleRect.bottom))
				return true;
		}
		return false;
	}

	public synchronized boolean restoreState(SavedGame holder, int resourceId, int state) {
		columns = holder.readInt();
		rows = holder.readInt();
		// Rejects oversized grids before initGrid allocates (columns + 1) * (rows + 1) apexes.
		if ((columns > 100) || (rows > 100))
			return false;
		if (holder.getVersion() >= 3)
			holder.skipPadding();
		// The 300x300 area and disabled rotation only seed positions; loadState overwrites them
		// right after.
		initGrid(holder.getContext(), resourceId, columns, rows, 300, 300, false);
		for(int i = 0; i < initialPieces.length; ++i)
			initialPieces[i].loadState(holder);
		// Reconnects pieces that were saved joined and recounts groups.
		resetPieces();
		if (holder.getVersion() >= 4) {
			panXAnim.reset(holder.readFloat());
			panYAnim.reset(holder.readFloat());
		}
		return true;
	}

	/**
	 * gets the number of puzzle pieces
	 *
	 * @return the number of pieces in the puzzle board
	 */
	public int getPieceCount() {

		return pieces.length;
	}

	/**
	 * starts a drag operation by marking the piece that the user first clicks on
	 * during his drag.
	 */
	public synchronized boolean startDrag(float x, float y) {	
		Piece piece = pieceAt(x, y);
		if (piece == null)
			return false;
		raisePiece(piece);

		dragging = true;
		dragStartX = (int)x;
		dragStartY = (int)y;
		pieceStartX = (int)piece.getX();
		pieceStartY = (int)piece.getY();

		return true;
	}

	/*
	 * return the topmost piece
	 */
	public synchronized Piece getFirstPiece() {
		return pieces[0];
	}

	/**
	 * drags the piece being moved by the user
	 */
	public synchronized boolean dragPiece(float x, float y) {
		if (dragging) {
			// Moves the whole group so the top piece lands at its start position plus the finger's
			// travel since startDrag.
			pieces[0].getGroup().drag(pieceStartX + (x - dragStartX),
					pieceStartY + (y - dragStartY),
					pieces[0].tween.getValue(), pieces[0]);
			return true;
		}
		return false;
	}

	/**
	 * completes a drag operation by snapping and connecting any neighboring
	 * pieces, if they were close together at the end of the drag operation.
	 */
	public synchronized boolean endDrag() {
		if (dragging) {

			dragging = false;
			boolean connected = false;
			Piece newSelection = pieces[0];
			PieceGroup group = pieces[0].getGroup();

			for(int i = 0; i < group.pieces.length; ++i) {
				// Once any connection is made, connected stays true. newSelection is taken from
				// the first piece that connects.
				connected |= group.pieces[i].tryConnect();
				if (connected && (newSelection == pieces[0]))
					newSelection = group.pieces[i].neighbors[group.pieces[i].neighborIndex];
				// A merge changes pieces[0]'s group, so the scan restarts at 0 over the merged
				// group.
				if (group != pieces[0].getGroup()) {
					group = pieces[0].getGroup();
					i = -1;
				}
			}

			if (connected) {
				// Raised again so the merged group is drawn on top.
				raisePiece(pieces[0]);
				pieces[0].getGroup().setPivot(newSelection);
				if (hasSingleGroup())
					notifySolved();
				else
					notifyJoined();
			}

			updateBounds();
			return true;
		}

		return false;
	}

	public synchronized void updateBounds() {
		// Needs at least one piece. This is a box around the piece centres, widened by pieceRadius
		// on every side.
		bounds.right = bounds.left = (int)pieces[0].getX();
		bounds.bottom = bounds.top = (int)pieces[0].getY();
		for(int i = 1; i < pieces.length; ++i) {
			bounds.left = Math.min(bounds.left, (int)pieces[i].getX());
			bounds.right = Math.max(bounds.right, (int)pieces[i].getX());
			bounds.top = Math.min(bounds.top, (int)pieces[i].getY());
			bounds.bottom = Math.max(bounds.bottom, (int)pieces[i].getY());
		}
		bounds.left -= pieceRadius;
		bounds.right += pieceRadius;
		bounds.top -= pieceRadius;
		bounds.bottom += pieceRadius;
	}

	public Rect getBounds() {
		return bounds;
	}

	/**
	 * checks whether a drag operation is currently active.
	 *
	 * @return true if no piece is being dragged at the moment.
	 */
	public boolean isIdle() {

		return !dragging;
	}

	/**
	 * scans the groups and nulls out any that have been merged into another
	 *
	 * @return false if there are multiple active groups
	 */
	public synchronized boolean hasSingleGroup() {
		int count = 0;
		for(int i = 0; i < groups.length; ++i)
			if (groups[i] != null) {
				if (groups[i].pieces == null)
					groups[i] = null;
				else
					++count;
				if (count > 1) {
					complete = false;
					return false;
				}
			}
		complete = true;
		return true;
	}

	public synchronized boolean isComplete() {
		return complete;
	}

	void notifySolved() {
		for(FeedbackListener listener : listeners)
			listener.onGameFinished();
	}

	void notifyJoined() {
		for(FeedbackListener listener : listeners)
			listener.onJoined();
	}

	/**
	 * tries to connect every piece with its neighbors and recounts the groups.
	 */
	public synchronized void resetPieces() {
		for(int i = 0; i < initialPieces.length; ++i)
			initialPieces[i].tryConnect();
		hasSingleGroup();
		scattered = false;
	}

	/**
	 * resets all piece rotations to 0.
	 */
	public void clearRotations() {
		for(int i = 0; i < initialPieces.length; ++i)
			initialPieces[i].tween.reset(0f);
	}

	public synchronized void recycleGroups() {
		if (groups != null)
			for(int i = 0; i < groups.length; ++i)
				if (groups[i] != null)
					groups[i].release();
		System.gc();
	}

	public synchronized void scramble() {
		// Indexes can repeat, so fewer than a quarter of the pieces may move. Each chosen piece
		// goes to its home position with rotation 0.
		for(int i = 0; i < pieces.length / 4; ++i) {

			Random rnd = new Random();
			int index = rnd.nextInt(pieces.length);
			initialPieces[index].tween.reset(0f);
			initialPieces[index].snapTo(initialPieces[index].homeX, initialPieces[index].homeY);
		}
		scattered = true;
	}

	public synchronized void solve() {
		for(int i = 0; i < pieces.length; ++i) {

			initialPieces[i].tween.reset(0f);
			initialPieces[i].snapTo(initialPieces[i].homeX, initialPieces[i].homeY);
		}
		scattered = true;
	}

	public synchronized Rect getPieceBounds() {
		Rect bounds = new Rect();
		// Starts inverted so the first piece sets all four sides. If no piece is visited, the rect
		// stays at these sentinels. No radius padding is added.
		bounds.right = Integer.MIN_VALUE;
		bounds.left = Integer.MAX_VALUE;
		bounds.top = Integer.MAX_VALUE;
		bounds.bottom = Integer.MIN_VALUE;
		for(int i = 0; i < pieces.length; ++i) {
			bounds.right = Math.max((int)pieces[i].getX(), bounds.right);
			bounds.left = Math.min((int)pieces[i].getX(), bounds.left);
			bounds.bottom = Math.max((int)pieces[i].getY(), bounds.bottom);
			bounds.top = Math.min((int)pieces[i].getY(), bounds.top);
		}
		return bounds;
	}

	public PieceHighlight getHighlight() {
		return highlight;
	}

	boolean hasPieces() {
		return ((pieces != null) && (pieces.length > 0));
	}
}
