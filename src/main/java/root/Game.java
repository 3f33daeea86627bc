/*
 * Runs one football match as an application state. initialize loads or creates the "game" record,
 * then either starts a fresh match (startGame followed at once by saveGame) or restores a saved
 * one (continueGame), and finally builds the pause menu and the empty menu. Each update turns the
 * direction flags set by keyPressed and keyReleased into speed for players[0], lets moveAI steer
 * players[1], moves and corrects the ball and both teams, and applies the goal, clock, corner and
 * ball-keeping rules. render then draws the pitch, pieces, overlays and current menu, in that
 * order. Match state lives in shared fields: the static players, ball and records, and the clock
 * values startTime, currentTime and time. Menus slide in and out through enter and out, which also
 * carry the exit-and-save path, while keyPressed picks the end-of-match transitions.
 */
package root;

import containers.Localizaton;

import framework.AppState;
import framework.MainGameCanvas;
import framework.graphics.SimpleSprite;
import framework.graphics.TextRenderer;
import framework.math.FP;
import framework.math.Vector2D;
import framework.menu.IMenuFormListener;
import framework.menu.MenuControl;
import framework.menu.MenuForm;
import framework.sound.Music;
import framework.utils.rms.RMSUtils;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import menu.MainMenu;
import menu.RMSGame;
import menu.RMSSettings;
import menu.RMSTournament;

public class Game extends AppState implements IMenuFormListener {

	/**
	 * saveGame copies the live match into this record, and continueGame reads it back.
	 */
	public static RMSGame gameRecord; 
	/**
	 * Pitch index last chosen by pitchAndBallSetup; it is saved so that a resumed match gets the
	 * same pitch.
	 */
	private static int currentMapNr;
	public Random rand = new Random();
	/**
	 * players[0] is steered by the direction keys through pla, which is 0, and is the top team in
	 * moveAI. playersSetup flags players[1] as AI, and it is the bottom team.
	 */
	public static Player[] players = new Player[2];
	public static Ball ball;
	public int[] score = new int[2];
	public Image pitchImage = null;
	public boolean resume = true;
	public boolean matchOver = false;
	public boolean matchPause = false;
	public boolean pauseGame = false;
	public boolean redCard = false;
	/**
	 * Animation defaults, in milliseconds per frame and total length; playAnimation restores 1000
	 * and 4000 when a clip ends.
	 */
	public int animationSpeed = 1000;
	public int animationID = 0;
	public int animationTime = 4000;
	public long animationStart = 0;
	public long animationCurrentTime = 0;
	public int animationX = 50;
	public int animationY = 50;
	public SimpleSprite [] animations = new SimpleSprite [5];
	/**
	 * keyPressed sets these flags and keyReleased clears them; update turns them into speed each
	 * frame.
	 */
	public boolean upPressed, downPressed, leftPressed, rightPressed;
	public boolean overtime = false;
	/**
	 * Counts consecutive frames the moving ball has spent in a corner defended by an AI team;
	 * checkCorners starts a corner run once it passes 10.
	 */
	public int cornerCounter = 0;
	/**
	 * Frames left in the post-goal drift. update counts it down from 8, and keyPressed reads the
	 * value 8 together with ball.goal as waiting for the player to continue.
	 */
	public int goalCounter = 8;
	/**
	 * update raises block from masterBlock each frame and lowers it after one simulation step, so
	 * the match only advances while masterBlock is true. masterBlock starts false and is set by
	 * the first confirm press; while it is false the PLAY button is shown.
	 */
	boolean block = false;
	boolean masterBlock = false;
	/**
	 * The star key toggles this flag; while it is false, players[1] gets no steering from moveAI.
	 */
	boolean switchAi = true;
	/**
	 * Index into players of the team moved by the keys.
	 */
	int pla = 0;
	public int goolBufferX, goolBufferY, timeBuffX, timeBuffY, scoreBufferX, endMatchBufferX, endMatchBufferY, 
				 thumbXSpace = 10, scoreXSpace, timeLX, timeRX;
	/**
	 * Match length in milliseconds, 3 minutes here; startGame, startOvertime and continueGame each
	 * replace it before play.
	 */
	public long time = 1000 * 60 * 3;
	public long pauseTime = 0;
	/**
	 * A startTime of 0 means the clock has not started, and update sets it on the first running
	 * frame. currentTime is elapsed match time and only advances during play. currentTime2
	 * advances on every frame and paces the menu slides.
	 */
	public long startTime = 0;
	public long currentTime = 0;
	public long currentTime2 = 0;
	/**
	 * Timers for ball keeping, where 0 means not running. Either a stopped ball for more than 7000
	 * ms or the same owner for more than 15000 ms triggers ballKeepingEvent.
	 */
	public long ballStoppedTime = 0;
	public long maxBallStoppedTime = 7000;
	public long ballInZoneTime = 0;
	public long maxBallInZoneTime = 15000;
	public int lastBallOwner = 0;
	public StringBuffer timeBuffer= new StringBuffer("0.00"), scoreBuffer = new StringBuffer("0   0");
	/**
	 * While this flag is true, moveAI keeps doubleCollisionCounter at 5, so both teams go on
	 * separating for five calls after it clears.
	 */
	public static boolean doubleCollision = false;
	public int doubleCollisionCounter = 0;
	public SimpleSprite normalFont,specialFont, numbers;
	public Image pointsBGL, pointsBGR, team0thb, team1thb, goalImage, goalImageUp, timeBG, goool;
	private long animationFrameTime;
	private Vector2D aiMovingVector = new Vector2D(0, 0);
	private int infoBufferY, infoBufferX, overtimeBufferX, menuBufferX, textsY;
	public boolean isExit = false;
	public static RMSSettings settingsRecord;

	/**
	 * Pre-computes text positions on a 240 x 320 screen. Widths are requested by character count,
	 * so x = 120 - width / 2 centres a string horizontally and 160 is the vertical middle.
	 */
	public Game (String stateName, MainGameCanvas mainGameCanvas) {
		super (stateName, mainGameCanvas);
		
		menuBufferX = 240 - TextRenderer.getInstance().getStringWidth(Localizaton.MENU.length());
		textsY = 320 - TextRenderer.getInstance().getStringHeight(1);
		goolBufferX = 120 - (TextRenderer.getInstance().getStringWidth(Localizaton.GOAL.length()) >> 1);
		goolBufferY = 160 - (TextRenderer.getInstance().getStringHeight(1) >> 1);
		timeBuffX = 120 - (TextRenderer.getInstance().getStringWidth(timeBuffer.length()) >> 1);
		timeBuffY = 320 - TextRenderer.getInstance().getStringHeight(1);
		scoreBufferX = 120 - (TextRenderer.getInstance().getStringWidth(scoreBuffer.length()) >> 1);
		endMatchBufferX = 120 - (TextRenderer.getInstance().getStringWidth(Localizaton.MATCH_OVER.length()) >> 1);
	    endMatchBufferY = 160 - TextRenderer.getInstance().getStringHeight(1) - 20;
	    infoBufferX = 120 - (TextRenderer.getInstance().getStringWidth(Localizaton.BUTTON_INFO.length()) >> 1);
		infoBufferY = 160 + TextRenderer.getInstance().getStringHeight(1);
		overtimeBufferX = 120 - (TextRenderer.getInstance().getStringWidth(Localizaton.OVERTIME.length()) >> 1);
		// Two fixed x positions on either side of the screen centre. displayTime draws minutes
		// leftward from timeLX and seconds rightward from timeRX, leaving a 6-pixel gap between
		// them.
		timeLX = 117;
		timeRX = 123;
		normalFont = TextRenderer.getInstance().getFont("FONT_NORMAL");
		specialFont = TextRenderer.getInstance().getFont("FONT_HIGHLIGHTED");
	}
	
	/**
	 * Paints two digits per team from the numbers sprite, whose ten equal frames are indexed by
	 * digit value: score / 10 picks the tens frame and score % 10 the units frame. Example: a
	 * score of 7 paints frames 0 and 7. The right panel is a mirrored copy of the left one,
	 * anchored by its right edge.
	 */
	public void displayScore(Graphics g){
		 g.drawImage(pointsBGL, scoreXSpace, 0, 0);
		 g.drawImage(pointsBGR, 240 - scoreXSpace, 0, Graphics.TOP | Graphics.RIGHT);
		 numbers.paint(g, scoreXSpace + numbers.frameWidth / 4, 0, players[0].score / 10);
		 numbers.paint(g, scoreXSpace + numbers.frameWidth  + numbers.frameWidth / 4, 0, players[0].score % 10);
		 numbers.paint(g, 240 - scoreXSpace - 2 * numbers.frameWidth - numbers.frameWidth / 4, 0, players[1].score / 10);
		 numbers.paint(g, 240 - scoreXSpace - numbers.frameWidth - numbers.frameWidth / 4, 0, players[1].score % 10);
	}
	
	private void displayTime(Graphics g){
		
		// calculate clock result
		int mins = (int)(time-currentTime)/60000;
		// Splits the remaining time into minutes and seconds; the cast is applied before the
		// divisions. Example: time 180000 and currentTime 65500 leave 114500 ms, so mins = 1 and
		// secs = (114500 - 60000) / 1000 = 54, shown as 01:54. Once currentTime passes time, both
		// values would go negative, so they are clamped to 0.
		int secs = (int)(time-currentTime-mins*60000)/1000;
		if (secs < 0)
			secs = 0;
		if (mins < 0)
			mins = 0;
		
		// The background is anchored at bottom centre, and the digits sit on the bottom edge at
		// 320 minus the digit height.
		g.drawImage(timeBG, 120, 320, Graphics.HCENTER | Graphics.BOTTOM);
		
		numbers.paint(g, timeRX, 320 - numbers.frameHeight, secs / 10);
		numbers.paint(g, timeRX + numbers.frameWidth, 320 - numbers.frameHeight, secs % 10);
		numbers.paint(g, timeLX - 2 * numbers.frameWidth, 320 - numbers.frameHeight, mins / 10);
		numbers.paint(g, timeLX - numbers.frameWidth, 320 - numbers.frameHeight, mins % 10);
	}
	
