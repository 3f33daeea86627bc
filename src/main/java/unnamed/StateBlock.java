/*
 * Encodes a 39-byte state image and decodes it back. The order is three mode bytes, levelB, speed,
 * levelA, levelC and volume, then six buffers of 8, 4, 2, 8, 4 and 2 bytes, then lives, score and
 * flags. Only the three mode bytes and index belong to an instance; everything else is static, so
 * every StateBlock reads and writes the same data. fromBytes and toBytes must keep identical
 * orders for a round trip to give back its input.
 */
package unnamed;

public final class StateBlock implements Codec
{
    /**
     * index is not part of the byte image.
     */
    public int       index;
    
    private byte     modeA = 0;
    private byte     modeB = 0;
    private byte     modeC = 0;
    
    /**
     * These static arrays exist once for the whole class and are reused by every instance.
     */
    public static byte[] bufferA     = new byte[8];
    
    public static byte[] bufferB     = new byte[4];
    public static byte[] bufferC     = new byte[2];
    
    public static byte[] bufferD     = new byte[8];
    public static byte[] bufferE     = new byte[4];
    public static byte[] bufferF     = new byte[2];
    
    public static byte     levelA;
    public static byte     levelB;
    public static byte     levelC;
    public static byte     speed = 1;
    public static byte     volume = 3;
    public static byte     lives = 0;
    public static byte     score = 0;
    public static byte     flags = 0;
    
    public StateBlock()
    {
        
    }
    
    /**
     * Zeroing the shared buffers and setting volume clears that data for every instance; the other
     * static bytes keep their values.
     */
    public StateBlock(byte modeA, byte modeB, byte modeC, byte flags)
    {
        this.modeA = modeA;
        this.modeB = modeB;
        this.modeC = modeC;
        
        for (int pos = 0; pos < bufferA.length; pos++)
        {
            bufferA[pos] = 0;
        }
        // bufferE is cleared inside bufferB's loop and bufferF inside bufferC's, which holds only
        // while each pair has the same length (4 and 2).
        for (int pos = 0; pos < bufferB.length; pos++)
        {
            bufferB[pos] = 0;
            bufferE[pos] = 0;
        }
        for (int pos = 0; pos < bufferC.length; pos++)
        {
            bufferC[pos] = 0;
            bufferF[pos] = 0;
        }
        for (int pos = 0; pos < bufferD.length; pos++)
        {
            bufferD[pos] = 0;
        }
        
        volume = 3;
    }

    /**
     * src must hold at least 39 bytes; the method always returns null.
     */
    public final Codec fromBytes(byte[] src)
    {
        modeA = src[0];
        modeB = src[1];
        modeC = src[2];
        
        // levelB precedes levelA in the image, and toBytes writes them in the same order.
        levelB = src[3];
        speed  = src[4];
        levelA = src[5];
        levelC = src[6];
        volume = src[7];
        
        for (int pos = 0; pos < bufferA.length; pos++)
        {
            bufferA[pos] = src[pos + 8];
        }
        
        // Each buffer's offset is the sum of the lengths before it: bufferB starts at 8 + 8 = 16,
        // and bufferF starts at 30 + 4 = 34.
        for (int pos = 0; pos < bufferB.length; pos++)
        {
            bufferB[pos] = src[pos + 16];
        }
        
        for (int pos = 0; pos < bufferC.length; pos++)
        {
            bufferC[pos] = src[pos + 20];
        }
        
        for (int pos = 0; pos < bufferD.length; pos++)
        {
            bufferD[pos] = src[pos + 22];
        }
        
        for (int pos = 0; pos < bufferE.length; pos++)
        {
            bufferE[pos] = src[pos + 30];
        }
        
        for (int pos = 0; pos < bufferF.length; pos++)
        {
            bufferF[pos] = src[pos + 34];
        }
        
        // The trailing bytes sit after 34 + 2 = 36.
        lives  = src[36];
        score  = src[37];
        flags  = src[38];
        
        return null;
    }
    
    public final byte[] toBytes()
    {
        byte[] dstRef;
        
        dstRef = new byte[]
        {
            modeA,
            modeB,
            modeC,
            
            levelB,
            speed,
            levelA,
            levelC,
            volume,
            
            bufferA[0], bufferA[1], bufferA[2], bufferA[3], bufferA[4], bufferA[5], bufferA[6], bufferA[7],
            bufferB[0], bufferB[1], bufferB[2], bufferB[3],
            bufferC[0], bufferC[1],
            bufferD[0], bufferD[1], bufferD[2], bufferD[3], bufferD[4], bufferD[5], bufferD[6], bufferD[7],
            bufferE[0], bufferE[1], bufferE[2], bufferE[3],
            bufferF[0], bufferF[1],
            
            lives, score, flags,
        };
        
        return dstRef;
    }
    
    public final void setState(int newState)
    {
        this.index = newState;
    }
    
    public final int getState()
    {
        return this.index;
    }
}
