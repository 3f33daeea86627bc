/*
 * Draws text with a monospaced bitmap font: charMap turns each character into a frame index of a
 * SimpleSprite, and each frame is drawn one fixed charWidth to the right of the last. getInstance
 * creates the single instance lazily and refuses to run before setResourcesPoolId has been called.
 * The constructor takes the first resource in that pool whose name starts with "FONT_", in any
 * case. renderTextWordBreak first rewrites the text into wrapBuffer with '\n' breaks and counts
 * the lines, then may draw a window of those lines; getWordBreakLinesCount runs only the first
 * phase. Every font change goes through updateMetrics, so the spacing follows the new frame size.
 */
package framework.graphics;

import framework.utils.resmgr.ResourcesManager;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

/**
 * This is singleton class for font rendering.
 */
public final class TextRenderer
{
    private static TextRenderer instance;

    /**
     * -1 means unset, and getInstance throws while it still holds -1.
     */
    private static short resourcesPoolId = -1;

    public static final char[] charTable = { ' ', ',', '.', '=', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '+', '-', '!', '?', '(', ')', '^' };
    public static final char[] polishChars = { '\u0105', '\u0107', '\u0119', '\u0142', '\u0144', '\u00f3', '\u015b', '\u017c', '\u017a' };

    /**
     * Its frames are glyphs, indexed in the order of charTable followed by polishChars.
     */
    private SimpleSprite font;

    /**
     * These are added to the frame size in updateMetrics; they are private and not assigned in
     * this class, so they keep their default 0.
     */
    private int extraCharSpacing;
    private int extraLineSpacing;
    private int lineHeight;

    /**
     * This is the horizontal advance per character. Only updateMetrics sets it, so it stays 0
     * until a font is set.
     */
    private int charWidth;

    /**
     * Maps each character to a frame index; lowercase and uppercase forms share one index.
     */
    private CharIntTable charMap;

    /**
     * Reused on every call, so each wrap overwrites the previous result.
     */
    private StringBuffer wrapBuffer;

    private TextRenderer()
    {
        Enumeration names = ResourcesManager.getInstance().getResourceNames(resourcesPoolId);
        String name = null;

        // The loop stops at the first matching name, because setCurrentFont leaves font non-null.
        do
        {
            name = (String)names.nextElement();

            if (name.regionMatches(true, 0, "FONT_", 0, 5))
                setCurrentFont(name);

        } while (names.hasMoreElements() && font == null);

        // Sized for both lists in two cases each: (47 + 9) * 2 = 112 entries.
        charMap = new CharIntTable((charTable.length + polishChars.length) * 2);

        for (int i = 0; i < charTable.length; i++)
        {
            charMap.put(charTable[i], i);
            // For non-letters toUpperCase returns the same char, so the same key is put twice with
            // the same index.
            charMap.put(Character.toUpperCase(charTable[i]), i);
        }

        // The accented letters continue the numbering after charTable, so the first of them gets
        // frame index 47.
        for (int i = 0, ii = charTable.length; i < polishChars.length; i++, ii++)
        {
            charMap.put(polishChars[i], ii);
            charMap.put(Character.toUpperCase(polishChars[i]), ii);
        }

        // Non-breaking space is drawn as a regular space
        charMap.put('\u00a0', 0);

        wrapBuffer = new StringBuffer();
    }

    public static void setResourcesPoolId(final short resourcesPoolId)
    {
        TextRenderer.resourcesPoolId = resourcesPoolId;
    }

    /**
     * Synchronized so that two threads cannot both build an instance.
     */
    public static synchronized TextRenderer getInstance()
    {
        if (resourcesPoolId == -1)
            throw new RuntimeException("You have to invoke TextRenderer.setResourcesPoolId() before calling TextRenderer for the first time.");

        if (instance == null)
            instance = new TextRenderer();

        return instance;
    }

    public final int getStringWidth(final int charCount)
    {
        // Example: 10 characters at a charWidth of 8 give 80 pixels.
        return charCount * charWidth;
    }

    public final int getStringHeight(final int linesCount)
    {
        return linesCount * lineHeight;
    }

    public final int getLineSpacing()
    {
        return lineHeight;
    }

    /**
     * Fetches a sheet from the same pool without changing the current font; pass the result to
     * setCurrentFont to use it.
     */
    public static SimpleSprite getFont(final String fontName)
    {
        return (SimpleSprite)ResourcesManager.getInstance().getResource(fontName, resourcesPoolId);
    }

    public final void setCurrentFont(final SimpleSprite font)
    {
        if (font != null)
        {
            this.font = font;
            updateMetrics();
        }
        else
            throw new RuntimeException("TextRenderer couldn't set font to <reference> : " + font);
    }

    public final void setCurrentFont(final String fontName)
    {
        SimpleSprite font = (SimpleSprite)ResourcesManager.getInstance().getResource(fontName, resourcesPoolId);

        if (font != null)
        {
            this.font = font;
            updateMetrics();
        }
        else
            throw new RuntimeException("TextRenderer couldn't change font to : " + fontName);
    }

    /**
     * Draws everything on one line with no wrapping; every character, including '\n', goes through
     * charMap.
     */
    public final void renderText(final Graphics g, int x, final int y, final StringBuffer text)
    {
        for (int i = 0; i < text.length(); i++)
        {
            font.paint(g, x, y, charMap.get(text.charAt(i)));
            x += charWidth;
        }
    }

