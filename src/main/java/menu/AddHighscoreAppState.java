/*
 * Lets the player spell a seven-letter nickname and stores it with GoolGlobals.score in the
 * "highs" record store. initialize builds the form through createMenu, then fills in the score
 * text and sets focus; after that, calls to handleInput, keyPressed, update and render drive the
 * screen. Letter choices are kept as alphabet indexes in nickLetterNumbers, which handleInput and
 * keyPressed change and the letter buttons mirror. keyDelayTimer is set by handleInput and counted
 * down by update to space out letter changes. A confirm key saves the score, trims the store to
 * five entries and requests the "Tournament" state.
 */
package menu;

import containers.Localizaton;

import framework.AppState;
import framework.MainGameCanvas;
import framework.graphics.TextRenderer;
import framework.math.FP;
import framework.menu.IMenuFormListener;
import framework.menu.MenuControl;
import framework.menu.MenuForm;
import framework.sound.Music;
import framework.utils.rms.RMSUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import root.GoolGlobals;
import root.GoolMidlet;

public class AddHighscoreAppState extends AppState implements IMenuFormListener
{
	/**
	 * Time left before the focused letter may change again; handleInput sets it to KEY_DELAY and
	 * update subtracts each deltaTime from it.
	 */
	private int keyDelayTimer;	

	private static final int KEY_DELAY = 150;

	/**
	 * Taken from initialize's param when that is non-null; a null param keeps the value from the
	 * previous visit.
	 */
	private short nextLevelNumber;

	// Control group	
	private MenuForm addHighscore;
	/**
	 * Form ids of the seven letter buttons from left to right; entry i pairs with
	 * nickLetterNumbers[i].
	 */
	private int[] letterButtonIds = new int[7];
	private int okButtonId;
	private int deleteLetterButtonId;
	private int descButtonId;
	private int scoreButtonId;
	private int timeButtonId;
	
	/**
	 * update requests the "HighScores" state while this is set, and keyPressed ignores the confirm
	 * keys while it is set; initialize clears it.
	 */
	private boolean exitFlag = false;
	/**
	 * Each entry is an index into GoolMidlet.alphabet. The array is a field, so letters picked on
	 * an earlier visit are shown again on the next one.
	 */
	private byte[] nickLetterNumbers = { 0, 0, 0, 0, 0, 0, 0 };		// first character for seven letters
	
	public AddHighscoreAppState( String name, MainGameCanvas gameCanvas)
	{
		super(name, gameCanvas);
	}

	/**
	 * Builds a fresh form on each call: a grid of ten rows and nine columns, where the seven inner
	 * columns are one character wide and hold the letter buttons on row 6. Any exception is
	 * swallowed, so a failure leaves addHighscore null or partly built, and later calls that
	 * dereference it throw.
	 */
	private void createMenu()
	{
		try
		{
			addHighscore = null;
			// Create main menu form 

			int stringHeight;
			int stringMaxWidth;

			TextRenderer.getInstance().setCurrentFont( "FONT_NORMAL");
			// The width and height reported for a length of 1 set the size of each letter cell and
			// the unit for every row height.
			stringMaxWidth = TextRenderer.getInstance().getStringWidth(1);
			stringHeight = TextRenderer.getInstance().getStringHeight(1);

			int[] rowsSizes = { 
					stringHeight * 2,
					stringHeight * 7,
					stringHeight * 4,
					stringHeight * 2,
					stringHeight,
					stringHeight,
					stringHeight,
					stringHeight,
					-1,
					20 };
			int[] columnsSizes = { 
					-1,
					stringMaxWidth,
					stringMaxWidth,
					stringMaxWidth,
					stringMaxWidth,
					stringMaxWidth,
					stringMaxWidth,
					stringMaxWidth,
					-1 };

			addHighscore = MenuForm.createMenuForm( 13, rowsSizes, columnsSizes, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_LEFTRIGHT);
			addHighscore.listener = this;

			// Create labels

			addHighscore.createControl( MenuControl.TEXTBOX, 150, 80, -1, 1, 4, 10, 18, null, Localizaton.TEXT_ADDHIGHSCORE_CONGRATULATIONS, 0, 0);
			addHighscore.createControl( MenuControl.BUTTON, 100, 30, -1, 3, 4, 18, 18, null, Localizaton.TEXT_ADDHIGHSCORE_ENTER_NAME, 0, 0);
			scoreButtonId = addHighscore.createControl( MenuControl.BUTTON, 100, 10, -1, 2, 4, 18, 18, null, new StringBuffer( "score 0"), 0, 0 );
			
			// Create input text field

			for( int i = 0; i < letterButtonIds.length; i++)
			{
				// Letter i goes in column i+1, which skips the leading -1 column; the placeholder
				// "a" is replaced at once by the stored letter.
				letterButtonIds[ i] = addHighscore.createControl( MenuControl.BUTTON, stringMaxWidth, stringHeight, i, 6, i+1, 18, 18, null, new StringBuffer( "a"), 0, 0);
				addHighscore.controls[ letterButtonIds[ i]].text.setCharAt( 0, GoolMidlet.alphabet[ nickLetterNumbers[ i]]);
			}

			// Create scroll box with description
			descButtonId = addHighscore.createScrollBox(	250, 130, -1, 8, 4, 18, 18, Localizaton.TEXT_ADDHIGHSCORE_INSTRUCTION, 0 );

			// Create ok button	
			okButtonId = addHighscore.createControl( MenuControl.BUTTON, 100, 10, -1, 9, 0, 17, 17, null, Localizaton.TEXT_MENUS_OK, 0, 5);
			deleteLetterButtonId = addHighscore.createControl( MenuControl.BUTTON, 100, 10, -1, 9, 8, 20, 20, null, Localizaton.TEXT_ADDHIGHSCORE_CLEAR, 0, 5);

			addHighscore.focusedID = letterButtonIds[ 0];		// Set first letter as focused
		}
		catch ( Exception ex) {}
	}
	
