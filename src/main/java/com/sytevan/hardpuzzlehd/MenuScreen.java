/*
 * Owns the 41 ButtonSprites of the menus and in-game controls, addressed by fixed index. The
 * constructor sets each one's icon, label and name, and layoutMenu places them for the current
 * surface size before a final updateLayout pass. handleTouch offers each touch to the buttons in
 * index order. onButtonClick handles the history keys itself and passes other ids to onMenuAction,
 * which lets the active GameScreen consume an action before falling back to preview, scale lock,
 * rotation and level navigation. Level progress and settings come from the GameProgress and
 * GameSettings singletons.
 */
package com.sytevan.hardpuzzlehd;

import android.content.Context;
import android.content.Intent;

public class MenuScreen implements MenuListener {

	/**
	 * Indices 0–40 are used below, so BUTTON_COUNT must stay at least 41.
	 */
	protected ButtonSprite[] buttons = new ButtonSprite[BUTTON_COUNT]; 
	GameView gameView;
	PromoPicker promo;
	public MenuScreen(GameView gameView){
		this.gameView = gameView;
		promo = new PromoPicker();
		promo.pickPromo(gameView.getContext());
		for(int n=0;n<buttons.length;n++){
			buttons[n] = new ButtonSprite(gameView, n, this);
		}
		// Icons and labels are fixed per index; layoutMenu later places the buttons by the same
		// indices.
		buttons[5].setIcon(gameView.getResources().getDrawable(R.drawable.ic_menu_nextlevel), true);
		buttons[39].setIcon(gameView.getResources().getDrawable(R.drawable.ic_menu_levels), true);
		buttons[6].setLabel(gameView.getContext().getResources().getString(R.string.start_game));
		buttons[7].setLabel(gameView.getContext().getResources().getString(R.string.continue_game));
		buttons[16].setIcon(gameView.getResources().getDrawable(R.drawable.ic_menu_googleplay), true);
		buttons[8].setIcon(gameView.getResources().getDrawable(R.drawable.ic_menu_preferences), true);
		buttons[9].setIcon(gameView.getResources().getDrawable(R.drawable.ic_menu_info), true);
		buttons[15].setIcon(gameView.getResources().getDrawable(R.drawable.ic_menu_movie), true);
		buttons[34].setIcon(gameView.getResources().getDrawable(R.drawable.ic_menu_facebook), true);
		// This reads promo.title, so pickPromo is called earlier in the constructor.
		buttons[40].setLabel(promo.title);
		buttons[36].setIcon(gameView.getResources().getDrawable(R.drawable.ic_menu_facebook), true);
		buttons[35].setIcon(gameView.getResources().getDrawable(R.drawable.ic_menu_googleplay), true);
		
		// difficulty buttons
		buttons[10].setLabel(gameView.getContext().getResources().getString(R.string.difficulty5_1));
		buttons[11].setLabel(gameView.getContext().getResources().getString(R.string.difficulty5_2));
		buttons[12].setLabel(gameView.getContext().getResources().getString(R.string.difficulty5_3));
		buttons[13].setLabel(gameView.getContext().getResources().getString(R.string.difficulty5_4));
		buttons[14].setLabel(gameView.getContext().getResources().getString(R.string.difficulty5_5));
		
		buttons[26].setIcon(gameView.getContext().getResources().getDrawable(R.drawable.ic_menu_left));
		buttons[25].setIcon(gameView.getContext().getResources().getDrawable(R.drawable.ic_menu_right));
		
		buttons[27].setLabel(gameView.getContext().getResources().getString(R.string.add_free_coins));
		
		buttons[33].setLabel(gameView.getContext().getResources().getString(R.string.ok));
		buttons[38].setLabel(gameView.getContext().getResources().getString(R.string.promo_done));
		buttons[37].setLabel(gameView.getContext().getResources().getString(R.string.promo_later));
		buttons[36].setLabel(gameView.getContext().getResources().getString(R.string.promo_facebook));
		buttons[35].setLabel(gameView.getContext().getResources().getString(R.string.promo_play));

		// Buttons 17–24, 39 and 40 get no name here.
		buttons[0].setName(null);
		buttons[1].setName("btn_lock");
		buttons[2].setName("btn_unlock");
		buttons[3].setName(null);
		buttons[4].setName(null);
		buttons[5].setName("btn_next_level");
		buttons[6].setName("btn_start_new_game");
		buttons[7].setName("btn_continue_game");
		buttons[8].setName("btn_settings");
		buttons[9].setName("btn_about");
		buttons[10].setName("btn_difficulty_1of5");
		buttons[11].setName("btn_difficulty_2of5");
		buttons[12].setName("btn_difficulty_3of5");
		buttons[13].setName("btn_difficulty_4of5");
		buttons[14].setName("btn_difficulty_5of5");
		buttons[15].setName("btn_demo");
		buttons[16].setName("btn_more_games");
		buttons[25].setName(null);
		buttons[26].setName(null);
		buttons[27].setName("btn_add_coins");
		buttons[28].setName("btn_settings_background");
		buttons[29].setName("btn_settings_sound");
		buttons[30].setName("btn_settings_rotbttns");
		buttons[31].setName("btn_settings_rotgesture");
		buttons[32].setName("btn_rotmulti");
		buttons[33].setName(null);
		buttons[34].setName("btn_facebook");
		buttons[35].setName("btn_promo_play");
		buttons[36].setName("btn_promo_facebook");
		buttons[37].setName("btn_promo_later");
		buttons[38].setName("btn_promo_done");
		
	}

