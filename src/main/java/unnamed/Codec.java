package unnamed;

/**
 * Turns a record into bytes and back, and carries an int state.
 */
public interface Codec {
    public Codec fromBytes(byte[] bytes);

    public byte[] toBytes();

    public void setState(int state);

    public int getState();
}
