/*
 * Shows a four-page screen. Pages 0 to 2 each show an image with a price line, and page 3 shows
 * wapString. loadGraphics must run before paint: it builds the price strings from the GoolMidlet
 * arrays and loads the images. On key code -6, an image page sets the SmsSender fields from
 * codeString and numberString at the current index, while page 3 destroys the app and opens
 * wapString. freeMemory drops the images, so loadGraphics is needed again before the next paint.
 */
package root;

import containers.Localizaton;

import framework.MainGameCanvas;
import framework.graphics.TextRenderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ta klasa obsluguje wyœwietlanie bonusowych MiniGamesów oraz wysy³anie SMSów
 * w celu ich zakupu
 */
public class MoreGames {
	
	MainGameCanvas canvas;
	
	/**
	 * Gates the price lines and the SMS path; nothing in this class sets it to false.
	 */
	private boolean isOpCode = true; 
	
	/**
	 * Page indexes run from 0 to 3; images has four slots, but loadGraphics fills only slots 0 to
	 * 2, because page 3 shows text.
	 */
	private static final int SCREEN_CNT		 = 4;
	private static final int KEY_DELAY		 = 500;
	private int keyDelayTimer = KEY_DELAY;
	
	private int currImgIndex = 0;
	
	private Image imageMenu;
	
	private SmsSender smsSender; //Obiekt klasy SmsSender, wysylanie SMS
	
	private StringBuffer string = new StringBuffer("");
	private boolean showText = false;
	
	private int exitButtonId;
	private int getButtonId;
	private int continueButtonId;
	private int screenLeftButtonId;
	private int screenRightButtonId;
	private int gameScreenButtonId;
	
	private boolean exitFlag = false;
	
	private StringBuffer highscoreList;
	private String stringForMore;
	private StringBuffer[] stringGetMore;
	private String[] stringPrice;
	
	private Image[] images;
	
	private Image imgArrowLeft;
	private Image imgArrowRight;

	private int moreGamesX = 0;
	
	private boolean menumoregames; 
	
	private TextRenderer renderer; 
	
	public MoreGames (MainGameCanvas canvas) {
		this.canvas = canvas;
		renderer = TextRenderer.getInstance();
	}
	
	public void loadGraphics () {
		
		//Pocz¹tkowy indeks = gra 1
		
		currImgIndex = 0;
		if(smsSender == null) {
			smsSender = new SmsSender();
		}
		
		try {
			if (isOpCode)
			{
				// Sized from the JAD arrays; if an attribute was absent, the exception is caught
				// below and the remaining loads are skipped.
				stringPrice = new String [GoolMidlet.priceString.length];
				stringGetMore = new StringBuffer [GoolMidlet.codeString.length];
			}
			stringForMore = new String (GoolMidlet.wapString);
			if (isOpCode)
			for (int i=0;i<GoolMidlet.priceString.length;i++)
			{
				// Each price line is the localized prefix followed by the JAD price for that page
				// index.
				stringPrice[i] = new String (Localizaton.TEXT_PRICE + " "  + GoolMidlet.priceString[i] + " pln z vat");	
			}
						
			imageMenu = Image.createImage("/komputer.png");
			
			//Generalnie ostatni obrazek jest obrazkiem z opisem wiecej do zobaczenia na portalu mobilnym
			exitFlag = false;
			images = new Image[SCREEN_CNT];
			// Loads s0.png, s1.png and s2.png.
			for (int i=0; i < 3; i++) {
				images[i] = Image.createImage("/s"+i+".png");
			}
			imgArrowLeft = Image.createImage("/leftarrow.png");
			imgArrowRight = Image.createImage("/rightarrow.png");
		} catch (Exception e) {
			System.out.println("blad w moregames init");
			e.printStackTrace();
		}
	}
	
