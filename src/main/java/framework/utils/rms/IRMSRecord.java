package framework.utils.rms;

/**
 * Turns a record into bytes and back, and carries the id of its entry in the record store.
 */
public interface IRMSRecord {
    public IRMSRecord initializeFromByteArray(byte[] bytes);

    public byte[] toByteArray();

    public void setId(int id);

    public int getId();
}
