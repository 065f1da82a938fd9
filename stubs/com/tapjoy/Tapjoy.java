// Stand-in for the Tapjoy SDK (offer wall and virtual currency service), not the real library: a
// currency ledger in this process that starts at 0 and changes only by the app's own award and
// spend calls. Callbacks run at once on the calling thread.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
	private static final String CURRENCY = "coins";
	private static boolean connected;
	private static int balance;
	/** A test may set this false to stand for a service that can't be reached. */
	public static boolean online = true;

	public static void connect(Context context, String sdkKey, Hashtable flags, TJConnectListener listener) {
		connected = online;
		if (connected)
			listener.onConnectSuccess();
		else
			listener.onConnectFailure();
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
	}

	public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
		return new TJPlacement(listener);
	}

	static boolean reachable() {
		return connected && online;
	}

	public static synchronized void awardCurrency(int amount, TJAwardCurrencyListener listener) {
		if (!reachable()) {
			listener.onAwardCurrencyResponseFailure("not connected");
			return;
		}
		balance += amount;
		Log.i("Tapjoy", "awarded " + amount + ", balance " + balance);
		listener.onAwardCurrencyResponse(CURRENCY, balance);
	}

	public static synchronized void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
		if (reachable())
			listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
		else
			listener.onGetCurrencyBalanceResponseFailure("not connected");
	}

	public static synchronized void spendCurrency(int amount, TJSpendCurrencyListener listener) {
		if (!reachable() || amount > balance) {
			listener.onSpendCurrencyResponseFailure(reachable() ? "balance too low" : "not connected");
			return;
		}
		balance -= amount;
		Log.i("Tapjoy", "spent " + amount + ", balance " + balance);
		listener.onSpendCurrencyResponse(CURRENCY, balance);
	}

	public static void onActivityStart(Activity activity) {
	}

	public static void onActivityStop(Activity activity) {
	}
}
