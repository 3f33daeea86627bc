package framework.menu;

import framework.MainGameCanvas;
import framework.graphics.SimpleSprite;
import framework.graphics.TextRenderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A menu form divides the screen into rows and columns in which the menu controls
 * building the form (text boxes, labels, buttons, check boxes...) are placed.
 */
public  final class MenuForm {

  /**
   * Any value other than KEYS_UPDOWN makes handleInput navigate with left and right.
   */
  public static final byte KEYS_UPDOWN = 0;
  public static final byte KEYS_LEFTRIGHT = 1;

  //the spacing of the rows and columns inside a MenuForm
  public static final byte PIXEL_SPACING = 1;
  /**
   * Only PERCENTAGE_SPACING is tested. Any other flag, AUTO_SPACING included, treats positive
   * sizes as pixels. Non-positive sizes are auto-sized in every mode.
   */
  public static final byte PERCENTAGE_SPACING = 0;
  public static final byte AUTO_SPACING = -1;
  //the positions used in controls relative to the position in the form
  public static final int LEFT = 1;
  public static final int CENTER = 2;
  public static final int RIGHT = 4;
  public static final int TOP = 8;
  public static final int MIDDLE = 16;
  public static final int BOTTOM = 32;
  //the states of the control is different states

  public static final int STATE_CONTROL_IDLE = 0;
  public static final int STATE_CONTROL_FOCUS = 1;
  public static final int STATE_CONTROL_PUSHED = 2;



  //the last ID given to a menu form
  public static byte nextId = -1;
  //values used by the menu 
  public int absoluteX = 0, absoluteY = 0;
  //the delegated listener for the menu message sending
  public IMenuFormListener listener;
  
  //the ID of the menu form
  public byte id;
  //the last ID used in creating a MenuControl
  private byte lastAddedControl = -1;
  //the controls in the form
  public MenuControl controls[];
  //the column and row positioning
  private int[] columnX;
  /**
   * After the constructor, rowY and columnX hold each cell's start offset, not its size. A cell
   * ends where the next one starts, and the last one ends at the canvas edge.
   */
  private int[] rowY;

  /**
   * This is an index into controls, or -1 while nothing is focused.
   */
  public int focusedID = -1;
  //keys used in the menu
  private byte activeControlKeys;
  //the renderer
  private TextRenderer renderer;
  //canvas width and height
  private int canvasWidth, canvasHeight;


  //time delays
  public int keyDelay = 200;
  public int fireDelay = 300;
  private int keyDelayTimer = 0;
  private int fireDelayTimer = 0;
  private int visibleRowCount;
  /**
   * Index of the first control shown in the scrolling window.
   */
  private int firstVisibleRow = 0;
  
  private int allRowCount;

