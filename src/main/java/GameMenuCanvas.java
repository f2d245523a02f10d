/*
 * Runs the game's front end on one Canvas. A static screen number decides what paint draws and how
 * keyPressed reacts. Keys and confirm change screens in two ways: through setScreen, which clears
 * the fields of the screen being left and fills layout, labels and rows for the new one, or by
 * writing screen directly. Several screen numbers are never drawn; paint acts on them by starting
 * a loader, exiting or jumping to the main menu. Images load in the constructor, and a MIDI player
 * made there plays while screens 2 and 3 are painted.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Assumes a 240 by 320 display: every position and clip in paint is an absolute pixel value for
 * that size.
 */
public final class GameMenuCanvas extends Canvas
{
    private Fama midlet;
    /**
     * Static, so it is shared by every instance. The values -3, 10, 16, 30, 31, 32 and 33 are
     * pass-through screens: paint replaces them or acts on them instead of drawing.
     */
    static int screen = 0;
    static int nextScreen;
    /**
     * Drawn as a black fill this many pixels wide over the 100-pixel red bar, so 50 fills half of
     * it; nothing here clamps the value.
     */
    int progress = 0; //The value of the progress bar
    /**
     * Highlighted row on screens 3, 4 and 41. setScreen also reads it: leaving screen 3 or 100
     * while it is 0 redirects the move.
     */
    private int selected=0; // the current highlighted option
    /**
     * Table layout for screens 13 and 20. scrollOffset is the index of the first name shown on
     * screen 20, and optionIndex is the highlighted row on screen 21.
     */
    private int listX, listY, rowHeight, listWidth, scrollOffset, optionIndex;
    /**
     * Marker slot on screen 200: 0 draws it at x 11, 1 at x 121, and any other value draws none.
     */
    int choice;
    /**
     * When not null, screen 20 shows it upper-cased above the name list.
     */
    String playerName;
    /**
     * scoreDigitImages holds ten images indexed by the digit in their file name; scoreBannerImages
     * holds the three stacked images of screen 41.
     */
    private Image logoImage, soundImage, introImage, buttonImage, buttonSelImage, buttonFocusImage, volumeImage, volumeFillImage , scoreDigitImages[ ] , scoreBannerImages[ ];
    private Image titleImage;
    private Image selectImageAlt;
    private Image selectImage;
    /**
     * Stays null if creation fails; setMusicPlaying then swallows the resulting exception.
     */
    Player player;
    
    /**
     * Rows for drawMenu and for the wrap-around keys. Leaving screens 3, 4, 11, 14, 15, 40 or 100
     * through setScreen sets it to null, and each screen that draws rows sets its own on entry.
     */
    private String[] menuItems = null, rowScores;
    /**
     * Screen 20 draws entries scrollOffset to scrollOffset + 4, so this needs at least
     * scrollOffset + 5 entries; setScreen(20) does not fill it.
     */
    String[] rowNames;
    int barWidth;
    /**
     * leftTextX and rightTextX are the x positions of the leftSoftKey and rightSoftKey labels.
     * titleY places the title, and listTextOffset lowers the table text inside each row.
     */
    private int barHeight, barX, barY, leftTextX, rightTextX, menuX, menuY, menuRowHeight, titleY, listTextOffset;
    private String leftSoftKey, rightSoftKey, title;
    /**
     * Null when the player offers no VolumeControl.
     */
    private VolumeControl volumeControl;

    
    /**
     * Loads the splash images and the menu images, enters screen 0 and prepares the intro MIDI so
     * it can start on screen 2. An IOException or MediaException is printed and leaves player or
     * volumeControl null.
     */
    public GameMenuCanvas( final Fama midlet )
    {
        this.midlet = midlet;
        // screen is static, so it is reset here; otherwise a new canvas would inherit the last
        // instance's screen and setScreen(0) would release that screen's fields.
        screen = 0;
        progress = 0;
        selected=0;
        menuItems = null;

        soundImage = ImageUtil.loadImage("/soundImg.png");
        logoImage = ImageUtil.loadImage("/fuguLogo.png");
        introImage = ImageUtil.loadImage("/intro.png");
        
        loadMenuImages();
        // With screen and selected both 0, no redirect applies, and the bar is set to width 100,
        // height 8, x (240 - 100) / 2 = 70 and y 288.
        setScreen(0);
        
        try {
	  player = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
	  player.prefetch();
	  player.realize();

	  // check if VolumeControl is supported by this player
	  volumeControl = (VolumeControl) player.getControl(
		"VolumeControl");

	} catch (IOException e) {

	  System.out.println("" + e);
	} catch (MediaException e) {

	  e.printStackTrace();
	}
        
        
    }
    