	private void createDynamicElements()
	{
		int fp_rope1AnchorX = 270 << FP.SHIFT;
		int fp_rope1AnchorY = 55 << FP.SHIFT;
		int fp_rope2AnchorX = fp_rope1AnchorX;
		int fp_rope2AnchorY = ( 240 << FP.SHIFT) - fp_rope1AnchorY;
		int fp_ropeLength = 80 << FP.SHIFT;
		
		int fp_starOuterRadius = 15 << FP.SHIFT;
		int fp_starInnerRadius = 8 << FP.SHIFT;
		
		int fp_initialBallOffsetX = 12 << FP.SHIFT;
	}
	
	/**
	 * Must run before any other call, since it creates the form that all other methods read. A
	 * non-null param must be a Short, or the cast throws ClassCastException.
	 */
	public boolean initialize( Object param)
	{
		createMenu();
		exitFlag = false;

		for( int i = 0; i < letterButtonIds.length; i++)
			addHighscore.controls[ letterButtonIds[ i]].text.setCharAt( 0, GoolMidlet.alphabet[ nickLetterNumbers[ i]]);
		if( param != null)
		{
			nextLevelNumber = ( ( Short)param).shortValue();
		}
		
		// Index 0 is taken to be the first control that createMenu adds, the congratulations text
		// box, and its text is rebuilt here.
		addHighscore.controls[ 0].text = new StringBuffer();
		addHighscore.controls[ 0].text.append( Localizaton.TEXT_ADDHIGHSCORE_CONGRATULATIONS);
		
		addHighscore.controls[ scoreButtonId].text = new StringBuffer();
		addHighscore.controls[ scoreButtonId].text.append( Localizaton.TEXT_ADDHIGHSCORE_SCORE);
		addHighscore.controls[ scoreButtonId].text.append( GoolGlobals.score);
		// Shifts the score control left by half the width that the appended digits add, so the
		// label and number are centred together. For example, if widths grew by 8 per character, a
		// 6-character label plus a 3-digit score gives -(72 - 48) / 2 = -12.
		int xOffset = -( ( TextRenderer.getInstance().getStringWidth( addHighscore.controls[ scoreButtonId].text.length()) - TextRenderer.getInstance().getStringWidth( Localizaton.TEXT_ADDHIGHSCORE_SCORE.length())) / 2);
		addHighscore.controls[ scoreButtonId].calculatePositions( xOffset, 0, TextRenderer.getInstance());

		addHighscore.focusedID = letterButtonIds[ 0];
		highlightFocusedControl();
		mainGameCanvas.getKeyStates();
		// Clear pending key states and pause briefly
		try
		{
			Thread.sleep(200);
		}
		catch( Exception exc)
		{
		}
		return true;
	}

