/*
 * A match result screen. enter takes an Integer result code, updates the score, loads the shared
 * button sheet once and builds one of three panels. For code 2, enter also prepares a particle
 * shower. update spawns the particles in batches of five up to maxParticles, drops them by their
 * speed, stops some below fadeThreshold and respawns them after they age. paint draws the trophy,
 * then the particles, then the panel. Key −6 leads to the "Statistic" screen, and unload drops
 * images and particle state.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ekran wyniku meczu, z animacja czasteczek po wygraniu turnieju.
 */
public final class WinLoseState extends BaseScreen 
  {
	 public WinLoseState(String name,Activatable canvas)
	   {
		 super(name,canvas);
	   }
	 
	 public Image buttonImage;
	 public Image trophyImage;
	 public SpriteSheet particleSprite;
	 
    private ComponentPanel layout;
    public Random random=new Random();

    /**
     * Five ints are stored per particle, so 200 particles need an array of 1000.
     */
    private int maxParticles=200;
    private int maxAge=40;

    
    /**
     * Slot i holds x, y, frame, age and speed at offsets i to i+4; a speed of 0 marks a stopped
     * particle whose age is counting.
     */
    public int[] particleData;
    
    private int spawnedCount=0;
    private long lastSpawnTime=0;
    /**
     * Milliseconds between spawn batches; updateInterval is the number of milliseconds between
     * movement steps.
     */
    private long spawnInterval=400;
    private long updateInterval=50;
    private long lastUpdateTime=0;
    private long now;
    private int maxSpeed=4;
    /**
     * y at which a falling particle may start to stop.
     */
    private int fadeThreshold=120;

    /**
     * choice drives keyReleased and result drives update and paint; both keep their previous
     * values when enter receives null.
     */
    public int choice = -1;
    private int result;
    
    public final boolean enter(Object state)
      {
    	super.enter(state);
    	
        needsRedraw=false;
        locked=false;
        int requested = 0;
        
        // On every entry, whatever the code, the score changes by (winBonus − lossPenalty +
        // 2·drawBonus)·multiplier. Example: 10, 5 and 1 with a multiplier of 2 give +14.
        GameConstants.score=GameConstants.score+
		        			(GameConstants.winBonus*GameConstants.multiplier)-
		        			(GameConstants.lossPenalty*GameConstants.multiplier)+
		        			(GameConstants.drawBonus*GameConstants.multiplier*2); // przy remisie bierzemy sobie oby mecze
        if(state!=null)
	        {
	            requested = ((Integer)state).intValue(); // 0 - przegrani, 1 - zwyciezcy, 2 - zwycieszca tunieju, 3 - remis
	            choice = requested;
	            result = requested;
	        }
        
        try
	      {
	    	// The sheet is kept in GameConstants, so the button image is loaded only once per run.
	    	if(GameConstants.buttonSheet==null)
	    	  {
	    		 buttonImage = Image.createImage("/button2.png");
	    		 // Kept, so later visits don't load it again.
	    		 GameConstants.buttonSheet = new SpriteSheet(buttonImage,1);
	    	  }		  
	    	  // Code 0 gets the lose panel only in careerMode, otherwise the win panel. Any other
	    	  // code gets the win panel and loads the trophy image.
	    	  if(requested==0) // przegrales 0 
	    	    {
		    	  if(GameConstants.careerMode)
		    	    {
		    		  buildLoseLayout();
		    	    }
		    	  else
		    	    {
		    		  buildWinLayout();
		    	    }
	    	    }
	    	 else // wygrales
	    	  {
		    	  buildWinLayout();
		    	  trophyImage= Image.createImage("/puchar.png");
	    	  }
	    	  
	    	  // For code 2, the panel just built is replaced by the trophy panel.
	    	  if(requested==2) // wygrales tunej
	    	    {
	    		  buildTrophyLayout();// remodel layout dla turieju
	    		  
	    		  if(result!=3)
	    		    {
	    		      buttonImage = Image.createImage("/winer_particles.png");
	    		      particleSprite=new SpriteSheet(buttonImage,24);
	    			  // If a cached particle image exists, buttonImage is pointed at it;
	    			  // particleSprite is still the sheet built from the freshly loaded image.
	    			  if(GameConstants.particleCache!=null)
	    			    {
	    				  buttonImage=GameConstants.particleCache;
	    			    }
	    		      // A fresh array of maxParticles slots is allocated; slots are filled only as
	    		      // spawnParticle reaches them.
	    		      particleData=new int[5*maxParticles];


	    		    }
	    	    }
	      }
        catch (Exception e)
	      {
		    // Any load failure is only printed; the screen still reports entry as successful.
		    e.printStackTrace();
		  }
        return true;
      }
    
    public final void update(int dt)
      {
        super.update(dt);
        
        int eight;
        eight=0;
        
        // Code 3 shows no animation.
        if(result==3) return;
        
        // Only code 2 animates, and it is the only case in which particleData is allocated.
        if(result==2)// wygrales cala impreze
          {
	        now=System.currentTimeMillis();
	        if(spawnedCount<maxParticles)// jesli pod maxami
	          {
		        // The first call only records the time. Each later batch fills five slots starting
		        // at spawnedCount·5; with spawnedCount 10, i runs 50, 55, …, 70 and spawnedCount
		        // ends at 15. Since 200 is a multiple of 5, the last batch fills exactly up to the
		        // final slot.
		        if(lastSpawnTime!=0)
		          {
			        if(now-lastSpawnTime>spawnInterval) // minela przerwa
			          {
				        for(int i=(eight=spawnedCount*5);i<eight+5*5;i=i+5) // zawsze 5 naraz
				          {
				        	spawnParticle(i);
				            spawnedCount++;
				          }
				        lastSpawnTime = now;
			          }
		          }
		        else
		          {
			        lastSpawnTime = now;
		          }
	          }
	        
	        // The first pass only records the time, so movement starts one interval later.
	        if(lastUpdateTime==0)
	          {
	            lastUpdateTime = now;
	            return;
	          }
	        
	        if(now-lastUpdateTime>updateInterval)
	          {
	        	lastUpdateTime=now;
	            // On each step, a moving particle adds its speed to y. Past fadeThreshold it stops
	            // with a chance of 1 in max(1, 160−y): at y = 150 the chance is 1 in 10, and from
	            // y = 159 the stop is certain. A stopped particle ages by one per step and is
	            // respawned when its age passes maxAge, at 41.
	            for(int i=0;i<spawnedCount*5;i=i+5)
	              {
	                if(particleData[(i+4)]>0)
	                  {
	                    particleData[(i+1)]+=particleData[(i+4)];	                    
	                    if(particleData[(i+1)]>fadeThreshold)
	                      {
	                        if((Math.abs(random.nextInt()) % Math.max(1, 160 - particleData[(i+1)]))==0) particleData[(i+4)] = 0;
	                      }
	                  }
	                else
	                  {
	                    particleData[(i+3)]++;
	                    if(particleData[(i+3)]>maxAge) spawnParticle(i);
	                  }
	              }
	          }
          }
      }
    
	public final void keyReleased(int code)
	  {
	    // Only key code −6 has an effect, and every branch navigates to "Statistic". The only
	    // difference is that careerMode with gameMode not 2 and choice 1 also sets
	    // GameConstants.skipStats, after navigating.
	    if(code==-6)
	      {
		    if(GameConstants.careerMode&&
			   GameConstants.gameMode!=2&&
			   choice==1)
		      {
			    navigator.navigate("Statistic");// przejdz do statow
			    GameConstants.skipStats=true;
			    return;
		      }

		    if(GameConstants.careerMode&&
			   (GameConstants.gameMode==2||choice==0))
		      {
		        navigator.navigate("Statistic");
		        return;
		      }
		        
		    navigator.navigate("Statistic");
	      }
	  }
	
	public final void keyPressed(int code)
      {
        super.keyPressed(code);
      }
    
    /**
     * Five-row panel with the same row and edge tables as the slide-in menu. It holds an image
     * item with LABEL_A, the label in row 1, the LABEL_F button and a highlighted label.
     */
    private void buildWinLayout()
      {
    	
        int s = FontRenderer.instance().scaled(1);
        int[] verticalScrollTable = new int[] 
                                            {
                                              GameConstants.MARGIN, 
                                              GameConstants.screen.getWidth()-GameConstants.MARGIN, 
                                              -1
                                            };
        layout = ComponentPanel.create(4, 
                                     new int[] 
                                       {
                                         GameConstants.TOP,                       // skalowane w border top
                                         GameConstants.screen.getHeight()/2-2*s,  // skalowane + border top (line2)
                                         2*s,                                          // skalowane + border top (line3)
                                         2*s,                                          // skalowanie + border top (line4)
                                         GameConstants.screen.getHeight()/2-2*s,                                          // skalowane + border top (ostatnia linia)
                                         -1 
                                       }, // wysokosc wierszy, ustawiamy -1 dla ostatniego
                                       verticalScrollTable, // scrolling
                                       128, 160, (byte) 1, (byte) 0); // kolumna 1 dziedizic na zadnym poziomie
        layout.addImageItem(128-4*s,
  	  			  FontRenderer.instance().scaled(10),
  					  -1,
  	  			  2,
  					  1, 
  					  10, 
  					  10,
  					  Strings.LABEL_A,
  					  0);// image id
        layout.addLabel(4, 1,3,1,null,Strings.LABEL_A); // imie druzyyny 
	    int id1= layout.addItem(4,
	    		 			   GameConstants.buttonArea.x,
	    		 			   GameConstants.buttonArea.y,
	      			            -1,
	      			             5,
	      			             0,
	      			             33,
	      			             18,
	      			             GameConstants.buttonArea,
	      			             Strings.LABEL_F, // dalej
	      			             0,
	      			             0);
        layout.setFonts(id1, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        int id2= layout.addLabel(4,-1,5,0,null,Strings.LABEL_A);
        layout.setFonts(id2, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      }
    
    /**
     * Differs from the win panel in its taller top row (TOP+4·s), its image item using LABEL_P
     * with size arguments of 18, and a 0 in place of 2 as the item's fourth argument.
     */
    private void buildTrophyLayout()
      {
    	
        int s = FontRenderer.instance().scaled(1);
        int[] verticalScrollTable = new int[] 
                                            {
                                              GameConstants.MARGIN, 
                                              GameConstants.screen.getWidth()-GameConstants.MARGIN, 
                                              -1
                                            };
        layout = ComponentPanel.create(4, 
                                     new int[] 
                                       {
                                         GameConstants.TOP+4*s,                       // skalowane w border top
                                         GameConstants.screen.getHeight()/2-2*s,  // skalowane + border top (line2)
                                         2*s,                                          // skalowane + border top (line3)
                                         2*s,                                          // skalowanie + border top (line4)
                                         GameConstants.screen.getHeight()/2-2*s,                                          // skalowane + border top (ostatnia linia)
                                         -1 
                                       }, // wysokosc wierszy, ustawiamy -1 dla ostatniego
                                       verticalScrollTable, // scrolling
                                       128, 160, (byte) 1, (byte) 0); // kolumna 1 dziedizic na zadnym poziomie

        layout.addImageItem(128-4*s,
  	  			  FontRenderer.instance().scaled(10),
					  -1,
	  			  0,
					  1, 
					  18, 
					  18,
					  Strings.LABEL_P, // puchar
					  0);// image id
        
        layout.addLabel(4, 1,3,1,null,Strings.LABEL_A); // imie druzyyny 
	    int id1= layout.addItem(4,
	    		 			   GameConstants.buttonArea.x,
	    		 			   GameConstants.buttonArea.y,
	      			            -1,
	      			             5,
	      			             0,
	      			             33,
	      			             18,
	      			             GameConstants.buttonArea,
	      			             Strings.LABEL_F, // dalej
	      			             0,
	      			             0);
        layout.setFonts(id1, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        int id2= layout.addLabel(4,-1,5,0,null,Strings.LABEL_A);
        layout.setFonts(id2, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      }
    
    /**
     * Same as the win panel except that the image item carries LABEL_Q.
     */
    private void buildLoseLayout()
      { 
        int s = FontRenderer.instance().scaled(1);
        int[] verticalScrollTable = new int[] 
                                            {
                                              GameConstants.MARGIN, 
                                              GameConstants.screen.getWidth()-GameConstants.MARGIN, 
                                              -1
                                            };
        layout = ComponentPanel.create(4, 
                                     new int[] 
                                       {
                                         GameConstants.TOP,                       // skalowane w border top
                                         GameConstants.screen.getHeight()/2-2*s,  // skalowane + border top (line2)
                                         2*s,                                          // skalowane + border top (line3)
                                         2*s,                                          // skalowanie + border top (line4)
                                         GameConstants.screen.getHeight()/2-2*s,                                          // skalowane + border top (ostatnia linia)
                                         -1 
                                       }, // wysokosc wierszy, ustawiamy -1 dla ostatniego
                                       verticalScrollTable, // scrolling
                                       128, 160, (byte) 1, (byte) 0); // kolumna 1 dziedizic na zadnym poziomie

        layout.addImageItem(128-4*s,
  	  			  FontRenderer.instance().scaled(10),
					  -1,
	  			  2,
					  1, 
					  10, 
					  10,
					  Strings.LABEL_Q, // jestes przegrany
					  0);// image id
        layout.addLabel(4, 1,3,1,null,Strings.LABEL_A); // imie druzyyny 
	    int id1= layout.addItem(4,
	    		 			   GameConstants.buttonArea.x,
	    		 			   GameConstants.buttonArea.y,
	      			            -1,
	      			             5,
	      			             0,
	      			             33,
	      			             18,
	      			             GameConstants.buttonArea,
	      			             Strings.LABEL_F,
	      			             0,
	      			             0);
        layout.setFonts(id1, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        int id2= layout.addLabel(4,-1,5,0,null,Strings.LABEL_A);
        layout.setFonts(id2, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      }

	 public final void paint(Graphics g)
   	   {
	     super.paint(g);
	     // The trophy sits near the lower-right corner of a 128×160 area with a top-left anchor; a
	     // 40×50 image lands at (78, 100).
	     if(trophyImage!=null) g.drawImage(trophyImage,128-trophyImage.getWidth()-trophyImage.getWidth()/4,160-trophyImage.getHeight()-trophyImage.getHeight()/5,0);// stawiamy trophy
	     // The particles are drawn before the panel so the panel covers them. spawnedCount rises
	     // only under code 2, so in other cases the loop runs zero times and particleSprite is
	     // never used.
	     if(result!=3)
	       {
		     for(int i=0;i<spawnedCount*5;i=i+5)
		       {
			     particleSprite.drawFrameTransformed(g, particleData[i], particleData[(i+1)], particleData[(i+2)], 3);
		       }
	       }     
       layout.paint(g);
   	   }
	 
    /**
     * spawnedCount goes back to 0 with the particles, so a later visit starts with none.
     */
    public final void unload()
	    {
		  // The particle images, particle data and trophy image are released before the collection
		  // request; GameConstants.buttonSheet stays loaded for the next visit.
		  buttonImage=null;
		  particleSprite=null;
		  particleData=null;
		  spawnedCount=0;
	      trophyImage=null;
		  System.gc();
	    }
	    
	/**
	 * Resets slot i at the top: x in 0–127, y 0, a random frame of the sheet, age 0 and speed 1 to
	 * maxSpeed (1 to 4).
	 */
	private void spawnParticle(int i)      
      {
	    particleData[i]=Math.abs(random.nextInt())%128;
	    particleData[(i+1)] = 0;
	    particleData[(i+2)] = Math.abs(random.nextInt())%particleSprite.frameCount;
	    particleData[(i+3)]=0;
	    particleData[(i+4)] = 1 + Math.abs(random.nextInt()) % maxSpeed;
      }
}
