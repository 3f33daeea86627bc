/*
 * Shows the stored high-score table in the scrolling text box of a five-control panel, slides it
 * in from the right on entry, and slides it out again before switching back to the Menu state.
 * canHandle runs on entry: it builds the panel if needed, loads and sorts the records, and moves
 * the panel off-screen. onTick then drives animateIn while hidden is set and animateOut once a key
 * sets pendingReset; both move the panel one scrollStep per step through shiftLayout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScoresState extends AppState implements InputListener
{
	public ComponentPanel menuLayout;
	private int musicOffItem;
	private int musicOnItem;
	private int highScoresItem;
	private int backItem;
	private StringBuffer rankBuffer;
	private Vector highScores;
	private int slideRemaining = 200;
	public static ComponentPanel pendingLayout;
	private int slideX;
	private String pendingScreen;
	private boolean musicOn;
	/**
	 * Default scores for the entries written into an empty store; only the first five values are
	 * read.
	 */
	private static final short[] scoreValues =
					{	
						25, 20, 15, 10, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
					};

	public HighScoresState(String stateName, Activatable activator)
	{
		super(stateName, activator);

	}

	public final boolean canHandle(Object canvas)
	{
		// The panel is rebuilt on first entry or when GameConstants.soundLoaded is set, and the
		// flag is then cleared.
		if (menuLayout == null || GameConstants.soundLoaded)
		{
			buildMenu();

			GameConstants.soundLoaded = false;
		}

		// A null argument counts as true; the flag chooses which of the two bottom controls is
		// visible and whether confirm codes also leave the screen.
		if (canvas == null)
		{
			musicOn = true;
		}
		else
		{
			musicOn = ((Boolean)canvas).booleanValue();
		}
		try
		{
			highScores = RecordStoreUtil.loadRecords("highs", Class.forName("unnamed.f"));
		}
		catch(ClassNotFoundException e)
		{
			throw new RuntimeException("Impossible!");
		}
		sortScores(highScores);
		menuLayout.controls[highScoresItem].text =
						f.formatScoreTable(highScores, 17, false);
		menuLayout.controls[backItem].textWidthCache = 1;
		menuLayout.controls[backItem].text = Strings.scoreHeaderText;

		// With no panel selection, updateSelection clears the highlight of both bottom controls.
		menuLayout.selectedIndex = -1;
		menuLayout.controls[highScoresItem].firstLine = 0;

		updateSelection();
		if (musicOn)
		{
			menuLayout.controls[musicOnItem].visible = true;
			menuLayout.controls[musicOffItem].visible = false;
		}
		else
		{
			menuLayout.controls[musicOnItem].visible = false;
			menuLayout.controls[musicOffItem].visible = true;
		}

		slideX =  GameConstants.backgroundImage.getWidth();

		// A non-negative offsetX means the panel is on screen, so it is first pushed right by the
		// background width and slides in from there.
		if (menuLayout.offsetX >= 0)
		{
			shiftLayout(slideX, menuLayout);
		}

		if (logoOffsetX >= 0)
		{
			shiftY(slideX);
		}

		hidden = true;

		pendingScreen = null;

		pendingLayout = null;

		return true;
	}

	//key input
	public final void handleKey(int code)
	{
		if (code == -7)
		{
			pendingReset = true;
		}
		// Codes -6, -5 and 53 leave the screen only while the flag is false; -7 always does.
		if ((code == -6 || code == Canvas.KEY_NUM5 || code == -5)
						&& !musicOn)
		{
			pendingReset = true;
		}

		menuLayout.handleCommand(code);

		updateSelection();
	}

	//game update
	public final void onTick(int delta)
	{
		super.onTick(delta);

		slideRemaining -= delta;
		if (slideRemaining < 0)
		{
			slideRemaining = 0;
		}

		if (hidden)
		{
			animateIn();
		}
		else if (pendingReset)
		{
			animateOut();
		}
	}

	private void animateIn()
	{

		// The first call only records the start time. After frameLimit has passed, every tick
		// moves one scrollStep, because spareTimer is not reset between steps, until slideX is no
		// longer positive.
		if (spareTimer == 0)
		{
			spareTimer = now;
		}
		else if (now - spareTimer > frameLimit)
		{
			if (slideX > 0)
			{
				slideX -= GameConstants.scrollStep;
				shiftLayout(-GameConstants.scrollStep, menuLayout);
				shiftY(-GameConstants.scrollStep);

			}
			else
			{
				hidden = false;
				spareTimer = 0;
			}
		}
	}

	private static void shiftLayout(int delta, ComponentPanel layout)
	{
		// All controls except the last two move sideways; the last two, the bottom controls added
		// last in buildMenu, move vertically by the same amount, so a negative delta raises them
		// while the rest move left.
		for (int i = 0; i < layout.controls.length - 2; i++)
		{
			layout.controls[i].textX -= delta;
			layout.controls[i].drawX -= delta;
		}

		layout.offsetX -= delta;

		layout.controls[layout.controls.length - 2].textY += delta;
		layout.controls[layout.controls.length - 1].textY += delta;
		layout.controls[layout.controls.length - 2].drawY += delta;
		layout.controls[layout.controls.length - 1].drawY += delta;
	}

	private void shiftY(int delta)
	{
		logoOffsetX -= delta;
	}

	private void animateOut()
	{
		if (spareTimer == 0)
		{
			spareTimer = now;
		}
		else if (now - spareTimer > frameLimit)
		{
			if (slideX < GameConstants.backgroundImage.getWidth())
			{
				slideX += GameConstants.scrollStep;
				shiftLayout(GameConstants.scrollStep, menuLayout);
				shiftY(GameConstants.scrollStep);
			}
			else
			{
				pendingReset = false;
				spareTimer = 0;

				// Returns to Menu first, then moves on to pendingScreen if it is set, or swaps in
				// pendingLayout and slides it in.
				host.changeState("Menu");

				if (pendingScreen != null)
				{
					host.changeState(pendingScreen);
				}
				else if (pendingLayout != null)
				{
					menuLayout = pendingLayout;
					hidden = true;
				}

			}
		}
	}

	public final void paint(Graphics g)
	{
		super.paint(g);

		menuLayout.paint(g);
	}

	public final void hide()
	{
		menuLayout.controls[highScoresItem].text = null;
		highScores = null;

		// The next entry rebuilds both the table text and the record list through canHandle.
		System.gc();
	}

	private void buildMenu()
	{
		ensureHighScores();

		try
		{
			// Percent sizes on a 128x160 panel: rows start at 0,24,72,84,132,144 and columns at
			// 0,1,122, and the dynamic row is 48 pixels high.
			int[] rows = {15,30,8,-1,8,10};
			int[] columns = {1,-1,5};

			try
			{
				highScores  = RecordStoreUtil.loadRecords("highs", Class.forName("unnamed.f"));
			}
			catch(ClassNotFoundException e)
			{
				throw new RuntimeException("Impossible!");
			}
			rankBuffer = f.formatScoreTable(highScores, 17, false);

			menuLayout = ComponentPanel.create(5, rows, columns, 128, 160,
							(byte) 0, (byte) 0);
			menuLayout.owner = this;
			menuLayout.addControl(4, 100, 10, -1,
							0, 1,  18, 18,  null,  Strings.emptyText , 0,0);

			backItem = menuLayout.addControl(4, 10, 10, -1,
							2, 1,  18, 18,  null,  Strings.scoreHeaderText, 0,0);
			highScoresItem = menuLayout.addScrollText(160, 150,
							-1, 3, 1,
							10, 10, rankBuffer, 0);

			musicOffItem = menuLayout.addControl(4, 100, 10, -1,
							5, 0, 17,  17,  null,  Strings.menuItems[0], 0, 5);
			musicOnItem = menuLayout.addControl(2, GameConstants.buttonSprite.frameWidth,
							GameConstants.buttonSprite.frameHeight, -1, 5, 2, 36,
							18, GameConstants.buttonSprite, Strings.backText, 0, 0);

			menuLayout.setFonts(musicOnItem, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
		}
		catch(Exception e)
		{
			// the menu stays incomplete if building fails
		}
	}

	public static void ensureHighScores()
	{
		//initialize high scores
		try
		{
			// Opening without create throws when the store is absent, and that is when it gets
			// created.
			RecordStore.openRecordStore("highs", false).closeRecordStore();
		}
		catch(RecordStoreException e)
		{
			RecordStoreUtil.createRecordStore("highs");
		}

		if (RecordStoreUtil.countRecords("highs") == 0)
		{
			f[] scores = new f[5];
			for (int i=0;i<scores.length;i++)
			{
				scores[i] = new f(-1,
								Strings.opponentNames[i].toString(),  scoreValues [i]);
			}


			Vector temp = new Vector();
			// Stored in reverse order; canHandle sorts the records after loading them.
			for (int i=scores.length-1;i>=0;i--)
			{
				temp.addElement(scores[i]);
			}

			RecordStoreUtil.saveRecords("highs", temp);
		}
	}

	private void updateSelection()
	{
		//clear
		menuLayout.controls[musicOnItem].textWidthCache = 0;
		menuLayout.controls[musicOffItem].textWidthCache = 0;

		//update selected
		if (menuLayout.selectedIndex == musicOnItem)
		{
			menuLayout.controls[musicOnItem].textWidthCache = 1;
		}
		if (menuLayout.selectedIndex == musicOffItem)
		{
			menuLayout.controls[musicOffItem].textWidthCache = 1;
		}
	}

	/**
	 * Insertion sort into descending time order; equal times also shift, so among entries with the
	 * same time the later one ends up first. Times 5, 9, 7 become 9, 7, 5.
	 */
	public static void sortScores(Vector highScores)
	{
		for (int i=1;i<highScores.size();i++)
		{
			f toInsert = (f)highScores.elementAt(i);
			int j=i;

			while (j>0&&((f)highScores.elementAt(j-1)).time <= toInsert.time)
			{
				highScores.setElementAt(highScores.elementAt(j-1), j);
				j--;
			}
			highScores.setElementAt(toInsert, j);
		}
	}

	public final void setActive(boolean flag)
	{
		super.setActive(flag);
	}
}