    /**
     * Returns the number of lines the wrapped text takes, at least 1. When g is non-null, it skips
     * firstLine lines (none when firstLine is negative) and draws at most maxLines lines
     * starting at (x, y). When centered is set, each line is placed in the middle of boxWidth.
     */
    public final int renderTextWordBreak(final Graphics g, int x, int y, final int boxWidth, final int boxHeight, int firstLine, final StringBuffer text, final boolean centered)
    {
        // Example: a boxWidth of 120 with a charWidth of 8 gives 15 characters per line, and a
        // boxHeight of 50 with a lineHeight of 10 gives 5 lines. If either result is 0, the
        // method throws.
        int lineCapacity = boxWidth / charWidth;
        int maxLines = boxHeight / lineHeight;

        if (lineCapacity == 0 || maxLines == 0)
            throw new RuntimeException("TextRenderer cannot render text : " + text.toString());

        int lines = 1;
        int textLength = text.length();
        // Buffer indices of the current line's start and of its last space (-1 for none).
        int lineStart = 0;
        int lastSpace = -1;

        wrapBuffer.setLength(0);

        for (int i = 0; i < textLength; i++)
        {
            char c = text.charAt(i);

            if (c == '\n')
            {
                // Removes the spaces directly in front of the line break.
                while (wrapBuffer.length() > lineStart && wrapBuffer.charAt(wrapBuffer.length() - 1) == ' ')
                    wrapBuffer.setLength(wrapBuffer.length() - 1);

                wrapBuffer.append('\n');
                lines++;
                lineStart = wrapBuffer.length();
                lastSpace = -1;
                continue;
            }

            // A space at the start of a line is not copied; a leading space of the text is kept.
            if (c == ' ' && wrapBuffer.length() == lineStart && i != 0)
                continue;

            if (c == ' ')
                lastSpace = wrapBuffer.length();

            wrapBuffer.append(c);

            // A line holds at most lineCapacity characters. The break takes the place of the
            // line's last space; a word longer than the line is cut before the character that
            // overflows. Example with a capacity of 4: "abcdef" gives "abcd\nef".
            if (wrapBuffer.length() - lineStart > lineCapacity)
            {
                if (lastSpace > lineStart)
                {
                    while (lastSpace - 1 > lineStart && wrapBuffer.charAt(lastSpace - 1) == ' ')
                        wrapBuffer.deleteCharAt(--lastSpace);

                    wrapBuffer.setCharAt(lastSpace, '\n');
                    lineStart = lastSpace + 1;
                }
                else
                {
                    wrapBuffer.insert(wrapBuffer.length() - 1, '\n');
                    lineStart = wrapBuffer.length() - 1;
                }

                lastSpace = -1;
                lines++;
            }
        }

        // This is the drawing phase; getWordBreakLinesCount skips it by passing a null g.
        if (g != null)
        {
            int renderOffsetX = x;
            int renderOffsetY = y;
            int offsetInBuffer = 0;
            textLength = wrapBuffer.length();

            // Skips firstLine lines by stepping past firstLine '\n' characters; if the text has
            // fewer lines, nothing is drawn.
            while (firstLine > 0 && offsetInBuffer < textLength)
                if (wrapBuffer.charAt(offsetInBuffer++) == '\n')
                    firstLine--;

            if (centered)
            {
                int countedChars = 0;

                while (offsetInBuffer < textLength && wrapBuffer.charAt(offsetInBuffer) != '\n')
                {
                    countedChars++;
                    offsetInBuffer++;
                }

                int baseOffset = offsetInBuffer - countedChars;

                // Centring example: a boxWidth of 120 and 10 characters at 8 pixels give (120 -
                // 80) >> 1 = 20 pixels of indent. A line wider than boxWidth gets a negative
                // indent.
                renderOffsetX += (boxWidth - getStringWidth(countedChars)) >> 1;

                for (int i = baseOffset; i < textLength && maxLines > 0; i++)
                {
                    char c = wrapBuffer.charAt(i);

                    if (c == '\n')
                    {
                        countedChars = 0;

                        // Measures the next line before drawing it, so each line is centred on its
                        // own.
                        for (int ii = i + 1; ii < textLength && wrapBuffer.charAt(ii) != '\n'; ii++)
                            countedChars++;

                        renderOffsetX = x + ((boxWidth - getStringWidth(countedChars)) >> 1);
                        renderOffsetY += lineHeight;
                        // Each '\n' ends one drawn line, so no more than maxLines lines are drawn.
                        maxLines--;
                    }
                    else
                    {
                        font.paint(g, renderOffsetX, renderOffsetY, charMap.get(c));
                        renderOffsetX += charWidth;
                    }
                }
            }
            else
                for (int i = offsetInBuffer; i < textLength && maxLines > 0; i++)
                {
                    char c = wrapBuffer.charAt(i);

                    if (c == '\n')
                    {
                        renderOffsetX = x;
                        renderOffsetY += lineHeight;
                        maxLines--;
                    }
                    else
                    {
                        font.paint(g, renderOffsetX, renderOffsetY, charMap.get(c));
                        renderOffsetX += charWidth;
                    }
                }
        }

        return lines;
    }

    /**
     * Returns the line count and leaves the wrapped text in wrapBuffer without drawing anything.
     */
    public final int getWordBreakLinesCount(final int boxWidth, final int boxHeight, final StringBuffer text, final boolean centered)
    {
        return renderTextWordBreak(null, 0, 0, boxWidth, boxHeight, -1, text, centered);
    }

    /**
     * The next getInstance call builds a fresh instance, which picks the font from the pool again.
     */
    public final void destroy()
    {
        instance = null;
    }

    private void updateMetrics()
    {
        charWidth = font.frameWidth + extraCharSpacing;
        lineHeight = font.frameHeight + extraLineSpacing;
    }
}