	/**
	 * Acts only once the current level is complete. Past the last level it moves to level 1 of the
	 * next difficulty, or opens Congratulations at difficulty 4; e.g. finishing the last level on
	 * difficulty 2 loads level 1 on difficulty 3. Otherwise it loads the next level at the same
	 * difficulty.
	 */
	void advanceLevel() {
		GameProgress progress = GameProgress.getInstance(gameView.getContext());
		GameSettings settings = GameSettings.getInstance(gameView.getContext());
		
		if(progress.isComplete()){
			if (progress.level >= LevelTable.getInstance().getLevelCount()) {
				if (progress.difficulty < 4) {
					// settings.difficulty is changed here but not saved; case 5 saves settings
					// before calling this.
					settings.difficulty = progress.difficulty + 1;
					gameView.loadLevel(1, progress.difficulty + 1);
				} else {
					Intent intent = new Intent(gameView.getContext(),
							Congratulations.class);
					gameView.getContext().startActivity(intent);
				}

			} else {
				gameView.loadLevel(progress.getLevel()+1, progress.difficulty);
			}
		}
	}
	
	@Override
	public void onMenuAction(int action) {
		// A GameScreen that returns true from handleAction consumes the action and nothing below
		// runs; ids with no case are ignored.
		GameScreen screen = gameView.getActiveGameScreen();
		if(screen==null || screen.handleAction(action) == false ){
			GameSettings settings = GameSettings.getInstance(gameView.getContext());
			switch(action){
			case 0: // preview
				if(gameView.isPreviewing()){
					gameView.hidePreview();
				} else {
					gameView.showPreview();
				}
				break;
			case 1:
				gameView.unlockScale();
				break;
			case 2:
				gameView.lockScale();
				break;
			case 3:
				gameView.rotateLeft(); 
				break;
			case 4:
				gameView.rotateRight(); 
				break;
			case 5: // next level
				
				// levelsLeft is decremented and saved before the check, so the level that drops it
				// from 0 to -1 sends the player to title screen 5 instead of advancing; from 1 it
				// becomes 0 and the level still advances.
				settings.levelsLeft--;
				settings.save(gameView.getContext());
					
				if(settings.levelsLeft<0){
					gameView.showMainMenu();
					gameView.setTitleScreen(5);
				} else {
					advanceLevel();
				}
			
				break;
			case 39: // levels
				gameView.showMainMenu();
				gameView.setTitleScreen(2);
				break;
			}
		}
	}
	
