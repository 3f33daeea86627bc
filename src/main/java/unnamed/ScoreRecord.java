/*
 * Holds one score entry (rank, player name, time) as a Codec for RecordStoreUtil, serialized as an
 * int, a modified-UTF string and an int. fromBytes must read the fields in the same order toBytes
 * writes them. formatScoreTable lays a list of entries out as fixed-width text lines.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ScoreRecord implements Codec
{

	/**
	 * Store id, exposed through getState and setState.
	 */
	public int recordId;
	public String playerName;
	public int time;
	public int rank;

	public ScoreRecord()
	{
	}

	/**
	 * The score argument is stored as time.
	 */
	public ScoreRecord(int rank, String playerName, int score)
	{
		this.playerName = playerName;
		this.time = score;
		this.rank = rank;
	}

	public final Codec fromBytes(byte [] bytes)
	{
		try
		{
			ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
			DataInputStream dataIn = new DataInputStream(byteIn);
			// Reads in the same order toBytes writes: rank, name, time.
			this.rank = dataIn.readInt();
			this.playerName = dataIn.readUTF();
			this.time = dataIn.readInt();
			byteIn.close();
			dataIn.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException("Record initialising failed");
		}

		return this;
	}

	public final byte [] toBytes()
	{
		byte[] bytes;
		try
		{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(byteOut);
			dataOut.writeInt(this.rank);
			// A null playerName makes writeUTF throw, which is reported as the RuntimeException
			// below.
			dataOut.writeUTF(this.playerName);
			dataOut.writeInt(this.time);
			bytes = byteOut.toByteArray();
			byteOut.close();
			dataOut.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException("Creating byte array from record failed");
		}

		return bytes;
	}

	public final int getState()
	{
		return recordId;
	}

	public final void setState(int r)
	{
		recordId = r;
	}

	/**
	 * Builds one line per record: a rank label of at least two digits, two spaces, the name, space
	 * padding, then the time. Lines are padded toward rowMode characters. For example, with
	 * rowMode 20, rank 3, "Ann" and time 125 with dots, the line is "03  Ann" plus 9 spaces and
	 * "2.05", which is 20 characters.
	 */
	public static StringBuffer formatScoreTable(Vector records, int rowMode, boolean addDots)
	{
		ScoreRecord score_rc;
		StringBuffer buff = new StringBuffer();
		StringBuffer blends = new StringBuffer();
		int position;
		int l, i, j, blend;
		String s, spozycja;

		for (i = 0; i < records.size(); i++)
		{
			score_rc = (ScoreRecord) records.elementAt(i);
			if (score_rc.rank != -1)
			{
				spozycja = Integer.toString(score_rc.rank);
				l = spozycja.length();

				// Two or more digits are written as they are, so the padding counts what is there.
				if (l >= 2)
				{
					buff.append(spozycja);
				}
				else
				{
					if (l == 1)
					{
						buff.append("0");
						buff.append(spozycja);
						l = l + 1;
					}
				}
			}
			else
			{
				// A rank of -1 is replaced by the record's position in the list, counted from 1
				// and zero-padded below 10.
				if (i < 9)
				{
					buff.append("0");
				}

				buff.append(i + 1);

				l = 2;
			}
			buff.append("  ");
			l = l + 2;

			if (addDots == true)
			{
				// Time is in seconds. For example, 125 becomes "2.05", as seconds are zero-padded.
				position = score_rc.time / 60;
				int seconds = score_rc.time - (position * 60);
				s = Integer.toString(position) + (seconds < 10 ? ".0" : ".")+Integer.toString(seconds);			

			}
			else
			{
				s = Integer.toString(score_rc.time);
			}


			// Room left after the name, time and label; a negative result adds no padding, so
			// overlong lines grow past rowMode.
			blend = rowMode - score_rc.playerName.length() - s.length() - l;
			blends = new StringBuffer();
			for (j = 0; j < blend; j++)
			{
				blends.append(" ");
			}
			// leading spaces of the name are moved into the padding
			for (j = 0; j < score_rc.playerName.length() - 1 && score_rc.playerName.charAt(j) == ' '; j = j + 1)
			{
				blends.append(" ");
			}

			buff.append(score_rc.playerName.substring(j));
			buff.append(blends);
			buff.append(s);

			buff.append("\n");
		}

		return buff;
	}
}