  /**
   * Creates a MenuForm with the given ID and declaration of the controls that it can contain
   * Also initialize all the relative columns and rows based on the inputed data
   * @param activeControlKeys is used to determine the interaction of the keys within menu (left-right , up-down)
   * @param visibleRowCount number of rows shown at once if the menu scrolls, 0 if it doesn't
   */
  private MenuForm(byte ID, int controlsNumber, int[] rowsDiff, int[] columnDiff, int canvasWidth, int canvasHeight, byte spacingFlag, byte activeControlKeys, int visibleRowCount) {

    //get the Renderer
    this.canvasHeight = canvasHeight;
    this.canvasWidth = canvasWidth;
    renderer = TextRenderer.getInstance();
    //the ID of the menu form
    id = ID;
    //the controls included in the form
    controls = new MenuControl[controlsNumber];
    // Example with PERCENTAGE_SPACING, canvasHeight 200 and rowsDiff {20, 0, 0}: the fixed row
    // takes 40 and each auto row (200 - 40) / 2 = 80, so rowY becomes {0, 40, 120}. Both arrays
    // need at least one entry, because the remainder goes to the last one.
    rowY = new int[rowsDiff.length];
    columnX = new int[columnDiff.length];
    this.activeControlKeys = activeControlKeys;
    this.visibleRowCount = visibleRowCount;
    // The last two declared controls stay outside the scrolling window in drawMenu and are always
    // drawn.
    allRowCount = controlsNumber-2;
    int i = 0;
    int total = 0;
    int autoCount = 0;
    int autoSize = 0;
    int cellSize = 0;

    //set the rows depending on the spacing flag
    for (i = 0; i < rowsDiff.length; i++) {
      //if the percentage spacing is used and the percentage is bigger than 100 throw an exception
      if (spacingFlag == PERCENTAGE_SPACING && rowsDiff[i] > 100) {
        // Each value is checked on its own. Percentages summing past 100 are accepted and leave
        // negative space for the auto rows.
        throw new RuntimeException("Bad percent: " + rowsDiff[i]);
      }
      //if the row has been given a positive spacing set his size to be the given one
      if (rowsDiff[i] > 0) {
        if (spacingFlag == PERCENTAGE_SPACING) {
          //if the spacing is percentage calculate the percentage of the canvas that the row
          //occupies on the height
          rowY[i] = canvasHeight * rowsDiff[i] / 100;

        }
        else {
          rowY[i] = rowsDiff[i];
        }
        total += rowY[i];
      }
      else {
        // Counts the auto-sized rows.
        autoCount++;
      }
    }
    //if some of the rows are using non positive values
    if (autoCount > 0) {
      //divide the the remaining space between the rows with non positive values
      autoSize = (canvasHeight - total) / autoCount;
    }
    // From here total is the running start offset.
    total = 0;

    //set the final position of the rows
    for (i = 0; i < rowsDiff.length; i++) {
      //row with positive spacing
      if (rowsDiff[i] > 0) {
        //set the size of the row so we can remove it from the total position
        cellSize = rowY[i];
        //set the row position to be the total position until now
        rowY[i] = total;
        //add the row position to the total one
        total += cellSize;
      }
      //row with non positive spacing set it to be the size of the remaining space
      //divided by the number of the auto sized rows
      else {
        rowY[i] = total;
        total += autoSize;
      }
    }

    // Space the rows leave free, such as the remainder of the integer division (canvasHeight 201 in
    // the example above leaves 1), falls to the last row: it ends at the canvas edge, so its start
    // stays where the rows above end.


    //reinitializing the variables

    total = 0;
    autoCount = 0;
    autoSize = 0;
    cellSize = 0;


    //set the columns depending on the spacing flag
    for (i = 0; i < columnDiff.length; i++) {
      //if the percentage spacing is used and the percentage is bigger than 100 throw an exception
      if (spacingFlag == PERCENTAGE_SPACING && columnDiff[i] > 100) {
        // Columns follow the same rules as rows, using canvasWidth.
        throw new RuntimeException("Bad percent: " + columnDiff[i]);
      }
      //if the column has been given a positive spacing set his size to be the given one
      if (columnDiff[i] > 0) {
        if (spacingFlag == PERCENTAGE_SPACING) {
          //if the spacing is percentage calculate the percentage of the canvas that the column
          //occupies on the width
          columnX[i] = canvasWidth * columnDiff[i] / 100;
        }
        else {
          columnX[i] = columnDiff[i];
        }
        total += columnX[i];
      }
      else {
        autoCount++;
      }
    }
    //if some of the columns are using non positive values
    if (autoCount > 0) {
      //divide the the remaining space between the columns with non positive values
      autoSize = (canvasWidth - total) / autoCount;
    }
    total = 0;

    //set the final position of the columns
    for (i = 0; i < columnDiff.length; i++) {
      //column with positive spacing
      if (columnDiff[i] > 0) {
        //set the size of the column so we can remove it from the total position
        cellSize = columnX[i];
        //set the column position to be the total position until now
        columnX[i] = total;
        //add the column position to the total one
        total += cellSize;
      }
      //column with non positive spacing set it to be the size of the remaining space
      //divided by the number of the auto sized columns
      else {
        columnX[i] = total;
        total += autoSize;
      }
    }

    // Free width falls to the last column in the same way, as it ends at the canvas edge.
  }

