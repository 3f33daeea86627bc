/*
 * Reads a bundled resource file line by line, one byte per character, accepting CR LF or bare LF
 * line endings. The constructor opens the stream from the class's resources and throws a
 * RuntimeException if the file is missing. readLine can then be called repeatedly, and close
 * releases the stream.
 */
package framework.utils.resmgr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader 
{
    private InputStream inputStream;
    private DataInputStream dataInputStream;

    private StringBuffer lineBuffer;

    public ResourceReader(final String file) throws IOException 
    {
        inputStream = getClass().getResourceAsStream(file);

        if (inputStream == null)
            throw new RuntimeException("Couldn't create resource stream for file: " + file + ".");

        dataInputStream = new DataInputStream(inputStream);

        if (dataInputStream == null) 
        {
            inputStream.close();
            throw new RuntimeException("Couldn't create data input stream for file: " + file + ".");
        }

        lineBuffer = new StringBuffer(256);
    }

    /**
     * Stops at CR, at LF, or when available() reports no more bytes. Each byte becomes the char
     * with the same code, so multi-byte encodings are not decoded. At end of stream it returns an
     * empty string, the same as for a blank line.
     */
    public final String readLine() throws IOException 
    {
        lineBuffer.delete(0, lineBuffer.length());

        int c = 0;

        while (dataInputStream.available() > 0 && (c = dataInputStream.readUnsignedByte()) != '\r' && c != '\n')
            lineBuffer.append((char)c);

        // A CR must be followed by LF; if CR is the last byte, readUnsignedByte throws
        // EOFException. Any other byte closes the reader and throws.
        if (c == '\r') 
        {
            if ((c = dataInputStream.readUnsignedByte()) != '\n') 
            {
                close();
                throw new RuntimeException("Expected CR LF format, but after character '\\r' the character with code " + c + " was found.");
            }
        }

        return lineBuffer.toString();
    }

    /**
     * Closing the DataInputStream also closes the wrapped resource stream; an IOException is
     * rethrown as an unchecked exception.
     */
    public final void close() 
    {
        try 
        {
            if (dataInputStream != null)
                dataInputStream.close();
        } 
        catch (IOException e) 
        {
            throw new RuntimeException("IOException was thrown during closing data input stream.");
        }
    }
}
