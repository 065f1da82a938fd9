// Stand-in for a type of the Tapjoy SDK, not the real library.
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();
	void onConnectFailure();
}
