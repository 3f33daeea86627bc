package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import root.GoolMidlet;

/**
 * Screen where the player picks a seven-letter name for a new score; each slot cycles through
 * GoolMidlet.alphabet while keys are held.
 */
public final class HighscoreEntryState extends Element implements InputListener
{    
	private int keyCooldown;
	
	private ComponentPanel ui;
		
	/**
	 * The list of indices where the letters of the highscore entry will be placed.
	 */
	private int[] letterSlots = new int[7];
	
	/**
	 * The index of the OK button.
	 */
	private int tournamentIndex;
	
	/**
	 * The index of the clear button.
	 */
	private int backIndex;
	
	/**
	 * Score string index
	 */
	private int scoreIndex;
	private boolean submitted = false;
	
	/**
	 * The list of indices for each letter slot that represent one letter in the GoolMidlet.alphabet character array. For each slot, the letter at the given index will be what is at the respective letter slot.
	 */
	private byte[] letterIndices = { 0, 0, 0, 0, 0, 0, 0 };
	
	
	/**
	 * Constructor for the HighscoreEntryState object, creates a new element with the specified name.
	 */
	public HighscoreEntryState(String name, Activatable host)
	{
		super(name, host);
	}
	
	
	/**
	 * Creates the UI for the highscore entry screen.
	 */	
	private void buildLayout()
	{
		try
		{
			// ui is cleared first, so a build that throws leaves it null rather than keeping the
			// previous panel; the exception is swallowed below.
			ui = null;
			FontRenderer.instance().setFont("FONT_NORMAL");
			int w = FontRenderer.instance().textWidth(1), h = FontRenderer.instance().lineHeight(1);
			ui = ComponentPanel.create(13, new int[] { 1, h * 3, h * 6, h / 2, h, 1, h, h, -1, 20 }, new int[] { -1, w, w, w, w, w, w, w, -1 }, 128, 160, (byte) 1, (byte) 1);
			ui.listener = this;
	
			ui.addItem(1, 130, 40, -1, 1, 4, 10, 18, null, Strings.highscoreText, 0, 0);
			ui.addItem(4, 100, 30, -1, 3, 4, 18, 18, null, Strings.enterNickText, 0, 0);
			scoreIndex = ui.addItem(4, 100, 10, -1, 2, 4, 18, 18, null, new StringBuffer("score 0"), 0, 0);
			for(int i = 0; i < letterSlots.length; i++)
			{
				letterSlots[i] = ui.addItem(4, w, h, i, 6, i + 1, 18, 18, null, new StringBuffer("a"), 0, 0);				
				ui.items[letterSlots[i]].text.setCharAt(0, GoolMidlet.alphabet[letterIndices[i]]);
			}
			ui.addLabel(250, 130, -1, 8, 4, 18, 18, Strings.changeLetterText, 0);

			tournamentIndex = ui.addItem(4, 100, 10, -1, 9, 0, 17, 17, null, Strings.okText, 0, 5);
			backIndex = ui.addItem(4, 100, 10, -1, 9, 8, 20, 20, null, Strings.clearText, 0, 5);
			ui.selectedIndex = letterSlots[0];
		}
		catch(Exception e)
		{
		}	
	               
	}
	
	
	/**
	 * Prepares the highscore entry screen for display, to be invoked when this screen is shown.
	 */ 
	public boolean canHandle(Object param)
	{		
		// The panel is rebuilt on every entry, but letterIndices is a field, so the letters chosen
		// on the last visit are shown again.
		buildLayout();
		submitted = false;
		for(int i = 0; i < letterSlots.length; i++)
		{
			ui.items[letterSlots[i]].text.setCharAt(0, GoolMidlet.alphabet[letterIndices[i]]);
		}
				
		int ignoreTimer = 0;
		if(param != null)
		{
			// param must be a Short or null; any other type throws ClassCastException.
			ignoreTimer = ((Short) param).shortValue();
		}
		ui.items[0].text = new StringBuffer();
		ui.items[0].text.append(Strings.highscoreText);
		ui.items[scoreIndex].text = new StringBuffer();
		ui.items[scoreIndex].text.append(Strings.scoreText);
		ui.items[scoreIndex].text.append(GameConstants.combo);
		// This is the negated half of the extra width the score digits add to the label. If the
		// full text is 12 px wider than the label alone, the item shifts by -6.
		int pixelDiff = -((FontRenderer.instance().textWidth(ui.items[scoreIndex].text.length()) - FontRenderer.instance().textWidth(Strings.scoreText.length())) / 2);

		ui.items[scoreIndex].align(pixelDiff, 0, FontRenderer.instance());		
		ui.selectedIndex = letterSlots[0];
		refreshSelection();
				
		host.getKeyStates();
		
		//Read the pending key states and wait briefly before accepting input.
		try
		{
			Thread.sleep(200);
		}
		catch(Exception ex)
		{
		}	
		
		return true;
	}
	
	
	private void saveScore()
	{		
		StringBuffer newString = new StringBuffer("");
		int i;			
		for(i = 0; i < letterIndices.length; i++)
		{
			newString.append(GoolMidlet.alphabet[letterIndices[i]]);
		}
				
		Vector vector = null;
		
		try
		{
			vector = RecordStoreUtil.loadRecords("highs", Class.forName("unnamed.ScoreRecord"));
		}
		catch(ClassNotFoundException ex)
		{
			throw new RuntimeException("Impossibleeee!");
		}
		
		// vector was loaded before the new record is written, so vSize counts the stored records
		// plus the one about to be saved.
		int vSize = vector.size();
		
		// A name of seven spaces is stored as "anonym".
		if((newString.toString()).compareTo("       ") == 0)
		{
			RecordStoreUtil.saveRecord("highs", new ScoreRecord(-1,new String("anonym"), GameConstants.combo));
			vSize += 1;
		}
		else
		{
			RecordStoreUtil.saveRecord("highs", new ScoreRecord(-1,newString.toString(), GameConstants.combo));
			vSize += 1;
		}
		
		// Only one record is removed per save. It is picked from the list loaded before saving, so
		// the record just written is never the one deleted here.
		if(vSize > 5)
		{
			HighScoresState.sortScores(vector);
			RecordStoreUtil.deleteRecord("highs", ((ScoreRecord) vector.lastElement()).recordId);
		}
	}
	