	/**
	 * Maps the sensitivity setting (1 low, 2 normal, 3 high) to top speeds for the human team, the
	 * AI team and the ball; any other value leaves them unchanged. Every start path calls it after
	 * pitchAndBallSetup, so for these three settings it replaces the ball limit chosen by the
	 * pitch.
	 */
	private void setSpeed(){
	
		if(GoolGlobals.sensitivity == 1){ // low sensitivity
			GoolGlobals.MAX_HUMAN_VELOCITY  = 700;
			GoolGlobals.MAX_AI_VELOCITY = 250;
			ball.fp_maxScalarVelocity = 550;
		}
		else if(GoolGlobals.sensitivity == 2){ // normal sensitivity
			GoolGlobals.MAX_HUMAN_VELOCITY = 1000;
			GoolGlobals.MAX_AI_VELOCITY = 600;
			ball.fp_maxScalarVelocity = 800;
		} 
		else if(GoolGlobals.sensitivity == 3){ // high sensitivity
			GoolGlobals.MAX_HUMAN_VELOCITY  = 1500;
			GoolGlobals.MAX_AI_VELOCITY = 900;
			ball.fp_maxScalarVelocity = 1300;
		}
		
	}
	
	/**
	 * While pauseGame is set, update and render return early, so nothing touches the objects being
	 * rebuilt. The Ball must exist before pitchAndBallSetup writes its resistance and speed limit.
	 */
	private void startGame () {
		pauseGame = true;
		ball = new Ball (this);

		try {
			goool = Image.createImage("/t_gooal_o.png");
			
			playersSetup(GoolGlobals.currentPlayerTeam, GoolGlobals.currentOpponentTeam);
			pitchImage = null;
			System.gc();
			// rand.nextInt() % 6 lies in -5..5, so its absolute value picks pitch 0 to 5. The ball
			// then starts on the pitch centre in fixed point, i.e. the pixel value shifted left by
			// FP.SHIFT.
			pitchAndBallSetup(Math.abs(rand.nextInt() % 6));
			ball.fp_x = ((GoolGlobals.PITCH_WIDTH >> 1) + GoolGlobals.PITCH_X) << FP.SHIFT;
			ball.fp_y = ((GoolGlobals.PITCH_HEIGHT >> 1) + GoolGlobals.PITCH_Y) << FP.SHIFT; 

			// Both lengths come in minutes from GoolGlobals; for example, 3 becomes 180000 ms.
			if(overtime)
				time = 1000 * 60 * GoolGlobals.overtimeTime;
			else
				time = 1000 * 60 * GoolGlobals.matchTime;
			
			// Zeroing startTime lets the first running update start the clock; the other timers
			// and the end flag restart as well.
			startTime = 0;
			currentTime = 0;
			currentTime2 = 0;
			ballStoppedTime = 0;
			ballInZoneTime = 0;
			matchOver = false;

			setSpeed();
			
		} catch (IOException ex) {
			pauseGame = false;
			ex.printStackTrace();
		}
		pauseGame = false;
	}

	// reload last saved game from RMS
	private void continueGame () {
			
		// Restores a match written by saveGame: teams, the positions of all six team entries,
		// scores, pitch, ball and clock. playersSetup runs first because it builds new Player
		// objects and zeroes their scores, so positions and scores must be written after it.
		ball = new Ball (this);
		try {
			goool = Image.createImage("/t_gooal_o.png");
			
			playersSetup(gameRecord.currentPlayerTeam, gameRecord.currentOpponentTeam);
			GoolGlobals.currentPlayerTeam = gameRecord.currentPlayerTeam;
			GoolGlobals.currentOpponentTeam = gameRecord.currentOpponentTeam;			
			
			// rewrite players positions
			for(int i = 0; i < 3; i++){
				// The saved arrays hold team 0 in slots 0-2 and team 1 in slots 3-5, the same
				// layout saveGame writes.
				players[0].team[i].fp_x = gameRecord.team_fp_x[i];
				players[0].team[i].move(0, 0);
			}
			for(int i = 0; i < 3; i++){
				players[1].team[i].fp_x = gameRecord.team_fp_x[i + 3];
				players[1].team[i].move(0, 0);
			}
			for(int i = 0; i < 3; i++){
				players[0].team[i].fp_y = gameRecord.team_fp_y[i];
				players[0].team[i].move(0, 0);
			}
			for(int i = 0; i < 3; i++){
				players[1].team[i].fp_y = gameRecord.team_fp_y[i + 3];
				players[1].team[i].move(0, 0);
			}	
			players[0].score = gameRecord.score[0];
			players[1].score = gameRecord.score[1];

			pitchImage = null;
			System.gc();
			pitchAndBallSetup(gameRecord.currentMapNr);
	
			ball.fp_x = gameRecord.ball_fp_x;
			ball.fp_y = gameRecord.ball_fp_y;
			
			GoolGlobals.winGame = gameRecord.winGame;
			// The tournament's phase and goal totals are kept in "tour", which the bracket screen
			// reads; a match resumed from the main menu comes here without it.
			try {
				RMSUtils.loadRecords("tour", Class.forName("menu.RMSTournament"));
			} catch (ClassNotFoundException exc) {
				throw new RuntimeException("Impossible!");
			}
			GoolGlobals.currentTournamentPhaze = RMSTournament.currentPhase;
			GoolGlobals.goalPlayer = RMSTournament.goalPlayer;
			GoolGlobals.goalEnemy = RMSTournament.goalEnemy;
			time = gameRecord.time;
			currentTime = gameRecord.currTime;
			// Back-dating startTime by the saved elapsed time makes the clock resume where it
			// stopped. Example: a saved currTime of 65500 gives startTime = now - 65500, so the
			// next update computes currentTime as 65500 again.
			startTime = System.currentTimeMillis() - currentTime;
			currentTime2 = 0;
			ballStoppedTime = 0;
			ballInZoneTime = 0;
			matchOver = false;
		
			setSpeed();
			
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		// A resumed match runs at once, without the PLAY press that a new match waits for.
		masterBlock = true;
	}
	
	// save all game elements to RMS
	private void saveGame(){
		
		// Team ids, scores and pitch number are narrowed to byte, so they must stay within
		// -128..127. The record is then written to the "game" store through updateRecord.
		gameRecord.currentPlayerTeam = (byte)GoolGlobals.currentPlayerTeam;
		gameRecord.currentOpponentTeam = (byte)GoolGlobals.currentOpponentTeam;
		
		// save players positions
		for(int i = 0; i < 3; i++) gameRecord.team_fp_x[i] =  players[0].team[i].fp_x;
		for(int i = 0; i < 3; i++) gameRecord.team_fp_x[i+3] =  players[1].team[i].fp_x;
		for(int i = 0; i < 3; i++) gameRecord.team_fp_y[i] =  players[0].team[i].fp_y;
		for(int i = 0; i < 3; i++) gameRecord.team_fp_y[i+3] =  players[1].team[i].fp_y;
		gameRecord.score[0] = (byte)players[0].score;
		gameRecord.score[1] = (byte)players[1].score;
		
		// save other
		gameRecord.currentMapNr = (byte)currentMapNr;
		gameRecord.ball_fp_x = ball.fp_x;
		gameRecord.ball_fp_y = ball.fp_y;
		gameRecord.time = time;
		gameRecord.currTime = currentTime;
		gameRecord.winGame = GoolGlobals.winGame;
		
		RMSUtils.updateRecord("game", gameRecord);
	}
	
	// start new overtime match
	private void startOvertime () {
		// Starts extra time after a tournament draw. Unlike startGame, it keeps the existing
		// Player objects and their scores, picks a new random pitch and returns the teams to their
		// start positions. The caller sets overtime to true first, so time becomes the overtime
		// length.
		pauseGame = true;		
		ball = new Ball (this);

		try {
			goool = Image.createImage("/t_gooal_o.png");
			
			pitchImage = null;
			System.gc();
			pitchAndBallSetup(Math.abs (rand.nextInt() % 6));
			ball.fp_x = ((GoolGlobals.PITCH_WIDTH >> 1) + GoolGlobals.PITCH_X) << FP.SHIFT;
			ball.fp_y = ((GoolGlobals.PITCH_HEIGHT >> 1) + GoolGlobals.PITCH_Y) << FP.SHIFT;
			if(overtime)
				time = 1000 * 60 * GoolGlobals.overtimeTime;
			else
				time = 1000 * 60 * GoolGlobals.matchTime;
			players[0].resetPosition();
			players[1].resetPosition();
			startTime = 0;
			currentTime = 0;
			currentTime2 = 0;
			ballStoppedTime = 0;
			ballInZoneTime = 0;
			matchOver = false;

			setSpeed();
			
		} catch (IOException ex) {
			pauseGame = false;
			ex.printStackTrace();
		}
		pauseGame = false;
	}
	
	/**
	 * Credits pl with a goal and sets up the restart. The ball goes to the pitch centre on x, and
	 * on y to just inside a bound of the other team's team[1]; then both teams reset. Setting
	 * goalCounter to 8 with resume false holds the goal overlay until keyPressed sees a confirm
	 * press.
	 */
	public void afterGoal (Player pl){

		pl.score++;

		ball.fp_x = ((GoolGlobals.PITCH_WIDTH >> 1) + GoolGlobals.PITCH_X) << FP.SHIFT;
		
			if(pl.playerID == 0){
				ball.fp_y = players[1].team[1].fp_upBound + ball.fp_radius;
				// scoreBuffer characters 0-1 hold players[0]'s score and 3-4 hold players[1]'s;
				// each digit is looked up at GoolMidlet.alphabet[4 + digit].
				if(pl.score / 10 == 0)
					scoreBuffer.setCharAt(0, GoolMidlet.alphabet[4 + pl.score % 10]);
				else{
					// For a two-digit score such as 12, alphabet[4 + 2] goes to index 1 and
					// alphabet[4 + 1] to index 0.
					scoreBuffer.setCharAt(1, GoolMidlet.alphabet[4 + pl.score % 10]);
					scoreBuffer.setCharAt(0, GoolMidlet.alphabet[4 + pl.score / 10]);
				}
			}
			else {
				ball.fp_y = players[0].team[1].fp_downBound - ball.fp_radius;
				if(pl.score / 10 == 0)
					scoreBuffer.setCharAt(4, GoolMidlet.alphabet[4 + pl.score % 10]);
				else{
					scoreBuffer.setCharAt(4, GoolMidlet.alphabet[4 + pl.score % 10]);
					scoreBuffer.setCharAt(3, GoolMidlet.alphabet[4 + pl.score / 10]);
				}
			}
			
		players[0].resetPosition();
		players[1].resetPosition();
		
		goalCounter = 8;
		resume = false;
		
	} //end afterGoal()
	
	/**
	 * Clears menu images, loads sprites, opens or creates the "game" store, starts or resumes the
	 * match, initialises the base state and then builds or refreshes the menus, in that order.
	 */
	public boolean initialize (Object param) {       
		
		GoolGlobals.clearMenuImages();
		
		try {
			// redCard sprite
			Image tmpImage = Image.createImage("/czerwona_kartka.png");
			// The red-card strip holds four frames side by side; playAnimation loops over its last
			// two.
			animations[0] = new SimpleSprite(tmpImage, tmpImage.getWidth() / 4, tmpImage.getHeight());
			
			// time sprite
			tmpImage = Image.createImage("/time.png");
			animations[1] = new SimpleSprite(tmpImage, tmpImage.getWidth() / 2, tmpImage.getHeight());
			
			// matchOver sprite
			animations[2] = animations[0];
			
			// score numbers
			tmpImage = Image.createImage("/points.png");
			numbers = new SimpleSprite(tmpImage,tmpImage.getWidth() / 10, tmpImage.getHeight());
			
			pointsBGL = Image.createImage("/points_bg.png");
			pointsBGR = Image.createImage(pointsBGL, 0, 0, pointsBGL.getWidth(), pointsBGL.getHeight(), Sprite.TRANS_MIRROR);
			// timeBG reuses time.png, the same image that is cut into the two-frame sprite above.
			timeBG = Image.createImage("/time.png");
			tmpImage = null;
			System.gc();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		// playersSetup replaces this margin with the thumbnail width, because startGame and
		// continueGame both run after this line.
		scoreXSpace = thumbXSpace + pointsBGL.getWidth();
		overtime = false;

		if(GoolGlobals.playMusic){
			Music.stopMusic();		
			Music.playMusic(GoolGlobals.gameMusicId);
		}
		
		try {
			// Opening with createIfNecessary false throws a RecordStoreException when the store is
			// missing. That sends control to the catch, which creates the store with a default
			// record.
			RecordStore.openRecordStore("game", false).closeRecordStore();
			
			Vector gameVector;
			try {
			  gameVector = RMSUtils.loadRecords("game", Class.forName("menu.RMSGame"));
			}
			catch (ClassNotFoundException exc) {
			  throw new RuntimeException("Impossible!");
			}
			
			// The first record is taken as the saved match.
			gameRecord = (RMSGame)gameVector.elementAt (0);     
						
		} catch (RecordStoreException ex) {
			RMSUtils.createRecordStore("game");
			
			gameRecord = new RMSGame((byte)0, (byte)0, (byte)0);

			RMSUtils.updateRecord("game", gameRecord);
		}
		
		// An Integer param of 1 resumes the saved match. null or any other value starts a new
		// match, which is saved at once so that the store holds this match from its start.
		if (param != null && ((Integer)param).intValue() == 1){
			continueGame();

		// start new game
		} else {
			startGame();
			saveGame();
		}
		
		super.initialize (param);

		// The menus are built only while currentMenu is still null; later entries just refresh the
		// music label. createEmptyMenu runs last, so emptyMenu is the form shown first.
		if (currentMenu == null) {
			createQuickMenu ();
			createEmptyMenu ();
		} else {
			if(GoolGlobals.playMusic)
				qMenu.getControlByID(music2ID).text = new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.ON);
			else
				qMenu.getControlByID(music2ID).text = new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.OFF);
		}

		// Both forms are pushed 240 pixels off-screen, but only a form whose absoluteX is not
		// negative is moved, so a form that is already shifted stays put. enter = true then slides
		// the current form back in.
		menuOffset = 240;

		if (qMenu.absoluteX >= 0) changeMenuOffset (menuOffset, qMenu);
		if (emptyMenu.absoluteX >= 0) changeMenuOffset (menuOffset, emptyMenu);
		if (bgOffset >= 0) changeBgOffset (menuOffset);

		enter = true;

		nextState = null;
		nextMenu = null;
		
		return true;

	}//end Initialize()

