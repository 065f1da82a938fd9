/*
 * Keeps one app-wide link to Tapjoy's virtual currency: the first getInstance call builds a
 * CoinListener and connects on a background thread. A successful connect registers an
 * earned-currency listener, loads the "AddCoins" placement and fetches the balance. coinBalance
 * caches the last server balance, while pendingCoins holds awards whose request failed. Those are
 * saved with SavedGame and retried after each successful balance fetch, spend or award. Results
 * meant for the UI are posted through a CoinListener Handler rather than drawn from the Tapjoy
 * callbacks.
 */
package com.sytevan.hardpuzzlehd;

import android.content.Context;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJAwardCurrencyListener;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class CoinManager {

	private static CoinManager instance;
	CoinListener listener;
	
	/**
	 * -1 until the first balance arrives; getBalanceText shows "???" then, and spendCoins refuses
	 * any positive amount, since e.g. 5 > -1.
	 */
	int coinBalance = -1; // how many coins does the user have
	int pendingCoins = 0; // coins still to be awarded after a failed request
	
	private CoinManager(Context c){
		// Its callbacks do nothing; this listener serves postAward, whose message the base
		// handleMessage turns into a coin popup. It binds to the Looper of the thread that first
		// calls getInstance.
		listener = new CoinListener(c, false) {
			
			@Override
			protected void onReady() {
			}
			
			@Override
			protected void onError() {
			}
			
			@Override
			protected void onBalance(int balance) {
			}
		};
	     new ConnectThread(c).start();
	}
	
	// singleton pattern
	public static CoinManager getInstance(Context c){
		// Only the first call's Context is used; later arguments are ignored.
		if(instance==null){
			instance = new CoinManager(c);
		}
		return instance;
	}
	
	
	public static void drawCoinCount(GameView gameView, int currency){			
		// The popup's alignment depends on whether the activity reports ready, and its label is
		// the amount just awarded.
		boolean centered = gameView.isActivityReady();
		
		FadingButton button = new FadingButton(gameView); 
		button.layout(gameView.getWidth(), gameView.getHeight(), 0);
		button.setAlignment(12, centered ? 1 : 0, -11);
		button.anchorLeft();
		button.offsetLeft();
		button.setLabel(""+currency);
		button.setIcon(gameView.getResources().getDrawable(R.drawable.coin_add_icon), true);
		button.pulse();					
		
		
	}
	
	private void awardPendingCoins(){
		 if(pendingCoins != 0){
			   // The amount is copied before the request so that only it is subtracted on success:
			   // with 10 pending, a failed award of 5 arriving meanwhile leaves 15 - 10 = 5
			   // pending. On failure nothing changes and the coins wait for the next retry.
			   int amount = pendingCoins;		
			  Tapjoy.awardCurrency(amount, new TJAwardCurrencyListener() {
		            @Override
		            public void onAwardCurrencyResponse(final String currencyName, final int balance) {
		            	coinBalance = balance;
		            	pendingCoins-=amount;			            	
			            listener.postAward(amount);
		            }
		            
		            @Override
		            public void onAwardCurrencyResponseFailure(String error) {
		   
		            }
		        });
		   }
	}
	
	protected void requestContent(){
		PlacementRequestThread thread = new PlacementRequestThread();
		thread.start();
	}
	
	/**
	 * On success the server balance replaces coinBalance, earlier failures are retried and the
	 * popup is posted; on failure the amount joins pendingCoins.
	 */
	public void awardCoins(final int amount){	
		  Tapjoy.awardCurrency(amount, new TJAwardCurrencyListener() {
	            @Override
	            public void onAwardCurrencyResponse(final String currencyName,final int balance) {
	            	coinBalance = balance;
	            	awardPendingCoins();
	            	listener.postAward(amount);
	            }
	            
	            @Override
	            public void onAwardCurrencyResponseFailure(String error) {
	   		    	 pendingCoins += amount;
	            }
	        });
		}
	
	public void saveCoins(SavedGame holder){
		// Only the pending amount is persisted; the balance itself is not saved here.
		holder.setPendingCoins(pendingCoins);
	}
	
	public void fetchBalance(final CoinListener call){
	    Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
	        @Override
	        public void onGetCurrencyBalanceResponse(final String currencyName, final int balance) {
	        	coinBalance = balance;
	        	// call may be null, as in the placement callbacks; the failure path below calls
	        	// onError directly instead of posting a message.
	        	if(call!=null){
	        		call.postBalance(coinBalance); // hand the received value to the UI thread
	        	}
	        	awardPendingCoins();	
	        }
	        @Override
		    public void onGetCurrencyBalanceResponseFailure(String error) { 
		    	if(call!=null){
		    		call.onError();
		    	}
			 }
	    });

	}
	
	public boolean spendCoins(final int amount, final CoinListener callback){		
	   if(amount>coinBalance) return false;
	 
	   // Deducted locally before the server answers, and given back if the spend fails. true
	   // only means the request was sent.
	   coinBalance -= amount;
			Tapjoy.spendCurrency(amount, new TJSpendCurrencyListener() {
				// On success the server balance goes to the callback while coinBalance keeps the
				// local deduction; onReady runs directly, before the posted balance is handled.
				CoinListener listener = callback;
				 @Override
			        public void onSpendCurrencyResponse(String currencyName, int balance) {
					 	if(listener!=null){
					 		listener.onReady();
					 		listener.postBalance(balance);
					 	}
						awardPendingCoins();
			        }	
				 @Override
			        public void onSpendCurrencyResponseFailure(String error) {
					 	coinBalance += amount;
					 	if(listener!=null){
					 		listener.onError();	
					 	}					 					
			        }
			});
	    return true;
	}
	
	public  CoinListener getListener(){
		return listener;
	}
	
    public void connectTapjoy(Context c){
		Tapjoy.connect(c, "YOUR_TAPJOY_SDK_KEY", new Hashtable(), new TJConnectListener() {
            @Override
            public void onConnectSuccess() {  
            	// Currency earned through Tapjoy content is shown as a coin popup through the
            	// shared listener.
            	Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener(){

					@Override
					public void onEarnedCurrency(String currencyName,int amount) {
						getListener().postAward(amount);
					}
            		
            	});
            	
                placement = Tapjoy.getPlacement("AddCoins", new TJPlacementListener() {
                	 @Override
                	    public void onContentShow(TJPlacement placement) {
                	    }
                	    @Override
                	    public void onContentDismiss(TJPlacement placement) {
                	    	// After content is dismissed, a fresh request is made so showPlacement
                	    	// has content next time, and the balance is refreshed.
                	    	requestContent();
                	    	fetchBalance(null);
                	    }
                	    @Override
                	    public void onRequestSuccess(TJPlacement placement) {
                	    }
                	    @Override
                	    public void onRequestFailure(TJPlacement placement, TJError error) {

                	    }
                	    @Override
                	    public void onContentReady(TJPlacement placement) {
                	    }

						@Override
						public void onPurchaseRequest(TJPlacement placement,
								TJActionRequest request, String productId) {
							fetchBalance(null);
							
						}

						@Override
						public void onRewardRequest(TJPlacement placement,
								TJActionRequest request, String itemId,
								int quantity) {
							fetchBalance(null);
							
						}
                	});
                if(Tapjoy.isConnected()){
                	requestContent();
                }
                fetchBalance(null);
            }
            @Override
            public void onConnectFailure() {
            }
		});
	}
    
	public void loadCoins(SavedGame holder){
		// Overwrites pendingCoins, so it must run before any award fails, or that failed amount is
		// lost.
		pendingCoins = holder.getPendingCoins();
	}
	
	public int getCoinBalance(){
		return coinBalance; 
	}
	
	public String getBalanceText(){
		// e.g. 42 gives "42", and -1 gives "???".
		return coinBalance>=0 ? ""+getCoinBalance() : "???";
	}

	/**
	 * Null until connect succeeds; the request thread and showPlacement both check it.
	 */
	TJPlacement placement;
	
    class PlacementRequestThread extends Thread {
		@Override
		public void run() {
			if(placement!=null){
				placement.requestContent();
			}
		}
	};
	
	class ConnectThread extends Thread {
		protected Context context;
		public ConnectThread(Context c){
			context = c;
		}
		
		@Override
		public void run() {
			connectTapjoy(context);
		}
	}
	
	
    public void showPlacement(){
    	// Does nothing until requested content has loaded.
    	if(placement != null && placement.isContentReady()){
    		placement.showContent();
    	}
    }
	
}
