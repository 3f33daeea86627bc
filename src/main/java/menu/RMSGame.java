/*
 * Holds one saved match in static fields that every instance shares: the two scores, both teams,
 * the map number, the ball position in fixed point, two time values, winGame and six x/y pairs of
 * team coordinates. The three-argument constructor resets this state for a new match. toByteArray
 * and initializeFromByteArray write and read the fields in one fixed order through data streams,
 * so the two must always change together. Only recordId belongs to the instance.
 */
package menu;

import framework.math.FP;
import framework.utils.rms.IRMSRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import root.GoolGlobals;

public class RMSGame implements IRMSRecord {

    public int recordId;

    public RMSGame()
    {
	
    }
    /**
     * Every assignment here writes to the static fields, so creating a game replaces any state
     * loaded earlier.
     */
    public RMSGame(byte currentPlayerTeam,byte currentOpponentTeam,byte currentMapNr)
    {
	RMSGame.currentPlayerTeam=currentPlayerTeam;
	RMSGame.currentOpponentTeam=currentOpponentTeam;
	RMSGame.currentMapNr=currentMapNr;
	score[0]=0;
	score[1]=0;
	
	// Puts the ball at the pitch centre: half the width plus the pitch origin, moved into fixed
	// point by FP.SHIFT, so a width of 200 at x 10 gives 110 before the shift.
	ball_fp_x=( (GoolGlobals.PITCH_WIDTH >> 1) + GoolGlobals.PITCH_X ) << FP.SHIFT;
	ball_fp_y=( (GoolGlobals.PITCH_HEIGHT >> 1) + GoolGlobals.PITCH_Y ) << FP.SHIFT;
	// matchTime is scaled by 60000, so a matchTime of 3 stores 180000.
	time=60000*GoolGlobals.matchTime;
	currTime=0;
	winGame=GoolGlobals.winGame;
	for (int i=0; i<6; i++) team_fp_x[i]=0;
	for (int i=0; i<6; i++) team_fp_y[i]=0;
    }
    public IRMSRecord initializeFromByteArray(byte[] bytes) {
		try
		{
			ByteArrayInputStream bais=new ByteArrayInputStream(bytes);
			DataInputStream dis=new DataInputStream(bais);
			
			// Reads the layout toByteArray writes. Any read failure, including an array shorter
			// than that layout, ends as the RuntimeException below.
			score[0]=dis.readByte();
			score[1]=dis.readByte();
			currentPlayerTeam=dis.readByte();
			currentOpponentTeam=dis.readByte();
			currentMapNr=dis.readByte();
			ball_fp_x=dis.readInt();
			ball_fp_y=dis.readInt();
			time=dis.readLong();
			currTime=dis.readLong();
			winGame=dis.readInt();
			for (int i=0; i<6; i++) team_fp_x[i]=dis.readInt();
			for (int i=0; i<6; i++) team_fp_y[i]=dis.readInt();
			bais.close();
			dis.close();
		}
		catch(Exception e)
		{
			throw new RuntimeException("Record initialising failed");
		}
		return null;
    }
    public byte[] toByteArray() {
		try
		{
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos =new DataOutputStream(baos);
			
			// Layout is five bytes, two ints, two longs, one int and twelve ints: 81 bytes in all.
			dos.writeByte(score[0]);
			dos.writeByte(score[1]);
			dos.writeByte(currentPlayerTeam);
			dos.writeByte(currentOpponentTeam);
			dos.writeByte(currentMapNr);
			dos.writeInt(ball_fp_x);
			dos.writeInt(ball_fp_y);
			dos.writeLong(time);
			dos.writeLong(currTime);
			dos.writeInt(winGame);
			for (int i=0; i<6; i++) dos.writeInt(team_fp_x[i]);
			for (int i=0; i<6; i++) dos.writeInt(team_fp_y[i]);
			// DataOutputStream writes each value straight into baos without buffering, so the
			// array is complete here without a flush.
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

	public void setId(int id) {
		recordId=id;
	}
	public int getId() {
		return recordId;
	}

	public static byte[] score=new byte[2];
        public static byte currentPlayerTeam=0;
	public static byte currentOpponentTeam=0;
	public static byte currentMapNr=0;
        public static int ball_fp_x,ball_fp_y;
	public static long time,currTime;
	public static int winGame=0;
        public static int[] team_fp_x=new int[6], team_fp_y=new int[6];
}