	/**
	 * Processes the user's held keys on the highscore entry screen.
	 */ 
	public void onHide()
	{
		int stateField = host.getKeyStates();
		
		for(int i = 0; i < letterSlots.length; i++)
		{
			// Only the slot under the selection changes; every other iteration skips.
			if(ui.selectedIndex != letterSlots[i])
				continue;
			
			// Bit 2 is tested before 0x40, so when both are set only the upward step happens.
			// Going up from 0 jumps to 14, and the modulo wraps past the end back to 0. That gives
			// the order 0, 14, 15, ..., length-1, 0, and indices 1 to 13 are never reached with
			// these keys.
			if((stateField & 2) != 0)
			{
				// While the cooldown runs, a held key does not advance the letter; onTick counts
				// it down by elapsed.
				if(keyCooldown > 0)
					continue;
				if(letterIndices[i] == 0)
				{
					letterIndices[i] += 14;
				}
				else
				{
					letterIndices[i]++;
				}
				letterIndices[i] = (byte) (letterIndices[i] % GoolMidlet.alphabet.length);
			}
			else if((stateField & 0x40) != 0)
			{
				if(keyCooldown > 0)
					continue;
				// This mirrors the jump above. Down from 14 goes to 0, and down from 0 gives -1,
				// which wraps to the last index.
				if(letterIndices[i] == 14)
				{
					letterIndices[i] -= 14;
				}
				else
				{
					letterIndices[i]--;
				}
				if(letterIndices[i] < 0)
				{
					letterIndices[i] = (byte) (GoolMidlet.alphabet.length - 1);
				}
			}
			else
				continue;
			
			ui.items[letterSlots[i]].text.setCharAt(0, GoolMidlet.alphabet[letterIndices[i]]);
			// A held key changes the letter at most once per 150 units of elapsed time.
			keyCooldown = 150;
		}
		// This runs after the letter handling, so the same key states can still move the selection
		// within the panel.
		ui.handleInput(stateField);
		
		refreshSelection();
	}	
	