	public void paint(Graphics g) {
		//Rysowanie t³a
		g.drawImage(imageMenu,0,0,Graphics.TOP|Graphics.LEFT);
		
		g.setColor(0xffffff); 
		
		renderer.setCurrentFont(renderer.getFont("FONT_NORMAL"));
		
        // Centres on x=120, half of a 240-pixel-wide screen, using a width that the renderer
        // derives from the character count alone.
        moreGamesX = 120-(renderer.getStringWidth(Localizaton.MORE_GAMES.length())>>1);
        renderer.renderText(g,moreGamesX ,16, Localizaton.MORE_GAMES);
        
		int przesuniecieY = 24;	
		
		try{
			
			// The image is centred in a 240 by 320 area, then raised by przesuniecieY (24 px).
			if(currImgIndex < 3 && images != null)
				if(images[currImgIndex] != null)
					g.drawImage(images[currImgIndex], (240 - images[currImgIndex].getWidth())/2, (320 - images[currImgIndex].getHeight())/2-przesuniecieY, 0);
		
		g.drawImage(imgArrowLeft, 7, (320 - imgArrowLeft.getHeight())/2 - przesuniecieY, 0);
		// The right arrow's y uses the left arrow's height, so both arrows share one row.
		g.drawImage(imgArrowRight, 233 - imgArrowRight.getWidth(), (320 - imgArrowLeft.getHeight())/2 - przesuniecieY, 0);
		
			
			if(currImgIndex == 3) {
				if(stringForMore != null) {
					int temp = (120-(renderer.getStringWidth(stringForMore.length()) >> 1));
					// The page-3 text is centred vertically around y = 160 - 24.
					renderer.renderText(g, temp, 160 - renderer.getStringHeight(1)/2-przesuniecieY, new StringBuffer(stringForMore));
			
				}
			}
					
			if (isOpCode && currImgIndex < 3)
			if (stringPrice[currImgIndex] != null)
			{
				int temp = (120-(renderer.getStringWidth(stringPrice[currImgIndex].length()) >> 1));
				// Every price line goes 10 px below where images[0] ends, because images[0]'s
				// height is used whatever the page.
				renderer.renderText(g, temp, 160 + images[0].getHeight()/2+10-przesuniecieY, new StringBuffer(stringPrice[currImgIndex]));
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("nie zaladowano obrazkow");
		}
		if( isOpCode)
		{
		}
			 
	}
	
	/** 
	 * Obsluga klawiatury
	 * @param keyCode
	 */
	public void klawiszeObsluga( int keyCode, int interval) {
		
		//Jeœli klikniêto lewy klawisz funkcyjny
		if(keyCode==-6 && isOpCode)
		{
			if (smsSender != null)
				if (currImgIndex < 3)
				{
					 // Sets the send flag and copies the code and number at the same index as the
					 // shown page, so codeString and numberString need at least three entries.
					 smsSender.send=true;
					 smsSender.text = GoolMidlet.codeString[currImgIndex];
					 smsSender.adress = GoolMidlet.numberString[currImgIndex];
					 System.out.println("sms text: "+smsSender.text +" numer: "+smsSender.adress);
				}
			if (currImgIndex!=3)
			{
			}
			if (currImgIndex==3)
			{
				canvas.midlet.destroyApp(true);
				canvas.midlet.openUrl("http://"+canvas.midlet.wapString);
			}
		}
		
		// -4 steps 0→1→2→3→0 and -3 steps 0→3→2→1→0, so the index always stays within 0 to 3.
		if (keyCode==-4)
		{
			if (currImgIndex<3)
				{currImgIndex++;}
			else currImgIndex =0;
		}
		if (keyCode==-3)
		{
			if (currImgIndex>0)
				{currImgIndex--;}
			else currImgIndex =3;
		}
		if (keyCode==-7)
		{
			// After this, loadGraphics must run before paint, because paint draws imageMenu
			// outside its try.
			freeMemory();
		}
		keyCode=-99;
		return;
		
	}
	
	/**
	 * Zwalnianie zasobów
	 */	
	public void freeMemory() {
		// smsSender and the strings are kept, so the next loadGraphics reuses the same sender.
		images = null;
		imageMenu = null;
		imgArrowLeft = null;
		imgArrowRight = null;
	}

}
