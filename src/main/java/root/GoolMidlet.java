/*
 * Starts the application. The constructor copies JAD attributes into static strings.
 * initializeStates loads the font resource pool and waits for its thread, builds GoolGlobals,
 * registers every app state under a name and switches to "Splash". As IResourcesRequester it also
 * receives loading callbacks, and openUrl passes a URL to the platform. MoreGames reads the static
 * arrays filled here by its page index.
 */
package root;

import framework.MIDletTemplate;
import framework.graphics.TextRenderer;
import framework.utils.resmgr.IResourcesRequester;
import framework.utils.resmgr.ResourcesManager;

import menu.AboutState;
import menu.AddHighscoreAppState;
import menu.HelpState;
import menu.HighscoresAppState;
import menu.MainMenu;
import menu.QuickMenu;
import menu.SelectTeamState;
import menu.Splash;
import menu.StatisticTournament;
import menu.TournamentState;
import menu.WinLoseState;

public class GoolMidlet extends MIDletTemplate implements IResourcesRequester {

	/**
	 * Starts as the text "null", then takes whatever getAppProperty returns, which can be null
	 * when the attribute is absent.
	 */
	public static String wapString = "null";
	public static String[] priceString;
	public static String[] codeString;
	public static String[] numberString;
			
	
	public static final char[] alphabet = {' ',',','.','=','0','1','2','3','4','5','6','7','8','9',
							   'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p',
							   'q','r','s','t','u','v','w','x','y','z','+','-','!','?'};
	
    public GoolMidlet() {
        loadProperties();
    }
    
    protected void initializeStates() {
	    // join blocks until the pool's loading thread ends, so every state below is built after
	    // the font pool has loaded.
	    Thread thread = ResourcesManager.getInstance().createPool(this, "/font.res", (short)-1);
        try {
            thread.join();
        } catch (InterruptedException ex1) {
            // An interrupt is only printed, and startup goes on.
            ex1.printStackTrace();
        }        
        new GoolGlobals();  
        // Each name is the key later passed to requestAppStateChange; "Splash" must be registered
        // before it is requested below.
        mainGameCanvas.registerAppState(new Game("Game", mainGameCanvas));
        mainGameCanvas.registerAppState(new MainMenu("Menu", mainGameCanvas));
        mainGameCanvas.registerAppState(new QuickMenu("QMenu", mainGameCanvas));
        mainGameCanvas.registerAppState(new AboutState("About", mainGameCanvas));
        mainGameCanvas.registerAppState(new HelpState("Help", mainGameCanvas));
        mainGameCanvas.registerAppState(new SelectTeamState("SelectTeam", mainGameCanvas));
        mainGameCanvas.registerAppState(new TournamentState("Tournament", mainGameCanvas));
        mainGameCanvas.registerAppState(new WinLoseState("WinLoseState", mainGameCanvas));
        mainGameCanvas.registerAppState(new Splash("Splash", mainGameCanvas));
        mainGameCanvas.registerAppState(new AddHighscoreAppState("Highscore", mainGameCanvas));
        mainGameCanvas.registerAppState(new HighscoresAppState("HighScores", mainGameCanvas));
        mainGameCanvas.registerAppState(new StatisticTournament("Statistic", mainGameCanvas));
        mainGameCanvas.requestAppStateChange("Splash");
    } 

	public Object loadUnknownResource(short poolId, String alias, String type, String fileName,
			String argsStr) {
		// Returns null for any resource type the manager cannot load itself.
		return null;
	}

	public void onResourcesLoadingProgress(short poolId, short percent, String warningMessage) {
		// Printed on every progress report; at 100 percent, the finished pool's id is handed to
		// TextRenderer for text drawing.
		System.out.println(warningMessage);
		if(percent == 100) {
			TextRenderer.setResourcesPoolId(poolId);
			System.out.println("zaladowany");
		}
	}
	/**
	 * wczytywanie danych z pliku JAD
	 */
	public void loadProperties() {
		try {
			// An absent attribute leaves its array null, while wapString is assigned without this
			// check.
			if (getAppProperty("Code-String")!=null)
				{GoolMidlet.codeString = this.split(getAppProperty("Code-String"));}
			if (getAppProperty("Number-String")!=null)
				{GoolMidlet.numberString = this.split(getAppProperty("Number-String"));}
			if (getAppProperty("Price-String")!=null)
			    {GoolMidlet.priceString = this.split(getAppProperty("Price-String"));}
			GoolMidlet.wapString = getAppProperty("Wap-String");
									    	
		} catch (Exception e) {
			System.out.println("Blad ladowania properties");
		}	
	}
	
	/**
	 * Splits on ';' in two passes: count, then cut. For "a;b;c" the counting loop finds ';' at 1,
	 * then at 3, then gets -1, giving 3 slots filled with "a", "b" and then the remainder "c". A
	 * trailing ';' yields an empty last element.
	 */
	private String[] split(String original)  {  
	    
	    String separator = ";";
	    String[] result;  
	 
        int index = 0, lastKnown = 0;  
        int wordCount = 0;  
        
        // index is the place found of the separator.  
        while (index >= 0) {  
            index = original.indexOf(separator, index + separator.length());  
            wordCount ++;             
        }  
  
        // result of the proper size.  
        result = new String[wordCount];  
  
        // reset for actualy splitting.  
        index = 0;  
        lastKnown = 0;  
        int currWord = 0;
        
        while ((index=original.indexOf(separator, lastKnown)) != -1)  {
            result[currWord] = original.substring(lastKnown, index);  
            lastKnown = index + 1;  
            currWord ++;  
        }  
        
        // Always true here, because the loop above only ends when indexOf returns -1, so the text
        // after the last separator becomes the final element.
        if(index == -1) {
            result[currWord] =  original.substring(lastKnown);  
        }  
      
        return result;  
    }   
	
	public void openUrl(String url) {
		try {			
				// An exception from platformRequest is printed with the URL and not rethrown.
				platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Blad w open url "+url);
		}
	}	
	
}