	/**
	 * Chooses the pitch image, the goal images and the ball values for layouts 0 to 5. Cases 2 to
	 * 5 use literal resistances of 256, 254, 252 and 256. Cases 4 and 5 multiply the ball limit by
	 * 500 and 300 and shift right by FP.SHIFT. A number outside 0..5 changes no image or ball
	 * value but is still stored as currentMapNr.
	 */
	public void pitchAndBallSetup (int pitch) throws IOException{
		
		switch (pitch){
			
			case 0: // bola 8
				ball.fp_resistance = GoolGlobals.NORMAL_RES;
				ball.fp_maxScalarVelocity = GoolGlobals.MAX_BALL_VELOCITY;
				pitchImage = Image.createImage("/8ball.jpg");
				goalImage = null;
				break;
			
			case 1: // afryka
				ball.fp_resistance = GoolGlobals.SAND_RES;
				ball.fp_maxScalarVelocity = GoolGlobals.MAX_BALL_VELOCITY;
				pitchImage = Image.createImage("/africa.jpg");
				goalImage = Image.createImage("/africa.png");
				break;
				
			case 2: 
				ball.fp_resistance = 256;
				ball.fp_maxScalarVelocity = GoolGlobals.MAX_BALL_VELOCITY;
				pitchImage = Image.createImage("/heaven.jpg");
				goalImage = null;
				break;
				
			case 3: 
				ball.fp_resistance = 254;
				ball.fp_maxScalarVelocity = GoolGlobals.MAX_BALL_VELOCITY;
				pitchImage = Image.createImage("/city.jpg");
				goalImage = null;
				break;
				
			case 4: 
				ball.fp_resistance = 252;
				ball.fp_maxScalarVelocity = (GoolGlobals.MAX_BALL_VELOCITY * 500)  >> FP.SHIFT;
				pitchImage = Image.createImage("/hell.jpg");
				goalImage = Image.createImage("/hell.png");
				break;
				
			case 5: 
				ball.fp_resistance = 256;
				ball.fp_maxScalarVelocity = (GoolGlobals.MAX_BALL_VELOCITY * 300)  >> FP.SHIFT;
				pitchImage = Image.createImage("/heaven.jpg");
				goalImage = null;
			break;
		}// end switch
		
		// The upper goal is the lower goal image flipped vertically by TRANS_MIRROR_ROT180; a
		// pitch without a goal image draws neither.
		if(goalImage != null)
			goalImageUp = Image.createImage(goalImage, 0, 0, goalImage.getWidth(), goalImage.getHeight(), Sprite.TRANS_MIRROR_ROT180);
		else
			goalImageUp = null;
		
		currentMapNr = pitch;
		
	}//end pitchAndBallSetup()
	
