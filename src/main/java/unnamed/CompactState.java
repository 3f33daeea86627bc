/*
 * Packs the state into a 17-byte array and reads it back, with fromBytes and toBytes using the
 * same order: three flag bytes, varB, speed, ready, varC, volume, levelA, seven raw bytes, then
 * levelB. Six of the encoded fields are static, so all instances share them, and a decode through
 * one instance changes what every other instance encodes. The setters edit bit fields of flags1 in
 * place. index is kept outside the byte image.
 */
package unnamed;

public final class CompactState implements Codec
{
    public int       index;
    
    private byte     flags1 = 0;
    private byte     flags2 = 0;
    private byte     flags3 = 0;
    
    private byte[]   bytes   = new byte[7];
    
    /**
     * These fields are static and shared by all instances, including when the constructor and
     * fromBytes write them through this.
     */
    public static byte     varB;
    public static byte     varC;
    public static byte     speed   = 1;
    public static byte     volume  = 3;
    public static byte     levelA  = 0;
    public static byte     levelB  = 0;
    
    public byte ready;
    
    public CompactState()
    {
        
    }
    
    /**
     * Besides this instance's fields, this resets the shared varB, volume, varC and levelB for
     * every instance; speed and levelA keep their values.
     */
    public CompactState(byte flags1, byte flags2, byte flags3, byte levelA)
    {
        this.flags1 = flags1;
        this.flags2 = flags2;
        this.flags3 = flags3;
        
        for (int pos = 0; pos < this.bytes.length; pos++)
        {
            this.bytes[pos] = 0;
        }
        
        this.varB = 0x1;
        this.ready = 0x1;
        this.volume = 3;
        this.varC = 0;
        this.levelB = 0;
    }
    
    public final void setFlagHigh(byte degree)
    {
        // Clears bit 7, then ORs degree into it; degree 1 gives 0x80, and the byte compound
        // assignment keeps only the low 8 bits.
        this.flags1 &= ~(0x1 << 7);
        this.flags1 |= (degree << 7);
    }
    
    public final void setFlagMid(byte degree)
    {
        // Nothing masks degree, so only 0 or 1 stays within bit 4; degree 2 would set bit 5
        // instead.
        this.flags1 &= ~(0x1 << 4);
        this.flags1 |= (degree << 4);
    }
    
    public final void setLevel(byte level)
    {
        // The mask clears bits 2 and 3; level 2 becomes 0b1000, setting bit 3, and levels above 3
        // spill into higher bits.
        this.flags1 &= 0xFFFFFFF3;
        this.flags1 |= (level << 2);
    }
    
    public final void reset()
    {
        this.ready = 0x0;
    }
    
    /**
     * src must hold at least 17 bytes or the indexing throws; the method always returns null.
     */
    public final Codec fromBytes(byte[] src)
    {
        this.flags1 = src[0];
        this.flags2 = src[1];
        this.flags3 = src[2];
        
        this.varB = src[3];
        this.speed = src[4];
        this.ready = src[5];
        this.varC = src[6];
        this.volume = src[7];
        this.levelA = src[8];
        
        for (int pos = 0; pos < this.bytes.length; pos++)
        {
            this.bytes[pos] = src[pos + 9];
        }
        
        this.levelB = src[16];
        
        return null;
    }
    
    public final byte[] toBytes()
    {
        byte[] dstRef;
        
        dstRef = new byte[]
        {
            this.flags1,
            this.flags2,
            this.flags3,
            
            this.varB,
            this.speed,
            this.ready,
            this.varC,
            this.volume,
            this.levelA,
            
            this.bytes[0],
            this.bytes[1],
            this.bytes[2],
            this.bytes[3],
            this.bytes[4],
            this.bytes[5],
            this.bytes[6],
            
            this.levelB,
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
