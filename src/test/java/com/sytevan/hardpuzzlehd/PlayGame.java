package com.sytevan.hardpuzzlehd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StatsServer;

/**
 * The README's start command: the game under Robolectric with the stats stand-in running. It taps
 * the button ids given in -Dtaps and prints, after each tap, the active screen and the buttons
 * shown with their labels.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {
	@Test
	public void play() throws Exception {
		StatsServer stats = StatsServer.start();
		GameHost host = new GameHost();
		print(host, "launch");
		for (String id : System.getProperty("taps", "").trim().split("[ ,]+")) {
			if (!id.isEmpty()) {
				host.tap(Integer.parseInt(id));
				print(host, "tap " + id);
			}
		}
		stats.stop();
	}

	private static void print(GameHost host, String step) {
		GameScreen screen = host.view.getActiveGameScreen();
		StringBuilder line = new StringBuilder(step + ": ");
		if (screen instanceof TitleScreen)
			line.append("title menu, state ").append(((TitleScreen)screen).state);
		else if (screen != null)
			line.append(screen.getClass().getSimpleName());
		else
			line.append("puzzle, ").append(GameProgress.getInstance(host.activity).getBoard().getPieceCount()).append(" pieces");
		line.append("\n  buttons:");
		for (int id = 0; id < MenuScreen.BUTTON_COUNT; id++) {
			if (host.shown(id)) {
				ButtonSprite button = host.view.getButton(id);
				line.append(" [").append(id).append("] ").append(button.label != null ? button.label : "icon");
			}
		}
		System.out.println(line);
	}
}