    /**
     * Draws the current screen. For the pass-through numbers it changes state instead, and those
     * changes show only when paint next runs.
     */
    public final void paint( Graphics g )
    {
        // The clip is reset on every paint because screen 3 narrows it to show part of the volume
        // bar.
        g.setClip(0, 0, 240, 320); 
       
        switch(screen)
        {
        case 0:

            g.setColor(0xFFFFFF);
	    g.fillRect(0,0,240,320);
            
            ImageUtil.drawImage(g, logoImage, 120, 160, Graphics.HCENTER|Graphics.VCENTER);
            
            g.setColor(0xFF0000);
	    // Red bar first, then the black progress fill drawn from the same left edge on top of it.
	    g.fillRect(barX, barY, barWidth, barHeight);
            
            g.setColor(0x000000);
            g.fillRect(barX, barY, progress, barHeight);
            break;
            
        case 1:

	      g.setColor(0xFFFFFF);
	      g.fillRect(0,0,240,320);
              
              ImageUtil.drawImage(g, soundImage, 120, 160, Graphics.HCENTER|Graphics.VCENTER);
              
              g.setColor( 0x000000 );
	      // Black strip along the bottom 20 pixels, behind the soft key labels.
	      g.fillRect(0, 300, 240, 20 );
              midlet.font.setStyle(0);
	      // soft key labels
              midlet.font.drawString(g, rightSoftKey, rightTextX, 295, Graphics.HCENTER | Graphics.TOP, 1);
		midlet.font.drawString(g, leftSoftKey, leftTextX, 295, Graphics.HCENTER | Graphics.TOP,
					1);
	      break;
        case 2:
                
             // Runs on every paint of the intro, so the music follows the Yes or No answer given
             // on screen 1.
             setMusicPlaying( ImageUtil.soundOn );
                
             if(introImage != null){
                 ImageUtil.drawImage(g, introImage, 120, 160, Graphics.HCENTER|Graphics.VCENTER);
             }
             else{
                 // With no intro image, jump to -3, which the next paint turns into the main menu.
                 screen = -3;
                 selected=0;
             }
             break;
        case 3:

            // Also reapplies the volume level on every paint, so volume key presses on this screen
            // are heard after the next repaint.
            setMusicPlaying( ImageUtil.soundOn );
            
            ImageUtil.drawBackground( g );
	    ImageUtil.setBackgroundFrame(0);

            ImageUtil.drawImage(g, titleImage, 130, 10, Graphics.HCENTER|Graphics.TOP);
            
	    // Draws the rows as buttons, with the selected row highlighted.
	    drawMenu( g, menuX, menuY, menuRowHeight, selected, Graphics.TOP|Graphics.LEFT );
                
             if(ImageUtil.soundOn){
	    // Drawn beside row 2, the Sound row, at y menuY + 2 * menuRowHeight, and only while sound
	    // is on.
	    ImageUtil.drawImage( g, volumeImage, menuX + 144, menuY + menuRowHeight * 2, Graphics.TOP|Graphics.LEFT );
                 
            // only the part of the bar that matches the volume is shown
            int j = midlet.settings.volume;
            // The clip width is volume * 5, so volume 3 shows the leftmost 15 pixels of the fill
            // image and volume 0 shows none of it.
            g.setClip(menuX + 153, menuY + menuRowHeight * 2 + 1, j * 5, 15);
	    ImageUtil.drawImage( g, volumeFillImage, menuX + 153, menuY + menuRowHeight * 2 + 1, Graphics.TOP|Graphics.LEFT );
	    // Restore the full clip so nothing drawn later in this paint is cut off.
	    g.setClip( 0, 0, 240, 320 );
             }
        break;
            
        case 4:
            
            ImageUtil.drawBackground( g );
	    ImageUtil.setBackgroundFrame(0);

            ImageUtil.drawImage(g, titleImage, 130, 10, Graphics.HCENTER|Graphics.TOP);
            
	    drawMenu( g, menuX, menuY, menuRowHeight, selected, Graphics.TOP|Graphics.LEFT );

        break;
        
        case 10:
                   
	    Fama.state = 2;
	    
            // A saved game starts loader 23, otherwise loader 22. Both paths stop the music first
            // and hand the display to loadingScreen.
            if( midlet.saveData.hasSave ){
                setMusicPlaying( false );
                midlet.loader = new Loader( midlet, 23 );
	        midlet.loader.start();
                midlet.loadingScreen.state = 2;
                midlet.display.setCurrent(midlet.loadingScreen);
            }
            else{
                setMusicPlaying( false );
                midlet.loader = new Loader( midlet, 22 );
	        midlet.loader.start();
                midlet.loadingScreen.state = 2;
                midlet.display.setCurrent(midlet.loadingScreen);
            }
        break;
        
        case 11:
        case 15:
            
            ImageUtil.drawBackground( g );
	    ImageUtil.setBackgroundFrame(0);

            ImageUtil.drawImage(g, titleImage, 130, 10, Graphics.HCENTER|Graphics.TOP);
            
                   midlet.font.setStyle(0);
                   // draw the title text
                    midlet.font.drawString(g, title, 100, titleY, Graphics.HCENTER | Graphics.TOP,
                     1);
                    
		// Text-only rows: the five-argument drawMenu draws no button images.
		drawMenu( g, menuX, menuY, menuRowHeight, Graphics.TOP|Graphics.LEFT );
	       
		// soft key label
		midlet.font.drawString(g, rightSoftKey, rightTextX, 295, Graphics.TOP | Graphics.LEFT, 1 );

        break;
            
        case 13:
        case 20:
                 
	      ImageUtil.drawBackground( g );
	      ImageUtil.setBackgroundFrame(0);

            ImageUtil.drawImage(g, titleImage, 130, 10, Graphics.HCENTER|Graphics.TOP);
            
                // draw the title text
                midlet.font.setStyle(0);
                midlet.font.drawString(g, title, 120,
                 titleY, Graphics.HCENTER | Graphics.TOP,
                 1);
                
		 // Five data rows in two alternating greys, starting one rowHeight below listY, so the
		 // header row at listY stays free.
		 for( int i=0; i<=4; i++) {
		 // Generate the alternating rows of the table
		 if( i%2 == 1 )
		 {
			g.setColor( 0x3E3E3E );
		 }
		 else
		 {
			g.setColor(0x2A2A2A);
		 }

		 // fill the rows
		 g.fillRect( listX, listY+rowHeight*i +  rowHeight, listWidth, rowHeight);
	    }
		
	    // Screen 13 adds a two-column score table; screen 20 adds a scrollable name list.
	    switch( screen )
	    {
            case 13:
	    g.setColor(0xFFFFFF);

	    // fill the first row
	    g.fillRect( listX, listY, listWidth, rowHeight );
	
	    // The divider sits at listX + listWidth / 3 = 24 + 64 = 88 and spans six rows, 25 * 6 =
	    // 150 pixels.
	    g.setColor( 0x000000 );
	    
	    // fill the vertical line between columns
	    g.fillRect( listX+listWidth/3, listY , 2, rowHeight*6 );
            
	    // write the data in the cells
	    for( int k1 = 0; k1 < rowNames.length; k1++) {
                // Row 0 holds the column headings in style 1; the data rows use style 0.
                if( k1 == 0 ){  midlet.font.setStyle( 1 );  }   else{  midlet.font.setStyle( 0 );  }
		
		// Names are centred in the left third at 24 + 192 / 6 = 56 and scores at 24 + 64 * 2 =
		// 152. Row k1's text y is 120 + 25 * k1 + 3.
		midlet.font.drawString(g, rowNames[k1], listX + listWidth/6, (listY+rowHeight*k1 + listTextOffset-4),
		Graphics.HCENTER | Graphics.TOP,
		1);
		
		midlet.font.drawString(g, rowScores[k1], listX + listWidth/3 *2,
		 listY+rowHeight*k1 + listTextOffset-4, Graphics.HCENTER | Graphics.TOP,
		 1);
		 
	    }
                break;
                

            case 20:
	             // With playerName set, the entry is shown in style 1 at listY + 5, above the five
	             // names.
	             if(playerName != null)
	             {
			 // select the large font
			 midlet.font.setStyle( 1 );
                         
	                 // draw the input
			 midlet.font.drawString(g, playerName.toUpperCase(), 120, listY + 5, Graphics.HCENTER | Graphics.TOP,
			  1);
					    
			 // select the small font
			 midlet.font.setStyle( 0 );

			 // Row si shows rowNames[si + scrollOffset] one row below listY, so with scrollOffset
			 // 2 the entries 2 to 6 are shown.
			 for( int si = 0; si < 5; si++ ) {
			 // draw the names in the Best Scores screen
			 midlet.font.drawString(g,  rowNames[ si+ scrollOffset ], 120, listY + si * rowHeight + rowHeight + listTextOffset-4, 
			 Graphics.HCENTER | Graphics.TOP,
			 1);
	   		 }
		     }
		      else
	              {
	                   midlet.font.setStyle( 0 );
	                   for( int si = 0; si < 5; si++ ) {
	                    // draw the names in the Best Scores screen
			    midlet.font.drawString(g, rowNames[ si+ scrollOffset ], 120, listY + si * rowHeight + rowHeight + listTextOffset-4,
			    Graphics.HCENTER | Graphics.TOP,
			    1);
                            }
                       }
		 
		midlet.font.setStyle( 0 );
		// The markers appear only when entries lie above or below the visible five. With eight
		// names, scrollOffset runs from 0 to 3, and the lower marker disappears at 3.
		if( scrollOffset > 0 )
	            {
			 // there are more records top
			
			midlet.font.drawString(g, "{", listX+listWidth, listY+rowHeight, Graphics.RIGHT | Graphics.BOTTOM,
			 1);
		    }
		    if( scrollOffset < rowNames.length -5 )
		    {
			// there are more records bottom
			
			midlet.font.drawString(g, "}", 120, listY+150, Graphics.HCENTER | Graphics.TOP,
			 1);
		    }
	    break;
	        
        }

               // Both screens return to the menu through confirm, which is reached by FIRE or the
               // left soft key.
               midlet.font.drawString(g, rightSoftKey, rightTextX, 295, Graphics.TOP | Graphics.LEFT, 1 );
        break;
        
            
        case 14:
        case 40:
                
                ImageUtil.drawBackground( g );
	        ImageUtil.setBackgroundFrame(0);
                
                ImageUtil.drawImage(g, titleImage, 130, 10, Graphics.HCENTER|Graphics.TOP);
            
                //print softkeys and text
	      drawMenu( g, menuX, menuY, menuRowHeight, Graphics.TOP|Graphics.LEFT );
	      midlet.font.setStyle( 0 );
              // On screens 14 and 40 the label stored in leftSoftKey is drawn toward the right
              // edge, and the one in rightSoftKey at x 12.
              midlet.font.drawString(g, leftSoftKey, leftTextX, 295, Graphics.HCENTER | Graphics.TOP, 1);
	      midlet.font.drawString(g, rightSoftKey, rightTextX, 295, Graphics.TOP | Graphics.LEFT, 1 );
	       
	      midlet.font.drawString(g, title, 120, titleY, Graphics.HCENTER | Graphics.TOP,
	       1);
	      
        break;
            
		
        case 16:
        case 33:
            // Exit path: 16 is the main menu's last row and 33 the last row of screen 4. Music
            // stops before the midlet is destroyed and notified.
            setMusicPlaying( false );
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        break;
        
        case 21:
        
            ImageUtil.drawBackground( g );
	    ImageUtil.setBackgroundFrame(0);
                   
            // Fixed position, highlighting optionIndex. setScreen(21) sets no layout or rows of
            // its own.
            drawMenu( g, 20, 120, 30, optionIndex, Graphics.TOP|Graphics.LEFT );
            
        break;    
         
        case 30:
                    
                   // First row of screen 4: becomes 10, and the next paint starts the load.
                   screen = 10;
            
        break;
         
        case 31:
                    
                   // Second row of screen 4: clears the save flag first, so screen 10 picks loader
                   // 22.
                   midlet.saveData.hasSave = false;
                   screen = 10;
            
        break;
            
        // Reached when the intro is skipped or has no image.
        case -3:
             // the splash images are no longer needed
             soundImage = null;
             logoImage = null;
             introImage = null;
             // fall through
        case 32:
             // screen is -3 or 32 here, which setScreen neither releases nor redirects, so this
             // always lands on 3. selected is zeroed afterwards so the menu opens on its first
             // row.
             setScreen(3);
             selected = 0;
             break;
             
        case 41:

                ImageUtil.drawBackground( g );
	        ImageUtil.setBackgroundFrame(0);
                
                // Three banners at y 80, 130 and 180.
                for( int z =0; z<scoreBannerImages.length; z++)
                { 
                   ImageUtil.drawImage( g, scoreBannerImages[z] , 120, 80 +(z*50), Graphics.HCENTER | Graphics.TOP );
                }
                // Shows level - 1 at y 150 and the score at y 200, both built from the digit
                // images.
                ImageUtil.drawNumber( g , scoreDigitImages , 100, 150, Graphics.TOP | Graphics.LEFT, 15 , midlet.saveData.level-1, 2 );
                ImageUtil.drawNumber( g , scoreDigitImages , 100, 200, Graphics.TOP | Graphics.LEFT, 15 , midlet.saveData.score, 3 );

		// Buttons sit 25 pixels apart from y 240. The selected one gets the focus image one pixel
		// higher and style 1 text.
		for( int k1=0; k1 < menuItems.length; k1++){
			
			if( k1 == selected ){
				midlet.font.setStyle( 1 );
				ImageUtil.drawImage(g,buttonSelImage, 120, 240+k1*25 , Graphics.HCENTER|Graphics.TOP );
				ImageUtil.drawImage(g,buttonFocusImage, 120, (240+k1*25)-1 , Graphics.HCENTER|Graphics.TOP );
				midlet.font.drawString( g, menuItems[k1], 120, 240+k1*25, Graphics.HCENTER | Graphics.TOP,
				 1);
				
			} else {
                                midlet.font.setStyle( 0 );
				ImageUtil.drawImage(g,buttonImage, 120, 240+k1*25 , Graphics.HCENTER|Graphics.TOP );
				midlet.font.drawString( g, menuItems[k1], 120, 240+k1*25, Graphics.HCENTER | Graphics.TOP,
				 1);
			}
		}
            
        break;
        
        case 100:
                
                ImageUtil.drawBackground( g );
	        ImageUtil.setBackgroundFrame(0);
                
                ImageUtil.drawImage(g, titleImage, 130, 10, Graphics.HCENTER|Graphics.TOP);
            
            	drawMenu( g, menuX, menuY, menuRowHeight, Graphics.TOP|Graphics.LEFT );
        
        break;
        
        case 200: //menu
               ImageUtil.drawBackground(g );
	       ImageUtil.setBackgroundFrame(0);
                
               // Base image, then a marker over one of two slots according to choice.
               ImageUtil.drawImage( g , selectImage, 26, 63, Graphics.TOP|Graphics.LEFT );
	       
               if( choice == 0 ){
                  ImageUtil.drawImage( g , selectImageAlt, 11, 55, Graphics.TOP|Graphics.LEFT );
               }else if( choice == 1 ){
                  ImageUtil.drawImage( g , selectImageAlt, 121, 55, Graphics.TOP|Graphics.LEFT );
               }
              
          break;
        
	}
    }
    
