/*
 * Stores tournament progress as 39 raw bytes. Most fields are static, so loading a record
 * overwrites state that every instance shares. The team arrays have eight, four and two slots, and
 * each has a teamsOut counterpart of the same size. initializeFromByteArray and toByteArray use
 * identical offsets, so both must change together. vibration, gameFinished and lastPlayedLevel are
 * not stored.
 */
package menu;

import framework.utils.rms.IRMSRecord;

public final class RMSTournament implements IRMSRecord{
	public static final int MULTIPLE_VOLUME = 20;
	public static final int DEFAULT_VOLUME = 3;

	public int recordId;
	private byte byte1=0;

	private byte byte2=0;

	private byte music=0;
	/**
	 * gameFinished
	 */
	private byte gameFinished=0;
	/**
	 * lastPlayedLevel
	 */
	private byte lastPlayedLevel=0;
	public static byte[] team=new byte[8];
	public static byte[] teamsPhaze2=new byte[4];
	public static byte[] teamsPhaze3=new byte[2];
        public static byte[] teamsOut=new byte[8];
	public static byte[] teamsOut2=new byte[4];
	public static byte[] teamsOut3=new byte[2];

	public static byte currentTeam;

	/**
	 * vibration
	 */
	public boolean vibration;

	public static byte nextOpponent;

	public static byte currentPhase;
	public static byte speed=1;
	public static byte time=3;
        public static byte winGame=0;
	public static byte goalPlayer=0;
	public static byte goalEnemy=0;

	public RMSTournament()
	{
	}

	/**
	 * teamsOut2 and teamsOut3 are cleared inside the loops over teamsPhaze2 and teamsPhaze3, which
	 * works only while each pair has equal lengths.
	 */
	public RMSTournament(byte byte1, byte byte2, byte music, byte gameFinished)
	{
		this.byte1=byte1;
		this.byte2=byte2;
		this.music=music;
		for(int i=0;i<team.length;i++) team[i]=0;
		for(int i=0;i<teamsPhaze2.length;i++) {teamsPhaze2[i]=0;teamsOut2[i]=0;}
		for(int i=0;i<teamsPhaze3.length;i++) {teamsPhaze3[i]=0;teamsOut3[i]=0;}
		
		for(int i=0;i<teamsOut.length;i++) teamsOut[i]=0;
		this.gameFinished=gameFinished;
		this.lastPlayedLevel=0;
                this.vibration=false;
		// This writes the static time, so it affects every instance.
		this.time=3;
	}

	/**
	 * bytes needs at least 39 entries, or an ArrayIndexOutOfBoundsException follows. Offsets:
	 * header 0-7, team 8-15, teamsPhaze2 16-19, teamsPhaze3 20-21, teamsOut 22-29, teamsOut2
	 * 30-33, teamsOut3 34-35, then winGame, goalPlayer and goalEnemy at 36-38.
	 */
	public IRMSRecord initializeFromByteArray(byte[] bytes) {
	byte1=bytes[0];
	byte2=bytes[1];
	music=bytes[2];
	nextOpponent=bytes[3];
	speed=bytes[4];
	currentTeam=bytes[5];
	currentPhase=bytes[6];
	time=bytes[7];

        for(int i=0;i<team.length;i++) team[i]=bytes[i+8];
        for(int i=0;i<teamsPhaze2.length;i++) teamsPhaze2[i]=bytes[i+16];
	for(int i=0;i<teamsPhaze3.length;i++) teamsPhaze3[i]=bytes[i+20];
	for(int i=0;i<teamsOut.length;i++)teamsOut[i]=bytes[i+22];
        for(int i=0;i<teamsOut2.length;i++) teamsOut2[i]=bytes[i+30];
        for(int i=0;i<teamsOut3.length;i++) teamsOut3[i]=bytes[i+34];
        winGame=bytes[36];
	goalPlayer=bytes[37];
	goalEnemy=bytes[38];
        
	return null;
    }
    public byte[] toByteArray()
	{
		// Lists the values in exactly the order that initializeFromByteArray reads them.
		byte[] ret=new byte[] {byte1,byte2,music,nextOpponent,speed,currentTeam,currentPhase,time,
                                        team[0],team[1],team[2],team[3],team[4],team[5],team[6],team[7],
                                        teamsPhaze2[0],teamsPhaze2[1],teamsPhaze2[2],teamsPhaze2[3],teamsPhaze3[0],teamsPhaze3[1],
					teamsOut[0],teamsOut[1],teamsOut[2],teamsOut[3],teamsOut[4],teamsOut[5],teamsOut[6],teamsOut[7],
                                        teamsOut2[0],teamsOut2[1],teamsOut2[2],teamsOut2[3],teamsOut3[0],teamsOut3[1],winGame,goalPlayer,goalEnemy};

		return ret;
	}

	public void setId(int id) {
	this.recordId=id;
    }

    public int getId() {
	return this.recordId;
    }

}
