package menu;

import framework.utils.rms.IRMSRecord;
import framework.utils.rms.RMSUtils;

/**
 * Persisted as 20 raw bytes: byte1, byte2, music, sound, speed, firstTime, language, time, save,
 * seven nick bytes, continueGame, lastPlayedLevel, gameFinished, vibration. Several of these are
 * static and shared by all instances.
 */
public final class RMSSettings implements IRMSRecord{
	public static final int MULTIPLE_VOLUME = 20;
	public static final int DEFAULT_VOLUME = 3;
	
	public int recordId;
	/**
	 * byte1
	 * bit-7 - powerUpNames
	 * bit-5 - highlighting
	 * bit-4 - orientation
	 * bit-3 i bit-2 - difficulty
	 * bit-1 i bit-0 - ship
	 */
	private byte byte1=0;

	/**
	 * lastDiscoveredLevel
	 */
	private byte byte2=0;
	
	/**
	 * music
	 */
	private byte music=0;
	/**
	 * gameFinished
	 */
	private byte gameFinished=0;
	/**
	 * lastPlayedLevel
	 */
	private byte lastPlayedLevel=0;

	/**
	 * nick
	 */
	private byte nick[] = new byte[7];
	/**
	 * firstTime - 1 initially, 0 after setFirstTimeFalse
	 */
	public byte firstTime;
        /**
	 * vibration
	 */
	public boolean vibration;
        /*sound*/
	public static byte sound;
	/*language*/
	public static byte language;
	public static byte speed=1;
	public static byte time=3;
        public static byte save=0;
        public static byte continueGame=0;

	public RMSSettings()
	{
	}

	/**
	 * Also resets the static sound, time, language and continueGame for every instance.
	 */
	public RMSSettings(byte byte1, byte byte2, byte music, byte gameFinished)
	{
		this.byte1=byte1;
		this.byte2=byte2;
		this.music=music;
		for(int i=0;i<nick.length;i++) nick[i]=0;
		this.gameFinished=gameFinished;
		this.lastPlayedLevel=0;
                this.vibration=false;
                this.sound=1;
		this.firstTime=1;
		this.time=3;
		this.language=0;
                this.continueGame=0;
	}

	/**
	 * Writes the whole record to the "sett" store at once; the bit setters do not.
	 */
	public void setLastPlayedLevel(byte lpl){
		this.lastPlayedLevel = lpl;
		RMSUtils.updateRecord("sett", this);
	}
	public byte getlastPlayedlevel(){
		return lastPlayedLevel;
	}
	
	/**
	 * Copies n.length bytes, so an n longer than seven throws ArrayIndexOutOfBoundsException.
	 */
	public void setNick(byte []n){
		for(int i=0;i<n.length;i++) nick[i]=n[i];
	}
	public void getNick(byte []n){
		for(int i=0;i<n.length;i++) n[i]=nick[i];
	}
	public void setGameFinished(boolean is)
	{
		this.gameFinished=(byte) (is?1:0);
	}
	public boolean isGameFinished()
	{
		return (gameFinished!=0);
	}
	public void setPowerUpNames(byte powerUpNames)
	{
		// The bit is cleared before OR-ing; powerUpNames must be 0 or 1.
		this.byte1&=~(1 << 7);
		this.byte1|=(powerUpNames<<7);
                this.vibration=(powerUpNames!=0);
	}
	public byte getPowerUpNames()
	{
		// byte1 is signed, so with bit 7 set it is negative; masking with 128 after widening still
		// yields 1.
		return (byte)((this.byte1&128)>>7);
	}

	public void setHighlighting(byte high){
		this.byte1&=~(1 << 5);
		this.byte1|=(high<<5);
	}
	public byte getHighlighting(){
		return (byte)((this.byte1&32)>>5);
	}

	public void setOrientation(byte orien)
	{
		this.byte1&=~(1 << 4);
		this.byte1|=(orien<<4);
	}
	public byte getOrientation()
	{
		return (byte)((this.byte1&16)>>4);
	}
	/**
	 * diff must be 0..3; larger values overwrite the orientation bit and above.
	 */
	public void setDifficulty(byte diff)
	{
		this.byte1&=~(3 << 2);
		this.byte1|=(diff<<2);
	}
	public byte getDifficulty()
	{
		return (byte)((this.byte1&12)>>2);
	}
	/**
	 * ship must be 0..3; it occupies bits 0 and 1.
	 */
	public void setShip(int ship)
	{
		this.byte1&=~3;
		this.byte1|=ship;
	}
	public byte getShip()
	{
		return (byte)(this.byte1&3);
	}
	public void setLastDiscoveredLevel(byte bite)
	{
		byte2 = bite;
		RMSUtils.updateRecord("sett", this);
	}
	public byte getLastDiscoveredLevel()
	{
		return byte2;
	}

    public byte isFirstTime() {
	return firstTime;
    }

    public void setFirstTimeFalse() {
	this.firstTime=0;
    }

    public void setId(int id) {
	this.recordId=id;
    }

    public int getId() {
	return this.recordId;
    }

    /**
     * bytes must hold at least 17 entries; nick is bytes 9..15 and continueGame is byte 16. A record
     * of 17 bytes, stored before the last three were kept, leaves them at their defaults.
     */
    public IRMSRecord initializeFromByteArray(byte[] bytes) {
	byte1=bytes[0];
	byte2=bytes[1];
	music=bytes[2];
	sound=bytes[3];
	speed=bytes[4];
	firstTime=bytes[5];
	language=bytes[6];
	time=bytes[7];
        save=bytes[8];
        for(int i=0;i<nick.length;i++)
		nick[i]=bytes[i+9];
        continueGame=bytes[16];
        if(bytes.length>=20){
		lastPlayedLevel=bytes[17];
		gameFinished=bytes[18];
		vibration=(bytes[19]!=0);
        }
	return null;
    }
    public byte[] toByteArray()
	{
		byte[] ret=new byte[] {byte1,byte2,music,sound,speed,firstTime,language,time,save,nick[0],nick[1],nick[2],nick[3],nick[4],nick[5],nick[6],continueGame,lastPlayedLevel,gameFinished,(byte)(vibration?1:0)};
		return ret;
	}

}