    /**
     * Starts or stops the intro player. The level is volume * 20, which maps the 0 to 5 volume
     * onto VolumeControl's 0 to 100 range, so volume 3 gives 60. Any exception is swallowed,
     * including the NullPointerException from a missing player or VolumeControl. With no
     * VolumeControl, start has already run, so the music plays at its default level.
     */
    final void setMusicPlaying(boolean on)
    {
        try
        {
            if(on)
            {
                player.start();
                volumeControl.setLevel(midlet.settings.volume*20);

            }
            else
            player.stop();
        }
        catch( final Exception e )
        {
            // playback errors are ignored
        }
    }
    
    /**
     * Dispatches by game action first, then by raw key code for the soft keys, # and *. It only
     * changes state; the new screen shows on the next paint.
     */
    public final void keyPressed( final int keyCode )
    {
        
        switch( getGameAction( keyCode ) )
        {
        case UP: case( Canvas.KEY_NUM2 ):
                
             switch( screen )
             {
              case( 3 ):
              case( 4 ):
              case(41):
                 // wrap around to the last menu item
                 selected = selected <= 0 ? selected + ( menuItems.length - 1 ) : selected - 1;
                 break;
        
              case(20):
                 // Stops at the top of the list.
                 if(scrollOffset > 0)
	         {
		    scrollOffset--;
		 }
              break;
        
               // option selection was shown:
               case(21):
                 // Wraps the same way as selected, over the current menuItems.
                 optionIndex = optionIndex <= 0 ? optionIndex + ( menuItems.length - 1 ) : optionIndex - 1;
            break;
            }
	    
        break;

        case DOWN: case( Canvas.KEY_NUM8 ):
                
             switch( screen )
             {
              case( 3 ):
              case( 4 ):
              case(41):
                 // wrap around to the first menu item
                 selected = selected >= menuItems.length - 1 ? 0 : selected + 1;
              break;
           
              case(20):
                 // Stops once the last five names are shown; with five or fewer names it never
                 // scrolls.
                 if(scrollOffset < rowNames.length -5)
	         {
	            scrollOffset++;
	         }
              break;
        
              // option selection was shown:
              case(21):
                 optionIndex = optionIndex >= menuItems.length - 1 ? 0 : optionIndex + 1;
            break;
            }
        break;
        
        case FIRE: case( Canvas.KEY_NUM5 ):
                
	    // FIRE shares confirm with the left soft key on screens that have no soft key action of
	    // their own.
	    confirm( );
        break;
        
        case LEFT: case( Canvas.KEY_NUM4 ):
            
            switch(screen)
            {
              case(200):
       
              // When a save exists, the slot choice cannot change.
              if(! midlet.saveData.hasSave){ 
                 choice = 0;
              }
              break;
                
              case(3):
              // Row 2 is the Sound row. LEFT lowers the volume, but not below 0.
              if( selected == 2){
                   if( midlet.settings.volume > 0)
                   --midlet.settings.volume;
              }
              break;
            }
        break;
        
        case RIGHT: case( Canvas.KEY_NUM6 ):
            
            switch(screen)
            {
              case(200):
              if( ! midlet.saveData.hasSave){
                 choice = 1;
              }
              break;
            
              case(3):
                if( selected == 2){
                    // RIGHT raises the volume, up to a maximum of 5.
                    if( midlet.settings.volume < 5)
                    ++midlet.settings.volume;
                }
              break;
          }
        break; 
            
        default:
            
            switch( keyCode )
            {
            case( -7 ): case( KEY_POUND ): // right soft key

            switch(screen)
            {
		case(1):
		    // No to sound: soundOn is cleared before the intro starts, so the music stays off.
		    ImageUtil.soundOn=false;
                    setScreen(2);
		    break;
		
		case(14):
		    // Back to the main menu; the left soft key on this screen starts loader 20 instead.
		    setScreen(3);
		    break;
           
		case(40):
		    // Goes to the submit screen only when the score beats at least one of the five stored
		    // scores. With stored scores 500, 400, 300, 200 and 100, a score of 150 beats 100 and
		    // is offered there, while a score of 100 returns to the menu.
		    if (midlet.highScores.scores[0] >= midlet.saveData.score &&
                      	midlet.highScores.scores[1] >= midlet.saveData.score &&
                        midlet.highScores.scores[2] >= midlet.saveData.score &&
                        midlet.highScores.scores[3] >= midlet.saveData.score &&
                        midlet.highScores.scores[4] >= midlet.saveData.score ) {
			setScreen(3);
			selected = 0;
                    }
		    else {
                       midlet.submitScreen.submitting = false;
	               midlet.display.setCurrent(midlet.submitScreen);
		    }
	            break;
            }
            break;
            
        case( -6 ): case( KEY_STAR ): // left soft key

            switch(screen)
            {
	    case(1):
		    ImageUtil.soundOn=true;
                    setScreen(2);  
		    break;

                case(14):
                   midlet.loader = new Loader( midlet, 20 );
	           midlet.loader.start();
                   midlet.loadingScreen.state = 2;
                   midlet.display.setCurrent(midlet.loadingScreen);
		   break;
		
		case(40):
                   // Left soft key on screen 40 opens the submit screen with submitting set to
                   // true.
                   midlet.submitScreen.submitting = true;
	           midlet.display.setCurrent(midlet.submitScreen);
		   break;

		default:
		   // On any other screen the left soft key acts like FIRE.
		   confirm( );
		   break;
            }
            break;
        
        }
        break;
                
        }

    }
    
