// Stand-in for a type of the Tapjoy SDK, not the real library.
package com.tapjoy;

public interface TJEarnedCurrencyListener {
	void onEarnedCurrency(String currencyName, int amount);
}
