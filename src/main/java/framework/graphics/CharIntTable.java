/*
 * A fixed-capacity hash table that maps char keys to int values using open addressing with double
 * hashing. Both put and get start at key % size and step by key % (size - 1) + 1, so both walk the
 * same probe sequence. A slot holding '\0' counts as free.
 */
package framework.graphics;

public final class CharIntTable
{
    /**
     * These are the allowed table sizes. The constructor takes the first one that is not below
     * twice the requested capacity.
     */
    private static int[] capacities = { 17, 37, 67, 131, 257, 521, 1031, 2053, 4099 };
    
    private char[]       keys;
    private int              size;
    private int[]   values;
    
    /**
     * For capacity 10, value is 20, so the loop passes 17 and stops at 37. Any capacity whose
     * double exceeds 4099 throws.
     */
    public CharIntTable(int capacity)
    {
        int index = 0;
        int value = 2 * capacity;
        
        while (index < capacities.length && value > capacities[index])
        {
            index++;
        }
        
        if (index >= capacities.length)
        {
            throw new RuntimeException("While creating CharHashtable: Specified capacity is too big!");
        }
        
        this.size = capacities[index];
        keys = new char[this.size];
        values = new int[this.size];
    }
    
    /**
     * There is no duplicate check, so putting an existing key again fills a further free slot, and
     * get keeps finding the earlier entry first.
     */
    public final void put(char key, int value)
    {
        int iterator = 0;
        // With size 37 and key 'A' (65), the first slot is 28 and the step is 65 % 36 + 1 = 30, so
        // the next slot is (28 + 30) % 37 = 21.
        int hash = key % this.size;
        
        do
        {
            // Is the slot empty?
            if (keys[hash] == '\0')
            {
                // Insert here
                keys[hash] = key;
                values[hash] = value;
                return;
            }
            
            // Probe the next slots for an empty one
            iterator++;
            hash = (hash + key % (this.size - 1) + 1) % this.size;
        }
        while (iterator != this.size);
        
        // The table is full
        throw new RuntimeException("While inserting (" + key + ", " + value + "): table is full!");
    }
    
    public final int get(char key)
    {
        int iterator = 0;
        int hash = key % this.size;
        
        do
        {
            // Found?
            if (keys[hash] == key)
            {
                // Return its value
                return values[hash];
            }
            
            // Probe the next slots for the key
            iterator++;
            // The search stops at the first free slot, because put fills the first free slot on
            // the same sequence, or after size probes.
            hash = (hash + key % (this.size - 1) + 1) % this.size;
        }
        while (keys[hash] != '\0' && iterator != this.size);
        
        // Not found
        System.out.println("Key not found: '" + key + "' | " + (int) key);
        // On a miss the key is printed and values[0] is returned, which callers cannot tell apart
        // from a stored value.
        return values[0];
    }
}
