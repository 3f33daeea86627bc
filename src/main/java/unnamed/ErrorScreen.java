/*
 * Shows a text message as a screen of plain lines: enter takes the message, layoutLines splits it
 * at newline characters into the lines array, and paint draws those lines down the screen one font
 * height apart.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ErrorScreen extends GameCanvas {

    private String message = "Unknown error";
    private String[] lines = null;
    private int lineHeight = 15;
        
    public ErrorScreen(String name_, ScreenManager screenmgr_) {
        super(name_, screenmgr_);
    }
   
    /**
     * A null argument keeps the current message, which starts as "Unknown error". The lines are
     * rebuilt on every call, and paint needs them, so enter must run before the first paint.
     */
    public final boolean enter(Object data_) {
	if(data_ != null) {
            this.message = (String)data_;
	}
        this.layoutLines();
        return true;
    }

    public final void paint(Graphics paintable_) {
        paintable_.setColor(16777215);
        paintable_.fillRect(0, 0, 176, 220);
	paintable_.setColor(0);
        paintable_.setFont(Font.getDefaultFont());

	for(int i = 0; i < this.lines.length; ++i) {
	    paintable_.drawString(this.lines[i], 5, 5
		    + this.lineHeight * i, 0);
	}
    }      

    private void layoutLines() {
	this.lineHeight = Font.getDefaultFont().getHeight();
	int lineCount = 0;

	for(int i = 0; i < this.message.length(); ++i) {
	    if(this.message.charAt(i) == 10) {
		++lineCount;
	    }
	}

	// Makes the text end with a newline so the loop below also captures the last line. For
	// example, "a\nb" has one newline and does not end with one, so it becomes "a\nb\n" and gives
	// the two lines "a" and "b".
	if(lineCount == 0
		|| this.message.charAt(this.message.length() - 1)
			!= 10) {
	    this.message = new StringBuffer().append(
			this.message).append('\n').toString();
	    ++lineCount;
	}

	this.lines = new String[lineCount];
	lineCount = 0;
	int start = 0;

	for(int i = 0; i < this.message.length(); ++i) {
	    if(this.message.charAt(i) == 10) {
		this.lines[lineCount++]
			= this.message.substring(start, i);
		start = i + 1;
	    }
	}

    }
}