	/**
	 * Advances one frame of play. Pause, match end and a running animation each end the frame
	 * early, and pause and match end also skip the menu update and slide at the bottom. The
	 * simulation runs only when block came from masterBlock, no goal is in progress and the pause
	 * menu is closed. During a goal, the ball instead drifts for goalCounter frames and then
	 * afterGoal is called.
	 */
	public void update (int deltaTime) {
		if (pauseGame) return;	
		if(matchOver) return;
		
		if (redCard){
			playAnimation();
			return;
		}

		// Reaching 10 goals ends the match, but the rest of this frame still runs.
		if(players[0].score == 10 || players[1].score == 10)
			matchOver = true;
		
		if(startTime == 0){
			startTime = System.currentTimeMillis();
		}
		
		if(masterBlock) 
			block = true;
		
		// currentTime2 is refreshed even while play is blocked, because enter and out pace the
		// menu slide with it.
		currentTime2 = System.currentTimeMillis() - startTime;
		
			/**    gameLoop  **/
			
			if (block && !ball.goal && !matchPause){
				if (!matchPause){
					// Elapsed time only advances here, so pauses and goal breaks freeze the
					// displayed clock; keyPressed re-bases startTime when play resumes.
					currentTime = System.currentTimeMillis() - startTime;
					
					if(currentTime >= time) 
						matchOver = true;
	
					// Each held key adds one acceleration step per frame to the controlled team's
					// speed on that axis, and releasing both keys of an axis stops that axis at
					// once. Holding up and down together adds one step and removes one, so the
					// speed stays as it was.
					if (downPressed){ 
						players[pla].yMoovingSpeed  += players[pla].fp_acceleration;
					}
					if (upPressed){
						players[pla].yMoovingSpeed -= players[pla].fp_acceleration;
					}
					if(!upPressed && !downPressed){
						players[pla].yMoovingSpeed = 0;
					}
					
					if (leftPressed){ 
						players[pla].xMoovingSpeed -= players[pla].fp_acceleration;
					}
					if (rightPressed){
						players[pla].xMoovingSpeed  += players[pla].fp_acceleration;

					}
					if(!leftPressed && !rightPressed){
						players[pla].xMoovingSpeed = 0;
					}
					
					// Corner runs are decided before moveAI, which returns early for a team on a
					// corner run.
					checkCorners();
					if(switchAi) moveAI (players[1]);
						
					try {
						//ewentualnie najpierw calculate position, później dopiero movement update 
						//(żeby odbijać i zmieniać predkość w tej samej klatce obrazu)
						ball.move(deltaTime);
						players[0].update(deltaTime);
						players[1].update(deltaTime);
					
						//kolizje, upewnienie się, że te elementy są we wnętrzu murków, 
						ball.correctMove();
						// All pieces are corrected in two passes before resolveCollision handles
						// the ball. block is then lowered, so the next frame needs masterBlock
						// again.
						players[0].correctMove();
						players[1].correctMove();
						ball.reCorrectMove(); 
						players[0].reCorrectMove();
						players[1].reCorrectMove();
						ball.resolveCollision();
						block = false;
						
						// The ball-keeping timers only run during open play; during a goal or a
						// pause the zone timer is cleared.
						if(!matchPause && !ball.goal)
							checkBallKeeping();
						else{
							ballInZoneTime = 0;
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
	
				} // end if !matchPause
				
			} 
			
			/*** if ball.goal and resume ***/
			else if (ball.goal && resume){ // goal is true & counting goal events animation (after goalCounter, reset positions after a goal)
			
				// For 8 frames the ball keeps drifting 256 fixed-point units per frame away from
				// the screen middle (y 160). Its side then picks the scorer: a ball below the
				// middle credits players[0].
				if (goalCounter > 0){
					
					goalCounter--;
					if(ball.fp_y > 160 << FP.SHIFT ) ball.fp_y +=256; else ball.fp_y -= 256;

				} else {

					//jakas bramka wleciała
					if (ball.fp_y > 160 << FP.SHIFT)
						afterGoal(players[0]);
					
					else  
						afterGoal(players[1]);
							
				}

			}// end if ball.goal
			
        // The current form updates every frame, and at most one slide runs per frame, with enter
        // taken first.
        currentMenu.update (deltaTime);
        
        if (enter) {
            enter (deltaTime);
        } else if (out) {
            out (deltaTime);
        }
        
	}//end Update()
	
	/**
	 * Clears only the matching direction flag; each number-pad and arrow key pair maps to one
	 * direction.
	 */
	public void keyReleased (int keyCode) {
		if (keyCode == MainGameCanvas.KEY_NUM8 || keyCode == MainGameCanvas.KEY_DOWN_ARROW) {
			downPressed = false;
		} else if (keyCode == MainGameCanvas.KEY_NUM2 || keyCode == MainGameCanvas.KEY_UP_ARROW) {
			upPressed = false;
		} else if (keyCode == MainGameCanvas.KEY_NUM4 || keyCode == MainGameCanvas.KEY_LEFT_ARROW) {
			leftPressed = false;
		} else if (keyCode == MainGameCanvas.KEY_NUM6 || keyCode == MainGameCanvas.KEY_RIGHT_ARROW) {
			rightPressed = false;
		}			
	}
	
	/**
	 * The probe with createIfNecessary false only tests for the store, and its failure is ignored.
	 * The first record loaded is then taken as the settings, so the store needs at least one
	 * record.
	 */
	private void loadSettings(){
		try {
			RecordStore.openRecordStore("sett", false).closeRecordStore();
		} catch (RecordStoreException ex) {
		}
		Vector settingsVector;
		try {
			settingsVector = RMSUtils.loadRecords("sett", Class.forName("menu.RMSSettings"));
		} catch (ClassNotFoundException exc) {
			throw new RuntimeException("Impossible!");
		}		
		
		// pobieranie obiektów z encji
		settingsRecord = (RMSSettings)settingsVector.elementAt (0);
		
	}
	
	/**
	 * Sets save to 0 in the "sett" record and rebuilds the main menu. The final tournament win and
	 * a tournament loss both call it.
	 */
	private void disableContinue(){
		loadSettings();
		settingsRecord.save = 0;
		RMSUtils.updateRecord("sett", settingsRecord);
		
		MainMenu.createMenu();
	}
	
	/**
	 * Fire, the left soft key and 5 act as confirm. In the pause menu they pick the focused item;
	 * after the final whistle they settle the result; after a goal they resume play; while
	 * masterBlock is false they start the match. Afterwards, direction keys set flags, the right
	 * soft key toggles pause and the star key toggles the AI.
	 */
	public void keyPressed (int keyCode) {
		
		// fire, soft key or button "5" pressed?
		if (keyCode == MainGameCanvas.KEY_FIRE || keyCode == MainGameCanvas.SOFTKEY_LEFT || keyCode == MainGameCanvas.KEY_NUM5) {
			if(matchPause){
				if(this.currentMenu.id == qMenu.id){
					if(currentMenu.focusedID == continue2ID){ 						
						// Resuming re-bases startTime on the frozen currentTime, so no paused time
						// is counted. Both ball-keeping timers restart from now rather than 0,
						// which gives each rule its full window again.
						matchPause = false;
						if(!ball.goal){
							ballInZoneTime = System.currentTimeMillis();
							ballStoppedTime = System.currentTimeMillis();
							resume = true;
							startTime = System.currentTimeMillis() - currentTime;
							currentTime = System.currentTimeMillis() - startTime;
						}
						nextMenu = emptyMenu;
						out = true;
					}
					else if(currentMenu.focusedID == exit2ID){
						nextMenu = emptyMenu;						
						out = true;
						isExit = true;
					}
					else if(currentMenu.focusedID == music2ID){
						changeMusic();
					}
				}		
				notifyKeypressed (currentMenu.id, currentMenu.focusedID); 
				return;
			} // end if(matchPause)
			
			if (matchOver){
				// A level score goes to overtime, which keeps the goals, so they are counted once,
				// when the match is decided.
				if(GoolGlobals.tournamentStarted && players[0].score != players[1].score){
					GoolGlobals.goalPlayer += players[0].score;				
					GoolGlobals.goalEnemy += players[1].score;
				}
				// In a tournament, phase 2 is the last one, so winning it ends the tournament.
				// GoolGlobals.score then gains 5 x sensitivity + (goalPlayer - goalEnemy) x
				// sensitivity + winGame x sensitivity x 2. Example: sensitivity 2, 12 goals for, 5
				// against and 3 wins give 10 + 24 - 10 + 12 = 36. Winning an earlier phase goes
				// back to the bracket with nextPhaze set.
				if (players[0].score > players[1].score){

					if(GoolGlobals.tournamentStarted){
						GoolGlobals.playerWon = true;
						GoolGlobals.winGame += 1;
						if(GoolGlobals.currentTournamentPhaze == 2){
							disableContinue();
							mainGameCanvas.requestAppStateChange ("WinLoseState", new Integer (2));
							if(GoolGlobals.playMusic){
								Music.stopMusic();		
								Music.playMusic(GoolGlobals.menuMusicId);
							}
							GoolGlobals.endTournament = true;
							GoolGlobals.score += 5 * GoolGlobals.sensitivity;
							GoolGlobals.score += GoolGlobals.goalPlayer * GoolGlobals.sensitivity - GoolGlobals.goalEnemy * GoolGlobals.sensitivity + GoolGlobals.winGame * GoolGlobals.sensitivity * 2;
						}
						else{
							mainGameCanvas.requestAppStateChange ("Tournament");
							if(GoolGlobals.playMusic){
								Music.stopMusic();		
								Music.playMusic(GoolGlobals.menuMusicId);
							}
							GoolGlobals.nextPhaze = true;
						}
					}
					else{
						GoolGlobals.playerWon = true;
						mainGameCanvas.requestAppStateChange ("Menu");
						if(GoolGlobals.playMusic){
							Music.stopMusic();		
							Music.playMusic(GoolGlobals.menuMusicId);
						}
					}
				}
				else if (players[0].score < players[1].score){
					
					// A tournament loss ends the tournament and scores the same goal and win terms
					// without the 5 x sensitivity bonus; with the numbers above, that adds 26.
					if(GoolGlobals.tournamentStarted){
						GoolGlobals.endTournament = true;
						GoolGlobals.playerWon = false;
						disableContinue();
						mainGameCanvas.requestAppStateChange ("Statistic");
						if(GoolGlobals.playMusic){
							Music.stopMusic();		
							Music.playMusic(GoolGlobals.menuMusicId);
						}
						GoolGlobals.score += GoolGlobals.goalPlayer * GoolGlobals.sensitivity - GoolGlobals.goalEnemy * GoolGlobals.sensitivity + GoolGlobals.winGame * GoolGlobals.sensitivity * 2;
					}
					else{
						GoolGlobals.playerWon = false;
						mainGameCanvas.requestAppStateChange ("Menu");
						if(GoolGlobals.playMusic){
							Music.stopMusic();		
							Music.playMusic(GoolGlobals.menuMusicId);
						}
					}
				}
				else{
					// A tournament draw starts overtime and returns before the key flags are set;
					// outside a tournament, a draw just goes back to the menu.
					if(GoolGlobals.tournamentStarted){
						overtime = true;
						startOvertime();
						return;
					}
					else{
						mainGameCanvas.requestAppStateChange ("Menu");
						if(GoolGlobals.playMusic){
							Music.stopMusic();		
							Music.playMusic(GoolGlobals.menuMusicId);
						}
					}
				}
			} // end if MatchOver()
			
			// With ball.goal set, a goalCounter of 8 is the wait that afterGoal leaves behind. The
			// clock is re-based so that the goal break is not counted.
			if (ball.goal && goalCounter == 8){
					ball.goal = false;
					ball.fp_scalarVelocity = 0;
					resume = true;
					startTime = System.currentTimeMillis() - currentTime;
					currentTime = System.currentTimeMillis() - startTime;
			}
			// The first confirm while masterBlock is false starts play and hides the PLAY button;
			// the clock is re-based and the keeping timers are cleared.
			if(!masterBlock){
				masterBlock = !masterBlock;
				startTime = System.currentTimeMillis() - currentTime;
				currentTime = System.currentTimeMillis() - startTime;
				ballInZoneTime = 0;
				ballStoppedTime = 0;
			}
		}

		// set key flags 	
		if (keyCode == MainGameCanvas.KEY_NUM8 || keyCode == MainGameCanvas.KEY_DOWN_ARROW) {
			downPressed = true;
		} else if (keyCode == MainGameCanvas.KEY_NUM2 || keyCode == MainGameCanvas.KEY_UP_ARROW) {
			upPressed = true;
		} else if (keyCode == MainGameCanvas.KEY_NUM4 || keyCode == MainGameCanvas.KEY_LEFT_ARROW) {
			leftPressed = true;
		} else if (keyCode == MainGameCanvas.KEY_NUM6 || keyCode == MainGameCanvas.KEY_RIGHT_ARROW) {
			rightPressed = true;
		}
				
		// right soft ("menu") pressed; game pause
		if (keyCode == MainGameCanvas.SOFTKEY_RIGHT && !matchOver) {
			if(enter || out) return; // blok podwojnego wywołania
			// Either direction slides the current form out and lets out switch to nextMenu
			// afterwards. Opening the pause outside a goal also sets goalCounter to 8 and clears
			// resume.
			matchPause = !matchPause;
			if(!matchPause){
				if(!ball.goal){
					ballInZoneTime = System.currentTimeMillis();
					ballStoppedTime = System.currentTimeMillis();
					resume = true;
					startTime = System.currentTimeMillis() - currentTime;
					currentTime = System.currentTimeMillis() - startTime;
				}
				nextMenu = emptyMenu;
				out = true;
			}
			else{ 	
				if(!ball.goal){
					goalCounter = 8;
					resume = false;
				}
				nextMenu = qMenu;
				out = true;
			}
		}
	
		if (keyCode == MainGameCanvas.KEY_STAR){	
			switchAi = !switchAi;
		}
		
	} // end keyPressed()
	
	int nrActive = 0;
	/**
	 * offset pushes the goal and result panels 20 pixels below centre; offsetWidth is the x on
	 * which their texts are centred.
	 */
	int offset=20;
	int offsetWidth=115;
	/**
	 * The form currently shown and driven. qMenu is the pause menu, emptyMenu is the blank form
	 * used during play, and nextMenu is the form out switches to after a slide.
	 */
	MenuForm currentMenu ;
	public static MenuForm qMenu;
	public static MenuForm emptyMenu;
	public static MenuForm nextMenu;
	private int menuOffset;
	private String nextState;
	/**
	 * The drawing order sets the layering: pitch, ball, players, team thumbnails, goal overlay,
	 * goal images, clock and score, result panel, animation, labels and soft-key buttons, then the
	 * menu background, the base state and the form on top. Nothing is drawn while pauseGame is
	 * set.
	 */
	public void render (Graphics g) {
		
		if (pauseGame) return;
		
		g.drawImage (pitchImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		ball.draw (g);
		players[0].draw(g);
		players[1].draw(g);
		
		g.drawImage(team0thb, thumbXSpace, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(team1thb, 240 - thumbXSpace, 0, Graphics.TOP | Graphics.RIGHT);
		
		// render goool
		if (ball.goal){
			// The goal overlay draws a panel, a banner and two hint lines, plus the PLAY caption
			// on the left soft-key button.
			g.drawImage (GoolGlobals.menuBackground, 0, (160 - GoolGlobals.menuBackground.getHeight()/2) + offset, 0);
			g.drawImage(goool, offsetWidth, (160 - GoolGlobals.menuBackground.getHeight()/2) + 10 + offset, Graphics.TOP | Graphics.HCENTER);
			TextRenderer.getInstance().setCurrentFont(normalFont);
			int textHeight = TextRenderer.getInstance().getStringHeight(1);
			TextRenderer.getInstance().setCurrentFont("FONT_HIGHLIGHTED");
			TextRenderer.getInstance().renderText(g, offsetWidth - TextRenderer.getInstance().getStringWidth(Localizaton.BUTTON_INFO.length()) / 2, endMatchBufferY + textHeight + 25 + offset, Localizaton.BUTTON_INFO);
			TextRenderer.getInstance().renderText(g, offsetWidth - TextRenderer.getInstance().getStringWidth(Localizaton.BUTTON_INFO2.length()) / 2, endMatchBufferY + 2*textHeight + 4 + 25 + offset, Localizaton.BUTTON_INFO2);
			TextRenderer.getInstance().setCurrentFont(specialFont);
			int helpX =  (GoolGlobals.button.frameWidth - TextRenderer.getInstance().getStringWidth(Localizaton.PLAY.length()))/2;
			int helpY = (320 - GoolGlobals.button.frameHeight) + (GoolGlobals.button.frameHeight - TextRenderer.getInstance().getStringHeight(1))/2;
			GoolGlobals.button.paintWithAnchor(g,0, 320 - GoolGlobals.button.frameHeight,0);
			TextRenderer.getInstance().renderText(g,helpX,helpY, Localizaton.PLAY);
		}
		if (goalImage != null){
			// The goal images sit above y 37 and below y 283, centred on x; the lower one is drawn
			// with the flipped copy.
			g.drawImage(goalImage, 120, 37 - goalImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
			g.drawImage(goalImageUp, 120, 283 + goalImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		}

		displayTime (g);
		displayScore (g);
		if (matchOver){
			g.drawImage (GoolGlobals.menuBackground, 0, (160 - GoolGlobals.menuBackground.getHeight()/2) + offset, 0);
			int textHeight = TextRenderer.getInstance().getStringHeight(1);
			TextRenderer.getInstance().setCurrentFont("FONT_HIGHLIGHTED");
			
			// A tie shows OVERTIME in a tournament, where the next confirm starts overtime, and
			// MATCH_OVER otherwise; either text sits 30 pixels lower than the other results.
			if(players[0].score == players[1].score){
				if(GoolGlobals.tournamentStarted)
					TextRenderer.getInstance().renderText(g, offsetWidth - TextRenderer.getInstance().getStringWidth(Localizaton.OVERTIME.length()) / 2, endMatchBufferY - (textHeight + 2)+ 30 + offset, Localizaton.OVERTIME);
				else
					TextRenderer.getInstance().renderText(g, offsetWidth - TextRenderer.getInstance().getStringWidth(Localizaton.MATCH_OVER.length()) / 2, endMatchBufferY - (textHeight + 2)+ 30 + offset, Localizaton.MATCH_OVER);
			}
			else if((!GoolGlobals.tournamentStarted || players[0].score >= players[1].score) && (players[0].score <= players[1].score || GoolGlobals.currentTournamentPhaze != 2)){
  			   // With unequal scores, MATCH_OVER appears on a loss outside a tournament and on any
  			   // win while currentTournamentPhaze is not 2. A tournament loss and a win in phase 2
  			   // show only the texts below.
  			   TextRenderer.getInstance().renderText(g, offsetWidth - TextRenderer.getInstance().getStringWidth(Localizaton.MATCH_OVER.length()) / 2, endMatchBufferY - (textHeight + 2)+ offset, Localizaton.MATCH_OVER);
			}
			
		    if (players[0].score > players[1].score){
		    	g.drawImage(GoolGlobals.winImage,GoolGlobals.menuBackground.getWidth()/2 - GoolGlobals.winImage.getWidth()/2 + 5 ,145 + offset,0);
		    	// Only a tournament win in phase 2 gets the two-line title; other wins show
		    	// WINMATCH.
		    	if(GoolGlobals.tournamentStarted && GoolGlobals.currentTournamentPhaze == 2){
		    		TextRenderer.getInstance().renderText(g, offsetWidth - TextRenderer.getInstance().getStringWidth(Localizaton.WIN.length()) / 2, endMatchBufferY + offset - textHeight - 2 , Localizaton.WIN);
		    		TextRenderer.getInstance().renderText(g, offsetWidth - TextRenderer.getInstance().getStringWidth(Localizaton.TITLE_TOURNAMENT.length()) / 2, endMatchBufferY + offset, Localizaton.TITLE_TOURNAMENT);
		    	}
		    	else
		    		TextRenderer.getInstance().renderText(g,offsetWidth - TextRenderer.getInstance().getStringWidth(Localizaton.WINMATCH.length()) / 2,endMatchBufferY + offset , Localizaton.WINMATCH);
		    } 
		    else if (players[0].score < players[1].score){
		    	 g.drawImage(GoolGlobals.lostImage,GoolGlobals.menuBackground.getWidth()/2 - GoolGlobals.lostImage.getWidth()/2 + 5 ,145 + offset,0);
		    	 if(GoolGlobals.tournamentStarted){
		    		 TextRenderer.getInstance().renderText(g, offsetWidth - TextRenderer.getInstance().getStringWidth(Localizaton.LOST.length()) / 2, endMatchBufferY  + offset - textHeight - 2, Localizaton.LOST);
			    	 TextRenderer.getInstance().renderText(g, offsetWidth - TextRenderer.getInstance().getStringWidth(Localizaton.TITLE_TOURNAMENT.length()) / 2, endMatchBufferY + offset, Localizaton.TITLE_TOURNAMENT);
		    	 }
		    	 else
		    		 TextRenderer.getInstance().renderText(g,offsetWidth - TextRenderer.getInstance().getStringWidth(Localizaton.LOSTMATCH.length()) / 2,endMatchBufferY  + offset, Localizaton.LOSTMATCH);
		    } 
		    TextRenderer.getInstance().renderText(g, 120 - TextRenderer.getInstance().getStringWidth(Localizaton.BUTTON_INFO.length()) / 2 -5, endMatchBufferY + textHeight + offset - 10, Localizaton.EMPTY);
		    TextRenderer.getInstance().renderText(g, 120 - TextRenderer.getInstance().getStringWidth(Localizaton.BUTTON_INFO2.length()) / 2 -5, endMatchBufferY + 2*textHeight + offset, Localizaton.EMPTY);
			TextRenderer.getInstance().setCurrentFont(specialFont);
			int helpX =  (GoolGlobals.button.frameWidth - TextRenderer.getInstance().getStringWidth(Localizaton.MENU_NEXT.length()))/2;
			int helpY = (320 - GoolGlobals.button.frameHeight) + (GoolGlobals.button.frameHeight - TextRenderer.getInstance().getStringHeight(1))/2;
			GoolGlobals.button.paintWithAnchor(g,0, 320 - GoolGlobals.button.frameHeight,0);
			TextRenderer.getInstance().renderText(g,helpX,helpY, Localizaton.MENU_NEXT);
		}

		// Clip 1 is anchored at the bottom of the figure picked in generateRandomEvent; the other
		// clips sit near the top-left corner.
		if (redCard && !matchOver) {
			if (animationID != 1)
				animations[animationID].paint (g, 20, 20);
			else
				animations[animationID].paintWithAnchor (g, animationX, animationY, Graphics.HCENTER | Graphics.BOTTOM);
		}
		
		TextRenderer.getInstance().setCurrentFont(normalFont);		
		if (overtime){
			TextRenderer.getInstance().renderText(g, overtimeBufferX, 0, Localizaton.OVERTIME);
		}
		
		// render PLAY button
		if (!masterBlock){
			TextRenderer.getInstance().setCurrentFont(specialFont);
			int helpX =  (GoolGlobals.button.frameWidth - TextRenderer.getInstance().getStringWidth(Localizaton.PLAY.length()))/2;
			int helpY = (320 - GoolGlobals.button.frameHeight) + (GoolGlobals.button.frameHeight - TextRenderer.getInstance().getStringHeight(1))/2;
			GoolGlobals.button.paintWithAnchor(g,0, 320 - GoolGlobals.button.frameHeight,0);
			TextRenderer.getInstance().renderText(g,helpX,helpY, Localizaton.PLAY);
		}
		 
		// render MENU button
		TextRenderer.getInstance().setCurrentFont(specialFont);
		// Centres the MENU caption inside the right soft-key button; the button is hidden once the
		// match is over.
		int helpX = (240 - GoolGlobals.button.frameWidth) +  (GoolGlobals.button.frameWidth - TextRenderer.getInstance().getStringWidth(Localizaton.MENU.length()))/2;
		int helpY = (320 - GoolGlobals.button.frameHeight) + (GoolGlobals.button.frameHeight - TextRenderer.getInstance().getStringHeight(1))/2;
		if(!matchOver){
			GoolGlobals.button.paintWithAnchor(g,240 - GoolGlobals.button.frameWidth ,320 - GoolGlobals.button.frameHeight,0);
			TextRenderer.getInstance().renderText(g,helpX,helpY, Localizaton.MENU);
		}
        
        // render empty or quick menu form - "QUICK MENU"
		if ((!matchPause && out ||	// matchPause -> out = false -> matchPause = true -> switch on quickmenu
		    matchPause && !out) ||  // !matchPause -> out = true -> matchPause = false -> switch on pause menu
            isExit) {				// YES in quest. if you save the game -> out = true
            // The menu background is offset by bgOffset, so it slides together with the form.
            g.drawImage (GoolGlobals.menuBackground, GoolGlobals.MAINMENU_BG_X + bgOffset, GoolGlobals.MAINMENU_BG_Y, 0);
        }
		
		super.render (g);
        currentMenu.drawMenu (g); // if right here don't override endGame or Goal box.
	}
	
	/**
	 * Steers an AI team by changing its speed, working on team[zone], the row nearest the ball. It
	 * does nothing while a corner run is active or while that row has no visible figure. Whether
	 * this team owns the ball (getBallOwner() % 2 equals its id) selects one of two rule sets for
	 * each side. In most branches the row's closest figure either lines up with the ball on x or
	 * is sent straight at it. Every 20th frame a random sideways nudge may be added.
	 */
	public void moveAI (Player player) {

		if (player.cornerRun) return;
		
		//jesli nastapilo podwojne upadanie, to druzyny ai zaprzestaja jakichkolwiek schematow zachowan 
		//i poruszaja sie jedynie prosto od przeciwnej druzyny, odbijajac sie od scian
		if (doubleCollision)
			doubleCollisionCounter = 5;
		
		// While the counter runs, team 0 is pushed up and team 1 down, whichever team this call is
		// for.
		if (doubleCollisionCounter > 0){
			
			doubleCollisionCounter--;
			players[0].yMoovingSpeed -= players[0].fp_acceleration;
			players[1].yMoovingSpeed += players[1].fp_acceleration;

			return;
		}
		
		StaticBall sbReference = null;
		// Rounds the zone value between players differently for each team. Example: a value of 3
		// gives row 2 for team 0, since (3 + 1) / 2 = 2, and row 1 for team 1, since 3 / 2 = 1.
		final int zone = ((ball.getZoneBetweenPlayers() + (1- player.playerID) ) / 2);
		int owner, closerBall;
		
		// % 2 folds the owner value into a team id.
		owner = ball.getBallOwner() % 2;
		
		if ( player.team[zone].getFirstVisible (0) == null) //jesli nie mam widocznych graczy w tej strefie, nic nie robie
			return;

		/////////////////////
		////		 O W N E R     A I
		/////////////////////
		
		if (player.playerID == 0){ //top team

			if (owner == 0) { // owner and top team
				// most typical position:
				
				// if my ball position is below my top bound ...
				if (player.team[zone].fp_y + GoolGlobals.PLAYER_RADIUS >= ball.fp_y - (ball.fp_radius >> 1)
					&& player.team[zone].fp_y - GoolGlobals.PLAYER_RADIUS > player.team[zone].fp_upBound){ 
						
						// Top team owning the ball, with its row's lower edge reaching the ball
						// and room left above: it sidesteps toward the freer side when
						// behindBall() reports -1 and the row's top edge is below the ball, and
						// otherwise moves up.
						closerBall = player.team[zone].getClosestBall().behindBall();
						
						//if (ball is behind my player and ball_top > my player_bottom)
						if (closerBall == -1
							&& player.team[zone].fp_y - GoolGlobals.PLAYER_RADIUS > ball.fp_y + ball.fp_radius
						){
							player.xMoovingSpeed += player.team[zone].whereMoreSpace() * player.fp_acceleration;
							
							player.yMoovingSpeed = 0;
						}
						
						else player.yMoovingSpeed -= player.fp_acceleration;

				} 
			
				else { //if my ball position is above my top bound ...

					// Otherwise, the closest figure lines up with the ball on x, stepping right or
					// left while it stays inside the row's bounds.
					sbReference = player.team[zone].getClosestBall();
					
					if (sbReference.fp_x + GoolGlobals.PLAYER_RADIUS < ball.fp_x + ball.fp_radius
						&& sbReference.fp_x > player.team[zone].fp_leftBound
					){
						player.xMoovingSpeed += player.fp_acceleration;
						player.yMoovingSpeed = 0;
					} 
					
					else if (sbReference.fp_x - GoolGlobals.PLAYER_RADIUS > ball.fp_x - ball.fp_radius
							&& sbReference.fp_x < player.team[zone].fp_rightBound
					){
							player.xMoovingSpeed -= player.fp_acceleration;
							player.yMoovingSpeed = 0;
					}
					
					else { 
						// follow ball

						aiMovingVector.fp_x = player.xMoovingSpeed;
						// Chasing keeps the current speed plus one acceleration step but points it
						// from the closest figure toward the ball. The approximate length is taken
						// first, then the direction is replaced and rescaled. Example: a speed of
						// (3, 4) has a length of about 5, so with an acceleration of 1 the new
						// speed has a length of about 6, aimed at the ball.
						aiMovingVector.fp_y = player.yMoovingSpeed;
						int length = aiMovingVector.getLengthApprox2 ();

						length += player.fp_acceleration;
						
						aiMovingVector.fp_x = ball.fp_x - sbReference.fp_x;
						aiMovingVector.fp_y = ball.fp_y - sbReference.fp_y;
						aiMovingVector.normalizeApprox2 ();
						aiMovingVector.mul (length);
						
						player.xMoovingSpeed = aiMovingVector.fp_x;
						player.yMoovingSpeed = aiMovingVector.fp_y;
					}

				}//if owner and top team?
				
			}
			else { 
				// conceder and top team
				
				sbReference = player.team[zone].getClosestBall();
				
				// Without the ball, the top team tracks it sideways and chases once its closest
				// figure is level with it.
				if (sbReference.fp_x + GoolGlobals.PLAYER_RADIUS < ball.fp_x + ball.fp_radius 
						&& sbReference.fp_x > player.team[zone].fp_leftBound){
					player.xMoovingSpeed += player.fp_acceleration;
					player.yMoovingSpeed = 0;
				} 
				
				else if (sbReference.fp_x - GoolGlobals.PLAYER_RADIUS > ball.fp_x - ball.fp_radius 
							&& sbReference.fp_x < player.team[zone].fp_rightBound) {
						player.xMoovingSpeed -= player.fp_acceleration;
						player.yMoovingSpeed = 0;
				} 
				
				else { 
					// follow ball

					aiMovingVector.fp_x = player.xMoovingSpeed;
					aiMovingVector.fp_y = player.yMoovingSpeed;
					int length = aiMovingVector.getLengthApprox2 ();

					length += player.fp_acceleration;
					
					aiMovingVector.fp_x = ball.fp_x - sbReference.fp_x;
					aiMovingVector.fp_y = ball.fp_y - sbReference.fp_y;
					aiMovingVector.normalizeApprox2 ();
					aiMovingVector.mul (length);
					
					player.xMoovingSpeed = aiMovingVector.fp_x;
					player.yMoovingSpeed = aiMovingVector.fp_y;
				}
				
			}// end if(owner_conceder)
			
		} 
		
		else { // bottom team
			
			if (owner == 1) { 
				// owner and bottom team
				// most typical position:
				
				if (player.team[zone].fp_y - GoolGlobals.PLAYER_RADIUS <= ball.fp_y + (ball.fp_radius >> 1)
						&& player.team[zone].fp_y + GoolGlobals.PLAYER_RADIUS < player.team[zone].fp_downBound){ // if my ball position is above my bottom bound ...
					// The bottom team owning the ball mirrors the top-team rule: it sidesteps when
					// behindBall() reports 1, and otherwise moves down with its x speed cleared.
					closerBall = player.team[zone].getClosestBall().behindBall();
					if (closerBall == 1){ //if (ball is behind my player)
						player.xMoovingSpeed += player.team[zone].whereMoreSpace() * player.fp_acceleration;
						player.yMoovingSpeed = 0;
					} 
					else{
						player.yMoovingSpeed  += player.fp_acceleration;
						player.xMoovingSpeed = 0;
					}
				}
			
				else { // if my ball position is below my bottom bound ...
					
					sbReference = player.team[zone].getClosestBall();
					
					if (sbReference.fp_x + GoolGlobals.PLAYER_RADIUS < ball.fp_x + ball.fp_radius
						&& sbReference.fp_x > player.team[zone].fp_leftBound
					){
					player.xMoovingSpeed += player.fp_acceleration;
					player.yMoovingSpeed = 0;
					
					} 
					
					else if (sbReference.fp_x - GoolGlobals.PLAYER_RADIUS > ball.fp_x - ball.fp_radius
								&& sbReference.fp_x < player.team[zone].fp_rightBound
					){
							player.xMoovingSpeed -= player.fp_acceleration;
							player.yMoovingSpeed = 0;
					}
					
					else { 
						// follow ball

						aiMovingVector.fp_x = player.xMoovingSpeed;
						aiMovingVector.fp_y = player.yMoovingSpeed;
						int length = aiMovingVector.getLengthApprox2 ();

						length += player.fp_acceleration;
						
						aiMovingVector.fp_x = ball.fp_x - sbReference.fp_x;
						aiMovingVector.fp_y = ball.fp_y - sbReference.fp_y;
						aiMovingVector.normalizeApprox2 ();
						aiMovingVector.mul (length);
						
						player.xMoovingSpeed = aiMovingVector.fp_x;
						player.yMoovingSpeed = aiMovingVector.fp_y;
					}
					
				}//if owner and bottom team?
			}
			else { // conceder and bottom team
				
				sbReference = player.team[zone].getClosestBall();
				
				// When the ball's top edge is below sbReference.set.fp_downBound, the closest
				// figure steps along x away from the ball's side. Otherwise the same tracking and
				// chasing as in the other cases apply.
				if (ball.fp_y - ball.fp_radius > sbReference.set.fp_downBound)
				{
					if (ball.fp_x > sbReference.fp_x)
						player.xMoovingSpeed -= player.fp_acceleration;
					else
						player.xMoovingSpeed += player.fp_acceleration;
				}
				else  
				{
					if (sbReference.fp_x + GoolGlobals.PLAYER_RADIUS < ball.fp_x + ball.fp_radius
						&& sbReference.fp_x > player.team[zone].fp_leftBound
					){
						player.xMoovingSpeed += player.fp_acceleration;
						player.yMoovingSpeed = 0;
					}
					else if (sbReference.fp_x - GoolGlobals.PLAYER_RADIUS > ball.fp_x - ball.fp_radius
							&& sbReference.fp_x < player.team[zone].fp_rightBound
					){
						player.xMoovingSpeed -= player.fp_acceleration;
						player.yMoovingSpeed = 0;
					}
					else { // chase ball

						aiMovingVector.fp_x = player.xMoovingSpeed;
						aiMovingVector.fp_y = player.yMoovingSpeed;
						int length = aiMovingVector.getLengthApprox2 ();

						length += player.fp_acceleration;
						
						aiMovingVector.fp_x = ball.fp_x - sbReference.fp_x;
						aiMovingVector.fp_y = ball.fp_y - sbReference.fp_y;
						aiMovingVector.normalizeApprox2 ();
						aiMovingVector.mul (length);
						
						player.xMoovingSpeed = aiMovingVector.fp_x;
						player.yMoovingSpeed = aiMovingVector.fp_y;
					}
				} // if conceder and bottom team?
			} 
			
		}
		
		// rand.nextInt() % 7 ranges over -6..6, so the first test hits about one time in seven.
		// The second test uses a fresh number and hits about one in fourteen of the rest, since
		// only positive values leave a remainder of 1.
		if (mainGameCanvas.framesCount % 20 == 0){
			
			if ((rand.nextInt() % 7) == 0){ 
				player.xMoovingSpeed += player.fp_acceleration;
			}
			else if ((rand.nextInt() % 7) == 1){
					player.xMoovingSpeed -= player.fp_acceleration;				
			}
		}//end if
		
	}//end moveAI()
	
	/**
	 * Watches the four pitch corners while the ball moves. A ball within two radii of both edges
	 * of a corner adds a frame to the count, but only when the team at that end is AI (team 0 at
	 * the top, team 1 at the bottom); otherwise the method returns without counting or resetting.
	 * From the 11th counted frame that team is put on a corner run and pushed down and toward the
	 * middle on x. A ball outside every corner, or a stopped ball, resets the counter and both
	 * runs.
	 */
	private void checkCorners(){
		
		if (ball.fp_scalarVelocity > 0) 
			if (ball.fp_x > ((GoolGlobals.PITCH_X + GoolGlobals.PITCH_WIDTH) << FP.SHIFT ) - 2 * ball.fp_radius  //prawe gorne
				&& ball.fp_y < (GoolGlobals.PITCH_Y << FP.SHIFT) + 2 * ball.fp_radius 
			){
				
				if (!players[0].ai ) return;
				
				cornerCounter++;
				
				if (cornerCounter > 10){
					players[0].cornerRun = true;
					players[0].xMoovingSpeed -=  players[0].fp_acceleration;
					players[0].yMoovingSpeed +=  players[0].fp_acceleration;
				}
			}
			else if (ball.fp_x < (GoolGlobals.PITCH_X << FP.SHIFT)  + 2 * ball.fp_radius   //lewe gorne
				&& ball.fp_y < (GoolGlobals.PITCH_Y << FP.SHIFT) + 2 * ball.fp_radius
			){
				
				if (!players[0].ai ) return;
				
				
				cornerCounter++;
				
				if (cornerCounter > 10){
					players[0].cornerRun = true;
					players[0].xMoovingSpeed +=  players[0].fp_acceleration;
					players[0].yMoovingSpeed +=  players[0].fp_acceleration;
				}
			}
			//wybija
			else if (ball.fp_x < (GoolGlobals.PITCH_X << FP.SHIFT)  + 2 * ball.fp_radius   //lewe dolne
					&& ball.fp_y > ((GoolGlobals.PITCH_Y + GoolGlobals.PITCH_HEIGHT) << FP.SHIFT) - 2 * ball.fp_radius 
			){
				
				if (!players[1].ai ) return;
				
				
				cornerCounter++;
				
				if (cornerCounter > 10){
					players[1].cornerRun = true;
					players[1].xMoovingSpeed +=  players[1].fp_acceleration;
					players[1].yMoovingSpeed +=  players[1].fp_acceleration;
				}
				
			}
			else if (ball.fp_x > ((GoolGlobals.PITCH_X + GoolGlobals.PITCH_WIDTH) << FP.SHIFT)  - 2 * ball.fp_radius  //prawe dolne
						&& ball.fp_y > ((GoolGlobals.PITCH_Y + GoolGlobals.PITCH_HEIGHT) << FP.SHIFT)  - 2 * ball.fp_radius 
			){
				
				if (!players[1].ai ) return;
				
				cornerCounter++;
					
				if (cornerCounter > 10){
					players[1].cornerRun = true;
					players[1].xMoovingSpeed -=  players[1].fp_acceleration;
					players[1].yMoovingSpeed +=  players[1].fp_acceleration;
				}
			}
			
			else{ // żadne z powyzszych
				cornerCounter = 0;
				players[0].cornerRun = false;
				players[1].cornerRun = false;
			}
		
		else{ // ball.fp_scalarVelocity == 0
			cornerCounter = 0;
			players[0].cornerRun = false;
			players[1].cornerRun = false;
		}
		
	}//end checkCorners
	/**
	 * Builds both teams from their ids, giving team 1 the AI flag and the AI acceleration, and
	 * loads each team's thumbnail from "/<id>tmb.png". The score panel margin is then set from the
	 * thumbnail width.
	 */
	private void playersSetup(int id0, int id1) 
		throws IOException {
		
		players[0] = new Player((byte)0, id0, mainGameCanvas);
		players[1] = new Player((byte)1, id1, mainGameCanvas);

		players[1].fp_acceleration = GoolGlobals.MAX_AI_ACC;
		players[0].fp_acceleration = GoolGlobals.MAX_HUMAN_ACC;
		
		players[1].ai = true;
		
		team0thb = Image.createImage("/" + id0 + "tmb.png");
		team1thb = Image.createImage("/" + id1 + "tmb.png");
		
		players[0].score = 0;
		players[1].score = 0;
		scoreXSpace = thumbXSpace + team1thb.getWidth();
		
	}//end playersSetup()
	
	/**
	 * On every 1000th frame, with even odds, starts the red-card clip (animationID 0), lasting
	 * 2000 ms at 120 ms per frame; when the clip ends, playAnimation removes a random figure.
	 */
	private void generateRandomEvent() {
		
		if (mainGameCanvas.framesCount % 1000 == 0 && (Math.abs (rand.nextInt()) % 2) == 0) {
			animationID = 0;

			redCard = true;
			animationStart = System.currentTimeMillis();
			animationFrameTime = animationStart;
			animations[animationID].setFrame (0);
			
			
			if (animationID == 1){
				
				//wylosowanie komu kasujemy gracza
				StaticBall tb = ((players[Math.abs(rand.nextInt() % 2)].team[(Math.abs(rand.nextInt() % 2) + 1)]).kickPlayer(Math.abs(rand.nextInt() % 3)));
				animationX = tb.fp_x >> FP.SHIFT; 
				animationY = (tb.fp_y + tb.fp_radius) >> FP.SHIFT;
				animationSpeed = 100; 
				animationTime = 800;
			}
			else if (animationID == 0){ // red card
				animationSpeed = 120; 
				animationTime = 2000;
				
			}
			playAnimation();
		}
	}
	
	/**
	 * Steps the clip shown while redCard is set; update calls this instead of running play. Clips
	 * other than 1 advance every animationSpeed ms through frames 0, 1, 2 and 3, then alternate
	 * between 2 and 3, so 2000 ms at 120 ms gives about 16 steps. Once animationTime has passed,
	 * the clip stops and the red card (clip 0) removes a random figure from row 1 or 2 of a random
	 * team. The defaults are then restored and both ball-keeping timers cleared.
	 */
	private void playAnimation() {
		
		animationCurrentTime = System.currentTimeMillis();
		
		if (animationCurrentTime - animationStart < animationTime) {
			if (animationID != 1) {
                if (animationCurrentTime - animationFrameTime >= animationSpeed) {
                	if(animations[animationID].frameID != 3)
                		animations[animationID].nextFrame();
                	else
                		animations[animationID].setFrame(2);
                    animationFrameTime = animationCurrentTime;
                }
            }
			else if (animations[animationID].isAnimationFinished()) {
                animations[animationID].setFrame (2);
            }
            else {
                animations[animationID].nextFrame();
            }
				
		} else {
			redCard = false;
			if (animationID != 1 && animationID != 2)
				(players[Math.abs(rand.nextInt() % 2)].team[(Math.abs(rand.nextInt() % 2) + 1)]).kickPlayer(Math.abs(rand.nextInt() % 3));
			animationSpeed = 1000;
			animationTime = 4000;
			ballStoppedTime = 0;
			ballInZoneTime = 0;
		}
	}
	
	/**
	 * Runs on every play frame and keeps two independent timers. The stop timer starts when the
	 * ball's speed is 0 and fires after more than maxBallStoppedTime. The zone timer starts when
	 * the owner matches the previous frame's owner and fires after more than maxBallInZoneTime.
	 * Movement clears the stop timer and an owner change clears the zone timer; a timer that fires
	 * is cleared before ballKeepingEvent runs.
	 */
	public void checkBallKeeping(){
		
		int owner;
		
		if(ball.fp_scalarVelocity == 0){
			if(ballStoppedTime == 0){
				ballStoppedTime = System.currentTimeMillis();
			}
			else{
				if((System.currentTimeMillis() - ballStoppedTime) > maxBallStoppedTime){ // ballKeeping Event detected
					ballStoppedTime = 0;
					ballKeepingEvent();
				}
			}
		}
		else{
			ballStoppedTime = 0;
		}
		
		owner = ball.getBallOwner();
		
		if(owner == lastBallOwner){
			if(ballInZoneTime == 0){
				ballInZoneTime = System.currentTimeMillis();
			}
			else{
				if((System.currentTimeMillis() - ballInZoneTime) > maxBallInZoneTime){ // ballKeeping Event detected
					ballInZoneTime = 0;
					ballKeepingEvent();
				}
			}
		}
		else{
			ballInZoneTime = 0;
		}
		lastBallOwner = owner;
	
	}
	
	/**
	 * Penalises the team holding the ball. The ball is placed where afterGoal puts it when that
	 * team scores, both teams reset, and one figure is removed from row 1 or 2 of the keeper's
	 * team. Then clip 2, which shares the red-card sprite, plays for 2000 ms. keeper is used as an
	 * index into players, so getBallOwner() must return 0 or 1 here.
	 */
	private void ballKeepingEvent(){
		
		int keeper = ball.getBallOwner();
		ball.fp_x = (((GoolGlobals.PITCH_WIDTH >> 1) + GoolGlobals.PITCH_X) << FP.SHIFT);
		
		if(keeper == 0){
			ball.fp_y = players[1].team[1].fp_upBound + ball.fp_radius;
		}
		else{
			ball.fp_y = players[0].team[1].fp_downBound - ball.fp_radius;
		}
		
	  players[0].resetPosition();
	  players[1].resetPosition();
	  (players[keeper].team[(Math.abs(rand.nextInt() % 2) + 1)]).kickPlayer(Math.abs(rand.nextInt() % 3));
	
	  animationID = 2;
	  redCard = true;
	  animationStart = System.currentTimeMillis();
	  animationFrameTime = animationStart;
	  animations[animationID].setFrame(0);
	  animationSpeed = 120; 
	  animationTime = 2000;
	  
	  playAnimation();
	  
	}
	
	/**
	 * Forces a correction pass on every player.
	 */
	private void bigCorrect () {
        for (int i = 0; i < players.length; ++i) {
            players[i].forceCorrection();
        }
    }
	
	////////
	////      M E N U
	///////
	public long moveStart = 0;
    /**
     * Milliseconds of currentTime2 that must pass after moveStart before a slide starts stepping.
     */
    public long moveSpeed = 50;
    public boolean enter = false;
    
    /**
     * out is static, so it is shared across Game objects; render also reads it when deciding
     * whether to draw the menu background.
     */
    public static boolean out = false;
    
    
    /* ids */
    private int continue2ID;
    private int music2ID;
    private int exit2ID;
    private int continueID;
    private int exitID;
    private StringBuffer sensitivityBuff = new StringBuffer ("1");
    private int maxSensitivity = 5;
    private int minTime = 1;
    private int maxTime = 5;
    
    public int bgOffset;
    
    /**
     * Builds the pause menu: a first row 35 pixels into the background, then rows one text line
     * plus 2 pixels high, holding three buttons for continue, music and exit. The two labels must
     * be created last, because changeMenuOffset moves the last two controls vertically as soft-key
     * captions while every other control slides sideways.
     */
    private void createQuickMenu () {
        
		int fontSize = TextRenderer.getInstance().getStringHeight(1);
		
	    int cols[] = { GoolGlobals.MAINMENU_MARGIN, 
						GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN, 
						-1 };
			
		int rows[] = { GoolGlobals.MAINMENU_BG_Y + 35, 
						fontSize +2,
						fontSize +2,
						fontSize +2,
						fontSize +2,
						-1 };
			
		currentMenu = MenuForm.createMenuForm (5, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
	    currentMenu.listener = this;
	    
	
	
		continue2ID = currentMenu.createControl (MenuControl.BUTTON, 0, 1, 1, null, Localizaton.MENU_CONTINUE);
	    if(GoolGlobals.playMusic)
	    	music2ID = currentMenu.createControl (MenuControl.BUTTON, 1, 2, 1, null, new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.ON));
	    else
	    	music2ID = currentMenu.createControl (MenuControl.BUTTON, 1, 2, 1, null, new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.OFF));
	    exit2ID = currentMenu.createControl (MenuControl.BUTTON, 2, 3, 1, null, Localizaton.EXIT);
	    
	    
	   // left
	    int tempID = this.currentMenu.createControl (MenuControl.LABEL,
	    		GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, 
				-1, 5, 0, 33, 18, 
				null, Localizaton.EMPTY, 0, 0);
		this.currentMenu.setRendererFonts (tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	   
		// right menu
		tempID = this.currentMenu.createControl (MenuControl.LABEL,
				GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, 
				-1, 5, 2, 36, 18, 
				null, Localizaton.EMPTY, 0, 0);
		this.currentMenu.setRendererFonts (tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	    
	    // qMenu keeps this form, because createEmptyMenu reuses currentMenu.
	    qMenu=currentMenu;

    }
	
/**
 * Builds the blank form shown during play: two buttons without text in the middle rows, whose
 * heights centre them on the menu background, and the same two trailing soft-key labels as the
 * pause menu.
 */
private void createEmptyMenu() {
		
        int fontSize = TextRenderer.getInstance().getStringHeight(1);
		
	    int cols[] = { GoolGlobals.MAINMENU_MARGIN, 
				GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN, 
				-1 };
		
        int rows[] = { GoolGlobals.MAINMENU_BG_Y,
        			GoolGlobals.menuBackground.getHeight() / 2 - 2 * fontSize,
        			2 * fontSize,
        			2 * fontSize,
        			GoolGlobals.menuBackground.getHeight() / 2 - 2 * fontSize,
        			-1 };
        
        
        currentMenu = MenuForm.createMenuForm (4, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
        currentMenu.listener = this;
        
        continueID = currentMenu.createControl (MenuControl.BUTTON, 0, 2, 1, null, Localizaton.EMPTY);
        exitID = currentMenu.createControl (MenuControl.BUTTON, 1, 3, 1, null, Localizaton.EMPTY);
        
        // left
        int tempID = this.currentMenu.createControl (MenuControl.LABEL,
	    		GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, 
				-1, 5, 0, 33, 18, 
				null, Localizaton.EMPTY, 0, 0);
		this.currentMenu.setRendererFonts (tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	   
		// right menu
		tempID = this.currentMenu.createControl (MenuControl.LABEL,
				GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, 
				-1, 5, 2, 36, 18, 
				null, Localizaton.EMPTY, 0, 0);
		this.currentMenu.setRendererFonts (tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	   
		emptyMenu=currentMenu;
		
	}
	/* call also from event listener */
	public void notifyKeypressed (int formID, int controlID) {
		
	}
	
	/**
	 * Flips the music setting and the quick-menu label together; switching music on plays the game
	 * track, and switching it off stops the music.
	 */
	public void changeMusic(){
		
		GoolGlobals.playMusic = !GoolGlobals.playMusic;
	    if(GoolGlobals.playMusic){
	    	currentMenu.getControlByID(music2ID).text = new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.ON);
	    	Music.playMusic(GoolGlobals.gameMusicId);
	    }
	    else{
	    	currentMenu.getControlByID(music2ID).text = new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.OFF);
	    	Music.stopMusic();
	    }
	}
	
	public void handleInput () {
        currentMenu.handleInput (mainGameCanvas.getKeyStates());
    }

	/**
	 * Slides the current form in. The first call records moveStart; after that, each frame more
	 * than moveSpeed past it moves the form and background right, and the labels up, by
	 * MENU_OFFSET until menuOffset reaches 0. moveStart is not updated between steps, so after the
	 * first 50 ms the form moves on every frame.
	 */
	public void enter (int deltaTime) {

        if (moveStart == 0) {
            moveStart = currentTime2;
        } else if (currentTime2 - moveStart > moveSpeed) {
            if (menuOffset > 0) {
                menuOffset -= GoolGlobals.MENU_OFFSET;
                changeMenuOffset (-GoolGlobals.MENU_OFFSET, currentMenu);
                changeBgOffset (-GoolGlobals.MENU_OFFSET);
            } else {
                enter = false;
                moveStart = 0;

            }
        }
    }
    
    /**
     * The reverse slide moves left until menuOffset is back at 240, then hands over to nextState,
     * or to nextMenu with an enter slide. When exit was chosen, it also saves the match, sets
     * GoolGlobals.continueTheGame and the continueGame field of the settings record, and returns
     * to the menu.
     */
    public void out (int deltaTime) {
    	

        if (moveStart == 0) {
            moveStart = currentTime2;
        } else if (currentTime2 - moveStart > moveSpeed) {
            if (menuOffset < 240) {
                menuOffset += GoolGlobals.MENU_OFFSET;
                changeMenuOffset (GoolGlobals.MENU_OFFSET, currentMenu);
                changeBgOffset (GoolGlobals.MENU_OFFSET);
            } else {
                out = false;
                moveStart = 0;
                if (nextState != null) {
                    mainGameCanvas.requestAppStateChange (nextState);
                    
                } else if (nextMenu != null) {
                    currentMenu = nextMenu;   
                    enter = true;
                }
                if(isExit){
                	isExit = false;
                	masterBlock = false;
                	matchPause = false;
                	saveGame ();
                	GoolGlobals.continueTheGame = true;
                	loadSettings();
                	settingsRecord.continueGame = 1;		
           			RMSUtils.updateRecord("sett", settingsRecord);
                	mainGameCanvas.requestAppStateChange ("Menu");
                	if(GoolGlobals.playMusic){
            			Music.stopMusic();		
            			Music.playMusic(GoolGlobals.menuMusicId);
            		}
                }
            }
        }
    }
    
    /**
     * Drops the references to images, sprites, ball and players, then requests garbage collection;
     * ball.deinitialize runs before the ball's reference is cleared.
     */
    public void deinitialize () { 
    	
        numbers = null;
        pointsBGL = null; 
        pointsBGR = null;
    	timeBG = null;
    	ball.deinitialize();
    	ball = null;
        goool = null;
        goalImageUp = null;
        players[0] = null;
        players[1] = null;
        team0thb = null;
        team1thb = null;
        pitchImage = null;
        nextState = null;
		nextMenu = null;
		
		animations[0] = null;
		animations[1] = null;
		animations[2] = null;

		System.gc();
    }
    
    /**
     * Moves a form sideways by offset and its last two controls, the soft-key labels, down by the
     * same amount. Example: an offset of 240 puts the buttons 240 pixels to the left and the
     * labels 240 pixels lower, both off a 240 x 320 screen.
     */
    public void changeMenuOffset (int offset, MenuForm menu) {
        for (int i=0; i < menu.controls.length - 2; i++) {
            menu.controls[i].textPozX -= offset;
            menu.controls[i].pozX -= offset;
        }
        menu.absoluteX -= offset;
        menu.controls[menu.controls.length - 2].textPozY += offset;
        menu.controls[menu.controls.length - 1].textPozY += offset;
        menu.controls[menu.controls.length - 2].pozY += offset;
        menu.controls[menu.controls.length - 1].pozY += offset;
    }
    
    /**
     * Both this method and changeMenuOffset subtract offset, so the background travels in step
     * with the form.
     */
    public void changeBgOffset (int offset) {
        bgOffset -= offset; // subtract
    }
    
    /**
     * When the application is suspended, the pause instant is recorded; on return, startTime moves
     * forward by the gap, so the clock skips it. Example: pausing at 10000 ms and resuming at
     * 13000 ms shifts startTime by 3000. The keeping timers are cleared, and when music is enabled
     * it stops and restarts with the pause.
     */
    public void pauseStateChanged (boolean isPaused) {
		super.pauseStateChanged (isPaused);

		if (isPaused) {
			pauseTime = System.currentTimeMillis();
		} else {
			startTime += System.currentTimeMillis () - pauseTime;
			ballStoppedTime = 0;
			ballInZoneTime = 0;
		}
		if(GoolGlobals.playMusic){
			if (isPaused) {
				Music.stopMusic();
			} else {
				Music.playMusic(GoolGlobals.gameMusicId);
			}
		}
	}
}//end class