    /**
     * Loads the menu, volume, selection and score images. An exception prints one line and leaves
     * the images after the failing one unassigned.
     */
    final void loadMenuImages()
    {
        try
	{
            volumeImage = ImageUtil.loadImage("/vol0.png"); 
            volumeFillImage = ImageUtil.loadImage("/vol1.png");

            titleImage =ImageUtil.loadImage("/mtitle.png");

            buttonImage = ImageUtil.loadImage("/btn0.png");
            buttonSelImage = ImageUtil.loadImage("/btn1.png");
            buttonFocusImage = ImageUtil.loadImage("/btn2.png");
          
            selectImage = ImageUtil.loadImage("/select0.png");
            selectImageAlt = ImageUtil.loadImage("/select1.png");
            
            
            // Digit i comes from /sc/i.png, so each index equals its digit.
            scoreDigitImages = new Image[ 10 ];
            scoreBannerImages = new Image[3];
            
            for( int i=0; i< scoreDigitImages.length; i++)
            {
                  scoreDigitImages[i] = ImageUtil.loadImage( "/sc/"+i+".png" );
            }
            
                  for(int k=0; k< scoreBannerImages.length; k++)
                  {
                     scoreBannerImages[0] = ImageUtil.loadImage("/sc/sc.png");
                     scoreBannerImages[1] = ImageUtil.loadImage("/sc/lsc.png");
                     scoreBannerImages[2] = ImageUtil.loadImage("/sc/tsc.png");
                  }
          
	}
        catch( final Exception ex )
        {
            System.out.println( "InstallImage_Menu err...");
       
        }
    }
    
