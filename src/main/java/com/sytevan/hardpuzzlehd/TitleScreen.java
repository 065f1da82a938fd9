/*
 * Drives the title menu as a small state machine over buttons that gameView shares across screens,
 * fetched by action id. The constructor builds the logo actor and icons, enters the main menu,
 * hides the preview and saves progress. Each setState call hides the buttons of every other state
 * before showing the target's, so switching never leaves a stale group on screen. handleAction
 * turns button ids into state changes, game navigation, settings toggles saved at once, or view
 * intents. The back key and taps on the main menu feed the same paths, and the inner logo renders
 * the app name into a GL texture on demand.
 */
package com.sytevan.hardpuzzlehd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Title menu with sub-screens chosen by state: 0 released, 1 main menu, 2 difficulty, 3 settings,
 * 4 about, 5 promotion. Buttons are shared, fetched by action id from gameView.
 */
public class TitleScreen extends GameScreen {

	/**
	 * Null unless the about or promotion state has built them; setState clears each array when
	 * leaving its state.
	 */
	MenuItem[] aboutItems, promoItems;
	/**
	 * Both icons get fixed 50x50 bounds and serve as on/off markers for the settings buttons.
	 */
	Drawable yesIcon, noIcon;
	
	/**
	 * Starts at 0 and returns to 0 in dispose.
	 */
	int state = 0;
	/**
	 * Faded to 100 for the main, difficulty and settings states and to 200 for about and
	 * promotion.
	 */
	FadingSprite transition = new FadingSprite(gameView, null, null, 100);
	
	TitleLogo logo;
	
	public TitleScreen(GameView gameView) {
		super(gameView);

		logo = new TitleLogo(gameView);
		
		if (yesIcon==null) {
			yesIcon = gameView.getResources().getDrawable(R.drawable.icon_yes);
			yesIcon.setBounds(0, 0, 50, 50);
		}
		
		if (noIcon==null) {
			noIcon = gameView.getResources().getDrawable(R.drawable.icon_no);
			noIcon.setBounds(0, 0, 50, 50);
		}

		// Hides every non-main button group and shows the main-menu buttons.
		setState(1);
		
		gameView.showMenuButtons();
		
		gameView.hidePreview();
		
		GameProgress progress = GameProgress.getInstance(gameView.getContext());
		progress.saveState();
	}
	
	// refresh label and icon of a settings button once its animation ends
	private void updateOptionButton(final int action) {
		final GameSettings settings = GameSettings.getInstance(gameView.getContext());
		// Replaces any listener the button had; the relabel happens on the button's next tween
		// result, not immediately.
		gameView.getButton(action).setListener(new ResultListener() {
			@Override
			public void onResult(Tween t) {
				switch (action) {
				case 28:
					// Index 0..8 is shown as 1..9, and the icon id is bkg_btn_default plus the
					// index, e.g. index 3 gives label suffix 4 and icon bkg_btn_default+3; this
					// needs the nine background drawables to have consecutive ids.
					gameView.getButton(action).setLabel(gameView.getResources().getString(R.string.background)+" "+(settings.backgroundIndex+1));
					gameView.getButton(action).setIcon(gameView.getResources().getDrawable(R.drawable.bkg_btn_default+settings.backgroundIndex));
					break;
				case 29:
					gameView.getButton(action).setLabel(gameView.getResources().getString(settings.soundEnabled ? R.string.sound_enabled : R.string.sound_disabled));
					gameView.getButton(action).setIcon(settings.soundEnabled ? yesIcon : noIcon);
					break;
				case 30:
					gameView.getButton(action).setLabel(gameView.getResources().getString(settings.rotationFlags[0] ? R.string.rotationbuttons_enabled : R.string.rotationbuttons_disabled));
					gameView.getButton(action).setIcon(settings.rotationFlags[0] ? yesIcon : noIcon);
					break;
				case 31:
					gameView.getButton(action).setLabel(gameView.getResources().getString(settings.rotationFlags[1] ? R.string.rotationgesture_enabled : R.string.rotationgesture_disabled));
					gameView.getButton(action).setIcon(settings.rotationFlags[1] ? yesIcon : noIcon);
					break;
				case 32:
					gameView.getButton(action).setLabel(gameView.getResources().getString(settings.rotationFlags[2] ? R.string.rotationmultitap_enabled : R.string.rotationmultitap_disabled));
					gameView.getButton(action).setIcon(settings.rotationFlags[2] ? yesIcon : noIcon);
					break;
				}
				gameView.getButton(action).show();
				// Clearing the listener makes it fire once, so later animations of the button
				// don't relabel it again.
				t.setListener(null);
			}
		});
	}
	
