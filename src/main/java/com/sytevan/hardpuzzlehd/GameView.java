package com.sytevan.hardpuzzlehd;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the table, the board, the actors and the menu buttons every frame, and routes touches:
 * first to the buttons, then to the active screen, then to the gestures and the board. World
 * coordinates are the puzzle image's pixels; the board's pan is the world point at the centre of
 * the view.
 */
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer {

	/**
	 * Advances every registered Tween once a frame.
	 */
	static class TweenPool implements ResultCallback {
		final List<Tween> tweens = new CopyOnWriteArrayList<Tween>();

		@Override
		public void onStarted(Tween t) {
			tweens.add(t);
		}

		@Override
		public void onFinished(Tween t) {
			tweens.remove(t);
		}

		void update() {
			for (Tween tween : tweens)
				tween.update();
		}
	}

	static final TweenPool frameClock = new TweenPool();
	static GameView current;

	final List<Actor> backActors = new CopyOnWriteArrayList<Actor>();
	final List<Actor> frontActors = new CopyOnWriteArrayList<Actor>();
	MenuScreen menu;
	GameScreen activeScreen;
	private final GameActivity activity;
	private final GestureHandler gestures = new GestureHandler(this);
	private final PointF size = new PointF();
	private float scale = 1;
	private boolean previewing, scaleLocked, panning;
	private float touchX, touchY, panStartX, panStartY, pieceStartX, pieceStartY;
	private long lastTapTime;
	private Piece held, lastTapped, turning;
	private GlTexture tiles, preview;
	private QuadMesh tileQuad, previewQuad;

	public GameView(GameActivity activity) {
		super(activity);
		this.activity = activity;
		current = this;
		setRenderer(this);
		menu = new MenuScreen(this);
	}

	public ButtonSprite getButton(int id) {
		return menu.getButton(id);
	}

	public GameScreen getActiveGameScreen() {
		return activeScreen;
	}

	public void removeActiveScreen(GameScreen screen) {
		if (activeScreen == screen)
			activeScreen = null;
	}

	private void closeActiveScreen() {
		GameScreen screen = activeScreen;
		if (screen != null)
			screen.dispose();
		activeScreen = null;
	}

	public void showMainMenu() {
		closeActiveScreen();
		new TitleScreen(this);
	}

	/**
	 * Shows a state of the title menu, opening the menu first when another screen is up.
	 */
	public void setTitleScreen(int state) {
		if (!(activeScreen instanceof TitleScreen))
			showMainMenu();
		((TitleScreen)activeScreen).setState(state);
	}

	/**
	 * Opens the level select of a difficulty.
	 */
	public void openLevelSelect(int difficulty) {
		GameSettings settings = GameSettings.getInstance(getContext());
		settings.difficulty = difficulty;
		settings.save(getContext());
		closeActiveScreen();
		new LevelSelectScreen(this);
	}

	/**
	 * Fades to black, builds the new puzzle there and shows its level panel.
	 */
	public void loadLevel(final int level, final int difficulty) {
		GameSettings settings = GameSettings.getInstance(getContext());
		settings.selectedImage = level;
		settings.difficulty = difficulty;
		settings.save(getContext());
		InterstitialManager.getInstance().requestShow();
		Analytics.logLevelStart(difficulty, level);
		closeActiveScreen();
		new LevelScreen(this, 2, new ResultListener() {
			@Override
			public void onResult(Tween t) {
				GameProgress.getInstance(getContext()).newGame(getContext(), level, difficulty);
				// the puzzle's buttons follow the new difficulty
				showPuzzleButtons();
			}
		}, null);
	}

	/**
	 * Back to the puzzle, with the solved panel when it is complete.
	 */
	public void showGameScreen() {
		if (GameProgress.getInstance(getContext()).isComplete())
			new LevelScreen(this, 1, null, null);
		else
			showPuzzleButtons();
	}

	/**
	 * A menu is up: the puzzle's buttons go and the banner comes.
	 */
	public void showMenuButtons() {
		for (int id = 0; id <= 4; id++)
			getButton(id).hide();
		activity.resumeAd();
	}

	/**
	 * The puzzle is up: the menu buttons go, the puzzle's buttons and the banner's pause come.
	 */
	public void showPuzzleButtons() {
		boolean rotate = GameSettings.getInstance(getContext()).rotationFlags[0] && GameProgress.getInstance(getContext()).canRotate();
		for (int id = 0; id < MenuScreen.BUTTON_COUNT; id++) {
			if (id == 0 || id == (scaleLocked ? 1 : 2) || rotate && (id == 3 || id == 4))
				getButton(id).show();
			else
				getButton(id).hide();
		}
		activity.pauseAd();
	}

	public void showPreview() {
		previewing = true;
	}

	public void hidePreview() {
		previewing = false;
		if (preview != null)
			preview.release();
		preview = null;
	}

	public boolean isPreviewing() {
		return previewing;
	}

	public void lockScale() {
		scaleLocked = true;
		getButton(2).hide();
		getButton(1).show();
	}

	public void unlockScale() {
		scaleLocked = false;
		getButton(1).hide();
		getButton(2).show();
	}

	public boolean isScaleLocked() {
		return scaleLocked;
	}

	private PuzzleBoard getBoard() {
		return GameProgress.getInstance(getContext()).getBoard();
	}

	public void rotateLeft() {
		turn(-90);
	}

	public void rotateRight() {
		turn(90);
	}

	/**
	 * Turns the top piece's group about its pivot; each frame follows the pivot's angle until it
	 * settles.
	 */
	private void turn(float degrees) {
		final PuzzleBoard board = getBoard();
		final Piece pivot = board.getFirstPiece().getGroup().pivot;
		pivot.tween.setListener(new ResultListener() {
			@Override
			public void onResult(Tween t) {
				t.setListener(null);
				turning = null;
				board.snapRotation(pivot);
			}
		});
		pivot.tween.animateTo(pivot.tween.getTarget() + degrees, 200);
		turning = pivot;
	}

	public void setAngleInCurrent(float angle) {
		Piece piece = getBoard().getFirstPiece();
		piece.tween.reset(angle);
		piece.getGroup().rotate(angle, piece);
	}

	public float getCurrentAngle() {
		return getBoard().getFirstPiece().tween.getValue();
	}

	public void finishRotation() {
		PuzzleBoard board = getBoard();
		board.snapRotation(board.getFirstPiece());
	}

	public float getScale() {
		return scale;
	}

	public void setScaleFast(float scale) {
		this.scale = scale;
	}

	/**
	 * The table is drawn again from the background that the settings select.
	 */
	public void releaseTiles() {
		if (tiles != null)
			tiles.release();
		tiles = null;
	}

	public void resizeScreens() {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0)
			return;
		menu.layoutMenu(width, height);
		if (activeScreen != null)
			activeScreen.onResize(width, height);
	}

	/**
	 * True once the surface has a size.
	 */
	public boolean isActivityReady() {
		return size.x > 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		GameScreen screen = activeScreen;
		if (screen != null && screen.onKeyDown(keyCode, event))
			return true;
		// Back leaves the game only from the title menu while its banner is up; elsewhere it
		// opens the title menu.
		if (keyCode != KeyEvent.KEYCODE_BACK || screen instanceof TitleScreen && activity.canGoBack())
			return false;
		showMainMenu();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		TouchEvent touch = gestures.copyTouchEvent(event);
		if (menu.handleTouch(touch))
			return true;
		GameScreen screen = activeScreen;
		if (screen != null && screen.onTouch(event))
			return true;
		GameSettings settings = GameSettings.getInstance(getContext());
		gestures.handleTouch(touch, settings);
		GameProgress progress = GameProgress.getInstance(getContext());
		PuzzleBoard board = progress.getBoard();
		float x = (event.getX() - size.x / 2) / scale + board.panXAnim.getValue();
		float y = (event.getY() - size.y / 2) / scale + board.panYAnim.getValue();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			panStartX = board.panXAnim.getValue();
			panStartY = board.panYAnim.getValue();
			held = board.startDrag(x, y) ? board.getFirstPiece() : null;
			panning = held == null;
			if (held != null) {
				pieceStartX = held.getX();
				pieceStartY = held.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (gestures.isZooming() || gestures.isRotating())
				break;
			if (panning) {
				board.panXAnim.reset(panStartX - (event.getX() - touchX) / scale);
				board.panYAnim.reset(panStartY - (event.getY() - touchY) / scale);
			} else if (held != null)
				board.dragPiece(x, y);
			break;
		case MotionEvent.ACTION_UP:
			Piece piece = held;
			held = null;
			panning = false;
			if (piece == null)
				break;
			board.endDrag();
			progress.addMove(piece, pieceStartX, pieceStartY);
			// With multi-tap on, a second tap on a piece that stays put turns it.
			boolean tap = Math.abs(event.getX() - touchX) < 10 && Math.abs(event.getY() - touchY) < 10;
			long now = System.currentTimeMillis();
			if (tap && piece == lastTapped && now - lastTapTime < 400 && settings.rotationFlags[2] && progress.canRotate())
				rotateRight();
			lastTapped = tap ? piece : null;
			lastTapTime = now;
			break;
		}
		return true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GlTexture.generation++;
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glClearColor(0, 0, 0, 1);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		size.set(width, height);
		releaseTiles();
		resizeScreens();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		frameClock.update();
		GlTexture.deleteReleased(gl);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		drawTiles(gl);
		PuzzleBoard board = getBoard();
		Piece piece = turning;
		if (piece != null)
			piece.getGroup().rotate(piece.tween.getValue(), piece);
		float panX = board.panXAnim.getValue();
		float panY = board.panYAnim.getValue();
		gl.glPushMatrix();
		gl.glTranslatef(size.x / 2, size.y / 2, 0);
		gl.glScalef(scale, scale, 1);
		gl.glTranslatef(-panX, -panY, 0);
		Rect visible = new Rect((int)(panX - size.x / 2 / scale), (int)(panY - size.y / 2 / scale),
				(int)(panX + size.x / 2 / scale), (int)(panY + size.y / 2 / scale));
		board.draw(gl, visible, scale);
		gl.glPopMatrix();
		if (previewing)
			drawPreview(gl, board);
		for (Actor actor : backActors)
			actor.draw(gl, size);
		for (Actor actor : frontActors)
			actor.draw(gl, size);
		GameScreen screen = activeScreen;
		if (screen != null)
			screen.draw(gl, size);
	}

	private void drawTiles(GL10 gl) {
		GlTexture texture = tiles;
		if (texture == null || !texture.isValid(gl)) {
			Drawable tile = getResources().getDrawable(R.drawable.bkg_btn_default + GameSettings.getInstance(getContext()).backgroundIndex);
			tiles = texture = new GlTexture(gl, tile, 1, 1, true, false);
			tileQuad = new QuadMesh(0, 0, size.x, size.y, 0, 0, size.x / GlTexture.nextPowerOfTwo(tile.getIntrinsicWidth()),
					size.y / GlTexture.nextPowerOfTwo(tile.getIntrinsicHeight()));
		}
		texture.bind(gl);
		tileQuad.draw(gl);
		texture.end(gl);
	}

	/**
	 * The whole image, fitted to the view.
	 */
	private void drawPreview(GL10 gl, PuzzleBoard board) {
		GlTexture texture = preview;
		if (texture == null || !texture.isValid(gl)) {
			Drawable image = board.getImage();
			float fit = Math.min(size.x / image.getIntrinsicWidth(), size.y / image.getIntrinsicHeight());
			float width = image.getIntrinsicWidth() * fit;
			float height = image.getIntrinsicHeight() * fit;
			preview = texture = new GlTexture(gl, image, 1, 1, true, true);
			previewQuad = new QuadMesh((size.x - width) / 2, (size.y - height) / 2, (size.x + width) / 2, (size.y + height) / 2, 0, 0, 1, 1);
		}
		texture.bind(gl);
		previewQuad.draw(gl);
		texture.end(gl);
	}
}