    /**
     * Drops the volume, highlight and digit images but keeps the plain button and title images.
     * Screens 3, 4, 21 and 41 draw the dropped images, so loadMenuImages must run again before any
     * of them is painted.
     */
    final void releaseMenuImages()
    {
        volumeImage = null;
        volumeFillImage = null;
        
        buttonSelImage = null;
        buttonFocusImage = null;
        
        scoreDigitImages= null;
    }
    
    /**
     * Draws each row as small-style text, one rowHeight apart from (mX, mY), with no buttons or
     * highlight.
     */
    private void drawMenu( final Graphics g, final int mX, final int mY, final int rowHeight, final int align )
    {
    	    for( int i = 0; i < menuItems.length; i++ ){
               
        	  midlet.font.setStyle( 0 );
	   	  midlet.font.drawString(g, menuItems[i], mX, mY + i * rowHeight, Graphics.TOP | Graphics.LEFT,
		   1);

	    }
    }
   
    /**
     * Draws menuItems as buttons rowH apart. The row equal to selected gets the selected button,
     * the focus image one pixel above it and style 1 text; the other rows get the plain button and
     * style 0. Text starts 60 pixels right of the button's x.
     */
    private void drawMenu( final Graphics g, final int mX, final int mY, final int rowH, final int selected, final int align )
    {
                // draw the menu items

                for( int i = 0; i < menuItems.length; i++ ){
                  
                        if( ( i == selected ) ){

    	  			midlet.font.setStyle( 1 );
    	  			ImageUtil.drawImage(g,buttonSelImage, mX, mY+i*rowH  , align );
                                ImageUtil.drawImage(g,buttonFocusImage, mX, (mY+i*rowH )-1 , align );
    	    
                                midlet.font.drawString(g, menuItems[i], mX+60, mY+i*rowH, Graphics.TOP | Graphics.LEFT,
		   		1);
		   
    		   } else {
                                midlet.font.setStyle( 0 );
    		                ImageUtil.drawImage(g,buttonImage, mX, mY+i*rowH  , align );
		   		midlet.font.drawString(g, menuItems[i], mX+60, mY+i*rowH, Graphics.TOP | Graphics.LEFT,
		   		1);
                   }
	    }
    }
    
