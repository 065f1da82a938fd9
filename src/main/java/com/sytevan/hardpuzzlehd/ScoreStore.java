/*
 * Keeps time tables in a jagged long array, together with a small counters array, and grows the
 * array as needed when a score is written. save writes format 5: the version code, then the
 * counters, then each dimension's length followed by its values, with each value XORed with the
 * next number from a Random seeded by that code. load reverses this for any format up to 5. Files
 * older than format 5 hold plain values, and any of those under 3000 are read as 0. On any error
 * load restores the constructor's empty tables and returns false.
 */
package com.sytevan.hardpuzzlehd;

import android.content.Context;

import java.util.Random;

/**
 * Scores indexed [table][difficulty][level]. Out-of-range or missing entries read as 0.
 */
public class ScoreStore
{
	/**
	 * Six counters, each starting at 1, are saved and loaded along with the scores.
	 */
	int[] counters = { 1, 1, 1, 1, 1, 1 };
	long[][][] scores = new long[2][][];
	/**
	 * Starts with 2 tables of 5 difficulties, each holding one level, all 0.
	 */
	ScoreStore()
	{
		for (int i = 0; i < scores.length; i++)
		{
			scores[i] = new long[5][];
			for (int j = 0; j < scores[i].length; j++)
				scores[i][j] = new long[1];
		}
	}
	
	long getScore(int table, int difficulty, int level)
	{
		if (scores.length <= table || scores[table] == null ||
			scores[table].length <= difficulty || scores[table][difficulty] == null ||
			scores[table][difficulty].length <= level)
			return 0;
		return scores[table][difficulty][level];
	}
	/**
	 * Grows whichever dimension is too short and keeps existing values. Each new table gets 5
	 * difficulties of 1 level, and each new difficulty gets level+1 levels.
	 */
	void setScore(int table, int difficulty, int level, long value)
	{
		if (scores.length <= table ||
			scores[table].length <= difficulty ||
			scores[table][difficulty].length <= level)
		{
			if (scores.length <= table)
			{
				long[][][] array2;
				array2 = scores;
				scores = new long[table + 1][][];
				System.arraycopy(array2, 0, scores, 0, array2.length);
				for (int j = array2.length; j <= table; j++)
				{
					scores[j] = new long[5][];
					for (int i = 0; i < scores[j].length; i++)
						scores[j][i] = new long[1];
				}
			}
			if (scores[table].length <= difficulty)
			{
				long[][] array2;
				array2 = scores[table];
				scores[table] = new long[difficulty + 1][];
				System.arraycopy(array2, 0, scores[table], 0, array2.length);
				for (int i = array2.length; i <= difficulty; i++)
					scores[table][i] = new long[level + 1];
			}
			// Example: on a fresh store, setScore(0, 2, 7, v) finds scores[0][2] with length 1,
			// grows it to 8 while keeping the old slot, then stores v at index 7.
			if (scores[table][difficulty].length <= level)
			{
				long[] array2;
				array2 = scores[table][difficulty];
				scores[table][difficulty] = new long[level + 1];
				System.arraycopy(array2, 0, scores[table][difficulty], 0,
					array2.length);
			}
		}
		scores[table][difficulty][level] = value;
	}
	void save(Context c)
	{
		DataStream stream = new DataStream();
		try
		{
			if (stream.openForWrite(c))
			{
				// Values are masked in write order, so load must draw from a Random with the same
				// seed in exactly the same order.
				stream.writeInt(5);
				stream.writeInt(VersionInfo.getVersionCode(c));
				// scores are masked with a sequence seeded by the version code
				Random random = new Random(VersionInfo.getVersionCode(c));
				stream.writeInt(counters.length);
				for (int i = 0; i < counters.length; i++)
					stream.writeInt(counters[i]);
				stream.writeInt(scores.length);
				for (int i = 0; i < scores.length; i++)
				{
					stream.writeInt(scores[i].length);
					for (int j = 0; j < scores[i].length; j++)
					{
						stream.writeInt(scores[i][j].length);
						for (int k = 0; k < scores[i][j].length; k++)
							stream.writeInt(((int)scores[i][j][k]) ^ random.nextInt());
					}
				}
			}
		} catch (Throwable t) {}
		finally { stream.close(); }
	}
	boolean load(Context c)
	{
		DataStream stream = new DataStream();
		try
		{
			if (!stream.openForRead(c))
				return false;
			int version = stream.readInt();
			// A newer format is refused and returns false before any field is changed.
			if (version > 5)
				return false;
			// format 5 stores the mask seed; older files hold plain values
			int magic = version >= 5 ? stream.readInt() : 0;
			// A seed above 0 switches on unmasking, and a negative unmasked value is clamped to 0.
			// A seed of 0 treats the values as plain: for example 2500 reads as 0 and 4000 stays
			// 4000.
			Random random = new Random(magic);
			int len = stream.readInt();
			// The counters array only grows; if the file holds fewer entries, the remaining
			// counters keep their current values.
			if (len > counters.length)
				counters = new int[len];
			for (int i = 0; i < len; i++)
				counters[i] = stream.readInt();
			len = stream.readInt();
			scores = new long[len][][];
			for (int i = 0; i < len; i++)
			{
				int len2 = stream.readInt();
				scores[i] = new long[len2][];
				for (int j = 0; j < len2; j++)
				{
					int len3 = stream.readInt();
					scores[i][j] = new long[len3];
					for (int k = 0; k < len3; k++)
					{
						scores[i][j][k] = stream.readInt();
						if (magic > 0)
							scores[i][j][k] = Math.max(0,
								scores[i][j][k] ^ random.nextInt());
						else if (scores[i][j][k] < 3000)
							scores[i][j][k] = 0;
					}
				}
			}
		} catch (Throwable t) { scores = new ScoreStore().scores; return false; }
		finally { stream.close(); }
		return true;
	}
}
