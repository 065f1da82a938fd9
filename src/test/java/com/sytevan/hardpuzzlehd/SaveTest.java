/*
 * Checks that a game paused mid-play comes back as it was, that older save formats still load, and
 * that the scores file hides its values yet reads them back. The first test saves each piece's
 * place, tween value and group size with places(), restarts the host, continues, and compares the
 * two. loadOldFormat writes a save file by hand, then loads it through GameProgress. The last
 * three tests write or read scores.dat directly, then call LevelTable.init to reload it.
 */
package com.sytevan.hardpuzzlehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	/**
	 * Keys each piece by its home cell, so that two boards can be compared piece by piece whatever
	 * their list order. It records four values per piece: x, y, tween value and group size.
	 */
	private static Map<String, float[]> places(List<Piece> pieces) {
		Map<String, float[]> places = new HashMap<String, float[]>();
		for (Piece piece : pieces)
			places.put(piece.homeX + "," + piece.homeY, new float[] { piece.getX(), piece.getY(), piece.tween.getValue(), piece.getGroup().pieces.length });
		return places;
	}

	@Test
	public void continueBringsBackThePuzzleAsItWasSavedOnPause() {
		GameHost host = new GameHost();
		host.play(1, 2);
		Piece[] pair = host.pair();
		// Puts pair[0] at pair[1]'s place, less the gap between their homes: with homes 100 apart
		// in x, pair[0] lands 100 left of pair[1], where the two join.
		host.drag(pair[0], pair[1].getX() - (pair[1].homeX - pair[0].homeX), pair[1].getY());
		assertSame(pair[0].getGroup(), pair[1].getGroup());
		// the others far apart, so that none joins another when the game is restored
		int k = 0;
		for (Piece piece : host.pieces())
			if (piece.getGroup().pieces.length == 1)
				host.isolate(piece, 500 * k++, 3000);
		// A pan that is not zero makes the restore check cover the board's pan as well as the
		// pieces.
		host.board().panXAnim.reset(25);
		host.board().panYAnim.reset(-15);
		host.frames(4000);
		Map<String, float[]> saved = places(host.pieces());
		// With the file gone, the save found after the restart can only have been written during
		// the restart.
		host.activity.deleteFile(SavedGame.FILE_NAME);
		long elapsed = host.progress().getElapsedTime();
		host = host.restart();
		assertTrue(host.progress().hasSavedGame());
		// Control 7 continues the saved game; the level and difficulty that were played must come
		// back.
		host.tap(7);
		assertEquals(1, host.progress().level);
		assertEquals(2, host.progress().difficulty);
		for (Map.Entry<String, float[]> place : places(host.pieces()).entrySet())
			for (int i = 0; i < 4; i++)
				assertEquals(place.getKey(), saved.get(place.getKey())[i], place.getValue()[i], 0.01f);
		assertEquals(25, host.board().panXAnim.getValue(), 0);
		assertEquals(-15, host.board().panYAnim.getValue(), 0);
		// The restored timer starts from the saved time, not from zero.
		assertTrue(host.progress().getElapsedTime() >= elapsed);
	}

	/**
	 * A saved game of the 3 x 3 grid of level 1, piece k at (100k, 50k), written in an older format.
	 */
	private static GameProgress loadOldFormat(int version) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		GameHost.forgetSingletons();
		LevelTable.init(context);
		DataOutputStream file = new DataOutputStream(context.openFileOutput(SavedGame.FILE_NAME, Context.MODE_PRIVATE));
		// The header is the version, then 7, read back as pending coins, then 12000, read back as
		// elapsed ms, then the 3 x 3 grid.
		file.writeInt(version);
		file.writeInt(7);
		file.writeInt(12000);
		file.writeInt(3);
		file.writeInt(3);
		// Only version 3 and later have this boolean, so version 2 files are one byte shorter.
		if (version >= 3)
			file.writeBoolean(false);
		for (int k = 0; k < 9; k++) {
			file.writeFloat(100 * k);
			file.writeFloat(50 * k);
			file.writeFloat(0);
		}
		file.close();
		GameProgress progress = GameProgress.getInstance(context);
		progress.continueGame(context, 1, 0);
		assertEquals(12000, progress.getElapsedTime(), 100);
		assertEquals(7, CoinManager.getInstance(context).pendingCoins);
		// These formats carry no pan, so it stays at 0.
		assertEquals(0, progress.getBoard().panXAnim.getValue(), 0);
		return progress;
	}

	@Test
	public void olderSaveFormatsLoadWithoutTheFieldsTheyLack() throws IOException {
		for (int version : new int[] { 2, 3 }) {
			List<Piece> pieces = GameHost.pieces(loadOldFormat(version).getBoard());
			assertEquals(9, pieces.size());
			for (Piece piece : pieces)
				if (piece.neighbors[0] != null && piece.neighbors[1] != null && piece.neighbors[2] != null && piece.neighbors[3] != null) {
					// the middle one; the pieces were saved row by row: k = column + 3 * row
					assertEquals(400, piece.getX(), 0);
					assertEquals(200, piece.getY(), 0);
				}
		}
	}

	@Test
	public void scoresAndUnlockedLevelsRoundTripThroughAMaskedFile() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		LevelTable.init(context);
		LevelTable table = LevelTable.getInstance();
		table.scores.setScore(0, 2, 7, 65432);
		table.unlockLevel(2, 5, context);
		byte[] file = Files.readAllBytes(new File(context.getFilesDir(), "scores.dat").toPath());
		byte[] plain = ByteBuffer.allocate(4).putInt(65432).array();
		// Every 4-byte window is read as a big-endian int; none may hold 65432 as written, so the
		// stored score must be masked.
		for (int i = 0; i + 4 <= file.length; i++)
			assertFalse(ByteBuffer.wrap(file, i, 4).getInt() == 65432 && file[i + 3] == plain[3]);

		// Reloading from the file shows that the masking is undone on load.
		LevelTable.init(context);
		assertEquals(65432, LevelTable.getInstance().scores.getScore(0, 2, 7));
		assertEquals(5, LevelTable.getInstance().getUnlockedLevel(2));
		// Difficulty 3 was never touched and keeps only its first level unlocked.
		assertEquals(1, LevelTable.getInstance().getUnlockedLevel(3));
	}

	@Test
	public void unmaskedTimesOfTheOldFormatUnderThreeSecondsAreDropped() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		DataOutputStream file = new DataOutputStream(context.openFileOutput("scores.dat", Context.MODE_PRIVATE));
		file.writeInt(4);
		file.writeInt(1);
		file.writeInt(3);
		file.writeInt(1);
		file.writeInt(1);
		file.writeInt(2);
		file.writeInt(2500);
		file.writeInt(45000);
		file.close();
		LevelTable.init(context);
		assertEquals(3, LevelTable.getInstance().getUnlockedLevel(0));
		// The 2500 ms time, under three seconds, comes back as 0, while the 45000 ms time is kept.
		assertEquals(0, LevelTable.getInstance().scores.getScore(0, 0, 0));
		assertEquals(45000, LevelTable.getInstance().scores.getScore(0, 0, 1));
	}

	@Test
	public void aScoresFileCutShortLeavesATableThatTakesNewTimes() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		DataOutputStream file = new DataOutputStream(context.openFileOutput("scores.dat", Context.MODE_PRIVATE));
		// These seven ints end the file early.
		for (int value : new int[] { 4, 1, 3, 2, 1, 1, 45000 })
			file.writeInt(value);
		file.close();
		LevelTable.init(context);
		// Even after a short read, a new time can be set and read back.
		LevelTable.getInstance().scores.setScore(1, 0, 0, 50000);
		assertEquals(50000, LevelTable.getInstance().scores.getScore(1, 0, 0));
	}
}
