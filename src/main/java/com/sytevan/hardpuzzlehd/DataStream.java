/*
 * Wraps one RandomAccessFile on scores.dat in the app's files directory: an open call sets it,
 * readInt and writeInt pass through to it as four-byte ints, and close ends it.
 */
package com.sytevan.hardpuzzlehd;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * ScoreStore's file. Writes go straight to the file; the store closes it when done.
 */
public class DataStream
{
	private static final String FILE_NAME = "scores.dat";
	private RandomAccessFile file;

	public boolean openForWrite(Context context) {
		try {
			file = new RandomAccessFile(new File(context.getFilesDir(), FILE_NAME), "rw");
			// Mode "rw" keeps any old bytes, so truncating here makes each write start the file
			// afresh.
			file.setLength(0);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean openForRead(Context context) {
		try {
			file = new RandomAccessFile(new File(context.getFilesDir(), FILE_NAME), "r");
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void writeInt(int value) throws IOException {
		file.writeInt(value);
	}

	/**
	 * Throws EOFException when fewer than four bytes remain.
	 */
	public int readInt() throws IOException {
		return file.readInt();
	}

	/**
	 * Does nothing if no open call succeeded; an error while closing is dropped.
	 */
	public void close() {
		try {
			if (file != null)
				file.close();
		} catch (IOException e) {
		}
	}
}
