/*
 * Shows a centered GL panel that either announces a solved level (mode 1) or introduces a newly
 * loaded level (mode 2). In mode 2 a fading sprite runs first, and the panel is created only when
 * that sprite reports its result. In mode 1 the panel is created at once. The screen and its inner
 * overlay share the buttonsShown flag, and both draw methods show or hide buttons 5 and 39 from
 * it. The overlay builds its texture on the first GL draw; flash collapses it, waits on a timer
 * tween, then grows it back in.
 */
package com.sytevan.hardpuzzlehd;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class LevelScreen extends GameScreen {
	/**
	 * Created only in mode 2; dispose calls fadeOut on it only in that mode, so it stays null
	 * otherwise.
	 */
	FadingSprite transition;
	private int mode; //1 - level solved, 2 - new level loading
	LevelInfoOverlay overlay;
	
	/**
	 * Create new level screen. It can be loading screen or victory message.
	 * @param gview game view
	 * @param mode LevelScreen mode {@link #mode}
	 * @param listener listener run by the transition before the level information is shown
	 * @param onDone listener handed to the transition
	 */
	LevelScreen(final GameView gview, int mode, final ResultListener listener, final ResultListener onDone)
	{
		super(gview);
		this.mode = mode;
		
		if (this.mode == 2) //level loading
		{
			// The anonymous listener runs the caller's listener first and only then creates and
			// flashes the overlay. Until it fires, overlay is null, so draw returns early and
			// dispose skips the overlay.
			transition = new FadingSprite(gview, new ResultListener() {
				@Override
				public void onResult(Tween result) {
					if (listener != null)
						listener.onResult(result);
					//show level information
					overlay = new LevelInfoOverlay(gview);
					// Both tweens start at 0, so the panel stays invisible through flash's delay
					// and only then grows in.
					overlay.flash();
				}				
				}, onDone, 255);
			// These two buttons are hidden on entry and again in dispose(). They are shown only
			// from draw code, in mode 1.
			gameView.getButton(5).hide();
			gameView.getButton(39).hide();
			Analytics.logScreen("Start_New_Level");

		}
		else //level solved message
		{
			overlay = new LevelInfoOverlay(gview);
			overlay.flash();
			Analytics.logScreen("Level_Solved");
		}
		// Both modes end here, so the puzzle buttons are shown whether the screen is announcing or
		// congratulating.
		gameView.showPuzzleButtons();
	}

	@Override
	public void dispose() {
		// In mode 2 the overlay can still be null if the screen is disposed before the transition
		// reports its result.
		if (overlay != null)
			overlay.fadeOut();
		
		if (mode == 2)
			transition.fadeOut();
		
		gameView.getButton(5).hide();
		gameView.getButton(39).hide();
		
		// Unregisters the screen immediately; the overlay and transition keep running their
		// fade-out tweens on their own.
		gameView.removeActiveScreen(this);
	}
	
	/**
	 * Also read and written by LevelInfoOverlay.draw. Each toggle of buttons 5 and 39 flips it, so
	 * a show or hide happens once per change rather than every frame.
	 */
	boolean buttonsShown = false;
	@Override
	public void draw(GL10 gl, PointF size) {
		GameProgress progress = GameProgress.getInstance(gameView.getContext());
		// Returns before any button change while the overlay does not exist yet, as happens during
		// the mode 2 transition.
		if (progress == null || overlay == null)
			return;
		// Show once while the puzzle is complete, the overlay is visible and the mode is 1. Hide
		// once as soon as any of those stops holding.
		if (progress.isComplete() && overlay.isVisible() && mode == 1)
		{
			if (!buttonsShown)
			{
				gameView.getButton(5).show();
				gameView.getButton(39).show();
				buttonsShown = true;
			}
		}
		else 
			if (buttonsShown)
			{
				gameView.getButton(5).hide();
				gameView.getButton(39).hide();
				buttonsShown = false;
			}
	}
	
	@Override
	public void onResize(int width, int height)	{ }
	
	@Override
	public boolean handleAction(int action) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {
		// getBoard can return null, and both branches check for that before calling isComplete.
		PuzzleBoard board = GameProgress.getInstance(gameView.getContext()).getBoard();
		
		// In mode 1 a tap on a completed board replays the panel's flash animation but leaves the
		// tap unconsumed.
		if (mode == 1) {
			if (board!= null && board.isComplete()) {
				overlay.flash();
			}
			return false; //allow other screens to handle touch
		} else {
			// In mode 2 the first tap on a board that is not yet complete dismisses the screen.
			// The tap is consumed either way.
			if (board!= null && !board.isComplete()) {
				dispose();
			}
		}
		return true;
	}

	class LevelInfoOverlay extends Actor {
		
		public LevelInfoOverlay(GameView gview) {
			super(gview, true);
		}

		GlTexture texture;
		QuadMesh quad;
		Tween scaleAnim, alphaAnim, fadeAnim;
		/**
		 * Side of the square panel texture, derived from half the shorter view side. It is also
		 * the panel's drawn size before scaling.
		 */
		int size;
		
		private void buildSolvedTexture(GL10 gl) {
			int panelSize = Math.min(gameView.getWidth(), gameView.getHeight());
			size = GlTexture.nextPowerOfTwo(panelSize/2);
			
			int textureHeight = size;
			int textureWidth = size;
			// Integer division, so every text size is a whole multiple: with size 512, scale is 10
			// and the title, level name and best lines use 100, 70 and 30 px.
			int scale = size/50;
			
			System.gc(); //take some memory availability out 
			Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			GameProgress progress = GameProgress.getInstance(gameView.getContext());
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			
			paint.setTextSize(scale*10);
			// The colour literals carry no alpha byte, so setAlpha after each setColor is what
			// makes them visible. Each line is drawn 49 times at offsets of -3..3 at alpha 50,
			// giving a pale halo, then once in dark blue at alpha 200.
			paint.setColor(0xCCCCFF);
			paint.setAlpha(50);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
			paint.setTextSkewX(-0.25f);
			paint.setTextAlign(Align.CENTER);

			float centerOfScreen = textureWidth/2;
			float middleOfScreen = textureHeight/2;
			
			float x = centerOfScreen;
			// The baseline sits one title height above the texture's middle, leaving room below
			// for the level name and best lines.
			float textY = middleOfScreen - paint.getTextSize();
			String solvedText = gameView.getContext().getString(R.string.solved);

			for (int dx = -3; dx <= 3; dx++)
				for (int dy = -3; dy <= 3; dy++)
					canvas.drawText(solvedText, x + dx, textY + dy, paint);
			paint.setColor(0x000022);
			paint.setAlpha(200);
			canvas.drawText(solvedText, x, textY, paint);
			
			paint.setTextSize(scale*7);
			paint.setColor(0xCCCCFF);
			paint.setAlpha(50);
			float textH = paint.getTextSize();

			// The next baseline is 1.5 name heights lower, truncated to whole pixels: 70 px text
			// moves it down 105.
			float yLevelName = textY + (int) (textH * 1.5);
			String text = progress.getLevelName();

			for (int dx = -3; dx <= 3; dx++)
				for (int dy = -3; dy <= 3; dy++)
					canvas.drawText(text, x + dx, yLevelName + dy, paint);
			paint.setColor(0x000022);
			paint.setAlpha(200);
			canvas.drawText(text, x, yLevelName, paint);

			if (progress.hasBest(0)) {
				paint.setTextSize(scale*3);
				paint.setColor(0xCCCCFF);
				paint.setAlpha(50);
				yLevelName = yLevelName + (int) (paint.getTextSize() * 1.5);
				text = gameView.getContext().getString(R.string.your_best) + progress.getBest(0);

				for (int dx = -3; dx <= 3; dx++)
					for (int dy = -3; dy <= 3; dy++)
						canvas.drawText(text, x + dx, yLevelName + dy, paint);
				paint.setColor(0x000022);
				paint.setAlpha(200);
				canvas.drawText(text, x, yLevelName, paint);
			}
			if (progress.hasBest(1)) {
				paint.setTextSize(scale*3);
				paint.setColor(0xCCCCFF);
				paint.setAlpha(50);
				// This step is not truncated to an int, unlike the personal-best step above; with
				// 30 px text both give 45.
				yLevelName = yLevelName + paint.getTextSize() + paint.getTextSize()/2;
				text = gameView.getContext().getString(R.string.world_best) + " " + progress.getBest(1);

				for (int dx = -3; dx <= 3; dx++)
					for (int dy = -3; dy <= 3; dy++)
						canvas.drawText(text, x + dx, yLevelName + dy, paint);
				paint.setColor(0x000022);
				paint.setAlpha(200);
				canvas.drawText(text, x, yLevelName, paint);
			}
			
			// The whole bitmap becomes one texture mapped once onto a size-by-size quad. draw
			// later resizes that quad with setQuad.
			texture = new GlTexture(gl, bitmap, 1, 1, true, true);
			quad = new QuadMesh(0, 0, size, size, 0, 0, 1, 1);
		}
		
		private void buildLevelTexture(GL10 gl) {
			GameProgress progress = GameProgress.getInstance(gameView.getContext());
			int levelIndex = progress.level;
			int pieces = progress.getBoard().getPieceCount();
			int difficulty = progress.difficulty;
			
			int panelSize = Math.min(gameView.getWidth(), gameView.getHeight());
			size = GlTexture.nextPowerOfTwo(panelSize/2);
			
			int textureHeight = size;
			int textureWidth = size;
			int scale = size/50;
			
			System.gc(); //take some memory availability out 
			Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
			paint.setTextSkewX(-0.25f);
			paint.setTextAlign(Align.CENTER);

			float centerOfScreen = textureWidth/2;
			float middleOfScreen = textureHeight/2;
			
			paint.setTextSize(scale*10);
			paint.setColor(0xCCCCFF);
			paint.setAlpha(50);

			float x = centerOfScreen;
			// Places the title in the lower half: with size 512 and scale 10, 256 + 128 - 100
			// gives a baseline of 284.
			float textY = middleOfScreen + textureHeight/4 - paint.getTextSize();
			String text = gameView.getContext().getString(R.string.level) + " " + progress.getLevelNumber();

			for (int dx = -3; dx <= 3; dx++)
				for (int dy = -3; dy <= 3; dy++)
					canvas.drawText(text, x + dx, textY + dy, paint);
			paint.setColor(0x000022);
			paint.setAlpha(200);
			canvas.drawText(text, x, textY, paint);
			
			paint.setTextSize(scale*5);
			paint.setColor(0xCCCCFF);
			paint.setAlpha(50);
			// The difficulty line goes above the title, two of its own 50 px heights up: 284 - 100
			// = 184.
			textY -= paint.getTextSize()*2;
			// The resource id is difficulty_0 plus the difficulty value, so each difficulty's
			// string must follow difficulty_0 in generated id order.
			text = gameView.getResources().getString(R.string.difficulty_0 + difficulty);

			for (int dx = -3; dx <= 3; dx++)
				for (int dy = -3; dy <= 3; dy++)
					canvas.drawText(text, x + dx, textY + dy, paint);
			paint.setColor(0x000022);
			paint.setAlpha(200);
			canvas.drawText(text, x, textY, paint);

			float textH;
			textH = paint.getTextSize();
			// Undoes the 100 px lift back to 284, and the next step adds (int)(50 * 1.5) = 75, so
			// the piece count sits at 359, below the title.
			textY += textH * 2;
			paint.setTextSize(scale*5);
			paint.setColor(0xCCCCFF);
			paint.setAlpha(50);
			textY += (int) (paint.getTextSize() * 1.5);
			text = pieces + " " + gameView.getResources().getString(R.string.puzzle_pieces);
			for (int dx = -3; dx <= 3; dx++)
				for (int dy = -3; dy <= 3; dy++)
					canvas.drawText(text, x + dx, textY + dy, paint);
			paint.setColor(0x000022);
			paint.setAlpha(200);
			canvas.drawText(text, x, textY, paint);
			if (progress.hasBest(0)) {
				paint.setTextSize(scale*3);
				paint.setColor(0xCCCCFF);
				paint.setAlpha(50);
				// Each best line adds 45 px with 30 px text, giving 404 and then 449 when both
				// bests exist.
				textY = textY + (int) (paint.getTextSize() * 1.5);
				text = gameView.getContext().getString(R.string.your_best) + progress.getBest(0);

				for (int dx = -3; dx <= 3; dx++)
					for (int dy = -3; dy <= 3; dy++)
						canvas.drawText(text, x + dx, textY + dy, paint);
				paint.setColor(0x000022);
				paint.setAlpha(200);
				canvas.drawText(text, x, textY, paint);
			}
			if (progress.hasBest(1)) {
				paint.setTextSize(scale*3);
				paint.setColor(0xCCCCFF);
				paint.setAlpha(50);
				textY = textY + paint.getTextSize() + paint.getTextSize()/2;
				text = gameView.getContext().getString(R.string.world_best) + " " + progress.getBest(1);

				for (int dx = -3; dx <= 3; dx++)
					for (int dy = -3; dy <= 3; dy++)
						canvas.drawText(text, x + dx, textY + dy, paint);
				paint.setColor(0x000022);
				paint.setAlpha(200);
				canvas.drawText(text, x, textY, paint);
			}
			
			texture = new GlTexture(gl, bitmap, 1, 1, true, true);
			quad = new QuadMesh(0, 0, size, size, 0, 0, 1, 1);
		}

		/**
		 * Runs only from fadeOut's alpha listener, so the texture is released after the panel has
		 * faded to alpha 0.
		 */
		private void finish() {
			super.fadeOut();
			texture.release();
		}

		@Override
		public void draw(GL10 gl, PointF size) {
			GameProgress progress = GameProgress.getInstance(gameView.getContext());
			// The texture needs a GL context, so it is built here rather than in the constructor.
			// It is rebuilt whenever isValid reports false for this gl. The mode picks which
			// layout is drawn.
			if (texture == null || !texture.isValid(gl)) {
				//create texture and quad on first draw(GL)
				if (mode == 1)
					buildSolvedTexture(gl);
				else
					buildLevelTexture(gl);
			}
			// Repeats the outer screen's show logic, so the buttons can appear as soon as the
			// panel becomes visible. This happens even in frames where the screen's own draw has
			// not yet run.
			if (alphaAnim.getValue() > 0) { 
				if (progress.isComplete() && !buttonsShown && mode == 1)
				{
					gameView.getButton(5).show();
					gameView.getButton(39).show();
					buttonsShown = true;
				}
				gl.glPushMatrix();
				// Moves the origin so the size-by-size panel is centered in the viewport.
				gl.glTranslatef((size.x - this.size)/2, (size.y - this.size)/2, 0);
				// With scale s, the width is size*s centered horizontally, and the top stays at 0.
				// At s = 0.5 the quad spans x 128..384 and y 0..256 for size 512, so the panel
				// unrolls downward from its top edge.
				float left = (this.size/2) - (this.size * scaleAnim.getValue())/2;
				float right = (this.size/2) + (this.size * scaleAnim.getValue())/2;
				float top = (this.size/2) - (this.size * scaleAnim.getValue())/2 - (1-scaleAnim.getValue()) * this.size/2;
				float bottom = (this.size/2) + (this.size * scaleAnim.getValue())/2 - (1-scaleAnim.getValue()) * this.size/2;
				quad.setQuad(left, top, right, bottom, 0, 0, 1, 1);
				// Binds the texture at the current alpha, draws the quad, then ends, in that
				// order.
				texture.draw(gl, alphaAnim.getValue());
				quad.draw(gl);
				texture.end(gl);
				gl.glPopMatrix();
			}
			else {
				if (buttonsShown)
				{
					gameView.getButton(5).hide();
					gameView.getButton(39).hide();
					buttonsShown = false;
				}
			}
		}
		
		/**
		 * The outer screen's draw uses this to decide when buttons 5 and 39 may show.
		 */
		public boolean isVisible() {
			return alphaAnim.getValue() > 0;
		}
		
		@Override
		public void fadeOut() {
			// Alpha reaches 0 before the slower scale tween finishes. Its listener releases the
			// texture at that point through finish.
			alphaAnim.animateTo(0.0f, 100);
			scaleAnim.animateTo(0.0f, 300);
			alphaAnim.setListener(new ResultListener() {
				
				@Override
				public void onResult(Tween result) {
					finish();
				}
			});
			
		}
		
		private boolean firstShow = true;
		/**
		 * Collapses the panel, and when alpha reports its result, restarts fadeAnim from 1 toward
		 * 0 purely as a timer. The first wait uses a duration of 500, later ones 2000. When that
		 * timer reports, alpha goes to 1 over 300 and scale over 100.
		 */
		public void flash() {
			alphaAnim.animateTo(0.0f, 100);
			scaleAnim.animateTo(0.0f, 300);
			alphaAnim.setListener(new ResultListener() {
				@Override
				public void onResult(Tween result) {
					// Cleared before anything else, so the later animateTo(1.0f) on alphaAnim
					// cannot restart this chain.
					alphaAnim.setListener(null); //remove listener
					fadeAnim.reset(1.0f);
					if(firstShow)
						fadeAnim.animateWithDelay(0.0f, 500, 10);
					else
						fadeAnim.animateWithDelay(0.0f, 2000, 10);
					firstShow = false;
					fadeAnim.setListener(new ResultListener() {
						@Override
						public void onResult(Tween result) {
							alphaAnim.animateTo(1.0f, 300);
							scaleAnim.animateTo(1.0f, 100);
							// Clearing the listener here keeps each flash from stacking another
							// grow-in on the timer.
							fadeAnim.setListener(null); //remove listener
						}
					});
				}
			});
			
		}

		{
			// Alpha and scale both start at 0, so nothing is drawn until flash or a later
			// animation raises them.
			scaleAnim = new Tween(GameView.frameClock, 0.0f, 1);
			alphaAnim = new Tween(GameView.frameClock, 0.0f, 0);
			fadeAnim = new Tween(GameView.frameClock, 0.0f, 0);
		}
	}
	
}
