/*
 * Stores one high-score entry (level, nick, score) as an int, a length-prefixed modified UTF-8
 * string and an int. createStringFromRecords turns a list of entries into fixed-width text with
 * one line per entry: a two-digit label, two spaces, the nick, padding spaces, the score and a
 * newline.
 */
package menu;

import framework.utils.rms.IRMSRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class RMSHighscore implements IRMSRecord{
	public static final int NO_LEVEL = -1;

	public int recordId;
	public int level;
	public String nick;
	public int scores;

	public RMSHighscore()
	{
	}
	public RMSHighscore(int level,String nick,int scores)
	{
	    this.nick=nick;
	    this.scores=scores;
	    this.level=level;
	}
	public IRMSRecord initializeFromByteArray(byte[] bytes) {
		try
		{
			ByteArrayInputStream bais=new ByteArrayInputStream(bytes);
			DataInputStream dis=new DataInputStream(bais);

			level=dis.readInt();
			// readUTF pairs with writeUTF below. A null nick makes writeUTF throw, and that
			// surfaces as the RuntimeException there.
			nick=dis.readUTF();
			scores=dis.readInt();
			bais.close();
			dis.close();
		}
		catch(Exception e)
		{
			throw new RuntimeException("Record initialising failed");
		}
		return this;
	}
	public byte[] toByteArray()
	{
		try
		{

			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos =new DataOutputStream(baos);

			dos.writeInt(level);
			dos.writeUTF(nick);
			dos.writeInt(scores);
			byte[] novi=baos.toByteArray();
			baos.close();
			dos.close();

			return novi;
		}
		catch(Exception e)
		{
			throw new RuntimeException("Creating byte array from record failed");
		}
	}

	public int getId() {
		return recordId;
	}

	public void setId(int id) {
		recordId=id;
	}
	/**
	 * Every element of records must be an RMSHighscore with a non-null nick. An empty vector
	 * yields an empty buffer.
	 */
	public static StringBuffer createStringFromRecords(Vector records,int numOfCharsInLine, boolean timeHighscore)
	{
		StringBuffer gotString=new StringBuffer();
		StringBuffer nick=new StringBuffer();
		String scoresString=null;
		String levelString=null;
		int scoresLength=0,levelLength=0, numOfSpaces=0;
		for(int i=0;i<records.size();i++)
		{
			RMSHighscore record=(RMSHighscore)records.elementAt(i);

			//ako je highscore sastavljen od vise nivoa (leveli se) njihov ID se prikazuje
			if(record.level!=NO_LEVEL)
			{
				{
					levelString=Integer.toString(record.level);
					levelLength=levelString.length();
					// A one-digit level is zero-padded, so level 7 prints "07", and levelLength
					// becomes 2.
					if(levelLength>=2) gotString.append(levelString);
					else if(levelLength==1)
					{
						gotString.append("0");
						gotString.append(levelString);
						++levelLength;
					}
				}
			}
			//inace prikazuje se redni broj zapisa u nizu highscoreova
			else
			{
				// Without a level the 1-based position is the label, so i=0 prints "01" and i=9
				// prints "10".
				if(i<9) gotString.append("0");
				gotString.append(i+1);

				levelLength=2;
			}
			//medjuprostor between level
			gotString.append("  ");
			// levelLength now counts the label plus the two separator spaces.
			levelLength+=2;

			// scores is taken as seconds here; 125 gives min 2, sec 5 and the text "2.05".
			if(timeHighscore)
			{
				// scores is taken as seconds here; 125 gives min 2, sec 5 and the text "2.05".
				int min=record.scores/60;
				int sec=record.scores-(min*60);
				scoresString=Integer.toString(min)+(sec<10?".0":".")+Integer.toString(sec);

			}
			else scoresString=Integer.toString(record.scores);
			scoresLength=scoresString.length();

			//calculate how much space between nick and score
			numOfSpaces=numOfCharsInLine-record.nick.length()-scoresLength-levelLength;
			for(int j=0;j<numOfSpaces;j++) nick.append(" ");

			//ako ima blank karaktera na pocetku nicka oni se ne prikazuju
			int j=0;
			// Leading spaces of the nick are moved into the padding, so "  Bo" prints "Bo" with
			// two extra padding spaces and the line width stays the same. The last character is
			// never stripped.
			while((j<record.nick.length()-1) && record.nick.charAt(j)==' ')
			{
				nick.append(" ");
				j++;
			}
			gotString.append(record.nick.substring(j));
			gotString.append(nick);

			gotString.append(scoresString);
			gotString.append("\n");

			// The padding buffer is reused for every record, so it is emptied before the next
			// line.
			nick.delete(0, nick.length());
		}
		return gotString;
	}
}
