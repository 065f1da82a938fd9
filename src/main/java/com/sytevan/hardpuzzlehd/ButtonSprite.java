package com.sytevan.hardpuzzlehd;

import android.view.MotionEvent;

/**
 * A menu item that takes taps: lifting a finger on it tells the listener its id.
 */
public class ButtonSprite extends MenuItem {
	final int id;
	private final MenuListener listener;
	private String name;
	private boolean shown, enabled = true;

	public ButtonSprite(GameView gameView, int id, MenuListener listener) {
		super(gameView);
		this.id = id;
		this.listener = listener;
	}

	/**
	 * Takes every event that lands on the shown, enabled button; a finger lifted on it is a click.
	 */
	public boolean handleTouch(TouchEvent event) {
		if (!shown || !enabled || !bounds.contains((int)event.getX(0), (int)event.getY(0)))
			return false;
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			pulse();
			if (name != null)
				Analytics.logEvent("button", "clicked", name);
			listener.onButtonClick(id);
		}
		return true;
	}

	public void show() {
		shown = enabled = true;
		start();
	}

	public void hide() {
		shown = false;
		leaving = true;
		visibility.animateTo(0, 500);
	}

	/**
	 * True when the button has something to show.
	 */
	public boolean isVisible() {
		return label != null || text != null || icon != null;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	/**
	 * The button set to leave to the left and come back from the right.
	 */
	public ButtonSprite getFadeIn() {
		anchorRight();
		offsetLeft();
		return this;
	}

	/**
	 * The button set to leave to the right and come back from the left.
	 */
	public ButtonSprite getFadeOut() {
		anchorLeft();
		offsetRight();
		return this;
	}

	/**
	 * The listener is told when the button's animation ends, or after a short beat when it is at
	 * rest.
	 */
	public void setListener(ResultListener listener) {
		visibility.setListener(listener);
		if (visibility.getValue() == visibility.getTarget())
			visibility.animateTo(visibility.getTarget(), 100);
	}

	/**
	 * A short flash of a shown button.
	 */
	public void pulse() {
		if (shown) {
			visibility.reset(0.8f);
			visibility.animateTo(1, 200);
		}
	}

	/**
	 * The name that analytics gets for a click; null sends nothing.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
