/*
 * Android Handler that moves coin events onto the thread whose Looper it is bound to. postBalance
 * and postAward wrap an amount in a Message's arg1, and handleMessage routes each code to an
 * abstract callback or, for awards, to the on-screen coin popup.
 */
package com.sytevan.hardpuzzlehd;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class CoinListener extends Handler {
	
	private Context context;
	
	public CoinListener(Context c, boolean isPackageListed){
		context = c;
	}
	
	protected abstract void onReady();
	protected abstract void onBalance(int balance);

	protected abstract void onError();
	
	public void postBalance(int b){
		Message msg = new Message();
		msg.what = BALANCE_RECEIVED;
		msg.arg1 = b;
		sendMessage(msg);
	}
	
	public void postAward(int amount){
		Message msg = new Message();
		msg.what = AWARD_RECEIVED;
		msg.arg1 = amount;
		sendMessage(msg);
	}
	
	final static int READY = 1;
	final static int BALANCE_RECEIVED = 2;
	final static int AWARD_RECEIVED = 3;
	public final static int ERROR_OCCURRED = 0xFF;
	
	
	@Override
	public void handleMessage(Message msg) {
		// READY calls onReady and ERROR_OCCURRED calls onError; unknown codes fall through to the
		// Handler default.
		switch (msg.what){
			case READY:
				onReady();
				break;
			case AWARD_RECEIVED:
				CoinManager.drawCoinCount(GameView.current, msg.arg1);
				break;				
			case ERROR_OCCURRED:
				onError();
				break;
			case BALANCE_RECEIVED:
				onBalance(msg.arg1);
				break;
			default:
				super.handleMessage(msg);
	    }
	}
	
}
