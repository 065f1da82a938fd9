/*
 * Lets the player pick one of up to 20 levels, shown eight per page on slot buttons, with a
 * coin-balance counter drawn in the top-left corner. The constructor opens the page holding the
 * highest unlocked index and then renders an icon bitmap for every slot. Unlocked levels get their
 * background image, while locked ones get a faint grey copy under a lock, plus a price badge on
 * the first locked level. Tapping a slot loads its level or opens the unlock dialog. The arrow
 * buttons change page only after slot 17's tween reports, and dispose clears icons the same
 * deferred way.
 */
package com.sytevan.hardpuzzlehd;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Slots are buttons 17..24, 8 per page. 25 is the next page, 26 the previous page and 27 the coin
 * button. Level numbers are 0-based here but 1-based when loading and for resources. The level
 * count is capped at 20.
 */
public class LevelSelectScreen extends GameScreen {
	
	FadingSprite background;
	CoinCountOverlay coinCounter;
	
	/**
	 * Zero-based page index; a slot's level index is page * 8 + (button - 17).
	 */
	int page = 0;
	
	public LevelSelectScreen(GameView gview) {
		super(gview);
		Analytics.logScreen("Select_Level");
		background = new FadingSprite(gview, null, null, 100);
		coinCounter = new CoinCountOverlay(gview);
		updatePage();
		updateAllSlots();
		gameView.showMenuButtons();
	}
	
	/**
	 * Negative delta disables the slots and arrows, positive delta enables them. The page changes
	 * only when slot 17 reports its tween result, so until then button handling still uses the old
	 * page.
	 */
	private void scrollPage(final int delta)
	{
		if (delta < 0) {
			gameView.getButton(25).disable();
			gameView.getButton(26).disable();
			gameView.getButton(25).getFadeOut().hide();
			gameView.getButton(26).getFadeOut().hide();
		} else {
			gameView.getButton(25).enable();
			gameView.getButton(26).enable();
			gameView.getButton(25).getFadeIn().hide();
			gameView.getButton(26).getFadeIn().hide();
		}
		for (int n=0; n<8; n++) {
			if (delta < 0) {
				gameView.getButton(17+n).disable();
				gameView.getButton(17+n).getFadeOut().hide();
			} else {
				gameView.getButton(17+n).enable();
				gameView.getButton(17+n).getFadeIn().hide();
			}
		}
		//switch page once the first slot finishes its animation
		gameView.getButton(17).setListener(new ResultListener() {
			@Override
			public void onResult(Tween result) {
				page += delta;
				updateAllSlots();
				result.setListener(null);
			}
		});
	}
	
