/*
 * Plays pieces on a board and checks several behaviours. Neighbours join when dropped close at the
 * same angle; pinch zooms unless the zoom lock is on. Pieces turn by two fingers, a button or a
 * double tap, and the tests also cover the preview, off-screen markers, undo and redo, and the
 * orientation chosen by the image. Tests start a level with host.play, take an isolated
 * east-neighbour pair from host.pair, and drag pieces to world points that GameHost turns into
 * screen points.
 */
package com.sytevan.hardpuzzlehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	@Test
	public void aPieceDroppedBesideItsNeighbourJoinsItAndTheDeviceVibrates() {
		GameHost host = new GameHost();
		host.play(1, 0);
		Piece[] pair = host.pair();
		Piece east = pair[1];
		// The target is the piece's solved-image place beside its east neighbour, offset by (3,
		// 2); the piece still joins and snaps to the exact offset, to 0.01.
		host.drag(pair[0], east.getX() - (east.homeX - pair[0].homeX) + 3, east.getY() + 2);
		assertSame(east.getGroup(), pair[0].getGroup());
		assertEquals(east.getX() - (east.homeX - pair[0].homeX), pair[0].getX(), 0.01f);
		Vibrator vibrator = (Vibrator)host.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void aPieceAtAnotherAngleOrTooFarDoesNotJoin() {
		GameHost host = new GameHost();
		host.play(1, 2);
		Piece[] pair = host.pair();
		Piece east = pair[1];
		east.tween.reset(0);
		// Difficulty 2 allows rotation; at 90 degrees against the neighbour's 0, the piece does
		// not join even at the exact offset.
		pair[0].tween.reset(90);
		host.drag(pair[0], east.getX() - (east.homeX - pair[0].homeX), east.getY());
		assertFalse(east.getGroup() == pair[0].getGroup());

		pair[0].tween.reset(0);
		// Back at angle 0 but half a piece width too far west, the piece still stays apart.
		host.drag(pair[0], east.getX() - (east.homeX - pair[0].homeX) - pair[0].getWidth() / 2, east.getY());
		assertFalse(east.getGroup() == pair[0].getGroup());
	}

	/**
	 * Two fingers 50 px apart, the second moved to x.
	 */
	private static void pinch(GameHost host, float x) {
		// The fingers start 50 px apart; moving the second to x makes the gap x - 100, so x = 200
		// doubles it to a scale of 2.
		host.touch(MotionEvent.ACTION_DOWN, 100, 100);
		host.touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 150, 100);
		host.touch(MotionEvent.ACTION_MOVE, 100, 100, x, 100);
		host.touch(MotionEvent.ACTION_UP, 100, 100);
	}

	@Test
	public void pinchZoomsUnlessLocked() {
		GameHost host = new GameHost();
		host.play(1, 0);
		pinch(host, 200);
		assertEquals(2, host.view.getScale(), 0.01f);

		// Button 2 locks the scale and brings up button 1; a later pinch to 250 leaves the scale
		// at 2, and tapping 1 unlocks it again.
		host.tap(2);
		assertTrue(host.view.isScaleLocked());
		assertTrue(host.shown(1));
		pinch(host, 250);
		assertEquals(2, host.view.getScale(), 0.01f);
		host.tap(1);
		assertFalse(host.view.isScaleLocked());
	}

	@Test
	public void twoFingersTheButtonAndASecondTapTurnThePieceWhereTheDifficultyAllows() {
		GameHost host = new GameHost();
		host.play(1, 2);
		Piece piece = host.pair()[0];
		piece.tween.reset(0);
		float x = host.screenX(piece.getX()), y = host.screenY(piece.getY());
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		// The second finger starts 60 px right of the first and moves to 60 px below it, a quarter
		// turn that leaves the piece at 90 degrees.
		host.touch(MotionEvent.ACTION_POINTER_DOWN, x, y, x + 60, y);
		host.touch(MotionEvent.ACTION_MOVE, x, y, x, y + 60);

		host.touch(MotionEvent.ACTION_UP, x, y);
		assertEquals(90, piece.tween.getValue(), 0.01f);

		assertTrue(host.shown(3));
		// Button 3, shown at this difficulty, brings the piece from 90 back to 0.
		host.tap(3);
		assertEquals(0, piece.tween.getValue(), 0.01f);

		// With the rotation-by-tap flag set, two taps on the piece turn it to 90 after 500 ms of
		// frames.
		GameSettings.getInstance(host.activity).rotationFlags[2] = true;
		host.tapBoard(x, y);
		host.tapBoard(x, y);
		host.frames(500);
		assertEquals(90, piece.tween.getValue(), 0.01f);

		// At difficulty 0 button 3 stays hidden.
		host.play(1, 0);
		assertFalse(host.shown(3));
	}

	@Test
	public void previewShowsTheWholeImageAndMarkersShowPiecesOffScreen() {
		GameHost host = new GameHost();
		host.play(1, 0);
		host.tap(0);
		assertTrue(host.view.isPreviewing());
		host.tap(0);
		assertFalse(host.view.isPreviewing());

		Piece piece = host.board().getFirstPiece();
		// Dragging the first piece's group to (5000, 5000) puts it off screen, so after a frame
		// the board has a marker texture.
		piece.getGroup().drag(5000, 5000, 0, piece);
		host.frames(100);
		assertNotNull(host.board().markerTexture);
	}

	@Test
	public void undoAndRedoMoveThePieceBackAndForthWithHistoryOn() {
		GameHost host = new GameHost();
		host.play(1, 2);

		// Button 4 turns history on; after a drag by (-20, -30), button 3 puts the piece back at
		// its start and button 0 moves it again.
		host.tap(4);
		assertTrue(GameSettings.getInstance(host.activity).historyEnabled);
		Piece piece = host.pair()[0];
		float x = piece.getX(), y = piece.getY();
		host.drag(piece, x - 20, y - 30);
		host.tap(3);
		assertEquals(x, piece.getX(), 0.01f);
		assertEquals(y, piece.getY(), 0.01f);
		host.tap(0);
		assertEquals(x - 20, piece.getX(), 0.01f);
		assertEquals(y - 30, piece.getY(), 0.01f);
	}

	@Test
	public void orientationFollowsTheImageShape() {
		GameHost host = new GameHost();
		host.play(1, 0);
		// Level 1 requests landscape orientation and level 2 portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
		host.play(2, 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
	}
}
