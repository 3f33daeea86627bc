/*
 * Lays out text, icon and scroll-text controls on a grid of rows and columns sized in percent or
 * pixels, and moves one keyboard selection among them by navigation id. A panel comes from create,
 * then exactly the declared number of controls is added through addControl or its wrappers, each
 * placed once from the precomputed row and column starts. Each tick the owner calls scrollBy with
 * the elapsed time, handleKey or handleCommand with input, then paint. Each control's
 * textWidthCache holds its selection state (0 normal, 1 selected, 2 fired) and textHeightCache
 * holds its navigation id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ComponentPanel
{
	/**
	 * Index of the last added control
	 */
	private byte lastControlIndex = -1;

	/**
	 * Start offsets of the columns
	 */
	private int[] columnStarts;

	/**
	 * Start offsets of the rows
	 */
	private int[] rowStarts;

	/**
	 * Index of selected control.
	 */
	public int selectedIndex = -1;

	/**
	 * Key navigation mode
	 */
	private byte scrollMode;
	public byte mode;

	public InputListener owner;

	private FontRenderer textRenderer;

	private int totalWidth;
	private int totalHeight;

	/**
	 * Controls of this panel
	 */
	public TextItem[] controls;

	/**
	 * x,y - offsets passed to the layout of controls
	 */
	public int offsetX = 0, offsetY = 0;

	/**
	 * Delays between repeated steps while a key is held.
	 */
	public int repeatDelay = 200;
	/**
	 * Lock time after a fire key, in the same units as scrollBy's delta, before another fire is
	 * accepted.
	 */
	public int repeatResetValue = 300;
	/**
	 * Both timers are counted down by scrollBy; handleKey acts only once the matching one is zero.
	 */
	private int repeatTimer = 0;
	private int scrollTimer = 0;

	/**
	 * Number of list controls shown at once; 0 turns off the scrolling window in paint and makes
	 * findNext wrap at the ends instead of staying put.
	 */
	private int visibleCount;
	private int firstVisible = 0;
	/**
	 * Controls from this index on are always drawn normally; set to two below the control count.
	 */
	private int lastVisibleIndex;

	/**
	 * Shared by all panels; create increments it first, so the first panel's mode is 0.
	 */
	public static byte createdCount = -1;

	/**
	 * Turns each size array into start offsets in two passes per axis: the first stores fixed
	 * sizes and counts dynamic entries, the second turns sizes into running starts, giving dynamic
	 * entries equal shares of what the fixed ones leave. With height 160 and percent rows
	 * {15,30,8,-1,8,10}, the fixed sizes 24,48,12,12,16 use 112, the dynamic row gets 48, and the
	 * starts are 0,24,72,84,132,144.
	 */
	private ComponentPanel(byte mode, int controlCount, int[] rowSizes, int[] columnSizes,
						   int width, int height, byte sizeType, byte showMode, int visible)
	{
		this.totalHeight = height;
		this.totalWidth = width;

		textRenderer = FontRenderer.getInstance();
		this.mode = mode;

		controls = new TextItem[controlCount];
		rowStarts = new int[rowSizes.length];
		columnStarts = new int[columnSizes.length];
		scrollMode = showMode;
		visibleCount = visible;
		lastVisibleIndex = controlCount-2;

		int pixelsUsed = 0;
		int dynamicRowCount = 0;
		int dynamicSize = 0;
		for (int i = 0; i < rowSizes.length; i++)
		{
			// Percent mode rejects any single entry above 100; the total is not checked.
			if (sizeType == 0 && rowSizes[i] > 100)
			{
				throw new RuntimeException("Bad percent: " + rowSizes[i]);
			}

			if (rowSizes[i] > 0)
			{
				if (sizeType == 0)
				{
					rowStarts[i] = (height * rowSizes[i]) / 100;
				}
				else
				{
					rowStarts[i] = rowSizes[i];
				}
				pixelsUsed += rowStarts[i];
			}
			else
			{
				dynamicRowCount++;
			}
		}

		if (dynamicRowCount > 0)
		{
			// Leftover space is split evenly; any remainder from this division is handled after
			// the second pass.
			dynamicSize = (height-pixelsUsed)/dynamicRowCount;
		}

		int currentTop = 0;
		for (int i = 0; i < rowSizes.length; i++)
		{
			if (rowSizes[i] > 0)
			{
				int size = rowStarts[i];
				rowStarts[i] = currentTop;
				currentTop += size;
			}
			else
			{
				rowStarts[i] = currentTop;
				currentTop += dynamicSize;
			}
		}

		// Pixels lost to rounding (height minus the summed sizes) are added to the last row's
		// start, which pushes that row down while it still ends at height.
		rowStarts[rowStarts.length-1] += (height-currentTop);

		pixelsUsed = 0;
		dynamicRowCount = 0;
		dynamicSize = 0;
		// Same two passes for columns against width: with width 128 and {1,-1,5}, the fixed widths
		// are 1 and 6, the dynamic column gets 121, and the starts are 0,1,122.
		for (int i = 0; i < columnSizes.length; i++)
		{
			if (sizeType == 0 && columnSizes[i] > 100)
			{
				throw new RuntimeException("Bad percent: " + columnSizes[i]);
			}

			if (columnSizes[i] > 0)
			{
				if (sizeType == 0)
				{
					columnStarts[i] = (width * columnSizes[i]) / 100;
				}
				else
				{
					columnStarts[i] = columnSizes[i];
				}
				pixelsUsed += columnStarts[i];
			}
			else
			{
				dynamicRowCount++;
			}
		}

		if (dynamicRowCount > 0)
		{
			dynamicSize = (width-pixelsUsed)/dynamicRowCount;
		}

		currentTop = 0;
		for (int i = 0; i < columnSizes.length; i++)
		{
			if (columnSizes[i] > 0)
			{
				int size = columnStarts[i];
				columnStarts[i] = currentTop;
				currentTop += size;
			}
			else
			{
				columnStarts[i] = currentTop;
				currentTop += dynamicSize;
			}
		}

		columnStarts[columnStarts.length-1] += (width-currentTop);
	}

	/**
	 * @param controlCount - amount of controls in the panel
	 * @param rowSizes - if @param sizeType is not 0 - then value of this array will be exact height of row,
	 *            but if this value is not positive - then row will get dynamic height
	 *          if sizeType is 0 - then this array will contain percents of row
	 * @param columnSizes - Contains values like rowSizes - exact width or width in percent of @width
	 * @param width - width of the panel for controls
	 * @param height - height of the panel for controls
	 * @param sizeType - 0 for percents, otherwise pixels. Will throw RuntimeException if 100+% will occur.
	 * @param showMode - key navigation mode
	 * @return panel prepared to add controls
	 */
	public static ComponentPanel create(int controlCount, int[] rowSizes, int[] columnSizes,
									 int width, int height, byte sizeType, byte showMode)
	{
		// Passes 0 as the visible count, so panels built here never use the scrolling window in
		// paint.
		createdCount ++;
		return new ComponentPanel(createdCount, controlCount, rowSizes, columnSizes, width, height, sizeType, showMode, 0);
	}

	/**
	 * Adds a control to the panel.
	 * @param controlType - type of the control
	 * @param w - Width of area for text.
	 * @param h - Height of area rendering of text.
	 * @param leafId - navigation id of the control, -1 - not selectable
	 * @param row - row to put text
	 * @param column - column to put text
	 * @param xStyle - alignment flags of the control
	 * @param yStyle - style for text item
	 * @param image - image for rendering before text. Can be null
	 * @param text  text
	 * @param leftPadding - padding value for rendering icon
	 * @param offset - additional offset from the cell edge
	 * @return index of the added control
	 */
	public final int addControl(int controlType, int w, int h, int leafId, int row, int column,
								  int xStyle, int yStyle, SpriteSheet image, StringBuffer text, int leftPadding,
								  int offset)
	{
		// The counter advances before the check, so adding one more control than controlCount
		// throws.
		lastControlIndex ++;
		if (lastControlIndex >= controls.length)
		{
			throw new RuntimeException("More controls added the declared!!");
		}

		TextItem control = new TextItem();
		control.type = controlType;
		control.textHeightCache = leafId;
		control.textAnchor = yStyle;
		control.icon = image;
		control.text = text;
		control.visible = true;
		control.textWidthCache = 0;
		control.padding = leftPadding;
		control.textWidth =  w;
		control.textHeight =  h;
		control.alignment = 0;

		// Bits 8, 0x10 and 0x20 of xStyle choose top, vertical centre or bottom of the row, and
		// the alignment values 0x10, 2 and 0x20 equal the Graphics TOP, VCENTER and BOTTOM
		// anchors. If none of these bits is set, baseY is not assigned here.
		if ((xStyle & 8) != 0)
		{
			control.baseY = rowStarts[row] + offset;
			control.alignment |=  0x10;
		}
		else if ((xStyle & 0x10) != 0)
		{
			if (row < rowStarts.length-1)
			{
				// Halfway to the next row's start, or to totalHeight for the last row; with starts
				// 0 and 24, row 0 centres at 12.
				control.baseY = rowStarts[row] + (rowStarts[row+1] - rowStarts[row]) / 2;
			}
			else
			{
				control.baseY = rowStarts[row] + (totalHeight - rowStarts[row]) / 2;
			}
			control.alignment |=  2;
		}
		else if ((xStyle & 0x20) != 0)
		{
			if (row < rowStarts.length-1)
			{
				control.baseY = (rowStarts[row] + (rowStarts[row+1] - rowStarts[row])) - offset;
			}
			else
			{
				control.baseY = (rowStarts[row] + (totalHeight - rowStarts[row])) - offset;
			}
			control.alignment |=  0x20;
		}



		// Bits 1, 2 and 4 choose left, centre or right in the column, with alignment values 4, 1
		// and 8 equal to Graphics LEFT, HCENTER and RIGHT. addTextItem passes 18 (0x10 | 2), which
		// centres text both ways.
		if ((xStyle & 1) != 0)
		{
			control.baseX = columnStarts[column]  + offset;
			control.alignment |= 4;
		}
		else if ((xStyle & 2) != 0)
		{
			if (column < columnStarts.length-1)
			{
				control.baseX = columnStarts[column] + ((columnStarts[column+1] - columnStarts[column])>>1);
			}
			else
			{
				control.baseX = columnStarts[column] + ((totalWidth - columnStarts[column])>>1);
			}
			control.alignment |=  1;
		}
		else if ((xStyle & 4) != 0)
		{
			if (column < columnStarts.length-1)
			{
				control.baseX = (columnStarts[column] + (columnStarts[column+1] - columnStarts[column]))
								- offset;
			}
			else
			{
				control.baseX = totalWidth - offset;
			}
			control.alignment |= 8;
		}


		// Types 6 and 1 skip layout here; addScrollText lays out type 6 after setting its line
		// fields, and setFonts below lays out every control once anyway.
		if (controlType != 6 && controlType != 1)
		{
			control.layout(offsetX, offsetY, textRenderer);
		}
		controls[lastControlIndex] = control;

		//if there is selectable element
		if (leafId == 0)
		{
			if (selectedIndex < 0)
			{
				selectedIndex = lastControlIndex;
				controls[lastControlIndex].textWidthCache = 1;
			}
		}

		// Each new control starts with the default font names; callers can change them afterwards
		// through setFonts.
		setFonts(lastControlIndex, "FONT_NORMAL", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED_2");

		return lastControlIndex;
	}

	/**
	 *
	 * @param index - Index of control added early
	 * @return Control with such index
	 */
	public final TextItem getControl(int index)
	{
		// Returns null both for an index outside the array and for a slot that has not been filled
		// yet.
		if (index >= 0 && index < controls.length)
		{
			return controls[index];
		}

		return null;
	}

	/**
	 * Counts both timers down by the elapsed time, clamped at zero; without these calls every key
	 * is ignored after its first press.
	 */
	public final void scrollBy(int delta)
	{
		repeatTimer -= delta;
		if (repeatTimer < 0)
		{
			repeatTimer = 0;
		}

		scrollTimer -= delta;
		if (scrollTimer < 0)
		{
			scrollTimer = 0;
		}
	}

	public final void handleKey(int keyCode)
	{
		int newIndex = -1;

		// Bit 0x100 fires the selected control and locks further fires for repeatResetValue; when
		// it is set, any navigation bits in the same code are ignored.
		if ((keyCode & 0x100)!=0)
		{
			if (scrollTimer <= 0)
			{
				if (selectedIndex >= 0)
				{
					controls[selectedIndex].textWidthCache = 2;
				}
				scrollTimer = repeatResetValue;
			}
			else
			{
				return;
			}
		}
		else
		{
			// Each step restarts repeatTimer with repeatDelay, so a held key moves the selection
			// once per repeatDelay.
			if (scrollMode == 0)
			{
				if ((keyCode & 0x40)!=0)
				{
					if (repeatTimer <= 0)
					{
						newIndex = findNext(selectedIndex, true);
						repeatTimer = repeatDelay;
					}
				}
				else if ((keyCode & 2)!=0)
				{
					if (repeatTimer <= 0)
					{
						newIndex = findNext(selectedIndex, false);
						repeatTimer = repeatDelay;
					}
				}
			}
			else
			{
				if ((keyCode & 4)!=0)
				{
					if (repeatTimer <= 0)
					{
						newIndex = findNext(selectedIndex, false);
						repeatTimer = repeatDelay;
					}
				}
				else if ((keyCode & 0x20)!=0)
				{
					if (repeatTimer <= 0)
					{
						newIndex = findNext(selectedIndex, true);
						repeatTimer = repeatDelay;
					}
				}
			}

			// The old control is reset to 0 before the new one is set to 1, so at most one control
			// is marked selected.
			if (newIndex >= 0)
			{
				if (selectedIndex >= 0)
				{
					controls[selectedIndex].textWidthCache = 0;
				}

				controls[newIndex].textWidthCache = 1;

				selectedIndex = newIndex;
			}
		}
	}

	public final void handleCommand(int commandCode)
	{
		// Command -6 marks the selected control as fired, like key bit 0x100 but without the
		// repeat lock.
		if (commandCode == -6)
		{
			if (selectedIndex >= 0)
			{
				//simulate fire
				controls[selectedIndex].textWidthCache = 2;
			}
		}
	}

	/**
	 * Returns the first control, in array order, whose navigation id is one above or one below
	 * that of the given index. With no match it wraps: back from id 0 to the highest id, forward
	 * from the highest id to the lowest non-negative id. When visibleCount is nonzero it stays on
	 * the current control instead. Every slot must be filled, because each control is read.
	 */
	private int findNext(int selectedIndex, boolean forward)
	{
		// minY starts at 100, so ids of 100 or more never count as lowest; maxY starts below every
		// id, so the highest id is found even when it is 0, and index 0 is used only with no id.
		int minY = 100;
		int maxY = -1;
		int maxYId = 0;
		int minYId = 0;

		int selectedLeaf = -1;

		if (selectedIndex >= 0 && selectedIndex < controls.length)
		{
			selectedLeaf = controls[selectedIndex].textHeightCache;
		}

		//searching the control with the next or previous leaf id
		//remember the first and the last items
		//if such id does not exist - then go to the first or the last
		for (int i = 0; i < controls.length; i++)
		{
			if (controls[i].textHeightCache > maxY)
			{
				maxY = controls[i].textHeightCache;
				maxYId = i;
			}
			if (controls[i].textHeightCache != -1 && controls[i].textHeightCache < minY)
			{
				minY = controls[i].textHeightCache;
				minYId = i;
			}

			if (forward && controls[i].textHeightCache == selectedLeaf + 1 && selectedLeaf >= 0)
			{
				return i;
			}
			else if (!forward && selectedLeaf != 0 &&
									controls[i].textHeightCache == selectedLeaf - 1
									&& selectedLeaf >= 0)
			{
				return i;
			}
		}

		// From here on the checks read the field selectedIndex, which the parameter shadows;
		// handleKey always passes the field itself.
		if (this.selectedIndex < 0 && selectedLeaf < 0)
		{
			return -1;
		}
		else if (this.selectedIndex >= 0 && selectedLeaf >= 0)
		{
			if (!forward && selectedLeaf == 0)
			{
				if (visibleCount != 0)
				{
					return this.selectedIndex;
				}
				return maxYId;
			}
			// With ids 0, 1 and 2 at indices 3, 4 and 5 and index 5 selected, there is no id 3 and
			// 2 equals maxY, so moving forward returns minYId 3.
			if (forward && selectedLeaf == maxY)
			{
				if (visibleCount != 0)
				{
					return this.selectedIndex;
				}
				return minYId;
			}

			// Any other miss, such as a gap in the ids, also jumps to the lowest id.
			return minYId;
		}
		else
		{
			// Reached when the selected control has id -1.
			return minYId;
		}
	}

	/**
	 * Adds line of text to the panel
	 * @param controlType - type of the control
	 * @param leaf - navigation id (starting from 0). -1 - not selectable.
	 *               The first control with leaf 0 is selected initially.
	 * @param row - row to put text
	 * @param column - column to put text
	 * @param image - possible icon before text. Can be null
	 * @param text  - text of item
	 */
	public final int addTextItem(int controlType, int leaf, int row, int column,
									SpriteSheet image, StringBuffer text)
	{
		return addControl(controlType, 0, 0, leaf, row, column,
							18, 18, image, text, 0, 0);
	}

	public final int addItem(int width, int height, int row, int column, int xStyle, SpriteSheet image)
	{
		// Type 5 with id -1, so the item never takes part in navigation.
		return addControl(5, width, height, -1, row, column, xStyle,
		18, image, null, 0, 0);
	}

	/**
	 *
	 * @param width
	 * @param height
	 * @param leaf - navigation id of area. Can be -1
	 * @param row - row to put the box
	 * @param column - column to put the box
	 * @param xStyle - alignment flags of the box
	 * @param yStyle - style flags, bit 2 is passed to text wrapping
	 * @param text - text for rendering
	 * @param offset - additional offset from the cell edge
	 * @return index of the added control
	 */
	public final int addScrollText(int width, int height, int leaf, int row, int column,
									   int xStyle,
									   int yStyle, StringBuffer text, int offset)
	{
		int controlId = addControl(6, width, height, leaf,
									row, column, xStyle, yStyle, null, text, 0, offset);

		int linesCount;
		try
		{
			// Bit 2 of yStyle is passed as the wrapping flag; the returned count becomes maxLines,
			// the total number of wrapped lines.
			linesCount = textRenderer.wrapText(width, height, text, (yStyle & 2) != 0);
		}
		catch (Exception e)
		{
			System.out.println("ScrollBox area is to small to render text!" + e.toString());

			// if area of text is to small for render at least one row of text
			linesCount = 1;
		}

		// A box always reports at least one line, even when wrapping returns zero.
		if (linesCount < 1)
		{
			linesCount = 1;
		}
		controls[controlId].maxLines = linesCount;
		// Lines that fit in the box; with a 12-pixel line height, a box 150 high shows 150 / 12 =
		// 12 lines.
		controls[controlId].lineCount = (height / textRenderer.lineHeight);
		controls[controlId].firstLine = 0;

		controls[controlId].layout(offsetX, offsetY, textRenderer);

		return controlId;
	}

	/**
	 * Render all added controls of the panel
	 * @param g - graphics
	 */
	public final void paint(Graphics g)
	{
		// Counts the list controls drawn so far in scrolling mode; the n-th control drawn borrows
		// the y position of control n.
		int firstInLeaf = 0;

		for (int i = 0; i < controls.length; i++)
		{
			// Every declared slot must be filled before the first paint.
			if (controls[i] == null)
			{
				throw new RuntimeException("More controls declared than added! Added: " +
				i + ", declared: " + controls.length);
			}

			int savedY = -1;
			if (visibleCount == 0 || i >= lastVisibleIndex)
			{
				//if not in scolling mode - render as normal
			}
			else
			{
				// Keeps the selection inside the window: the window goes back to 0 if the
				// selection is above it, forward one when the selection reaches its last slot, and
				// back one when the selection sits on its first slot.
				if (selectedIndex < firstVisible)
				{
					firstVisible = 0;
				}
				else if (selectedIndex - firstVisible >= visibleCount-1
						&& firstVisible + visibleCount != lastVisibleIndex - 1)
				{
					firstVisible ++;
				}
				else if (selectedIndex == firstVisible && firstVisible > 0)
				{
					firstVisible --;
				}

				if (i < firstVisible || i >= firstVisible+visibleCount)
				{
					continue;
				}

				savedY = controls[i].textY;
				// The window always fills the top slots: with visibleCount 3 and firstVisible 2,
				// controls 2, 3 and 4 are drawn at the y positions of 0, 1 and 2.
				controls[i].textY = controls[firstInLeaf].textY;
				firstInLeaf ++;
			}

			controls[i].paint(g, textRenderer);

			//if scrolling mode
			if (savedY != -1)
			{
				controls[i].textY = savedY;
			}
		}
	}

	public final void setFonts(int controlId, String normalFont, String pressedFont,
														String selectedFont)
	{
		if (controlId >= controls.length || controlId < 0 || controls[controlId] == null)
		{
			throw new RuntimeException("There is no control with ID " + controlId);
		}

		controls[controlId].iconFrameA = FontRenderer.loadFont(normalFont);
		controls[controlId].iconFrameB = FontRenderer.loadFont(pressedFont);
		controls[controlId].iconFrameC = FontRenderer.loadFont(selectedFont);

		// The shared renderer is set to the normal font before layout so that measurement uses it,
		// and it keeps that font afterwards.
		FontRenderer.getInstance().setFont(controls[controlId].iconFrameA);
		controls[controlId].layout(offsetX, offsetY, textRenderer);
	}
}