	public void layoutMenu(int width, int height){
		// Every button first gets a default layout with size 0; the blocks below override the ones
		// that need a size or explicit bounds.
		for (int n = 0; n < buttons.length; n++) {
			buttons[n].layout(width, height, 0);
		}
		Context ctx = gameView.getContext();
		// The locked icon's intrinsic width sets the square size of the corner buttons; e.g. 64 on
		// an 800-high screen puts buttons[1] at (5, 731)–(69, 795).
		int coinSize = ctx.getResources().getDrawable(R.drawable.ic_menu_locked).getIntrinsicWidth();
		
		// corner icons
		buttons[1]
				.setBounds(5, height - 5 - coinSize,
						coinSize + 5, height - 5);
		buttons[1].anchorBottom();
		buttons[1].offsetBottom();
		buttons[1].setIcon(ctx.getResources().getDrawable(R.drawable.ic_menu_locked));
		buttons[1].pulse();
		// buttons[2] shares buttons[1]'s bounds.
		buttons[2]
				.setBounds(5, height - 5 - coinSize,
						coinSize + 5, height - 5);
		buttons[2].anchorBottom();
		buttons[2].offsetBottom();
		buttons[2].setIcon(ctx.getResources().getDrawable(R.drawable.ic_menu_unlocked));
		buttons[2].pulse();
		buttons[0]
				.setBounds(width - 5 - coinSize, height - 5 - coinSize,
						width - 5, height - 5);
		buttons[0].anchorBottom();
		buttons[0].offsetBottom();
		buttons[0].setIcon(ctx.getResources().getDrawable(R.drawable.ic_menu_view));
		buttons[0].pulse();
		// e.g. with height 800 and size 64 the rotate buttons span y 598–662, at the left and
		// right edges.
		buttons[3]
				.setBounds(5, height-10-coinSize*3,
						coinSize + 5, height-10-coinSize*2);
		buttons[3].anchorLeft();
		buttons[3].offsetLeft();
		buttons[3].setIcon(ctx.getResources().getDrawable(R.drawable.ic_menu_rotate_left));
		buttons[3].pulse();
		buttons[4]
				.setBounds(width - 5 - coinSize, height-10-coinSize*3,
						width - 5, height-10-coinSize*2);
		buttons[4].anchorRight();
		buttons[4].offsetRight();
		buttons[4].setIcon(ctx.getResources().getDrawable(R.drawable.ic_menu_rotate_right));
		buttons[4].pulse();
		
		buttons[5].setAlignment(8, 7, 1);
		buttons[5].anchorRight();
		buttons[5].offsetRight();
		 
		buttons[39].setAlignment(8, 7, -1);
		buttons[39].anchorRight();
		buttons[39].offsetRight();

		// A quarter of the shorter side: 480 x 800 gives 120.
		int buttonSize = Math.min(width, height) / 4;

		buttons[7].layout(width, height, buttonSize);
		buttons[7].setAlignment(4, 0, 0);

		buttons[6].layout(width, height, buttonSize);
		buttons[6].setAlignment(4, 1, 0);

		buttons[8].layout(width, height, buttonSize);
		buttons[8].setAlignment(8, 6, 11);

		buttons[9].layout(width, height, buttonSize);
		buttons[9].setAlignment(8, 6, 10);

		buttons[15].layout(width, height, buttonSize);
		buttons[15].setAlignment(8, 7, -11);

		buttons[34].layout(width, height, buttonSize);
		buttons[34].setAlignment(8, 7, 10);

		buttons[16].layout(width, height, buttonSize);
		buttons[16].setAlignment(8, 7, 11);
				
		buttons[40].layout(width, height, buttonSize);
		buttons[40].setAlignment(8, 5, 1);

		// difficulty buttons
		buttons[10].layout(width, height, buttonSize);
		buttons[10].setAlignment(6, 0, 0);
		buttons[11].layout(width, height, buttonSize);
		buttons[11].setAlignment(6, 1, 0);
		buttons[12].layout(width, height, buttonSize);
		buttons[12].setAlignment(6, 3, 0);
		buttons[13].layout(width, height, buttonSize);
		buttons[13].setAlignment(6, 4, 0);
		buttons[14].layout(width, height, buttonSize);
		buttons[14].setAlignment(6, 5, 0);

		// settings buttons
		buttons[28].layout(width, height, buttonSize);
		buttons[28].setAlignment(8, 0, 0);
		buttons[29].layout(width, height, buttonSize);
		buttons[29].setAlignment(8, 1, 0);
		buttons[30].layout(width, height, buttonSize);
		buttons[30].setAlignment(8, 4, 0);
		buttons[31].layout(width, height, buttonSize);
		buttons[31].setAlignment(8, 5, 0);
		buttons[32].layout(width, height, buttonSize);
		buttons[32].setAlignment(8, 6, 0);
		buttons[33].layout(width, height, buttonSize);
		buttons[33].setAlignment(8, 7, 1);

		// Grid metrics come from the longer side: for 800, space = 800/6/9 = 14 and cellSize =
		// 800*5/6/5 = 133, with integer division at each step.
		int largerSize = Math.max(width, height);
		int space = largerSize / 6 / 9;
		int cellSize = largerSize * 5 / 6 / 5;

		// previous / next arrows
		buttons[26].layout(width, height, 0);
		// Arrows are half a cell wide and tall, centred vertically and shifted down by 2*space;
		// for 480 x 800 the left one spans x 14–80, y 395–461.
		buttons[26].setBounds(space, height / 2 - cellSize / 4 + space * 2, cellSize / 2 + space,
				height / 2 + cellSize / 4 + space * 2);
		buttons[26].anchorRight();
		buttons[26].offsetRight();
		buttons[25].layout(width, height, 0);
		buttons[25].setBounds(width - space - cellSize / 2,
				height / 2 - cellSize / 4 + space * 2, width - space, height / 2 + cellSize / 4 + space * 2);
		buttons[25].anchorRight();
		buttons[25].offsetRight();
		
		buttons[27].layout(width, height, 0);
		// For an 800 longer side this spans x 161–294, y 14–80.
		buttons[27].setBounds(space * 2 + cellSize, space, (cellSize + space) * 2, cellSize / 2 + space);
		buttons[27].anchorTop();
		buttons[27].offsetTop();
		
		// Buttons 17–24 form a grid of cellSize squares with space between them, centred and
		// shifted down by 2*space: column n%4, row n/4 in landscape; column n%2, row n/2 in
		// portrait. For 480 x 800, n = 1 spans x 247–380 and the first row starts at y 141.
		for (int n = 0; n < 8; n++) {
			buttons[n + 17].layout(width, height, 0);
			if (width >= height) { // 4 x 2 grid
				buttons[n + 17].setBounds(
						width / 2 - cellSize * 2 - space - space / 2 + n % 4 * (cellSize + space),
						height / 2 - space / 2 - cellSize + n / 4 * (cellSize + space) + space * 2,
						width / 2 - cellSize * 2 - space - space / 2 + n % 4 * (cellSize + space) + cellSize,
						height / 2 - space / 2 - cellSize + n / 4 * (cellSize + space) + cellSize + space * 2);
			} else { // 2 x 4 grid
				buttons[n + 17].setBounds(
						width / 2 - cellSize - space / 2 + n % 2 * (cellSize + space),
						height / 2 - space / 2 - space - cellSize * 2 + n / 2 * (cellSize + space) + space * 2,
						width / 2 - cellSize - space / 2 + n % 2 * (cellSize + space) + cellSize,
						height / 2 - space / 2 - space - cellSize * 2 + n / 2 * (cellSize + space) + cellSize + space * 2);
			}
			buttons[n + 17].anchorRight();
			buttons[n + 17].offsetRight();
		}
		 
		// promo buttons
		buttons[35].layout(width, height, buttonSize);
		buttons[35].setAlignment(8, 4, 0);
				
		buttons[36].layout(width, height, buttonSize);
		buttons[36].setAlignment(8, 5, 0);
				
		buttons[38].layout(width, height, buttonSize);
		buttons[38].setAlignment(8, 7, -1);

		buttons[37].layout(width, height, buttonSize);
		buttons[37].setAlignment(8, 7, 1);

		// Called once all bounds are set, after the per-button changes above.
		for(int n=0;n<buttons.length;n++){
			buttons[n].updateLayout();
		}
	}
	
