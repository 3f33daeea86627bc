package framework.menu;

import framework.graphics.SimpleSprite;
import framework.graphics.TextRenderer;

import javax.microedition.lcdui.Graphics;

/**
 * Contains the description of a form control (button, text, text box).
 */
public class MenuControl {

  //tab order of the controls that can't be focused
  public static final byte NOT_TAB = -1;
  //the types of Controls
  public static final int TEXTBOX = 1;
  public static final int LABEL = 2;
  public static final int CHECKBOX = 3;
  public static final int BUTTON = 4;
  public static final int IMAGE = 5;
  public static final int SCROLLBOX = 6;
  //the pozitions of the elements
  public static final int LEFT = 1;
  /**
   * These alignment values are bit flags and must stay equal to the ones in MenuForm, because
   * createControl passes MenuForm values that are tested here. One horizontal and one vertical
   * flag combine, e.g. LEFT | TOP = 9.
   */
  public static final int CENTER = 2;
  public static final int RIGHT = 4;
  public static final int TOP = 8;
  public static final int MIDDLE = 16;
  public static final int BOTTOM = 32;

  //the state of the control (normal, highlighted, pushed)
  public int state;
  //the order of the tab
  public int tabOrder;
  //the dimensions of the controller
  public int width, height;
  //line count for scroll or textBox
  public int lineCount = 1;
  //starting line for scrollBox
  public int currentLine = 0;
  //visible lines for scrollBox
  public int visibleLines = 0;
  //the relative pozition of the control in the menu
  public int relativeX, relativeY;
  //if the control is visible
  public boolean isVisible;
  //type of the control
  public int type;
  //the alignment of the text
  public int textAlignment, textPadding;
  //the anchor of the control (Graphics anchor flags)
  public int anchor;
  //the text from the control (if it has any)
  public StringBuffer text;
  //contains the control image
  public SimpleSprite image;
  //the fonts contained by the control
  public SimpleSprite fontNormal, fontHighLighted, fontHighLighted2;
  //sprite transfomation
  public int spriteTransformation = 0;
  //absolute position
  public int pozX, pozY, textPozX, textPozY;
  /**
   * Recomputed from textAlignment on every box draw, so it only holds the value of the last draw.
   */
  private boolean centerBoxText;