	/**
	 * Joins the seven chosen letters into the nick and stores it with the current score as a new
	 * record. When the stored count would pass five, one record is removed.
	 */
	public void saveHighscore()
	{
		StringBuffer nick = new StringBuffer( "");
		for( int i = 0; i < nickLetterNumbers.length; i++)
			nick.append( GoolMidlet.alphabet[ nickLetterNumbers[ i]]);

		Vector highscoresRecordsScores;
		try
		{
			// The record class is resolved by name for RMSUtils.loadRecords; if it cannot be
			// found, the checked exception is rethrown as an unchecked one.
			highscoresRecordsScores = RMSUtils.loadRecords( "highs", Class.forName( "menu.RMSHighscore"));
		}
		catch (ClassNotFoundException exc)
		{
			throw new RuntimeException( "Impossibleeee!");
		}
		int highscoresRecordsScoresSize = highscoresRecordsScores.size();
		// A nick equal to the all-blank string is stored under the name "anonym" instead.
		if( nick.toString().compareTo( "       ") == 0)
		{
			RMSUtils.storeRecord( "highs", new RMSHighscore( -1, new String( "anonym"), GoolGlobals.score));
			highscoresRecordsScoresSize++;
		}
		else
		{
			RMSUtils.storeRecord( "highs", new RMSHighscore( -1, nick.toString(), GoolGlobals.score));
			highscoresRecordsScoresSize++;
		}
		// The count is the loaded records plus the one just stored, so five loaded records give 6
		// and trigger a removal. The vector was loaded before the store, so the sort and the
		// deleted last element cover only the earlier records, never the new one.
		if( highscoresRecordsScoresSize > 5)
		{
			//remove the last record after sorting
			HighscoresAppState.highscoresInsertionSortScores( highscoresRecordsScores);
			RMSUtils.deleteRecord( "highs", ( ( RMSHighscore)highscoresRecordsScores.lastElement()).recordId);
		}

	}
	
	/**
	 * Cycles the focused letter on key bits 2 and 0x40, at most one step per KEY_DELAY, then
	 * passes the same key states to the form for its own navigation.
	 */
	public void handleInput()
	{
		// handle key pad actions
		int keyStates = mainGameCanvas.getKeyStates();

		for( int i = 0; i < letterButtonIds.length; i++)
		{
			if( addHighscore.focusedID == letterButtonIds[ i])
			{
				if(( keyStates & 2) != 0 )
				{
					if( keyDelayTimer <= 0)
					{
						// Index 0 steps straight to 14, and stepping down from 14 returns to 0, so
						// these keys never land on indexes 1 to 13. For example, up from 0 gives
						// 14, and up from the last index wraps to 0 through the modulo.
						if( nickLetterNumbers[ i] == 0)
							nickLetterNumbers[ i] += 14;
						else
							nickLetterNumbers[ i]++;
						nickLetterNumbers[ i] %= GoolMidlet.alphabet.length;
						addHighscore.controls[ letterButtonIds[ i]].text.setCharAt( 0, GoolMidlet.alphabet[ nickLetterNumbers[ i]]);
						keyDelayTimer = KEY_DELAY;
					}
				}
				else if(( keyStates & 0x40) != 0 )
				{
					if( keyDelayTimer <= 0)
					{
						if( nickLetterNumbers[ i] == 14)
							nickLetterNumbers[ i] -= 14;
						else 
							nickLetterNumbers[ i]--;
						// Going down from 0 gives -1, which wraps to the last alphabet index.
						if( nickLetterNumbers[ i] < 0 )
							nickLetterNumbers[ i] = ( byte)(GoolMidlet.alphabet.length - 1);
						addHighscore.controls[ letterButtonIds[ i]].text.setCharAt( 0, GoolMidlet.alphabet[ nickLetterNumbers[ i]]);
						keyDelayTimer = KEY_DELAY;
					}
				}
			}
		}

		// Runs after the letter update, so the form's focus move uses the same key states and the
		// highlight then shows the new focus.
		addHighscore.handleInput( keyStates);
		highlightFocusedControl();
		
	}