    /**
     * Works in three steps: clear the fields of the screen being left, choose the new screen
     * number, then set the new screen's layout, labels and rows. The choice step can override the
     * argument. Leaving 3 with selected 0 goes to 100, leaving 100 with selected 0 goes to 200,
     * and an argument of 1000 always gives 3. For example, confirm on the main menu's first row
     * calls setScreen(10) but lands on 100.
     */
    final void setScreen( int nextScreen )
    {
        // release the current screen resources:
        switch( screen )
        {
       
        case( 0 ):
            
            barWidth = 0;
            barHeight = 0;
            barX = 0;
            barY = 0;
            // Leaving the splash zeroes selected, so the next menu opens on its first row.
            selected = 0;
            
            progress = 0;
            break;
        case( 1 ):
            
            leftSoftKey = null;
            rightSoftKey = null;
            leftTextX = 0;
            rightTextX = 0;
            break;
            
        case( 3 ):
        case( 4 ):
        case( 100 ):
            
            menuX = 0;
            menuY = 0;
            menuRowHeight = 0;
            
            menuItems = null;
            
            break;

        case( 11 ):

	          menuX = 0;
		  menuY = 0;
		  menuRowHeight = 0;
		  
		  title = null;
		  titleY = 0;
		  rightSoftKey = null;
		  
		  rightTextX = 24;
		  
		  menuItems = null;
      
          break;
            
        case( 13 ):
        
		  listX = 0;
		  listY = 0;
		  rowHeight = 0;
		  listTextOffset = 0;
		  listWidth = 0;
		  
		  title = null;
		  titleY = 0;
		  rightSoftKey = null;
		  
		  rightTextX = 0;
		  
		  rowNames = null;
		  rowScores = null;
		  
          break;
         
        case( 14 ):
        
		  menuX = 0;
		  menuY = 0;
		  menuRowHeight = 0;
			 
	      rightSoftKey = null;
	      leftSoftKey = null;
		  rightTextX = 0;
		  leftTextX = 0;
          
          menuItems = null;
            
	  break;
      
	case( 15 ):
           
		  menuX = 0;
		  menuY = 0;
		  menuRowHeight = 0;
		  
		  title = null;
		  titleY = 0;
		  rightSoftKey = null;
		  
		  rightTextX = 0;
		  
		  menuItems = null;
      
          break;
      	          
      case( 20 ):
            
                  listX = 0;
		  listY = 0;
		  rowHeight = 0;
		  listTextOffset = 0;
		  listWidth = 0;
		  
		  title = null;
		  titleY = 0;
		  rightSoftKey = null;
		  
		  rightTextX = 0;
		  
		  rowNames = null;
		  scrollOffset = 0;
            
	  break;
      
      case( 40 ):
           
		  menuX = 0;
		  menuY = 0;
		  menuRowHeight = 0;
			 
	          rightSoftKey = null;
	          leftSoftKey = null;
		  rightTextX = 0;
		  leftTextX = 0;
            
                  menuItems = null;
            
	  break;
          
      case( 41 ):
		
                  // Leaving screen 41 zeroes selected, so the main menu opens on its first row.
                  selected = 0;
			 
	          rightSoftKey = null;
	          leftSoftKey = null;
		  rightTextX = 0;
		  leftTextX = 0;
            
          break;
      
        }
        
        // Tested against the screen being left, before screen is replaced. Leaving 3 does not
        // reset selected, so it still holds the chosen row.
        if( ( selected == 0 ) && ( screen == 3 ) )
        {
            screen = 100;
        }
        else if( ( selected == 0 ) && ( screen == 100 ) )
        {
            screen = 200;
        }
        else{
            screen = nextScreen;
         }

        // 1000 forces a return to the main menu and is applied after the redirects above.
        if(nextScreen   == 1000)
        {
             screen = 3;
        } 
        
        //load the next screen resources:
        switch( screen )
        {
        
        case( 0 ):
            barWidth = 100;
            barHeight = 8;
            barX = ( 240 - barWidth )/2;
            barY = 288;
            break;
	 
	 case(1):
            
             leftSoftKey = "Yes(*)";
             rightSoftKey = "(#)No";
             leftTextX = 20;
	     rightTextX = 220;
             break;
	 
        case( 3 ):

		   menuX = 0;
		   menuY = 100;
		   // Row pitch is the button height plus 2, so buttonImage must be loaded; a 25-pixel
		   // button gives 27.
		   menuRowHeight = buttonImage.getHeight() + 2;
                   
		   menuItems =  new String [] { "Start Game", "Instructions", "Sound ON", "Top Score", 
                                     "Global Scorecard", "About Examplesoft", "Exit"};
			
                   // Row 0 reads Continue Game when a save exists; choosing it still goes to 100
                   // and then 200.
                   if( midlet.saveData.hasSave )
		   { 
                        // if there is a saved game
                       menuItems[0] = "Continue Game";
                   }
		   
                   else
                   {
                       menuItems[0] = "Start Game";
                   }

                   // Row 2 shows the current sound state. Choosing it goes through screen 12,
                   // which toggles the flag and rebuilds this menu.
                   if(ImageUtil.soundOn){
                        menuItems[2] = "Sound ON";
                   } else {
                        menuItems[2] = "Sound OFF"; 
                   }
        break;
                   
	case( 4 ):
            
                   menuX = 0;
		   menuY = 110;
		   menuRowHeight = 27;
		   menuItems = new String [] { "Continue Game", "New Game", "Main menu", "Exit" };
        break;
        
        case (12):
                 // Flips soundOn, then re-enters screen 3. screen is 12 at that point, so no
                 // release or redirect applies, and the menu reloads with the new Sound label.
                 if(ImageUtil.soundOn){
                        ImageUtil.soundOn=false;
                   } else {
                        ImageUtil.soundOn=true; 
                   }
                 setScreen(3);
        break;
        
        case( 100 ):
                    
                    menuX = 20;
		    menuY = 110;
		    menuRowHeight = 17;
		    
                    rightSoftKey = "(*)Hard";
                    leftSoftKey = "Normal(#)";
                    
		    rightTextX = 180;
		    leftTextX = 8;
		 	
		    menuItems = new String [] { "\"Beam me up. There's no ",
                    "intelligent life down here,\" ", "said the Spacemen in their",
                    "spiffy suits. Prove these", "smug geniuses wrong by ", "blocking their way to the",
                    "transporter pods by placing", "obstacles in their path. " };
		
        break;
        
        case( 11 ):
             
		  menuX = 20;
		  menuY = 120;
		  menuRowHeight = 15;
		 
		  title = "Instructions";
		  titleY = 100;
		  rightSoftKey = "Menu(*)";
		  
		  rightTextX = 12;
		  
		  menuItems = new String [] { "Use your mobile keypad to", "move and press 5 / joystick",
                                     "to place obstacles in the", "path of the spaceman in such",
                                     "a way that they cannot make", "their way to the transporter",
                                     "pod. In the difficult mode,", "you have two spacemen to", "contend with."
                                    };              
 
        break;
            
	case( 13 ):
        
                  listX = 24;
		  listY = 120;
		  rowHeight = 25;
		  listTextOffset = 7;
		  listWidth = 192;
		  
		  title = "Top 10";
		  titleY = 100;
		  rightSoftKey = "Menu(*)";
		  
		  rightTextX = 12;
		  
		  // A header row plus five stored scores, read once on entry; they are not refreshed while
		  // the table stays on screen.
		  rowNames = new String[] { "Top", "1", "2", "3", "4", "5" };
		  
		  rowScores = new String[] { "Score", 
                                            midlet.highScores.scores[0] +"",
                                            midlet.highScores.scores[1] +"",
                                            midlet.highScores.scores[2] +"",
                                            midlet.highScores.scores[3] +"",
                                            midlet.highScores.scores[4] +"", };
		  
        break;
        
        case( 14 ):
              
		  menuX = 20;
		  menuY = 160;
		  menuRowHeight = 15;
		 
		  rightSoftKey = "Continue(*)";
		  leftSoftKey = "(#)Back";
		  title = "Global Scorecard";
		  titleY = 100;
		  rightTextX = 12;
		  leftTextX = 200;
		  
		  menuItems = new String [] { "Retrieval of Global", "Scorecard will depend",
                                     "on carrier networks", "and handset compatibility" };
            
	  break;
      
	case( 15 ):
        
		  menuX = 20;
		  menuY = 130;
		  menuRowHeight = 15;
		  
		  title = "About Examplesoft";
		  titleY = 100;
		  rightSoftKey = "Menu(*)";
		  
		  rightTextX = 12;
		  
		  menuItems = new String [] { "Did you know that Fugu", "is a fatal delicacy?", 
                                     "Now experience the same", "heart pounding but yet", "deliciously prepared",
                                     "menu of games @", "www.examplesoft.example.", "What r u waiting for?", "Get Hooked!"
                                    };              
      
          break;
      	          
        case(20):
                  listX = 24;
		  listY = 120;
		  rowHeight = 25;
		  listTextOffset = 5;
		  listWidth = 192;
		  
		  title = "Global Scorecard";
		  titleY = 100;
		  rightSoftKey = "Menu(*)";
		  
		  rightTextX = 12;
		  
        break;
        
        case( 21 ):
           
	
        break;  
            
        
	case( 40 ):

		  menuX = 20;
		  menuY = 120;
		  menuRowHeight = 15;
		 
		  rightSoftKey = "Yes(*)";
		  leftSoftKey = "(#)No";
		  
		  rightTextX = 12;
		  leftTextX = 210;
		  
		  menuItems = new String [] { "Submit your score to", "compete with gamers",
					     "all round the globe.", "(This feature will",
					     "depend on carrier ", "networks and handset",
					     "compatibility.)"
					     };
            
	  break;
          
        case( 41 ):
           
                 // Without canSubmit the only row is Next Level, so UP and DOWN keep selected at
                 // 0.
                 if(midlet.saveData.canSubmit){
	               menuItems = new String [] { "Submit Score", "Menu"};
                 } else {
                       menuItems = new String [] { "Next Level" };
                 }
		 
		  rightTextX = 12;
		  leftTextX = 200;
            
          break;
      
      default:
            break;
        }
        
    }
    