	private void clearAboutItems() {
		if (aboutItems != null) {
			for (int i = 0; i < aboutItems.length; i++) {
				// Zeroing the staggered build delay makes the release start at once.
				aboutItems[i].setDelay(0);
				aboutItems[i].release();
			}
			aboutItems = null;
		}
	}
	
	private void clearPromoItems() {
		if (promoItems != null) {
			for (int i = 0; i < promoItems.length; i++) {
				promoItems[i].setDelay(0);
				promoItems[i].release();
			}
			promoItems = null;
		}
	}
	
	
	@Override
	public void dispose() {
		clearPromoItems();
		clearAboutItems();
		transition.fadeOut();
		logo.fadeOut();
		setState(0);
		gameView.removeActiveScreen(this);
	}
	
	@Override
	public void onResize(int width, int height) {
		// Re-entering the current state rebuilds the about or promotion items for the new size and
		// reapplies button visibility.
		setState(state);
	}
	
	@Override
	public void draw(GL10 gl, PointF viewSize) {
	}
	
	@Override
	public boolean handleAction(int action) {
		final GameSettings settings = GameSettings.getInstance(gameView.getContext());
		
		switch (action) {
		// main menu
		case 6:
			InterstitialManager.getInstance().skipNext();
			// The difficulty list is reached through gameView.setTitleScreen rather than a local
			// setState.
			gameView.setTitleScreen(2);
			break;
		case 7:
			// The game screen is shown before this screen disposes itself.
			gameView.showGameScreen();
			dispose();
			break;
		case 8:
			gameView.setTitleScreen(3);
			break;
		case 9:
			setState(4);
			break;
		// select difficulty
		case 10:
			gameView.openLevelSelect(0);
			break;
		case 11:
			gameView.openLevelSelect(1);
			break;
		case 12:
			gameView.openLevelSelect(2);
			break;
		case 13:
			gameView.openLevelSelect(3);
			break;
		case 14:
			gameView.openLevelSelect(4);
			break;
		// settings
		case 28:
			++settings.backgroundIndex;
			// Cycles 0..8, e.g. 8 becomes 9 then 0.
			settings.backgroundIndex %= 9;
			updateOptionButton(28);
			gameView.releaseTiles();
			settings.save(gameView.getContext());
			break;
		case 29:
			settings.soundEnabled = !settings.soundEnabled;
			updateOptionButton(29);
			settings.save(gameView.getContext());
			break;
		case 30:
			settings.rotationFlags[0] = !settings.rotationFlags[0];
			updateOptionButton(30);
			// isRotationEnabled is read after the toggle; when it reports false, the other two
			// rotation buttons are also queued for a refresh from settings.
			if (!settings.isRotationEnabled(0)) {
				updateOptionButton(31);
				updateOptionButton(32);
			}
			settings.save(gameView.getContext());
			break;
		case 31:
			settings.rotationFlags[1] = !settings.rotationFlags[1];
			updateOptionButton(31);
			if (!settings.isRotationEnabled(1)) {
				updateOptionButton(30);
				updateOptionButton(32);
			}
			settings.save(gameView.getContext());
			break;
		case 32:
			settings.rotationFlags[2] = !settings.rotationFlags[2];
			updateOptionButton(32);
			if (!settings.isRotationEnabled(2)) {
				updateOptionButton(31);
				updateOptionButton(30);
			}
			settings.save(gameView.getContext());
			break;
		// back to the title screen
		case 33:
			setState(1);
			break;
		// external links
		case 34:
			Uri facebook = Uri.parse("https://www.facebook.com/examplepuzzlepage");
			gameView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, facebook));					
			break;
		case 15:
			Uri video = Uri.parse("http://www.youtube.com/watch?v=ekYouLOddeU");
			gameView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, video));
			break;
		case 16:
			Uri marketUri2 = Uri.parse("market://search?q=pub:ExampleStudio");
			gameView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, marketUri2));
			break;
		// promotion
		case 35:
			// Each promotion action stores a levelsLeft value before leaving: 10 here and for 36
			// and 37, Integer.MAX_VALUE for 38.
			settings.levelsLeft = 10;
			settings.save(gameView.getContext());
			Uri marketUri23 = Uri.parse("market://details?id=" + VersionInfo.getPackageName(gameView.getContext()));
			gameView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, marketUri23));
			break;
		case 36:
			settings.levelsLeft = 10;
			settings.save(gameView.getContext());
			Uri facebook2 = Uri.parse("https://www.facebook.com/examplepuzzlepage");
			gameView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, facebook2));					
			break;		
		case 37:
			settings.levelsLeft = 10;
			settings.save(gameView.getContext());
			// Re-enters case 7, which shows the game screen and disposes this one, and only then
			// advances the menu's level.
			handleAction(7);
			gameView.menu.advanceLevel();
			break;
		case 38:
			settings.levelsLeft = Integer.MAX_VALUE;
			settings.save(gameView.getContext());
			handleAction(7);
			gameView.menu.advanceLevel();
			break;
		// promotion
		case 40:
        	// Settings are saved without change before the store page for the promoted package
        	// opens.
        	settings.save(gameView.getContext());
        	Uri marketUri = Uri.parse("market://details?id=" + gameView.menu.promo.packageName);
        	gameView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
			break;
		default:
			return false;
		}
		
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Any state other than the main menu goes back to it; on the main menu the key is left
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && state!=1) {
			setState(1);
			return true;
		}
		
		return false;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// A finished tap anywhere on the main menu resumes a saved game if one exists, otherwise
		// opens difficulty selection; events are consumed in every state.
		if (event.getAction()==MotionEvent.ACTION_UP && state==1) {
			if (GameProgress.getInstance(gameView.getContext()).hasSavedGame())
				handleAction(7);
			else
				handleAction(6);
		}
		return true;
	}
	
	
	/**
	 * Builds four text rows with alternating sides, odd rows anchored left and even rows right,
	 * with entry delays of 500, 600, 700 and 800.
	 */
	void buildAboutScreen() {
		if (aboutItems != null)
			clearAboutItems();
		
		aboutItems = new MenuItem[4];
		for (int i=0; i<aboutItems.length; i++) {
			aboutItems[i] = new MenuItem(gameView);
			// logo.textSize is assigned only in the logo's draw, so it is 0 until the logo has
			// drawn once.
			aboutItems[i].layout(gameView.getWidth(), gameView.getHeight(), logo.textSize);
			aboutItems[i].setAlignment(7, i, 0, true);
			aboutItems[i].setStyle(1);
			if (i%2==1) {
				aboutItems[i].anchorLeft();
				aboutItems[i].offsetLeft();
			}
			else {
				aboutItems[i].anchorRight();
				aboutItems[i].offsetRight();
			}
			aboutItems[i].setDelay(500 + i*100);
		}
		
		aboutItems[0].setLabel(VersionInfo.getVersionName(gameView.getContext()));
		// Row 0 is realigned after the loop with a different third alignment value.
		aboutItems[0].setAlignment(7, 0, 1, true);
		aboutItems[1].setText("Based on Gr8 Puzzle engine developed by Jan Example.", true);

		aboutItems[2].setText("Images come from: All photos come from: photos8.com, backgrounds: www.grsites.com, http://awicons.com", true);	
		aboutItems[3].setLabel("Made in Poland  2010-2016");
		
		// Items start only after all labels and texts are set.
		for (int i=0; i<aboutItems.length; i++) {
			aboutItems[i].start();
		}
	}
	
	/**
	 * Hides first and shows second; a state with no case, such as 0, ends with every state's
	 * buttons hidden.
	 */
	void setState(final int screen) {
		state = screen;
		
		if (screen != 1) {
			gameView.getButton(6).hide();
			gameView.getButton(7).hide();
			gameView.getButton(16).hide();
			gameView.getButton(8).hide();
			gameView.getButton(9).hide();
			gameView.getButton(15).hide();
			gameView.getButton(34).hide();
			gameView.getButton(40).hide();
		}
		
		if (screen != 2) {
			gameView.getButton(10).hide();
			gameView.getButton(11).hide();
			gameView.getButton(12).hide();
			gameView.getButton(13).hide();
			gameView.getButton(14).hide();
		}
		
		if (screen != 3) {
			gameView.getButton(28).hide();
			gameView.getButton(30).hide();
			gameView.getButton(31).hide();
			gameView.getButton(32).hide();
			gameView.getButton(29).hide();
		}
		
		// Button 33 is the back button shared by the settings and about states.
		if (screen != 3 && screen != 4) {
			gameView.getButton(33).hide();
		}
		
		if (screen != 4) {
			clearAboutItems();
		}
		
		if (screen != 5) {
			clearPromoItems();
	    	gameView.getButton(38).hide();
	    	gameView.getButton(36).hide();
	    	gameView.getButton(35).hide();
	    	gameView.getButton(37).hide();
	    	
		}
		
		switch (screen) {
		case 1: // main menu
			Analytics.logScreen("Title_Screen");
			gameView.getButton(6).show();
			if (GameProgress.getInstance(gameView.getContext()).hasSavedGame()) {
				gameView.getButton(7).show();
			}
			else {
				gameView.getButton(7).hide();
			}
			gameView.getButton(16).show();
			gameView.getButton(8).show();
			gameView.getButton(9).show();
			gameView.getButton(15).show();
			gameView.getButton(34).show();
			// Button 40 is never made visible here; it is not hidden on entry to the main menu and
			// is shown again only if it is already visible.
			if (gameView.getButton(40).isVisible()) {
				gameView.getButton(40).show();
			}
			transition.fadeTo(100);
			break;
		case 2: // select difficulty
			Analytics.logScreen("Select_Difficulty");
			gameView.getButton(10).show();
			gameView.getButton(11).show();
			gameView.getButton(12).show();
			gameView.getButton(13).show();
			gameView.getButton(14).show();
			transition.fadeTo(100);
			break;
		case 3: // settings
			Analytics.logScreen("Settings");
			// Settings buttons are not shown directly; each updateOptionButton listener sets the
			// label and icon and then calls show().
			updateOptionButton(28);
			updateOptionButton(30);
			updateOptionButton(31);
			updateOptionButton(32);
			updateOptionButton(29);
			gameView.getButton(33).show();
			transition.fadeTo(100);
			break;
		case 4: // about
			Analytics.logScreen("About");
			gameView.getButton(33).show();
			buildAboutScreen();
			transition.fadeTo(200);
			break;
		case 5: // promotion
			Analytics.logScreen("Promote");
			gameView.getButton(38).show();
	    	gameView.getButton(36).show();
	    	gameView.getButton(35).show();
	    	gameView.getButton(37).show();
	    	buildPromoScreen();
			transition.fadeTo(200);
			break;
		}
	}

	/**
	 * Builds two text rows sized by button 38's scale, all anchored left with a right offset, with
	 * delays 500 and 600.
	 */
	void buildPromoScreen() {
		if (promoItems != null)
			clearPromoItems();
		
		promoItems = new MenuItem[2];
		for (int i=0; i<promoItems.length; i++) {
			promoItems[i] = new MenuItem(gameView);
			promoItems[i].layout(gameView.getWidth(), gameView.getHeight(), gameView.getButton(38).scale);
			promoItems[i].setAlignment(8, i, 0, false);
			promoItems[i].setStyle(1);
			promoItems[i].anchorLeft();
			promoItems[i].offsetRight();
			promoItems[i].setDelay(500 + i*100);
		}

		promoItems[0].setText(gameView.getResources().getString(R.string.promo_if), true);
		promoItems[1].setText(gameView.getResources().getString(R.string.promo_please), true);
		
		
		for (int i=0; i<promoItems.length; i++) {
			promoItems[i].start();
		}
	}
	
	
    /**
     * The app name is drawn once into a bitmap and uploaded as a texture; its quad grows from the
     * centre as slideIn rises and its opacity follows fadeIn.
     */
    class TitleLogo extends Actor {
    	
    	GlTexture texture;
		QuadMesh quad;
		int bitmapWidth, bitmapHeight, viewWidth, viewHeight, textSize;
		Tween slideIn = new Tween(GameView.frameClock, 0, 1);
		Tween fadeIn = new Tween(GameView.frameClock, 0, 0);

		public TitleLogo(GameView gameView) {
			super(gameView, true);
			// Both tweens run toward 1 over 1000 as soon as the logo exists.
			fadeIn.animateTo(1, 1000);
			slideIn.animateTo(1, 1000);
		}

		/**
		 * Runs when the fade-out tween completes, after which the texture is released.
		 */
		private void finish() {
			super.fadeOut();
			if (texture != null) {
				texture.release();
			}			
		}
		
		/**
		 * On any error the texture is not replaced; while it is null, draw calls this again on the
		 * next frame.
		 */
		private void createTexture(GL10 gl) {
			try {
				// Bitmap size comes from GlTexture.nextPowerOfTwo, and the quad below covers the
				// whole bitmap.
				bitmapWidth = GlTexture.nextPowerOfTwo(viewWidth);
				bitmapHeight = GlTexture.nextPowerOfTwo(textSize);
				
				Bitmap bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				// The font is half the strip height; a 480-pixel short side gives textSize 120 and
				// font size 60.
				paint.setTextSize(textSize/2);
				paint.setColor(0x333388);
				// setColor stores an ARGB value whose alpha byte here is 0, so setAlpha must
				// follow to make the shadow visible.
				paint.setAlpha(20);
				paint.setTypeface(Typeface.createFromAsset(gameView.getContext().getAssets(), "fonts/junglefe.ttf"));
				paint.setTextSkewX(-0.25f);
				paint.setTextAlign(Paint.Align.CENTER);
				
				String title = gameView.getContext().getString(R.string.app_name);
				
				Rect bounds = new Rect();
				paint.getTextBounds(title, 0, title.length(), bounds);
				
				// The width limit is 5/6 of the view, e.g. 400 px at width 480; the puzzle words
				// are dropped first, and if it is still too wide the font shrinks one step at a
				// time until it fits.
				if (bounds.width() > viewWidth*5/6) {
					title = title.replace("Puzzle HD", "").replace("Puzzle", "");
				}
				
				paint.getTextBounds(title, 0, title.length(), bounds);
				
				if (bounds.width() > viewWidth*5/6) {
					while (true) {
						paint.setTextSize(paint.getTextSize()-1);
						paint.getTextBounds(title, 0, title.length(), bounds);
						if (bounds.width() <= viewWidth*5/6) {
							break;
						}
					}
				}
				
				float x = viewWidth/2;
				// Puts the baseline at the font size plus half the spare strip height, e.g. 60 +
				// (120-60)/2 = 90.
				float y = paint.getTextSize() + (textSize-paint.getTextSize())/2;				
				
				// shadow
				for (int i=-4; i<=+4; i++) {
					for (int j=-2; j<=+10; j++) {
						canvas.drawText(title, x+i, y+j, paint);
					}
				}
				
				// The main text is drawn last, unshifted, at alpha 200 over the shadow.
				paint.setColor(0xeeeeee);
				paint.setAlpha(200);
				canvas.drawText(title, viewWidth/2, y, paint);
				
		        texture = new GlTexture(gl, bmp, 1f, 1f, true, true);
		        // The quad's texture coordinates span 0..1, so it maps the whole bitmap; the
		        // bitmap is recycled once the texture exists.
		        quad = new QuadMesh(0, 0, bitmapWidth, bitmapHeight, 0, 0, 1, 1);
		        bmp.recycle();

			}
            catch (OutOfMemoryError e) {
            	Log.e("Gr8Puzzle", e.toString());
            	e.printStackTrace();
            }
            catch (Exception e) {
            	Log.e("Gr8Puzzle", e.toString());
            }
			
		}
		
		@Override
		public void draw(GL10 gl, PointF viewSize) {
			// The view size and textSize are refreshed every frame, but the texture is rebuilt
			// only when it is null or invalid.
			viewWidth = (int) viewSize.x;
			viewHeight = (int) viewSize.y;
			textSize = (int)(Math.min(viewSize.x, viewSize.y)/4);
			
			if (texture == null || !texture.isValid(gl))
				createTexture(gl);
			
			if (texture != null && quad != null) {
				// The texture is bound with the fade value before the quad draws and ended after.
				texture.draw(gl, fadeIn.getValue());
				// For slideIn value v, the quad spans half-width ± v·bitmapWidth/2 with height
				// v·bitmapHeight, e.g. v=0.5 with width 1024 gives x from 256 to 768.
				float wDiff = slideIn.getValue()*(float)bitmapWidth/2;
				float hDiff = slideIn.getValue()*(float)bitmapHeight;
				quad.setVertices(bitmapWidth/2 - wDiff, 0, bitmapWidth/2 + wDiff, hDiff);
				quad.draw(gl);
				texture.end(gl);
			}
		}
		
		@Override
		public void fadeOut() {
			// Both tweens reverse toward 0, and fadeIn's completion triggers finish.
			fadeIn.animateTo(0, 1000);
			slideIn.animateTo(0, 1000);
			fadeIn.setListener(new ResultListener() {
				
				@Override
				public void onResult(Tween t) {
					finish();					
				}
			});
		}
    }
}