	public void keyPressed( int keyCode) 
	{
		// The right soft key resets the focused letter to index 0 and moves focus one letter to the
		// left. This assumes the letter ids are consecutive. The loop runs upward, so the moved focus
		// is not matched again.
		if( keyCode == MainGameCanvas.SOFTKEY_RIGHT)
		{
			for( int i = 0; i < letterButtonIds.length; i++)
			{
				if( addHighscore.focusedID == letterButtonIds[ i])
				{
					nickLetterNumbers[ i] = 0;
					addHighscore.controls[ letterButtonIds[ i]].text.setCharAt( 0, GoolMidlet.alphabet[ 0]);
					if( addHighscore.focusedID != letterButtonIds[ 0])
						addHighscore.focusedID--;
				}
			}
		}
		// The left soft key, 5 and fire each save the score, move focus to OK and request the
		// "Tournament" state.
		if(( keyCode == MainGameCanvas.SOFTKEY_LEFT || keyCode == MainGameCanvas.KEY_NUM5 || keyCode == MainGameCanvas.KEY_FIRE) && exitFlag == false)
		{
			saveHighscore();
			addHighscore.focusedID = okButtonId;
			mainGameCanvas.requestAppStateChange( "Tournament");
			GoolGlobals.nextPhaze = true;
		}
		// The key is still passed to the form afterwards, so form-level handling runs even after a
		// save.
		addHighscore.keyPressed( keyCode);
		highlightFocusedControl();
		
	}
	
	/**
	 * Resets the OK, clear and letter buttons to idle, then gives the focus state to whichever
	 * letter or OK button matches focusedID; other controls keep their state.
	 */
	private void highlightFocusedControl()
	{
		addHighscore.controls[ okButtonId].state = MenuForm.STATE_CONTROL_IDLE;
		addHighscore.controls[ deleteLetterButtonId].state = MenuForm.STATE_CONTROL_IDLE;
		for( int i = 0; i < letterButtonIds.length; i++)
			addHighscore.controls[ letterButtonIds[ i]].state = MenuForm.STATE_CONTROL_IDLE;
		for( int i = 0; i < letterButtonIds.length; i++)
		{
			if( addHighscore.focusedID == letterButtonIds[ i])
				addHighscore.controls[ letterButtonIds[ i]].state = MenuForm.STATE_CONTROL_FOCUS;
		}
		if( addHighscore.focusedID == okButtonId)
			addHighscore.controls[ okButtonId].state = MenuForm.STATE_CONTROL_FOCUS;
	}
	