    /**
     * Acts on the current screen when FIRE is pressed, or the left soft key where it has no action
     * of its own. Some cases call setScreen; others assign screen directly, which skips the
     * release and load steps.
     */
    private void confirm( )
    {
        switch( screen )
        {
        case( 41 ):
                 if( selected == 0 )
		 {
                     if( midlet.saveData.canSubmit ){
			 // Records the score, then moves to screen 40 to offer the submission.
			 midlet.saveData.submit();
			 setScreen(40);
		     }
		     else{
			      // With no submission available, the only row, Next Level, starts loader -100.
			      midlet.loader = new Loader( midlet, -100 );
			      midlet.loader.start();
			      midlet.loadingScreen.state = 2;
			      midlet.display.setCurrent(midlet.loadingScreen);
		     }
		 }
		 else if(selected == 1 ){
			  // Discards the saved data and returns to the main menu.
			  midlet.saveData.discard();
		      setScreen(3);
		 }
	break;	  
        case( 2 ):
                    // Skips the intro; on the next paint, -3 frees the splash images and opens the
                    // menu.
                    screen = -3;
                    selected = 0;
            return;
	
	case( 200 ):
                    // Screen 10 starts the game load on the next paint.
                    screen = 10;
            return;
            
        case(10):
            // The load has already begun, so further presses do nothing.
            return;
          
        case(11): 
        case(13): 
        case(15):
		    
		setScreen(3);
        return;      
        case(21):
		 midlet.loader = new Loader( midlet, 22 );
	   	 midlet.loader.start();
	         midlet.loadingScreen.state = 2;
		 midlet.display.setCurrent(midlet.loadingScreen);
        return;
      
	case( 20 ):
		setScreen(3);
        return;
	case( 3 ):
		// Row n goes to screen 10 + n: 1 instructions, 2 sound toggle, 3 top scores, 4 global
		// scorecard, 5 about, 6 exit. setScreen redirects row 0 to 100.
		setScreen(10+selected);
        return;
	case( 4 ):
		// Rows map to screens 30 to 33, which paint handles without setScreen, so screen 4's
		// fields stay as they were.
		screen = 30+selected;
        return;
	case( 100 ):
		// Direct jump to 200, so the rows and labels set for screen 100 stay assigned.
		screen = 200; 
    	return;
	  
	}
    }
  
}
