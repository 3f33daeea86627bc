/*
 * A screen whose component panel slides sideways onto and off the display, showing two labels and
 * two highlighted buttons. enter builds the panel once, shifts it one navigator width aside and
 * starts slidingOut. update then scrolls the panel and advances either slideOut or slideIn, each
 * moving every item by a fixed step. When slideIn completes, it either navigates to pendingState
 * or swaps in pendingMenu and slides that back in. sharedMenu and pendingMenu are static, so every
 * instance of this screen sees the same values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Ekran menu wsuwanego z boku, z dwiema etykietami i dwoma przyciskami.
 */
public final class QMenuState extends BaseScreen implements InputListener
  {
	 public QMenuState(String name, Activatable canvas)
	   {
		 super(name, canvas);
		 StringBuffer x = new StringBuffer("1");
	   	}
	 
     /**
      * Panel currently drawn and given input; replaced by pendingMenu when slideIn finishes
      * without a pendingState.
      */
     public ComponentPanel menu;
     /**
      * Set by buildLayout; enter reads its scrollX to decide whether to shift the layout.
      */
     public static ComponentPanel sharedMenu;
     /**
      * Panel to show next; slideIn uses it only if pendingState is null.
      */
     public static ComponentPanel pendingMenu;
     
     /**
      * The panel scrolls before the base update, and at most one slide direction moves per frame,
      * with slidingOut checked first.
      */
     public final void update(int dt)
       {
         menu.scroll(dt);
         super.update(dt);
         if(slidingOut==true)
           {
             slideOut();
           }
         else if(slidingIn==true)
           {
             slideIn();
           }
       }
       
     public final void keyReleased(int code)
       {        
         if(!slidingOut&&!slidingIn) return;
       }
      
     public final void paint(Graphics g)
       {
         super.paint(g);
         menu.paint(g);
       }
     
     /**
      * Rows are given as five heights closed by −1. The two labels sit on layer 4 in rows 0 and 1,
      * and the two buttons on layer 2 with action −1. The buttons differ only in text, column
      * argument (0 versus 2) and y (33 versus 36).
      */
     private void buildLayout()
       {
         int s = FontRenderer.instance().scaled(1);
         // Horizontal edges at MARGIN and at screen width minus MARGIN, closed by −1 in the same
         // way as the row table.
         int[] verticalScrollTable = new int[] // this is for scrolling top menu bar
           {
             GameConstants.MARGIN,
             GameConstants.screen.getWidth()-GameConstants.MARGIN,
             -1
           };
         // tworzymy panel z 5 wierszami (4 x linie + 1 x pusta na menu) 1 kolumna
         menu = ComponentPanel.create(4, 
                                      new int[] 
                                        {
                                          GameConstants.TOP,                           // skalowane w border top
                                          GameConstants.screen.getHeight()/2-2*s,      // skalowane + border top (line 2)
                                          2*s,                                         // skalowane + border top (line 3)
                                          2*s,                                         // skalowane + border top (line 4)
                                          GameConstants.screen.getHeight()/2-2*s,      // skalowane + border top (meni)
                                          -1 
                                        }, // wysokosc wierszy, ustawiamy -1 dla ostatniego
                                        verticalScrollTable, // scrolling mechanism
                                        128, 160, (byte) 1, (byte) 0); // kolumna 1, level = 0
         menu.owner = this;                                               // nasz widok       
         menu.addLabel(4, 0, 2, 1, null,Strings.LABEL_E);                     // layer 4 wsp x,y width height text
         menu.addLabel(4, 1, 3, 1, null,Strings.LABEL_M);                     // layer 4 wsp x,y width height text         
         int id2= menu.addItem(2,                                       // layer 2
        		 			   GameConstants.buttonArea.x,                // x,y w tłach co sa pod focusem
        		 			   GameConstants.buttonArea.y,
        		 			   -1,                                        // action -1 zaden, 0 scroll up,1 scroll down itd. 
        		                5,                                         // cols width
        		                0,                                         // x
        		                25+8,                                         // y
        		                18,                                        // height
        		                GameConstants.buttonArea,                  // button area
        		                Strings.LABEL_L,                           // text
        		                0,                                         // imageid                                              
        		                0);                                        // index 
         menu.setFonts(id2, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
         int id1= menu.addItem(2, GameConstants.buttonArea.x, GameConstants.buttonArea.y, -1,5 ,2,25+11,18,GameConstants.buttonArea,Strings.LABEL_N,0,0);
         menu.setFonts(id1, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
         // Published so enter, in this or a later visit, can check how far the panel is scrolled.
         sharedMenu = menu;         
       }
    
     public final boolean enter(Object params)
       {
    	 super.enter(params);

         // The layout is built only on the first entry; later entries reuse menu with the shifts
         // left by the last slide.
         if(menu==null) buildLayout();        
         
         // slideOffset holds the distance still to travel. The items are shifted only while
         // scrollX ≥ 0, and offsetX only while it is ≥ 0, so a panel already moved negative is not
         // moved again. Example: width 128 reduces every item's x and scrollX by 128.
         slideOffset = GameConstants.navigator.getWidth();
         if(sharedMenu.scrollX>=0) shiftLayout(slideOffset,sharedMenu);
         if(offsetX>=0) adjustOffset(slideOffset);        
         slidingOut = true;
         // Clears targets left from an earlier visit so an old navigation does not fire when the
         // new slideIn ends.
         pendingState = null;
         pendingMenu = null;
         return true;
       }
       
     public final void handleInput()
       {
         menu.handleKeys(navigator.getKeyStates());
       }    

     /**
      * The first call only records the start time. Because slideStartTime is not reset after each
      * step, once slideInterval has elapsed the panel moves slideStep on every update until
      * slideOffset is no longer positive.
      */
     private void slideOut()
       {
         if(slideStartTime==0)
           {
             slideStartTime = currentTime;
             return;
           }
         if(currentTime - slideStartTime > slideInterval)
           {
             if(slideOffset>0)
               {
                 slideOffset = slideOffset - GameConstants.slideStep;
                 shiftLayout(- GameConstants.slideStep, menu);
                 adjustOffset(- GameConstants.slideStep);
               }
             else
               {
                 slidingOut = false;
                 slideStartTime = 0;
               }
           }
       }
     
     /**
      * Mirrors slideOut with a fixed step of 8 until slideOffset reaches the navigator width;
      * starting from 0 with width 128, that takes 16 steps after the interval.
      */
     private void slideIn()
       {
         if(slideStartTime==0)
           {
             slideStartTime = currentTime;
             return;
           }
         if(currentTime - slideStartTime > slideInterval)
           {
             if(slideOffset<GameConstants.navigator.getWidth())
               {
                 slideOffset += 8;
                 shiftLayout(8, menu);
                 adjustOffset(8);
               }
             else
               {
                 slidingIn = false;
                 slideStartTime = 0;
                 // pendingState takes priority over pendingMenu when both are set.
                 if(pendingState != null)
                   {
                     navigator.navigate(pendingState);
                   }
                 else if(pendingMenu != null)
                   {
                     menu = pendingMenu;
                     slidingOut = true;
                   }
               }     
           }
       }
     
     public final void unload()
       {
         // Only the pending targets are cleared; menu and its shifted positions are kept for the
         // next enter.
         pendingState = null;
         pendingMenu = null;
       }
     
     /**
      * All items except the last two move by −shift through x and originX, as does scrollX. The
      * last two entries instead have leftX and rightX increased by shift.
      */
     private static void shiftLayout(int shift, ComponentPanel menu)
       {
         for(int i = 0;i<menu.items.length-2;i++)
           {
             menu.items[i].x -= shift;
             menu.items[i].originX -= shift;
           }
         menu.scrollX -= shift;
         menu.items[menu.items.length-2].rightX += shift;
         menu.items[menu.items.length-1].rightX += shift;
         menu.items[menu.items.length-2].leftX += shift;
         menu.items[menu.items.length-1].leftX += shift;
       }
     
     private void adjustOffset(int shift)
       {
         // offsetX, inherited from BaseScreen, follows every panel shift so the screen's own
         // drawing offset moves in step with the items.
         offsetX -= shift;        
       }

     /**
      * Distance of the panel from its resting position; 0 when fully shown and the navigator width
      * when fully hidden.
      */
     private int slideOffset;
     /**
      * Screen name that slideIn navigates to once the panel has left, if it is non-null.
      */
     private String pendingState;
	}
