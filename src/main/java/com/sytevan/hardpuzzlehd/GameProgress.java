package com.sytevan.hardpuzzlehd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * The puzzle in play: its level (1-based) and difficulty, board, timer and move history. The game
 * is saved to a file and restored from it.
 */
public class GameProgress
{
	/**
	 * A piece dragged from one place to another, with its group.
	 */
	private static class Move {
		Piece piece;
		float fromX, fromY, toX, toY;
	}

	static GameProgress instance;
	private final Context context;
	private final List<FeedbackListener> listeners = new ArrayList<FeedbackListener>();
	private final List<Move> history = new ArrayList<Move>();
	private int historyPosition;
	private PuzzleBoard board;
	private SyncManager syncManager;
	private long elapsed, startTime;
	private boolean running;
	int level = 1;
	int difficulty;

	private GameProgress(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GameProgress getInstance(Context context) {
		if (instance == null)
			instance = new GameProgress(context);
		return instance;
	}

	public void setHaptics(Haptics haptics) {
		addListener(haptics);
	}

	public void setSyncManager(SyncManager syncManager) {
		this.syncManager = syncManager;
	}

	/**
	 * Listeners hear the events of every board that this game plays.
	 */
	public void addListener(FeedbackListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
		if (board != null)
			board.addListener(listener);
	}

	public void removeListener(FeedbackListener listener) {
		listeners.remove(listener);
		if (board != null)
			board.removeListener(listener);
	}

	public boolean hasSavedGame() {
		return context.getFileStreamPath(SavedGame.FILE_NAME).exists();
	}

	private void startBoard(int image, int difficulty) {
		if (board != null)
			board.recycleGroups();
		level = image;
		this.difficulty = difficulty;
		board = new PuzzleBoard();
		for (FeedbackListener listener : listeners)
			board.addListener(listener);
		history.clear();
		historyPosition = 0;
		elapsed = 0;
		startTime = System.currentTimeMillis();
		running = true;
	}

	/**
	 * Cuts the level's image into as many pieces as the level and difficulty ask, scattered over
	 * the screen.
	 */
	public void newGame(Context context, int image, int difficulty) {
		startBoard(image, difficulty);
		DisplayMetrics screen = context.getResources().getDisplayMetrics();
		board.initByCount(context, image, BackgroundCache.getPieceCount(image, difficulty),
				screen.widthPixels, screen.heightPixels, canRotate());
		imageChanged();
	}

	/**
	 * Restores the saved game, or starts a new one when none can be read.
	 */
	public void continueGame(Context context, int image, int difficulty) {
		SavedGame holder = SavedGame.load(context);
		if (holder != null) {
			try {
				startBoard(image, difficulty);
				elapsed = holder.readInt();
				if (board.restoreState(holder, image, 0)) {
					CoinManager.getInstance(context).loadCoins(holder);
					imageChanged();
					return;
				}
			} catch (RuntimeException e) {
				Analytics.logError(e, "continueGame");
			}
		}
		newGame(context, image, difficulty);
	}

	private void imageChanged() {
		Drawable image = board.getImage();
		for (FeedbackListener listener : new ArrayList<FeedbackListener>(listeners))
			listener.onScreenSizeChanged(image.getIntrinsicWidth(), image.getIntrinsicHeight());
	}

	/**
	 * The saved file holds its format version, the pending coins, the elapsed time and the board.
	 */
	public void saveState() {
		if (board == null)
			return;
		SavedGame holder = new SavedGame(context);
		CoinManager.getInstance(context).saveCoins(holder);
		holder.writeInt((int)getElapsedTime());
		board.saveState(holder);
		holder.save();
	}

	public PuzzleBoard getBoard() {
		return board;
	}

	public boolean isComplete() {
		return board != null && board.isComplete();
	}

	public int getImageId() {
		return level;
	}

	public void pauseTimer() {
		elapsed = getElapsedTime();
		running = false;
	}

	public void resumeTimer() {
		if (!running) {
			startTime = System.currentTimeMillis();
			running = true;
		}
	}

	/**
	 * Milliseconds played on this puzzle.
	 */
	public long getElapsedTime() {
		return running ? elapsed + System.currentTimeMillis() - startTime : elapsed;
	}

	public int getLevel() {
		return level;
	}

	public int getLevelNumber() {
		return level;
	}

	public String getLevelName() {
		return context.getString(R.string.level) + " " + level;
	}

	/**
	 * Table 0 is your best time, table 1 the world's best.
	 */
	public boolean hasBest(int table) {
		return LevelTable.getInstance().scores.getScore(table, difficulty, level) > 0;
	}

	/**
	 * The best time as minutes and seconds.
	 */
	public String getBest(int table) {
		long seconds = LevelTable.getInstance().scores.getScore(table, difficulty, level) / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	public boolean canRotate() {
		return DifficultyConfig.rotatable[difficulty];
	}

	/**
	 * Records a drag that ended; the moves undone before it can no longer be redone.
	 */
	void addMove(Piece piece, float fromX, float fromY) {
		if (piece.getX() == fromX && piece.getY() == fromY)
			return;
		while (history.size() > historyPosition)
			history.remove(history.size() - 1);
		Move move = new Move();
		move.piece = piece;
		move.fromX = fromX;
		move.fromY = fromY;
		move.toX = piece.getX();
		move.toY = piece.getY();
		history.add(move);
		historyPosition++;
	}

	public void undo() {
		if (historyPosition > 0) {
			Move move = history.get(--historyPosition);
			place(move.piece, move.fromX, move.fromY);
		}
	}

	public void redo() {
		if (historyPosition < history.size()) {
			Move move = history.get(historyPosition++);
			place(move.piece, move.toX, move.toY);
		}
	}

	private void place(Piece piece, float x, float y) {
		piece.getGroup().drag(x, y, piece.tween.getValue(), piece);
		board.updateBounds();
	}
}