	public boolean handleTouch(TouchEvent event){
		boolean val = false;
		// Stops at the first button that accepts the touch, so lower indices win where bounds
		// overlap.
		for (int n = 0; n < buttons.length; n++) {
			if (buttons[n].handleTouch(event)) {
				val = true;
				break;
			}
		}
		
		return val;
	}

	
	@Override
	public void onButtonClick(int id) {
		GameSettings settings = GameSettings.getInstance(gameView.getContext());
		// Id 4 always toggles history and never reaches onMenuAction. Ids 3 and 0 undo and redo
		// only while history is on; with it off they fall through to onMenuAction as rotate-left
		// and preview.
		if (id == 4) {

			settings.historyEnabled = !settings.historyEnabled;
		} else if (id == 3
				&& settings.historyEnabled) { // undo
			GameProgress progress = GameProgress.getInstance(gameView.getContext());
			if (progress != null) {
				progress.undo();
			}
		} else if (id == 0
				&& settings.historyEnabled) { // redo
			GameProgress progress = GameProgress.getInstance(gameView.getContext());
			if (progress != null) {
				progress.redo();
			}
		}

		else {
			onMenuAction(id);
		}
		
	}
	
		public  ButtonSprite getButton(int id){
			// id must be 0–40 or the array access throws.
			return buttons[id]; 
		}
			
		/**
		 * Read when each MenuScreen builds its array; changing it later does not resize existing
		 * screens.
		 */
		public static int BUTTON_COUNT = 41;

}
