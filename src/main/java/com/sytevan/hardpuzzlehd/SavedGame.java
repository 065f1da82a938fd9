package com.sytevan.hardpuzzlehd;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The saved game: its format version and the coins still to be awarded, then what the game writes.
 * Version 3 added the padding flag after the grid size, version 4 the pan.
 */
public class SavedGame
{
	static final String FILE_NAME = "game.sav";
	static final int VERSION = 4;

	private final Context context;
	private int version = VERSION;
	private int pendingCoins;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);
	private DataInputStream in;

	/**
	 * A saved game to write; save puts it in the file.
	 */
	public SavedGame(Context context) {
		this.context = context;
	}

	/**
	 * The saved game in the file, or null when there is none.
	 */
	public static SavedGame load(Context context) {
		try {
			byte[] data = new byte[(int)context.getFileStreamPath(FILE_NAME).length()];
			DataInputStream file = new DataInputStream(context.openFileInput(FILE_NAME));
			file.readFully(data);
			file.close();
			SavedGame holder = new SavedGame(context);
			holder.in = new DataInputStream(new ByteArrayInputStream(data));
			holder.version = holder.in.readInt();
			holder.pendingCoins = holder.in.readInt();
			return holder;
		} catch (IOException e) {
			return null;
		}
	}

	public void save() {
		try {
			DataOutputStream file = new DataOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			file.writeInt(version);
			file.writeInt(pendingCoins);
			bytes.writeTo(file);
			file.close();
		} catch (IOException e) {
			Log.e("Gr8Puzzle", "game not saved", e);
		}
	}

	public void writeInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void writeBoolean(boolean value) {
		try {
			out.writeBoolean(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void writeFloat(float value) {
		try {
			out.writeFloat(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int readInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public float readFloat() {
		try {
			return in.readFloat();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Skips the flag written after the grid size.
	 */
	public void skipPadding() {
		try {
			in.readBoolean();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getVersion() {
		return version;
	}

	public Context getContext() {
		return context;
	}

	public void setPendingCoins(int coins) {
		pendingCoins = coins;
	}

	public int getPendingCoins() {
		return pendingCoins;
	}
}
