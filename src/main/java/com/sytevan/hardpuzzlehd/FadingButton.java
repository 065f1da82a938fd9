/*
 * A menu button that draws a button_off background at the inherited alpha beneath its normal
 * content, and that can pulse: appear, then release itself once a 0-to-1 tween finishes.
 */
package com.sytevan.hardpuzzlehd;

import android.graphics.Canvas;
import android.graphics.Rect;

public class FadingButton extends MenuItem {
	
	Tween tween = new Tween(GameView.frameClock, 0, 0);

	public FadingButton(GameView gameView) {
		super(gameView);
		background = gameView.getResources().getDrawable(R.drawable.button_off);
	}
	
	public void pulse() {
		start();
		tween.setListener(new ResultListener() {
			
			@Override
			public void onResult(Tween t) {
				release();
			}
		});
		tween.animateTo(1, 5000);
	}
	
	@Override
	protected void drawContent(Canvas canvas, Rect bounds) {
		
		background.setAlpha(alpha);
		background.setBounds(bounds);
		background.draw(canvas);

		super.drawContent(canvas, bounds);
	}

}