	/**
	 * Processes the user's key presses while on the highscore entry screen.
	 */
	public void onKeyPressed(int keyCode)
	{
		if(keyCode == -7)
		{
			for(int i = 0; i < letterSlots.length; i++)
			{
				if(ui.selectedIndex != letterSlots[i])
					continue;
		
				// The selected letter is reset to index 0.
				letterIndices[i] = 0;
							
				ui.items[letterSlots[i]].text.setCharAt(0, GoolMidlet.alphabet[0]);
				if(ui.selectedIndex != letterSlots[0])
				{
					// This steps back one item, which is the previous slot because the slots were
					// added one after another. The loop runs upward, so the new selection matches
					// a slot already passed and is not cleared twice in one press.
					ui.selectedIndex--;
				}
			}
		}
		// Any of these codes saves the score and switches to "Tournament" in a single press.
		if((keyCode == -6) || (keyCode == Canvas.KEY_NUM5) || (keyCode == -5))
		{
			if(!submitted)
			{
				saveScore();
				ui.selectedIndex = tournamentIndex;
				host.changeState("Tournament");
				GameConstants.fullscreen = true;
			}
		}
		ui.handleKey(keyCode);
		
		refreshSelection();
	}
	
	// helper for resetting selection
	private void refreshSelection()
	{
		// Focus is cleared on every slot and both buttons, then set only on the selected slot or
		// the OK item; the clear item is never focused here.
		ui.items[tournamentIndex].focused = 0;
		ui.items[backIndex].focused = 0;
		
		for(int i = 0; i < letterSlots.length; i++)
		{
			ui.items[letterSlots[i]].focused = 0;
		}
		
		for(int i = 0; i < letterSlots.length; i++)
		{
			if(ui.selectedIndex != letterSlots[i])
				continue;			
			ui.items[letterSlots[i]].focused = 1;
		}
		
		if(ui.selectedIndex == tournamentIndex)
		{
			ui.items[tournamentIndex].focused = 1;
		}
	}
	
	
	/**
	 * Renders the highscore entry screen.
	 */
	public void paint(Graphics graphics)
	{
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 128, 160);

		ui.paint(graphics);

