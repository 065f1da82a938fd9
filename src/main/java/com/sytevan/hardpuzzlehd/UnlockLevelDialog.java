/*
 * Offers to unlock one level for coins. It shows the player's balance and the price, with either
 * an unlock button or a not-enough-coins message. Unlocking spends coins through the coin manager;
 * only its success callback unlocks the level, logs it and asks the level select screen to reload,
 * and a failure shows a pulsing error button on the game view. Another button opens the coin
 * manager's earning placement instead.
 */
package com.sytevan.hardpuzzlehd;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UnlockLevelDialog extends Dialog {
    int price;
    GameView gameView;
    TextView coinsText;
    TextView priceText;
    TextView notEnoughText;
    Button earnMoreButton;
    Button unlockButton;
    int difficulty;
    int level;
    /**
     * Set by the caller to be told to reload after a successful unlock; when left null, no reload
     * happens.
     */
    LevelSelectScreen callback = null;

    public UnlockLevelDialog(Context context, GameView gameView, int difficulty, int level) {
        super(context);

        this.difficulty = difficulty;
        this.level = level;
        this.gameView = gameView;

        setContentView(R.layout.unlock_level);
        setCanceledOnTouchOutside(true);

        setTitle(getContext().getResources().getString(R.string.unlock_level) + " " + level);

        earnMoreButton = findViewById(R.id.earn_more_free);
        earnMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.logEvent("button", "clicked", "dlgbtn_add_coins");
                addCoins();
                cancel();
            }
        });
        // The price lookup takes the level first, then the difficulty.
        price = BackgroundCache.getPrice(level, difficulty);

        coinsText = findViewById(R.id.num_coins);
        coinsText.setText(CoinManager.getInstance(context).getBalanceText());

        priceText = findViewById(R.id.unlock_price1);
        priceText.setText("" + price);

        notEnoughText = findViewById(R.id.not_enough_coins);
        unlockButton = findViewById(R.id.unlock_button);

        // The format string receives the price as its number.
        String unlockLabel = String.format(context.getString(R.string.unlock_for_d_coins_), price);
        unlockButton.setText(unlockLabel);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                unlockLevel();
                // cancel runs as soon as spendCoins returns, so the listener may receive the
                // result after the dialog has closed.
                cancel();
            }
        });

        int coins = CoinManager.getInstance(context).getCoinBalance();
        // Example: a price of 50 with 40 coins hides the unlock button and keeps the not-enough
        // text; with exactly 50 coins the unlock button stays.
        if (price > coins) {
            unlockButton.setVisibility(View.GONE);
        } else {
            notEnoughText.setVisibility(View.GONE);
        }
    }

    public static void addCoins() {
        // Called with a null context; if no manager comes back, nothing is shown.
        CoinManager manager = CoinManager.getInstance(null);
        if (manager != null) {
            manager.showPlacement();
        }
    }

    public void unlockLevel() {
        CoinManager.getInstance(getContext())
            .spendCoins(price, new CoinListener(getContext(), false) {

            @Override
            public void onReady() {
                LevelTable.getInstance().unlockLevel(difficulty, level, UnlockLevelDialog.this.getContext());
                Analytics.logLevelUnlocked(difficulty, level);
                if (callback != null) {
                    callback.reload();
                }
                UnlockLevelDialog.this.cancel();
            }

            @Override
            public void onBalance(int balance) {
                // no-op
            }

            @Override
            public void onError() {
                // The error appears as a button drawn on the game view and laid out to the view's
                // width and height, not inside the dialog.
                final FadingButton errorButton = new FadingButton(gameView);
                errorButton.layout(gameView.getWidth(), gameView.getHeight(), 0);
                errorButton.setAlignment(5, 2, 0, true);
                errorButton.anchorLeft();
                errorButton.offsetLeft();

                Resources res = gameView.getResources();
                errorButton.setText(res.getString(R.string.an_error_occured_during_unlocking_), true);
                errorButton.pulse();

                UnlockLevelDialog.this.cancel();
            }
        });
    }
}
