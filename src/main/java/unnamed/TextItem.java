/*
 * A positioned UI element holding an optional icon and text. layout must run before paint. layout
 * resolves the icon point (drawX, drawY) from a parent origin plus the item's own offset. It
 * derives the text point (textX, textY) from two settings: alignment, which sets how a textWidth
 * by textHeight box sits around that point, and textAnchor, which sets where the text sits inside
 * it. paint uses those points, and type chooses the path: 2, 3 and 4 draw the icon and text at one
 * point, 5 only the icon, and 1 and 6 the icon and text drawn from line firstLine.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem
{
    /**
     * paint uses this as a state index, not a width: 0, 1 and 2 pick iconFrameA, iconFrameB or
     * iconFrameC for the font, and the value is also passed to icon.drawFrameOffset.
     */
    public int          textWidthCache;
    public int          textHeightCache;
    
    public int          textWidth;
    public int          textHeight;
    
    /**
     * For types 2 to 4, layout divides the text length by this, so it must not be 0 there; for
     * types 1 and 6, paint uses it as the bound for firstLine + lineCount.
     */
    public int          maxLines = 1;
    /**
     * This is where the text for types 1 and 6 starts; paint clamps it back into range and stores
     * the clamped value.
     */
    public int          firstLine = 0;
    public int          lineCount = 0;
    
    public int          baseX;
    public int          baseY;
    
    public boolean      visible;
    
    public int          type;
    /**
     * Bits 1, 2 and 4 place text horizontally inside the box (start, middle, end), and bits 8, 16
     * and 32 do the same vertically.
     */
    public int          textAnchor;
    public int          padding;
    
    /**
     * Horizontally, bits 1, 4 and 8 put the box centred on, starting at, or ending at the point;
     * bits 2, 16 and 32 do the same vertically.
     */
    public int          alignment;
    
    public StringBuffer text;
    public SpriteSheet  icon;
    public SpriteSheet  iconFrameA;
    public SpriteSheet  iconFrameB;
    public SpriteSheet  iconFrameC;
    public int          iconIndex = 0;
    
    public int          drawX;
    public int          drawY;
    
    public int          textX;
    public int          textY;
    
    /**
     * Set in paint just before a multi-line draw, and only passed to that call.
     */
    private boolean     wrap;
    
    public TextItem()
    {
        
    }
    
    /**
     * Only the first set horizontal bit and the first set vertical bit take effect, checked in the
     * order shown, so alignment bit 1 wins over 4 and 8. Types 2 to 4 that are invisible or have
     * null text keep textX and textY at the base point, while types 1 and 6 are laid out even when
     * not visible.
     */
    public final void layout(int baseX, int baseY, FontRenderer font)
    {
        this.drawX = baseX + this.baseX;
        this.drawY = baseY + this.baseY;
        
        this.textX = baseX + this.baseX;
        this.textY = baseY + this.baseY;
        
        if (this.visible && (this.type == 4 || this.type == 2 || this.type == 3))
        {
            if (this.text != null)
            {
                if ((this.alignment & 1) != 0)
                {
                    if ((this.textAnchor & 1) != 0)
                    {
                        this.textX -= ((this.textWidth >> 1) + this.padding);
                    }
                    else if ((this.textAnchor & 2) != 0)
                    {
                        // font.a receives the average characters per line (24 characters over 2
                        // lines passes 12), and its result takes the place textWidth has for the
                        // box.
                        this.textX -= (font.a(this.text.length() / this.maxLines) >> 1);
                    }
                    else if ((this.textAnchor & 4) != 0)
                    {
                        this.textX = this.textX + (this.textWidth >> 1) - font.a(this.text.length() / this.maxLines) - this.padding;
                    }
                }
                else if ((this.alignment & 4) != 0)
                {
                    if ((this.textAnchor & 1) != 0)
                    {
                        this.textX += this.padding;
                    }
                    else if ((this.textAnchor & 2) != 0)
                    {
                        // Subtraction binds before the shift: with textWidth 100 and a font.a
                        // result of 40, textX moves right by (100 - 40) >> 1 = 30.
                        this.textX += (this.textWidth - font.a(this.text.length() / this.maxLines) >> 1);
                    }
                    else if ((this.textAnchor & 4) != 0)
                    {
                        this.textX = this.textX + this.textWidth - font.a(this.text.length() / this.maxLines) - this.padding;
                    }
                }
                else if ((this.alignment & 8) != 0)
                {
                    if ((this.textAnchor & 1) != 0)
                    {
                        this.textX = this.textX - this.textWidth + this.padding;
                    }
                    else if ((this.textAnchor & 2) != 0)
                    {
                        // Measured per line, as its sibling branches do.
                        this.textX = this.textX - (this.textWidth >> 1) - (font.a(this.text.length() / this.maxLines) >> 1);
                    }
                    else if ((this.textAnchor & 4) != 0)
                    {
                        this.textX -= font.a(this.text.length() / this.maxLines);
                    }
                }
                
                if ((this.alignment & 2) != 0)
                {
                    if ((this.textAnchor & 8) != 0)
                    {
                        this.textY = this.textY - (this.textHeight >> 1) + this.padding;
                    }
                    else if ((this.textAnchor & 16) != 0)
                    {
                        this.textY -= font.b(this.maxLines) >> 1;
                    }
                    else if ((this.textAnchor & 32) != 0)
                    {
                        this.textY = this.textY + (this.textHeight >> 1) - (font.b(this.maxLines) >> 1);
                    }
                }
                else if ((this.alignment & 16) != 0)
                {
                    if ((this.textAnchor & 8) != 0)
                    {
                        this.textY += this.padding;
                    }
                    else if ((this.textAnchor & 16) != 0)
                    {
                        // This parses as (textHeight - font.b(maxLines)) >> 1, so textHeight 40
                        // and a result of 10 move textY down by 15.
                        this.textY += this.textHeight - font.b(this.maxLines) >> 1;
                    }
                    else if ((this.textAnchor & 32) != 0)
                    {
                        this.textY = this.textY + this.textHeight - font.b(this.maxLines) - this.padding;
                    }
                }
                else if ((this.alignment & 32) != 0)
                {
                    if ((this.textAnchor & 8) != 0)
                    {
                        this.textY = this.textY - this.textHeight + this.padding;
                    }
                    else if ((this.textAnchor & 16) != 0)
                    {
                        // This parses as textY -= (textHeight + font.b(maxLines)) >> 1, so
                        // textHeight 40 and a result of 10 move textY up by 25.
                        this.textY -= this.textHeight + font.b(this.maxLines) >> 1;
                    }
                    else if ((this.textAnchor & 32) != 0)
                    {
                        this.textY = this.textY - font.b(this.maxLines) - this.padding;
                    }
                }
            }
        }
        else if (this.type == 1 || this.type == 6)
        {
            // For types 1 and 6, horizontal placement ignores textAnchor and makes no font call,
            // because paint hands textWidth itself to the multi-line draw.
            if ((this.alignment & 1) != 0)
            {
                this.textX -= ((this.textWidth >> 1) + this.padding);
            }
            else if ((this.alignment & 4) != 0)
            {
                this.textX += this.padding;
            }
            else if ((this.alignment & 8) != 0)
            {
                this.textX = this.textX - this.textWidth + this.padding;
            }
            
            if ((this.alignment & 2) != 0)
            {
                if ((this.textAnchor & 8) != 0)
                {
                    this.textY = this.textY - (this.textHeight >> 1) + this.padding;
                }
                else if ((this.textAnchor & 16) != 0)
                {
                    this.textY -= font.b(this.maxLines) >> 1;
                }
                else if ((this.textAnchor & 32) != 0)
                {
                    this.textY = this.textY + (this.textHeight >> 1) - (font.b(this.maxLines) >> 1);
                }
            }
            else if ((this.alignment & 16) != 0)
            {
                if ((this.textAnchor & 8) != 0)
                {
                    this.textY += this.padding;
                }
                else if ((this.textAnchor & 16) != 0)
                {
                    this.textY += this.textHeight - font.b(this.maxLines) >> 1;
                }
                else if ((this.textAnchor & 32) != 0)
                {
                    this.textY = this.textY + this.textHeight - font.b(this.maxLines) - this.padding;
                }
            }
            else if ((this.alignment & 32) != 0)
            {
                if ((this.textAnchor & 8) != 0)
                {
                    this.textY = this.textY - this.textHeight + this.padding;
                }
                else if ((this.textAnchor & 16) != 0)
                {
                    this.textY -= this.textHeight + font.b(this.maxLines) >> 1;
                }
                else if ((this.textAnchor & 32) != 0)
                {
                    this.textY = this.textY - font.b(this.maxLines) - this.padding;
                }
            }
        }
    }
    
    public final void paint(Graphics graphics, FontRenderer font)
    {
        // The icon is drawn first so that the text drawn after it lands on top.
        if (this.visible && (this.type == 4 || this.type == 2 || this.type == 3))
        {
            if (this.icon != null)
            {
                this.icon.drawFrameOffset(graphics, this.drawX, this.drawY, this.textWidthCache, this.iconIndex, this.alignment);
            }
            
            if (this.text == null)
            {
                // Don't do anything
                return;
            }
            
            // Pick the font frame for the current state
            switch (this.textWidthCache)
            {
            case 0:
                font.a(this.iconFrameA);
                break;
            case 1:
                font.a(this.iconFrameB);
                break;
            case 2:
                font.a(this.iconFrameC);
                break;
            }
            
            font.a(graphics, this.textX, this.textY, this.text);
        }
        else if (this.visible && this.type == 5)
        {
            // Type 5 draws only the icon, and any text is ignored.
            if (this.icon != null)
            {
                this.icon.drawFrameOffset(graphics, this.drawX, this.drawY, this.textWidthCache, this.iconIndex, this.alignment);
            }
            
            return;
        }
        else if (this.visible && (this.type == 6 || this.type == 1))
        {
            if (this.icon != null)
            {
                this.icon.drawFrameOffset(graphics, this.drawX, this.drawY, this.textWidthCache, this.iconIndex, this.alignment);
            }
            
            if (this.text == null)
            {
                // Don't do anything
                return;
            }
            
            // Pick the font frame for the current state
            switch (this.textWidthCache)
            {
            case 0:
                font.a(this.iconFrameA);
                break;
            case 1:
                font.a(this.iconFrameB);
                break;
            case 2:
                font.a(this.iconFrameC);
                break;
            }
            
            // This is the same textAnchor bit that centres text horizontally in layout for types 2
            // to 4.
            this.wrap = (this.textAnchor & 2) != 0;
            
            // This draws from firstLine when the window fits, for example maxLines 10, lineCount 4
            // and firstLine 6 (6 + 4 = 10).
            if (this.firstLine + this.lineCount <= maxLines && this.firstLine >= 0)
            {
                font.a(graphics, this.textX, this.textY, this.textWidth, this.textHeight, this.firstLine, this.text, this.wrap);
            }
            else if (this.firstLine + this.lineCount > maxLines)
            {
                // If scrolled past the end, as with maxLines 10, lineCount 4 and firstLine 8,
                // firstLine becomes 6 and the draw starts there.
                this.firstLine = maxLines - this.lineCount;
                font.a(graphics, this.textX, this.textY, this.textWidth, this.textHeight, this.firstLine, this.text, this.wrap);
            }
            else if (this.firstLine < 0)
            {
                font.a(graphics, this.textX, this.textY, this.textWidth, this.textHeight, 0, this.text, this.wrap);
                this.firstLine = 0;
            }
        }
        else
        {
            return;
        }
        
        // This line is reached only after text was drawn for types 2 to 4, 1 or 6; every earlier
        // return skips it.
        font.a(this.iconFrameA);
    }
    
}