  /**
   * pozX and pozY become the anchor point. textPozX and textPozY start there and are shifted to
   * the top left of the text. This must run again after size, text, lineCount or font change. Text
   * width divides text.length() by lineCount, so lineCount must not be 0.
   */
  public void calculatePositions(int relativeToPozX, int relativeToPozY, TextRenderer renderer) {
    //calculate the absolute position
    pozX = relativeToPozX + relativeX;
    pozY = relativeToPozY + relativeY;
    //set the pozX and pozY from which the control must be drawn
    textPozX = relativeToPozX + relativeX;
    textPozY = relativeToPozY + relativeY;

    //calculate the positioning of the control and its text 
    if (isVisible && (type == BUTTON || type == LABEL || type == CHECKBOX)) {
      if (text != null) {
        if ((anchor & Graphics.HCENTER) != 0) {
          //if the control is anchored at its horizontal center fit the text inside the control
          if ((textAlignment & LEFT) != 0) {
            textPozX -= (width >> 1) - textPadding;
          }
          else if ((textAlignment & CENTER) != 0) {
            textPozX -= renderer.getStringWidth(text.length() / lineCount) >> 1;
          }
          else if ((textAlignment & RIGHT) != 0) {
            textPozX += (width >> 1) - renderer.getStringWidth(text.length() / lineCount) - textPadding;
          }
        }
        else if ((anchor & Graphics.LEFT) != 0) {
          //if the control is anchored at its left edge fit the text inside the control
          if ((textAlignment & LEFT) != 0) {
            textPozX += textPadding;
          }
          else if ((textAlignment & CENTER) != 0) {
            // Shift binds looser than minus, so this is (width - textWidth) / 2.
            textPozX += width - renderer.getStringWidth(text.length() / lineCount) >> 1;
          }
          else if ((textAlignment & RIGHT) != 0) {
            // Example: anchor x 10, width 100, text width 40 and padding 4 put the text at 66.
            textPozX += width - renderer.getStringWidth(text.length() / lineCount) - textPadding;
          }
        }
        else if ((anchor & Graphics.RIGHT) != 0) {
          //if the control is anchored at its right edge fit the text inside the control
          if ((textAlignment & LEFT) != 0) {
            textPozX = textPozX - width + textPadding;
          }
          else if ((textAlignment & CENTER) != 0) {
            textPozX = textPozX - (width >> 1) - (renderer.getStringWidth(text.length() / lineCount) >> 1);
          }
          else if ((textAlignment & RIGHT) != 0) {
            textPozX -= renderer.getStringWidth(text.length() / lineCount);
          }
        }

        // Vertical placement follows the same rules, with the first match taken in the order
        // VCENTER, TOP, BOTTOM.
        if ((anchor & Graphics.VCENTER) != 0) {
          if ((textAlignment & TOP) != 0) {
            textPozY = textPozY - (height >> 1) + textPadding;
          }
          else if ((textAlignment & MIDDLE) != 0) {
            // Example: anchor y 100 and a text block 24 high put the top of the text at 88.
            textPozY -= renderer.getStringHeight(lineCount) >> 1;
          }
          else if ((textAlignment & BOTTOM) != 0) {
            textPozY += (height >> 1) - renderer.getStringHeight(lineCount) - textPadding;
          }
        }
        else if ((anchor & Graphics.TOP) != 0) {
          if ((textAlignment & TOP) != 0) {
            textPozY += textPadding;
          }
          else if ((textAlignment & MIDDLE) != 0) {
            // Shift binds looser than minus, so this is (height - textHeight) / 2.
            textPozY += height - renderer.getStringHeight(lineCount) >> 1;
          }
          else if ((textAlignment & BOTTOM) != 0) {
            textPozY += height - renderer.getStringHeight(lineCount) - textPadding;
          }
        }

        else if ((anchor & Graphics.BOTTOM) != 0) {
          if ((textAlignment & TOP) != 0) {
            textPozY = textPozY - height + textPadding;
          }
          else if ((textAlignment & MIDDLE) != 0) {
            // This moves up by (height + textHeight) / 2 from the bottom edge. For example, height
            // 40 and text 10 move up 25, which centres the text in the box.
            textPozY -= height + renderer.getStringHeight(lineCount) >> 1;
          }
          else if ((textAlignment & BOTTOM) != 0) {
            textPozY -= renderer.getStringHeight(lineCount) + textPadding;
          }
        }
      }
    }

    else if (type == TEXTBOX || type == SCROLLBOX) {
      if ((anchor & Graphics.HCENTER) != 0) {
        textPozX -= (width >> 1) - textPadding;
      }
      else if ((anchor & Graphics.LEFT) != 0) {
        textPozX += textPadding;
      }
      else if ((anchor & Graphics.RIGHT) != 0) {
        textPozX -= width - textPadding;
      }
      if ((anchor & Graphics.VCENTER) != 0) {
        if ((textAlignment & TOP) != 0) {
          textPozY = textPozY - (height >> 1) + textPadding;
        }
        else if ((textAlignment & MIDDLE) != 0) {
          textPozY -= renderer.getStringHeight(lineCount) >> 1;
        }
        else if ((textAlignment & BOTTOM) != 0) {
          textPozY += (height >> 1) - renderer.getStringHeight(lineCount) - textPadding;
        }
      }
      else if ((anchor & Graphics.TOP) != 0) {
        if ((textAlignment & TOP) != 0) {
          textPozY += textPadding;
        }
        else if ((textAlignment & MIDDLE) != 0) {
          textPozY += height - renderer.getStringHeight(lineCount) >> 1;
        }
        else if ((textAlignment & BOTTOM) != 0) {
          textPozY += height - renderer.getStringHeight(lineCount) - textPadding;
        }
      }
      else if ((anchor & Graphics.BOTTOM) != 0) {
        if ((textAlignment & TOP) != 0) {
          textPozY = textPozY - height + textPadding;
        }
        else if ((textAlignment & MIDDLE) != 0) {
          textPozY -= height + renderer.getStringHeight(lineCount) >> 1;
        }
        else if ((textAlignment & BOTTOM) != 0) {
          textPozY -= renderer.getStringHeight(lineCount) + textPadding;
        }
      }
    }

  }