  /**
   * Create a MenuForm with controls not specified (for static forms)
   */
  public static MenuForm createMenuForm(int controlsNumber, int[] rowsDiff, int[] columnDiff, int canvasWidth, int canvasHeight, byte spacingFlag, byte activeControlKeys) {
    //the nextID to be given to the MenuForm
    nextId++;
    // nextId is shared by all forms, so the first form gets ID 0. Being a byte, it wraps to -128
    // after 127.
    return new MenuForm(nextId, controlsNumber, rowsDiff, columnDiff, canvasWidth, canvasHeight, spacingFlag, activeControlKeys, 0);
  }

  /**
   * Create a MenuForm with controls not specified (for Scrollable forms)
   *@param visibleRowCount used to calculate the correct updating positioning for the rows of the control based on the active rows
   */
  public static MenuForm createMenuForm(int controlsNumber, int[] rowsDiff, int[] columnDiff, int canvasWidth, int canvasHeight, byte spacingFlag, byte activeControlKeys, int visibleRowCount) {
    //the nextID to be given to the MenuForm
    nextId++;
    return new MenuForm(nextId, controlsNumber, rowsDiff, columnDiff, canvasWidth, canvasHeight, spacingFlag, activeControlKeys, visibleRowCount);
  }

  /**
   * general function for creating a control in the menu form.<br>
   * Creates in the desired (row , column) an area used as relative measurement for the objects that are aligned according to its anchor.
   * <br>
   * @param column index of the column in which the control is placed <br>
   * @param row similar to column
   * @param cellAlignment specifies the alignment of a control according to the dimensions of the cell in which the control has been created
   * @param textAlignment specifies the text alignment of the text inside the control
   * @param textPadding is used for adding a distance from the margins inside the cell
   * @param cellPadding is used for adding a distance from the margins of the cell
   *
   */
  public int createControl(int type, int width, int height, int tabOrder, int row, int column, int cellAlignment, int textAlignment, SimpleSprite images, StringBuffer text, int textPadding, int cellPadding) {
    //get the nextID from the MenuForm
    this.lastAddedControl++;
    //more controls added than declared
    if (lastAddedControl >= controls.length) {
      // lastAddedControl has already been incremented, so it stays past the end after this throw.
      throw new RuntimeException("More controls added the declared!!");
    }
    //create a new control
    MenuControl newControl = new MenuControl();

    newControl.type = type;
    newControl.tabOrder = tabOrder;
    newControl.textAlignment = textAlignment;
    newControl.image = images;
    newControl.text = text;
    newControl.isVisible = true;
    newControl.state = STATE_CONTROL_IDLE;
    newControl.textPadding = textPadding;
    newControl.width = width;
    newControl.height = height;
    // With no vertical or no horizontal flag in cellAlignment, that axis keeps offset 0 and gets
    // no anchor bit.
    newControl.anchor = 0;
    
    // The first flag wins in the order TOP, MIDDLE, BOTTOM. cellPadding applies to TOP and BOTTOM
    // only.
    if ((cellAlignment & TOP) != 0) {
      newControl.relativeY = rowY[row] + cellPadding;
      newControl.anchor |= Graphics.TOP;
    }
    else if ((cellAlignment & MIDDLE) != 0) {

      if (row < rowY.length - 1) {
        newControl.relativeY = rowY[row] + (rowY[row + 1] - rowY[row]) / 2;

      }
      else {
        // The last row has no next start, so the canvas height closes it.
        newControl.relativeY = rowY[row] + (canvasHeight - rowY[row]) / 2;

      }
      newControl.anchor |= Graphics.VCENTER;
    }
    else if ((cellAlignment & BOTTOM) != 0) {
      if (row < rowY.length - 1) {
        newControl.relativeY = rowY[row] + (rowY[row + 1] - rowY[row]) - cellPadding;
      }
      else {
        newControl.relativeY = rowY[row] + (canvasHeight - rowY[row]) - cellPadding;
      }
      newControl.anchor |= Graphics.BOTTOM;
    }

    if ((cellAlignment & LEFT) != 0) {
      newControl.relativeX = columnX[column] + cellPadding;
      newControl.anchor |= Graphics.LEFT;
    }
    else if ((cellAlignment & CENTER) != 0) {
      //the control on x has different size than the next in order
      if (column < columnX.length - 1) {
        // Shift binds looser than minus, giving half the column width. A start of 40 and a next
        // start of 120 give 80.
        newControl.relativeX = columnX[column] + (columnX[column + 1] - columnX[column] >> 1);
        
      }
      else {
        newControl.relativeX = columnX[column] + ((canvasWidth - columnX[column]) >> 1);
      }
      newControl.anchor |= Graphics.HCENTER;
    }
    else if ((cellAlignment & RIGHT) != 0) {
      if (column < columnX.length - 1) {
        newControl.relativeX = columnX[column] + (columnX[column + 1] - columnX[column]) - cellPadding;
      }
      else {
        // This equals the last column start plus its remaining width, minus the padding.
        newControl.relativeX = canvasWidth - cellPadding;
      }
      newControl.anchor |= Graphics.RIGHT;
    }

    // Boxes wait until createTextBox or createScrollBox has set lineCount. setRendererFonts below
    // still computes once, with lineCount 1.
    if (type != MenuControl.SCROLLBOX && type != MenuControl.TEXTBOX) {
      newControl.calculatePositions(absoluteX, absoluteY, renderer);
    }

    //add the control to the MenuForm
    controls[lastAddedControl] = newControl;

    //if the control has tab order zero then is focusable
    if (tabOrder == 0) {
      // Only the first control added with tab order 0 gets the initial focus.
      if (focusedID < 0) {
        //set the ID of the control that is focused as the newly added one
        focusedID = lastAddedControl;
        //set the state of the control that is focused as focused
        controls[lastAddedControl].state = STATE_CONTROL_FOCUS;
      }
    }
    //set fonts of created Control
    setRendererFonts(lastAddedControl, "FONT_NORMAL", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED_2");
    // The returned index is the ID expected by getControlByID, recalculateScrollBox and
    // setRendererFonts.
    return lastAddedControl;

  }
  
  /**
   * Get a control from the menu
   * @param ID of the control to be returned
   */
  public MenuControl getControlByID(int ID) {
    //if the given ID is smaller or bigger than the controls from the menu 
    //return null
    if(ID<0 || ID>=controls.length){
      // A slot that has not been added yet also returns null.
      return null;
    }
    return controls[ID];
  }
  
  //update function (used to update the time)
  public void update(int deltaTime) {
    // The timers stop at 0, so a long frame does not bank time for the next press.
    keyDelayTimer -= deltaTime;
    if (keyDelayTimer < 0) {
      keyDelayTimer = 0;
    }
    fireDelayTimer -= deltaTime;
    if (fireDelayTimer < 0) {
      fireDelayTimer = 0;
    }
  }

  //MenuForm key Handlers
  public void handleInput(int buttonBitfield) {
    //used to store the current active control ID
    int currentFocusedID = -1;
    //if fire was pressed
    if ((buttonBitfield & GameCanvas.FIRE_PRESSED) != 0) {
      //player can push a button
      if (fireDelayTimer <= 0) {
        //change the current control to pushed
        if (focusedID >= 0) {
          // Fire takes priority, so direction bits in the same bitfield are ignored. The pushed
          // state lasts until focus moves away.
          controls[focusedID].state = STATE_CONTROL_PUSHED;
        }
        //notify listener about the pushed control selection and its ID
        if (listener != null) {
          // The listener is called even when focusedID is -1.
          listener.notifyKeypressed(id, focusedID);
        }
        //set the fire delay timer to the fireDelay
        fireDelayTimer = fireDelay;
      }

    }
    else {
      //the MenuForm has a raw message chanelling for keys (Up/Down keys or Left/Right keys)
      if (activeControlKeys == KEYS_UPDOWN) {
        // Down wins over up when both are set. The delay restarts only when a move is attempted.
        if ((buttonBitfield & GameCanvas.DOWN_PRESSED) != 0) {
          if (keyDelayTimer <= 0) {
            currentFocusedID = getNextInOrder(focusedID, true);
            keyDelayTimer = keyDelay;
          }
        }
        else if ((buttonBitfield & GameCanvas.UP_PRESSED) != 0) {
          if (keyDelayTimer <= 0) {
            currentFocusedID = getNextInOrder(focusedID, false);
            keyDelayTimer = keyDelay;
          }
        }
      }
      else {
        if ((buttonBitfield & GameCanvas.LEFT_PRESSED) != 0) {
          if (keyDelayTimer <= 0) {
            currentFocusedID = getNextInOrder(focusedID, false);
            keyDelayTimer = keyDelay;
          }
        }
        else if ((buttonBitfield & GameCanvas.RIGHT_PRESSED) != 0) {
          if (keyDelayTimer <= 0) {
            currentFocusedID = getNextInOrder(focusedID, true);
            keyDelayTimer = keyDelay;
          }
        }
      }

      //if another control was selected on the MenuForm
      if (currentFocusedID >= 0) {
        //if a valid control is focused set his state to idle
        if (focusedID >= 0) {
          // The old control returns to idle, pushed or not. At the ends of a scrolling form the
          // same ID comes back and is refocused.
          controls[focusedID].state = STATE_CONTROL_IDLE;
        }
        //change the state of the new focused control
        controls[currentFocusedID].state = STATE_CONTROL_FOCUS;
        focusedID = currentFocusedID;
      }
    }
  }

  /**
   * Only the left soft key acts. Unlike fire in handleInput, no fire delay is checked or started.
   */
  public void keyPressed(int keyCode) {
    int currentFocusedID = -1;

    if (keyCode == MainGameCanvas.SOFTKEY_LEFT) {
      //player can push a button
      if (focusedID >= 0) {
        controls[focusedID].state = MenuForm.STATE_CONTROL_PUSHED;
      }
      //notify listener about the pushed control selection and his ID
      if (listener != null) {
        listener.notifyKeypressed(id, focusedID);
      }
    }
  }

  /**
   * Returns the first control in array order whose tab order is one above (next) or one below the
   * current one. -1 means no move. Every declared control must have been added, because each slot
   * is read.
   */
  private int getNextInOrder(int ID, boolean next) {
    //get the next focusable controll in the given order
    // Below every tab order, so a single focusable control with order 0 is found wherever it is.
    int maxOrder = -1;
    int maxOrderId = 0;
    // Tab orders of 100 or more never count as the minimum.
    int minOrder = 100;
    int minOrderId = 0;
    int currentOrder = 0;
    int i = 0;
    //get the order of the current selected control
    if (ID >= 0 && ID < controls.length) {
      currentOrder = controls[ID].tabOrder;
    }
    //if there is no selected control the menu form was just initialized
    else {
      currentOrder = -1;
    }

    for (i = 0; i < controls.length; i++) {
      //get the maximum order in the menu
      if (controls[i].tabOrder > maxOrder) {
        maxOrder = controls[i].tabOrder;
        maxOrderId = i;
      }
      //get the minimum order in the menu
      if (controls[i].tabOrder != MenuControl.NOT_TAB && controls[i].tabOrder < minOrder) {
        minOrder = controls[i].tabOrder;
        minOrderId = i;
      }
      //if the player pressed next next control order is current order + 1
      if (next && controls[i].tabOrder == currentOrder + 1 && currentOrder >= 0) {
        return i;
      }
      //if the player pressed previous next control order is current order - 1
      else if (!next && currentOrder != 0 && controls[i].tabOrder == currentOrder - 1 && currentOrder >= 0) {
        // Stepping back from order 0 is blocked, so a NOT_TAB control is never reached this way.
        return i;
      }
    }
    //no control is focused
    if (focusedID < 0 && currentOrder < 0) {
      return -1;
    }
    //at the ends of the tab order go around, unless the form scrolls
    else if (focusedID >= 0 && currentOrder >= 0) {
      // At the ends a plain form wraps around, while a scrolling form keeps focus where it is.
      if (!next && currentOrder == 0) {
        if (this.visibleRowCount != 0) {
          return focusedID;
        }
        return maxOrderId;
      }
      else if (next && currentOrder == maxOrder) {
        if (this.visibleRowCount != 0) {
          return focusedID;
        }
        return minOrderId;
      }
      else {
        // A gap in the order, e.g. 0, 1, 3, sends focus from 1 to the lowest order.
        return minOrderId;
      }
    }
    //otherwise go on the first controll in the menu
    else {
      // Reached when the focused control has tab order -1.
      return minOrderId;
    }

  }

  /**
   * Create a control with default values (size 0, cell and text alignment MIDDLE CENTER, pad = 0 )
   */
  public int createControl(int type, int tabOrder, int row, int column, SimpleSprite images, StringBuffer text) {
    //default parameters of the control
    int width = 0, height = 0;
    int controlPad = 0;
    int textPad = 0;
    int textAlignment = MenuForm.MIDDLE | MenuForm.CENTER;
    int cellAlignment = CENTER | MIDDLE;

    return createControl(type, width, height, tabOrder, row, column, cellAlignment, textAlignment, images, text, textPad, controlPad);
  }

  /**
   * Create a text box control and count the lines of its text
   * @param width the desired width of the textBox
   * @param height the desired height of the textBox
   */
  public int createTextBox(int width, int height, int tabOrder, int row, int column, int cellAlignment, int textAlignment, StringBuffer text, int textPad) {

    int newID = createControl(MenuControl.TEXTBOX, width, height, tabOrder, row, column, cellAlignment, textAlignment, null, text, textPad, 0);
    int lines = 1;
    try {
      // lineCount is kept at least 1 because draw compares against it and calculatePositions
      // divides by it. A failed count is printed and leaves 1.
      lines = renderer.getWordBreakLinesCount(width, height, text, (textAlignment & CENTER) != 0);
    }
    catch (Exception ex) {
      System.out.println("TextBox area is to small to render text!" + ex.toString());
    }
    if (lines < 1) {
      lines = 1;
    }
    controls[newID].lineCount = lines;
    // The position is computed only now that lineCount is known.
    controls[newID].calculatePositions(absoluteX, absoluteY, renderer);
    return newID;
  }

  public int createImage(int width, int height, int row, int column, int cellAlignment, SimpleSprite image) {
    // NOT_TAB keeps images out of focus. With no text, only the anchor point is computed.
    return createControl(MenuControl.IMAGE, width, height, MenuControl.NOT_TAB, row, column, cellAlignment, MenuForm.MIDDLE | MenuForm.CENTER, image, null, 0, 0);
  }

  /**
   * Create a scroll box control and count the lines of its text
   * @param width the desired width of the scrollBox
   * @param height the desired height of the scrollBox
   */
  public int createScrollBox(int width, int height, int tabOrder, int row, int column, int cellAlignment, int textAlignment, StringBuffer text, int textPad) {

    int newID = createControl(MenuControl.SCROLLBOX, width, height, tabOrder, row, column, cellAlignment, textAlignment, null, text, textPad, 0);
    int lines = 1;
    try {
      lines = renderer.getWordBreakLinesCount(width, height, text, (textAlignment & CENTER) != 0);
    }
    catch (Exception ex) {
      System.out.println("ScrollBox area is to small to render text!" + ex.toString());
    }
    if (lines < 1) {
      lines = 1;
    }

    controls[newID].lineCount = lines;
    // Integer division: height 100 with a line spacing of 12 gives 8 visible lines.
    controls[newID].visibleLines = height / renderer.getLineSpacing();
    //point to the first line to start rendering the text
    controls[newID].currentLine = 0;
    controls[newID].calculatePositions(absoluteX, absoluteY, renderer);
    return newID;
  }

  /**
   * For ScrollBox when the text inside them is update they must be recalculated 
   * for their lineCount, current line, visible lines
   */
  public void recalculateScrollBox(int id) {
    // Other control types are ignored. The scroll position goes back to the top.
    if (this.controls[id].type == MenuControl.SCROLLBOX) {
      int lines = 1;
      try {
        lines = renderer.getWordBreakLinesCount(controls[id].width, controls[id].height, controls[id].text, (controls[id].textAlignment & CENTER) != 0);
      }
      catch (Exception ex) {
        System.out.println("ScrollBox area is to small to render text!" + ex.toString());
      }
      if (lines < 1) {
        lines = 1;
      }
      controls[id].lineCount = lines;
      controls[id].visibleLines = controls[id].height / renderer.getLineSpacing();
      //point to the first line to start rendering the text
      controls[id].currentLine = 0;
      controls[id].calculatePositions(absoluteX, absoluteY, renderer);
    }
  }

  //draw the MenuForm on the screen
  public void drawMenu(Graphics g) {
    int i = 0;
    int k = 0, tempPosY;
    for (i = 0; i < controls.length; i++) {
      if (controls[i] == null) {
        // Drawing also checks that every declared control was added.
        throw new RuntimeException("More controls declared than added! Added: " + i + ", declared: " + controls.length);
      }
      tempPosY = -1;
      // Only the first allRowCount controls are windowed. Control indices are used as row numbers
      // and compared with focusedID.
      if (this.visibleRowCount != 0 && i < allRowCount) {
        if (focusedID < firstVisibleRow) {
          firstVisibleRow = 0;
        }
        else if (focusedID - firstVisibleRow >= visibleRowCount - 1 && firstVisibleRow + visibleRowCount != allRowCount) {
          firstVisibleRow++;
        }
        else if (focusedID == firstVisibleRow && firstVisibleRow > 0) {
          firstVisibleRow--;
        }
        
        if (i >= firstVisibleRow && i < firstVisibleRow + visibleRowCount) {
          // The visible controls take the text y of controls 0, 1, 2 in turn, filling the first
          // slots. Image pozY is not borrowed.
          tempPosY = controls[i].textPozY;
          controls[i].textPozY = controls[k].textPozY;
          k++;
        }
        else {
          continue;
        }
      }

      this.controls[i].draw(g, renderer);
      if (tempPosY != -1) {
        // The computed text y is restored for the next frame and for later borrowers.
        controls[i].textPozY = tempPosY;
      }


    }

  }

  //change the fonts for the indicated controlls
  public void setRendererFonts(int controlID, String fontNormal, String fontHighlighted,String fontHighlighted2) {
    //check if there is a valid control that user want to change the fonts
    if (controlID >= controls.length || controlID < 0 || controls[controlID] == null) {
      // This also rejects a slot that has not been added yet.
      throw new RuntimeException("There is no control with ID " + controlID);
    }
    //get the indexed sprite for each font
    //set the font assigned to the indicated controll
    controls[controlID].fontNormal = renderer.getFont(fontNormal);
    controls[controlID].fontHighLighted = this.renderer.getFont(fontHighlighted);
    controls[controlID].fontHighLighted2 = this.renderer.getFont(fontHighlighted2);
    //use the same font to calculate the pozition for the font of the controll
    TextRenderer.getInstance().setCurrentFont(controls[controlID].fontNormal);
    //calculate the positions for the control once again
    controls[controlID].calculatePositions(absoluteX, absoluteY, renderer);
  }

}
