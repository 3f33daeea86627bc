/*
 * A full-screen state that shows an error message as black lines on white in the platform default
 * font. initialize takes the message and splits it at '\n' into lines. It must run before render,
 * which reads that array.
 */
package framework;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ErrorAppState extends AppState
{
    private String message;
    private String[] lines;

    private int lineHeight;

    public ErrorAppState(final String name, final MainGameCanvas owner)
    {
        super(name, owner);

        message = "Unknown error";
        lines = null;

        lineHeight = 15;
    }

    public final boolean initialize(final Object param)
    {
        // A non-null param must be a String or the cast throws; null keeps the previous message.
        if (param != null)
            message = (String)param;

        splitLines();

        return true;
    }

    public final void render(final Graphics g)
    {
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, Globals.SCREEN_WIDTH, Globals.SCREEN_HEIGHT);

        g.setColor(0x00000000);

        g.setFont(Font.getDefaultFont());

        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 5, 5 + i * lineHeight, 0);
    }

    private void splitLines()
    {
        int additionalLines = 0;

        lineHeight = Font.getDefaultFont().getHeight();

        //Count lines
        for (int i = 0; i < message.length(); i++)
            if (message.charAt(i) == '\n')
                additionalLines++;

        // Makes the message end in '\n' so that the last line is cut off too. The || stops before
        // charAt when there is no newline, so an empty message becomes one empty line. Example:
        // "A\nB" becomes "A\nB\n" with 2 lines, while "A\n" stays as it is with 1 line.
        if (additionalLines == 0 || message.charAt(message.length() - 1) != '\n')
        {
            message += '\n';
            additionalLines++;
        }

        lines = new String[additionalLines];

        int currentLine = 0;
        int lastNewLine = 0;

        //Create substrings
        for (int i = 0; i < message.length(); i++)
        {   
            if (message.charAt(i) == '\n')
            {
                // Each '\n' closes a line, and the newline itself is left out.
                lines[currentLine++] = message.substring(lastNewLine, i);
                lastNewLine = i + 1;
            }
        }
    }
}