  //draw the control with all of its elements
  public void draw(Graphics g, TextRenderer renderer) {
    // A hidden control draws nothing.
    if (isVisible && (type == BUTTON || type == LABEL || type == CHECKBOX)) {
      //render the image of the control in one of the three states Idle,Focused,Pushed
      if (image != null) {
        image.paintWithAnchor(g, pozX, pozY, state, spriteTransformation, anchor);
      }
      //if the control has some text to draw
      if (text != null) {
        //set the correct font
        switch (state) {
          // A state outside these three values keeps whichever font is already current.
          case MenuForm.STATE_CONTROL_IDLE:
            renderer.setCurrentFont(fontNormal);
            break;
          case MenuForm.STATE_CONTROL_FOCUS:
            renderer.setCurrentFont(fontHighLighted);
            break;
          case MenuForm.STATE_CONTROL_PUSHED:
            renderer.setCurrentFont(fontHighLighted2);
            break;
        }

        //render the text on the screen 
        renderer.renderText(g, textPozX, textPozY, text);

        //restore the font to his original state
        renderer.setCurrentFont(fontNormal);
      }
    }

    //the control is an image so just draw the image (depending on the state of the control)
    else if (isVisible && type == IMAGE) {
      if (image != null) {
        image.paintWithAnchor(g, pozX, pozY, state, spriteTransformation, anchor);
      }
    }
    else if (isVisible && (type == SCROLLBOX || type == TEXTBOX)) {
      //render the image of the control in one of the three states Idle,Focused,Pushed
      if (image != null) {
        image.paintWithAnchor(g, pozX, pozY, state, spriteTransformation, anchor);
      }
      //if the control has some text to draw
      if (text != null) {
        //set the correct font
        switch (state) {
          case MenuForm.STATE_CONTROL_IDLE:
            renderer.setCurrentFont(fontNormal);
            break;
          case MenuForm.STATE_CONTROL_FOCUS:
            renderer.setCurrentFont(fontHighLighted);
            break;
          case MenuForm.STATE_CONTROL_PUSHED:
            renderer.setCurrentFont(fontHighLighted2);
            break;
        }
        //center the box text if the text alignment asks for it
        centerBoxText = (textAlignment & CENTER) != 0;

        // Lines from currentLine on are drawn. An out-of-range currentLine is corrected and
        // written back, so scrolling code need not bound it.
        if ((currentLine + visibleLines) <= lineCount && currentLine >= 0) {
          renderer.renderTextWordBreak(g, textPozX, textPozY, width, height, currentLine, text, centerBoxText);
        }
        else if (currentLine + visibleLines > lineCount) {
          //point to the start line for the last rendering, the first one when all lines fit
          currentLine = Math.max(lineCount - visibleLines, 0);
          // Example: lineCount 10, visibleLines 8 and currentLine 5 draw from line 2.
          renderer.renderTextWordBreak(g, textPozX, textPozY, width, height, currentLine, text, centerBoxText);
        }
        else if (currentLine < 0) {
          //render from the first line and point back to it
          renderer.renderTextWordBreak(g, textPozX, textPozY, width, height, 0, text, centerBoxText);
          currentLine = 0;
        }
        //restore to the original font
        renderer.setCurrentFont(fontNormal);
      }
    }
  }
}
