/*
 * Gives short vibration feedback for puzzle events through one instance per process. obtain
 * creates that instance on first use and attach binds it to the device vibrator; until attach
 * runs, every pulse is skipped.
 */
package com.sytevan.hardpuzzlehd;

import android.content.Context;
import android.os.Vibrator;

public class Haptics implements FeedbackListener  {
	GameSettings settings;
	Vibrator vibrator;
	static Haptics instance;
	
	public static Haptics getInstance() {
		// Returns null until obtain has been called.
		return instance;
	}

	public static Haptics obtain(Context context) {		
		if (instance == null) {
			instance = new Haptics(GameSettings.getInstance(context));
		}
		return instance;
	}
	
	public Haptics(GameSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public void onMove(int fromCell, int toCell) {
		// no-op
	}

	public void attach(Context context) {
		if (vibrator != null) {
			// Stops any pulse on the old vibrator before switching to the new context's service.
			vibrator.cancel();
		}
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}

    /**
     * Same cancel-then-10 ms pulse as onJoined.
     */
    public void vibrate() {
        if (vibrator != null) {
			vibrator.cancel();
			vibrator.vibrate(10);
		}
    }

	@Override
	public void onJoined() {
		if (vibrator != null) {
			// Each join cancels the previous pulse before starting a new 10 ms one, so rapid joins
			// do not queue up.
			vibrator.cancel();
			vibrator.vibrate(10);
		}
	}

	@Override
	public void onReset() {
		// no-op
	}
}
