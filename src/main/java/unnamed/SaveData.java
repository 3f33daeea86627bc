/*
 * Serialises one save record to and from a fixed 81-byte layout using DataOutputStream and
 * DataInputStream. The record's values live in static fields, so every SaveData instance reads and
 * writes the same single set; an instance carries only its own recordId. The argument constructor
 * resets those statics to a new-game state, fromBytes overwrites them from stored bytes, and
 * toBytes writes them out in the same order. Any change to the fields must be made in both methods
 * with the same order and widths, or bytes written before the change will be read misaligned.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SaveData implements Codec
{
    /**
     * Set and read through setState and getState; it is not part of the byte layout.
     */
    public int recordId;

    /**
     * The byte layout is 2 header bytes, then status, mode and option; savedX and savedY as ints;
     * timeLimit and elapsedTime as longs; difficulty; then six scores and six counters as ints.
     * That adds up to 5 + 8 + 16 + 4 + 48 = 81 bytes.
     */
    public static byte[] header = new byte[2];
    public static byte status = 0; 
    public static byte mode = 0;
    public static byte option = 0;

    public static int savedX;
    public static int savedY;
    public static long timeLimit;
    public static long elapsedTime;

    public static int difficulty = 0;

    public static int[] scores = new int[6];
    public static int[] counters = new int[6];

    public SaveData() {}

    /**
     * Overwrites the shared static state, so constructing one discards whatever fromBytes loaded.
     */
    public SaveData(byte status, byte mode, byte option) 
    {
        SaveData.status = status;
        SaveData.mode = mode;
        SaveData.option = option;
        header[0] = 0;
        header[1] = 0;
        // Positions are stored in fixed point, shifted left by FixedPoint.fractionBits.
        savedX = (int)((((GameConstants.boardSize >> 1) + GameConstants.spacing) << FixedPoint.fractionBits));
        savedY = (int)((((GameConstants.cellSize >> 1) + GameConstants.borderWidth) << FixedPoint.fractionBits));
        // Scales with GameConstants.playerCount.
        timeLimit = 60000 * GameConstants.playerCount;
        elapsedTime = 0;

        difficulty = GameConstants.undoCount;

        for (int i = 0; i < 6; i++)
            scores[i] = 0;

        for (int i = 0; i < 6; i++)
            counters[i] = 0;
    }

    /**
     * Reads the fields in exactly the order toBytes writes them. Input shorter than 81 bytes
     * reaches end of stream and becomes a RuntimeException, and extra trailing bytes are ignored.
     * Fields read before a failure keep their new values.
     */
    public final Codec fromBytes(final byte[] bytes) 
    {
        try 
        {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
            DataInputStream dataInputStream = new DataInputStream(byteInputStream);
            
            header[0] = dataInputStream.readByte();
            header[1] = dataInputStream.readByte();
            status = dataInputStream.readByte();
            mode = dataInputStream.readByte();
            option = dataInputStream.readByte();
            savedX = dataInputStream.readInt();
            savedY = dataInputStream.readInt();
            timeLimit = dataInputStream.readLong();
            elapsedTime = dataInputStream.readLong();
            difficulty = dataInputStream.readInt();
            
            for (int i = 0; i < 6; i++)
                scores[i] = dataInputStream.readInt();

            for (int i = 0; i < 6; i++)
                counters[i] = dataInputStream.readInt();

            byteInputStream.close();
            dataInputStream.close();

            return null;

        } 
        catch (Exception exception) 
        {
            throw new RuntimeException("Record initialising failed");
        }
    }

    /**
     * DataOutputStream writes ints and longs big-endian, so the layout does not depend on the
     * device.
     */
    public final byte[] toBytes() 
    {
        try 
        {
            byte[] bytes;

            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

            dataOutputStream.writeByte(header[0]);
            dataOutputStream.writeByte(header[1]);
            dataOutputStream.writeByte(status);
            dataOutputStream.writeByte(mode);
            dataOutputStream.writeByte(option);
            dataOutputStream.writeInt(savedX);
            dataOutputStream.writeInt(savedY);
            dataOutputStream.writeLong(timeLimit);
            dataOutputStream.writeLong(elapsedTime);
            dataOutputStream.writeInt(difficulty);
            
            for (int i = 0; i < 6; i++)
                dataOutputStream.writeInt(scores[i]);
                
            for (int i = 0; i < 6; i++)
                dataOutputStream.writeInt(counters[i]);   

            // The array is taken before the streams are closed.
            bytes = byteOutputStream.toByteArray();

            byteOutputStream.close();
            dataOutputStream.close();

            return bytes;
        } 
        catch (Exception exception) 
        {
            throw new RuntimeException("Creating byte array from record failed");
        }
    }

    public final void setState(final int state) 
    {
        recordId = state;
    }

    public final int getState() 
    {
        return recordId;
    }
}