		graphics.setColor(0xffffff);
		// Item x and y are used as centres. These three lines draw a bracket 5 px left of the
		// first slot, and the next three draw a mirrored bracket right of the last slot.
		graphics.drawLine(ui.items[letterSlots[0]].x - ui.items[letterSlots[0]].width / 2 - 5, ui.items[letterSlots[0]].y - ui.items[letterSlots[0]].height / 2 - 2, ui.items[letterSlots[0]].x - ui.items[letterSlots[0]].width / 2 - 5, ui.items[letterSlots[0]].y + ui.items[letterSlots[0]].height / 2 + 1);
		graphics.drawLine(ui.items[letterSlots[0]].x - ui.items[letterSlots[0]].width / 2 - 5, ui.items[letterSlots[0]].y - ui.items[letterSlots[0]].height / 2 - 2, ui.items[letterSlots[0]].x - ui.items[letterSlots[0]].width / 2 - 3, ui.items[letterSlots[0]].y - ui.items[letterSlots[0]].height / 2 - 2);
		graphics.drawLine(ui.items[letterSlots[0]].x - ui.items[letterSlots[0]].width / 2 - 5, ui.items[letterSlots[0]].y + ui.items[letterSlots[0]].height / 2 + 1, ui.items[letterSlots[0]].x - ui.items[letterSlots[0]].width / 2 - 3, ui.items[letterSlots[0]].y + ui.items[letterSlots[0]].height / 2 + 1);
		graphics.drawLine(ui.items[letterSlots[letterSlots.length - 1]].x + ui.items[letterSlots[letterSlots.length - 1]].width / 2 + 5, ui.items[letterSlots[letterSlots.length - 1]].y - ui.items[letterSlots[letterSlots.length - 1]].height / 2 - 2, ui.items[letterSlots[letterSlots.length - 1]].x + ui.items[letterSlots[letterSlots.length - 1]].width / 2 + 5, ui.items[letterSlots[letterSlots.length - 1]].y + ui.items[letterSlots[letterSlots.length - 1]].height / 2 + 1);
		graphics.drawLine(ui.items[letterSlots[letterSlots.length - 1]].x + ui.items[letterSlots[letterSlots.length - 1]].width / 2 + 5, ui.items[letterSlots[letterSlots.length - 1]].y - ui.items[letterSlots[letterSlots.length - 1]].height / 2 - 2, ui.items[letterSlots[letterSlots.length - 1]].x + ui.items[letterSlots[letterSlots.length - 1]].width / 2 + 3, ui.items[letterSlots[letterSlots.length - 1]].y - ui.items[letterSlots[letterSlots.length - 1]].height / 2 - 2);
		graphics.drawLine(ui.items[letterSlots[letterSlots.length - 1]].x + ui.items[letterSlots[letterSlots.length - 1]].width / 2 + 5, ui.items[letterSlots[letterSlots.length - 1]].y + ui.items[letterSlots[letterSlots.length - 1]].height / 2 + 1, ui.items[letterSlots[letterSlots.length - 1]].x + ui.items[letterSlots[letterSlots.length - 1]].width / 2 + 3, ui.items[letterSlots[letterSlots.length - 1]].y + ui.items[letterSlots[letterSlots.length - 1]].height / 2 + 1);
		
		for(int i = 0; i < letterSlots.length; i++)
		{
			if(ui.selectedIndex != letterSlots[i])
				continue;
			graphics.setColor(0xffffff);
			// This underline sits 3 to 4 px below the selected slot, with short upticks at both
			// ends.
			graphics.drawLine(ui.items[letterSlots[i]].x - ui.items[letterSlots[i]].width / 2, ui.items[letterSlots[i]].y + ui.items[letterSlots[i]].height / 2 + 4, ui.items[letterSlots[i]].x + ui.items[letterSlots[i]].width / 2, ui.items[letterSlots[i]].y + ui.items[letterSlots[i]].height / 2 + 4);
			graphics.drawLine(ui.items[letterSlots[i]].x - ui.items[letterSlots[i]].width / 2, ui.items[letterSlots[i]].y + ui.items[letterSlots[i]].height / 2 + 3, ui.items[letterSlots[i]].x - ui.items[letterSlots[i]].width / 2, ui.items[letterSlots[i]].y + ui.items[letterSlots[i]].height / 2 + 4);
			graphics.drawLine(ui.items[letterSlots[i]].x + ui.items[letterSlots[i]].width / 2, ui.items[letterSlots[i]].y + ui.items[letterSlots[i]].height / 2 + 3, ui.items[letterSlots[i]].x + ui.items[letterSlots[i]].width / 2, ui.items[letterSlots[i]].y + ui.items[letterSlots[i]].height / 2 + 4);
		}
	}
	
	
	/**
	 * Decrements the cooldown field on tick, to be invoked as part of this screen's tick method.
	 */
	public void onTick(int elapsed)
	{
		keyCooldown -= elapsed;
		if(keyCooldown < 0)
			keyCooldown = 0;
			
		ui.update(elapsed);

		if(submitted)
		{
			host.changeState("HighScores", new Boolean(false));
		}
	}
	
	
	/**
	 * Stops the music when this screen is shown and plays the menu music when it is hidden.
	 */
	public void setActive(boolean active)
	{
		// Music stops while this screen is active, and menu music restarts when it is left, both
		// only when sound is enabled.
		super.setActive(active);

		if(GameConstants.soundEnabled)
		{
			if(active)
			{
				MidiLoader.stop();
			}
			else
			{
				MidiLoader.play(GameConstants.menuMusicId);
			}
		}
	}
}
