/*
 * Draws an animated menu backdrop of background, crowd tribunes, an optional bowl, the menu panel
 * shifted by bgOffset, and a zeppelin. update advances a zeppelin angle by one degree per call and
 * derives a swaying fixed-point position from it. It also steps the tribune animation by
 * wall-clock time. render draws the enabled layers back to front according to the show flags, and
 * initialize loads the shared images on first use.
 */
package menu;

import framework.AppState;
import framework.MainGameCanvas;
import framework.math.FP;
import framework.math.MathUtils;
import framework.sound.Music;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import root.GoolGlobals;

public class GoolMenu extends AppState
{
	public int fp_zeppelinXpos;
	public int fp_zeppelinYpos;
	public int zeppelinMaxX, zeppelinMinX, zeppelinMaxY;
	public int zeppelinAngle=0;
	public int swch = 0;
	public long currentTime;
	public long cloudsStart = 0;	
	public long cloudsMove = 500;	
	public int zeppelinMove = 20;
	public long zeppelinStart = 0;	
	public int cloudsXStep = 1;	
	public int cloudsYStep = 1;	
	public long tribunesStart = 0;	
	public long tribunesMove = 100;

	public int[] cloudsXY;		

	public boolean showMenu_bg = true;
	public boolean showAbout_bg= false;
	public boolean showZeppelin= true;
	public boolean showTribunes= true;
	public boolean showClouds  = true;
	public boolean showBowl    = false;
	public boolean showBg      = true;

	
	public long moveStart = 0;
	public long moveSpeed = 50;

	public boolean enter = false;

	public static boolean out = false;

	public Random rand = new Random();	

	public int bgOffset;
	
	public GoolMenu( String stateName, MainGameCanvas mainGameCanvas)
	{
			super( stateName, mainGameCanvas);	
	}

	/**
	 * Returns 5 times the sine table entry, using sin(a) = -sin(360 - a) so that only entries 0 to
	 * 180 are read; angle must lie in 0..360. For example, 270 returns -(5 * sin8[90]).
	 */
	public int getZeppelinY( int angle)
	{
		if( angle < 180)
			return 	5*MathUtils.sin8[ angle];
		else 
			return -( 5*MathUtils.sin8[ 360-angle]);
	}
	
	public void update( int deltaTime)
	{
		currentTime = System.currentTimeMillis();
		//zeppelin
		if(showZeppelin)
		{
			// x moves right by angle/16 whole units up to 180 degrees and back over the second
			// half; angle 90 adds 5, and 270 adds (360 - 270)/16 = 5.
			if( zeppelinAngle < 180)
				fp_zeppelinXpos = ( zeppelinMaxX << FP.SHIFT) + ( ( zeppelinAngle/16) << FP.SHIFT);
			else
				fp_zeppelinXpos = ((zeppelinMaxX) << FP.SHIFT) + ( ( (360 - zeppelinAngle)/16) << FP.SHIFT);
			fp_zeppelinYpos = ( zeppelinMaxY << FP.SHIFT) + getZeppelinY ( zeppelinAngle);

			zeppelinAngle += 1;
			// The modulo keeps the angle in 0..359, the range getZeppelinY needs.
			zeppelinAngle = zeppelinAngle % 360;
		}

		if( showTribunes)
		{
			// A zero start time counts as unset, so the first update only records the time and
			// advances no frame.
			if( tribunesStart == 0)
				tribunesStart = currentTime;
			// The frame advances at most once per update, and only when more than tribunesMove ms
			// of wall-clock time have passed.
			if( currentTime - tribunesStart > tribunesMove ) 
			{
				GoolGlobals.tribunes.nextFrame();
				tribunesStart = currentTime;
			}
		}
	}

	public void render( Graphics g)
	{
		if( showBg) 
			g.drawImage( GoolGlobals.background, 0, 0, 0);
		if( showTribunes)
			GoolGlobals.tribunes.paint( g, 0, GoolGlobals.TRIBUNES_Y);
		if( showBowl)
			g.drawImage( GoolGlobals.bowl, 240, 310, Graphics.RIGHT | Graphics.BOTTOM);
		if( showMenu_bg)
			g.drawImage( GoolGlobals.menuBackground, GoolGlobals.MAINMENU_BG_X + bgOffset, GoolGlobals.MAINMENU_BG_Y, 0);
		if( showZeppelin)
		{
			g.drawImage( GoolGlobals.zeppelin, 120 - GoolGlobals.zeppelin.getWidth()/2 + 5, 10, 0);
		}
	}

	public boolean initialize( Object param)
	{
		// Images load only once, with background serving as the marker of whether initImages has
		// run; half the zeppelin's size sets the centre of its path.
		if( GoolGlobals.background == null)
			GoolGlobals.initImages();
		zeppelinMaxX = GoolGlobals.zeppelin.getWidth() >> 1;
		zeppelinMaxY = GoolGlobals.zeppelin.getHeight() >> 1;
		fp_zeppelinXpos = ( ( zeppelinMaxX) << FP.SHIFT) + ( ( zeppelinAngle/10) << FP.SHIFT);
		fp_zeppelinYpos = ( zeppelinMaxY << FP.SHIFT) + getZeppelinY ( zeppelinAngle);	
		
		return true;
	}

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