	public void render( Graphics g)
	{
		// Clears the fixed 240x320 area that the form was created with, before drawing over it.
		g.setColor( 0);
		g.fillRect( 0, 0, 240, 320);
		
		addHighscore.drawMenu( g);

		g.setColor( 0xffffff);
		// pozX and pozY are treated as the control's centre, so half the width and height give its
		// edges. These six lines draw a bracket 5 px left of the first letter and a mirrored one 5
		// px right of the last letter, each with 2 px ticks at the top and bottom.
		g.drawLine( 
			addHighscore.controls[ letterButtonIds[ 0] ].pozX - addHighscore.controls[ letterButtonIds[ 0] ].width/2 - 5, 
			addHighscore.controls[ letterButtonIds[ 0] ].pozY - addHighscore.controls[ letterButtonIds[ 0] ].height/2 - 2, 
			addHighscore.controls[ letterButtonIds[ 0] ].pozX - addHighscore.controls[ letterButtonIds[ 0] ].width/2 - 5, 
			addHighscore.controls[ letterButtonIds[ 0] ].pozY + addHighscore.controls[ letterButtonIds[ 0] ].height/2 + 1);//left

		g.drawLine( 
			addHighscore.controls[ letterButtonIds[ 0] ].pozX - addHighscore.controls[ letterButtonIds[ 0] ].width/2 - 5, 
			addHighscore.controls[ letterButtonIds[ 0] ].pozY - addHighscore.controls[ letterButtonIds[ 0] ].height/2 - 2, 
			addHighscore.controls[ letterButtonIds[ 0] ].pozX - addHighscore.controls[ letterButtonIds[ 0] ].width/2 - 3, 
			addHighscore.controls[ letterButtonIds[ 0] ].pozY - addHighscore.controls[ letterButtonIds[ 0] ].height/2 - 2);//top 1

		g.drawLine( 
			addHighscore.controls[ letterButtonIds[ 0] ].pozX - addHighscore.controls[ letterButtonIds[ 0] ].width/2 - 5, 
			addHighscore.controls[ letterButtonIds[ 0] ].pozY + addHighscore.controls[ letterButtonIds[ 0] ].height/2 + 1, 
			addHighscore.controls[ letterButtonIds[ 0] ].pozX - addHighscore.controls[ letterButtonIds[ 0] ].width/2 - 3, 
			addHighscore.controls[ letterButtonIds[ 0] ].pozY + addHighscore.controls[ letterButtonIds[ 0] ].height/2 + 1);//bot 1

		g.drawLine( 
			addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].pozX + addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].width/2 + 5, 
			addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].pozY - addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].height/2 - 2, 
			addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].pozX + addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].width/2 + 5, 
			addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].pozY + addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].height/2 + 1);//right

		g.drawLine( 
			addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].pozX + addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].width/2 + 5, 
			addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].pozY - addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].height/2 - 2, 
			addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].pozX + addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].width/2 + 3, 
			addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].pozY - addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].height/2 - 2);//top 1

		g.drawLine( 
			addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].pozX + addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].width/2 + 5, 
			addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].pozY + addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].height/2 + 1, 
			addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].pozX + addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].width/2 + 3, 
			addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].pozY + addHighscore.controls[ letterButtonIds[ letterButtonIds.length - 1] ].height/2 + 1); //bot 1
		
		for( int i = 0; i < letterButtonIds.length; i++)
		{
			if( addHighscore.focusedID == letterButtonIds[ i])
			{
				g.setColor( 0xffffff);
			
				// The focused letter gets an underline 4 px below its bottom edge, with 1 px
				// upturned ends at both sides.
				g.drawLine( 
					addHighscore.controls[ letterButtonIds[ i] ].pozX - addHighscore.controls[ letterButtonIds[ i] ].width/2, 
					addHighscore.controls[ letterButtonIds[ i] ].pozY + addHighscore.controls[ letterButtonIds[ i] ].height/2 + 4, 
					addHighscore.controls[ letterButtonIds[ i] ].pozX + addHighscore.controls[ letterButtonIds[ i] ].width/2, 
					addHighscore.controls[ letterButtonIds[ i] ].pozY + addHighscore.controls[ letterButtonIds[ i] ].height/2 + 4);// outer below
				
				g.drawLine( 
					addHighscore.controls[ letterButtonIds[ i] ].pozX - addHighscore.controls[ letterButtonIds[ i] ].width/2, 
					addHighscore.controls[ letterButtonIds[ i] ].pozY + addHighscore.controls[ letterButtonIds[ i] ].height/2 + 3, 
					addHighscore.controls[ letterButtonIds[ i] ].pozX - addHighscore.controls[ letterButtonIds[ i] ].width/2, 
					addHighscore.controls[ letterButtonIds[ i] ].pozY + addHighscore.controls[ letterButtonIds[ i] ].height/2 + 4);//left 

				g.drawLine( 
					addHighscore.controls[ letterButtonIds[ i] ].pozX + addHighscore.controls[ letterButtonIds[ i] ].width/2, 
					addHighscore.controls[ letterButtonIds[ i] ].pozY + addHighscore.controls[ letterButtonIds[ i] ].height/2 + 3, 
					addHighscore.controls[ letterButtonIds[ i] ].pozX + addHighscore.controls[ letterButtonIds[ i] ].width/2, 
					addHighscore.controls[ letterButtonIds[ i] ].pozY + addHighscore.controls[ letterButtonIds[ i] ].height/2 + 4);//right
			}
		}
	}

	public void update( int deltaTime)
	{
		keyDelayTimer -= deltaTime;
		if( keyDelayTimer < 0)
			keyDelayTimer = 0;
		addHighscore.update( deltaTime);
		// While exitFlag is set, each update requests the "HighScores" state, passing Boolean
		// false as its parameter.
		if( exitFlag )
		{
			mainGameCanvas.requestAppStateChange( "HighScores", new  Boolean( false));
		}
	}
	
	public void notifyKeypressed( int formID, int controlID)
	{
	}
	/**
	 * Stops the music on pause and restarts the menu track on resume, but only when
	 * GoolGlobals.playMusic is set.
	 */
	public void pauseStateChanged( boolean paused)
	{
		super.pauseStateChanged( paused);
		if( GoolGlobals.playMusic)
		{
			if( paused)
				Music.stopMusic();
			else
				Music.playMusic( GoolGlobals.menuMusicId);
		}
	}	
}