	/**
	 * The result is a square whose side is the larger scaled dimension. For size 200 and an
	 * 800x600 image: iconSize 100, scaled 100x75, a 100x100 bitmap with the image at top offset
	 * 12.
	 */
	synchronized Bitmap makeLevelIcon(Drawable image, int size, boolean locked, int price)
	{
		int sourceWidth = image.getIntrinsicWidth();
		int sourceHeight = image.getIntrinsicHeight();
		
		int scaledHeight;
		int scaledWidth;
		
		int iconSize = size/2;
		
		if (sourceWidth > sourceHeight) {
			scaledWidth = iconSize;
			scaledHeight = iconSize * sourceHeight/sourceWidth;
		} else {
			scaledHeight = iconSize;
			scaledWidth = iconSize * sourceWidth/sourceHeight;
		}
		
		size = Math.max(scaledHeight, scaledWidth);
		
		System.gc(); //take some memory availability out 
		Bitmap unscaledImage = Bitmap.createBitmap(size, size, Config.ARGB_4444);
		Canvas canvas = new Canvas(unscaledImage);
		
		int imageLeft = (size - scaledWidth)/2;
		int imageTop = (size - scaledHeight)/2;
		
		if (locked) {
			Bitmap desaturatedImage = Bitmap.createBitmap(scaledWidth, scaledHeight, Config.ARGB_4444);
			Canvas scaledCanvas = new Canvas(desaturatedImage);
			ColorMatrix desaturateFilter = new ColorMatrix();
			desaturateFilter.setSaturation(0);
			// The filter is set on the caller's drawable and cleared right after drawing, so later
			// draws of the same drawable are in full colour.
			image.setColorFilter(new ColorMatrixColorFilter(desaturateFilter));
			image.setBounds(0, 0, scaledWidth, scaledHeight);
			image.draw(scaledCanvas);
			image.clearColorFilter();
			Paint p = new Paint();
			p.setAlpha(25);
			// Nine copies at offsets -1..1, each at alpha 25, give a soft, faded grey image behind
			// the lock.
			for(int x=-1; x<=1; x++)
				for(int y=-1; y<=1; y++)
					canvas.drawBitmap(desaturatedImage, imageLeft + x, imageTop + y, p);
			Drawable lockImage = gameView.getResources().getDrawable(R.drawable.lock);
			// The lock is drawn at half its intrinsic size, centered in the square.
			int lockSize = lockImage.getIntrinsicWidth()/2;
			int lockSizeY = lockImage.getIntrinsicHeight()/2;
			int left = size/2 - lockSize/2;
			int right = size/2 + lockSize/2;
			int top = size/2 - lockSizeY/2;
			int bottom = size/2 + lockSizeY/2;
			lockImage.setBounds(left, top, right, bottom);
			lockImage.draw(canvas);
			desaturatedImage.recycle();
		}
		else {
			image.setBounds(imageLeft, imageTop, imageLeft + scaledWidth, imageTop + scaledHeight);
			image.draw(canvas);
		}
		// Only the first locked level passes a nonzero price. The coin icon is drawn at the
		// top-left, with the number at 3/4 of the icon size.
		if (price > 0) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			
			// Badge layout for a 100 px icon: text size 25, coin at 3..28, number at size 18 with
			// its center at x 28 and baseline 25.
			paint.setTextSize(size/4);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
			paint.setTextSkewX(-0.25f);
			paint.setTextAlign(Align.CENTER);
			paint.setColor(0x000022);
			paint.setAlpha(200);
			Drawable coin = gameView.getResources().getDrawable(R.drawable.coin_icon);
			int coinSize = (int)paint.getTextSize();
			coin.setBounds(3, 3, 3 + coinSize, 3 + coinSize);
			coin.draw(canvas);
			String coins = "" + price;
			float y = paint.getTextSize();
			float x = 3 + coinSize;
			paint.setTextSize(coinSize * 3/4);
			paint.setColor(0x000022);
			paint.setAlpha(50);
			for (int dx = -2; dx <= 2; dx++)
				for (int dy = -2; dy <= 2; dy++)
					canvas.drawText(coins, x + dx, y + dy, paint);
			// Opaque yellow, then alpha 200, for the number on top of its dark halo.
			paint.setColor(0xFFFFFF00);
			paint.setAlpha(200);
			canvas.drawText(coins, x, y, paint);

		}
		return unscaledImage;
	}

	@Override
	public void dispose() {
		// The arrows and coin button are hidden at once, but each slot's icon is dropped only when
		// that slot's tween next reports a result.
		gameView.getButton(25).hide(); //next page
		gameView.getButton(26).hide(); //previous page
		gameView.getButton(27).hide(); //more coins
		background.fadeOut();
		coinCounter.fadeOut();
		for(int n=0; n<8; n++)
		{
			final int slot = n;
			gameView.getButton(17+n).setListener(new ResultListener() {
				@Override
				public void onResult(Tween result) {
					gameView.getButton(17+slot).setIcon(null);
					result.setListener(null);
				}
			});
		}
	}
	@Override
	public void draw(GL10 gl, PointF size) {
	}
	@Override
	public void onResize(int width, int height) {
		// Icon sizes come from slot.bounds, so every slot is rendered again after a resize.
		updateAllSlots();
	}
	@Override
	public boolean handleAction(int action) {
		boolean result = false;
		switch(action) {
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
			// Page 1 with button 19 gives index 10, which loads level 11. Indices above the unlocked
			// one are ignored. The unlocked index itself opens the unlock dialog. Every slot button
			// is consumed.
			int levelNo = page * 8 + action - 17;
			boolean unlocked = true;
			GameSettings settings = GameSettings.getInstance(gameView.getContext());
			LevelTable levelTable = LevelTable.getInstance();
			if (levelNo > levelTable.getUnlockedLevel(settings.difficulty))
				unlocked = false;
			if (unlocked) {
				if (levelNo
						== levelTable.getUnlockedLevel(settings.difficulty)) {
					//first locked level: offer it in a dialog
					showLevelDialog(levelNo + 1);
				}
				else {
					gameView.loadLevel(levelNo + 1, settings.difficulty);
					// The puzzle buttons are shown before dispose hides this screen's controls.
					gameView.showPuzzleButtons();
					dispose();
				}
			}
			result = true;
			break;
		case 25:
			// On the last page updateAllSlots hides button 25, which normally keeps this from
			// being reached.
			if (page * 8 < 20)
				scrollPage(1);
			result = true;
			break;
		case 26:
			if (page > 0)
				scrollPage(-1);
			result = true;
			break;
		case 27:
			CoinManager coinManager = CoinManager.getInstance(gameView.getContext());
			// Consumed even though the placement shown is managed entirely by CoinManager.
			coinManager.showPlacement();
			result = true;
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	protected void updatePage() {
		GameSettings settings = GameSettings.getInstance(gameView.getContext());
		// Opens on the page with the highest unlocked index; unlocked index 10 gives page 1.
		page = LevelTable.getInstance().getUnlockedLevel(settings.difficulty)/8;
	}
	
	public void updateSlot(int l) {
		ButtonSprite slot = gameView.getButton(l + 17);
		int levelNo = l + page * 8;
		// Slots past index 19 are hidden and get no icon.
		if (levelNo < 20) {
			GameSettings settings = GameSettings.getInstance(gameView.getContext());
			LevelTable levelTable = LevelTable.getInstance();
			// Backgrounds are looked up by the 1-based level number.
			Drawable levelImage = BackgroundCache.loadBackground(gameView.getContext(), levelNo + 1);
			
			// A slot is locked when the unlocked index is at or below it. The badge number comes
			// from getPrice, and only for the first locked slot.
			Bitmap icon = makeLevelIcon(levelImage,
					slot.bounds.width() * 9 / 10,
					levelTable.getUnlockedLevel(settings.difficulty) <= levelNo,
					levelTable.getUnlockedLevel(settings.difficulty) == levelNo
					? BackgroundCache.getPrice(levelNo + 1, settings.difficulty)
					: 0);
			slot.setIcon(new BitmapDrawable(gameView.getResources(), icon));
			// The name is unlock_level_N for locked slots and select_level_N otherwise, with N
			// 1-based.
			slot.setName("" + ((levelTable.getUnlockedLevel(settings.difficulty) <= levelNo ? "unlock" : "select") + "_level_" + (levelNo + 1)));
		}
		else
			slot.hide();
	}
	
	public void updateAllSlots() {
		for (int l = 0; l < 8; l++)
			updateSlot(l);
		// Page 0 checks 8 < 20 and page 1 checks 16 < 20, both showing the arrow. Page 2 checks
		// 24, which hides it.
		if (8 + page * 8 < 20)
			gameView.getButton(25).show();
		else
			gameView.getButton(25).hide();
		if (page > 0)
			gameView.getButton(26).show();
		else
			gameView.getButton(26).hide();
		gameView.getButton(27).show();
		// Only slots below index 20 are shown here; updateSlot has already hidden the rest.
		for (int x = 0; x < 8; x++)
			if (page * 8 + x < 20)
				gameView.getButton(x + 17).show();
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {
		// Every touch is consumed, so screens beneath never receive it.
		return true;
	}
	
	protected void showLevelDialog(int levelNo) {
		UnlockLevelDialog dialog = new UnlockLevelDialog(gameView.getContext(), gameView, GameSettings.getInstance(gameView.getContext()).difficulty, levelNo);
		// The dialog receives this screen as its callback. reload and refreshInfo are the public
		// refresh methods here.
		dialog.callback = this;
		dialog.show();
	}
	
	/**
	 * Fades and grows in over 1000 as soon as it is constructed.
	 */
	class CoinCountOverlay extends Actor{
		
		public CoinCountOverlay(GameView gview) {
			super(gview, true);
			alphaAnim.animateTo(1.0f, 1000);
			sizeAnim.animateTo(1.0f, 1000);
		}
		
		Tween sizeAnim = new Tween(GameView.frameClock, 0.0f, 1);
		Tween alphaAnim = new Tween(GameView.frameClock, 0.0f, 0);
		
		GlTexture texture;
		QuadMesh quad;
		int maxSize, iconSize, width, height;
		
		/**
		 * Runs from fadeOut's alpha listener. The null check covers a texture that failed to
		 * build.
		 */
		private void disposeTexture() {
			super.fadeOut();
			if (texture != null)
				texture.release();
		}
		
		private void buildTexture(GL10 gl) {
			try {
				// Texture dimensions are derived from maxSize and iconSize, which draw sets before
				// calling this.
				width = GlTexture.nextPowerOfTwo(maxSize);
				height = GlTexture.nextPowerOfTwo(iconSize);
				
				Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Drawable image = gameView.getContext().getResources().getDrawable(R.drawable.coin_icon);
				image.setBounds(0, 0, iconSize, iconSize);
				image.draw(canvas);
				
				Paint pnt = new Paint();
				pnt.setAntiAlias(true);
				pnt.setTextSize(iconSize * 3/4);
				pnt.setColor(0x333388);
				pnt.setAlpha(50);
				pnt.setTypeface(Typeface.createFromAsset(gameView.getContext().getAssets(), "fonts/Action_Man.ttf"));
				pnt.setTextAlign(Align.LEFT);
				float x = iconSize;
				float y = pnt.getTextSize();
				
				CoinManager coinManager = CoinManager.getInstance(gameView.getContext());
				String coinBalance = coinManager.getBalanceText();
				// Balances over 1000 show whole thousands: 2500 becomes "2K". Exactly 1000 shows
				// the plain balance text.
				if (coinManager.getCoinBalance() > 1000)
					coinBalance = coinManager.getCoinBalance()/1000 + "K";
				for (int dx = -2; dx <= 2; dx++)
					for (int dy = -2; dy <= 2; dy++)
						canvas.drawText(coinBalance, x + dx, y + dy, pnt);
				pnt.setColor(0xEEEEEE);
				pnt.setAlpha(200);
				canvas.drawText(coinBalance, x, y, pnt);

				
				texture = new GlTexture(gl, bitmap, 1, 1, true, true);
				quad = new QuadMesh(0, 0, width, height, 0, 0, 1, 1);
			} catch(Throwable t) {
				// Any failure, including bitmap allocation, is logged and leaves texture null.
				// draw then skips drawing and tries again on the next frame.
				Analytics.logError(t, "GSSL.cT (1)");
			}
		}
		
		@Override
		public void draw(GL10 gl, PointF size) {
			// Sizes come from the larger viewport side: 1280 gives cellMargin 23, maxSize 213 and
			// iconSize 106.
			int screenSize = (int) Math.max(size.x, size.y);
			
			int cellMargin = screenSize/6/9;
			
			maxSize = screenSize * 5 / 6 / 5;
			iconSize = maxSize / 2;
			
			// maxSize changes every frame, but the texture is rebuilt only when missing or no
			// longer valid.
			if (texture == null || !texture.isValid(gl)) {
				//create texture on first draw(GL)
				buildTexture(gl);
			}
			if (texture != null && quad != null) {
				texture.draw(gl, alphaAnim.getValue());
				float xSize = width * sizeAnim.getValue();
				float ySize = height * sizeAnim.getValue();
				// Anchored at the margin in the top-left and scaled from there by sizeAnim.
				quad.setVertices(cellMargin, cellMargin, cellMargin + xSize, cellMargin + ySize);
				quad.draw(gl);
				texture.end(gl);
			}
		}

		@Override
		public void fadeOut() {
			alphaAnim.animateTo(0.0f, 1000);
			sizeAnim.animateTo(0.0f, 1000);
			alphaAnim.setListener(new ResultListener() {
				@Override
				public void onResult(Tween result) {
					disposeTexture();
				}
			});
		}
	}
	
	/**
	 * The old counter fades out and releases its texture by itself. The new one builds a fresh
	 * texture showing the current balance.
	 */
	public void refreshInfo() {
		if (coinCounter != null)
			coinCounter.fadeOut();
		coinCounter = new CoinCountOverlay(gameView);
	}
	
	public void reload() {
		updateAllSlots();
		refreshInfo();
	}
}
