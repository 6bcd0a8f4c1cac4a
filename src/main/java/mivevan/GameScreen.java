/*
 * A full-screen canvas that draws either an about page or a scrollable table of unlocked levels
 * with their best and last times. The midlet's menuNo picks which one: 4 draws the about page, 8
 * draws the table, and any other value draws a loading box. Both views are drawn inside paint's
 * loop over the lines that setText wrapped, so while linecount is 0 only the single message
 * appears. showNotify sets needsInit so the next paint loads the images and restarts sound, and
 * hideNotify releases them again. Up/down keys and vertical drags move currentMarker, and
 * adjustMarkers keeps a window of at most windowRows rows for paint. The back key (-7), or a tap
 * in the lower right corner, returns to the menu.
 */
package mivevan;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen showing the about page and the level table.
 */
public final class GameScreen extends Canvas {

	// Text and layout
	private String message = " ";
	/**
	 * Starts with five slots; growlines adds five more whenever setText's line index reaches the
	 * end.
	 */
	private String[] lines = {null, null, null, null, null};
	private Image background = null;
	private Image transparentBox = null;
	private Image upImage = null;
	private Image downImage = null;
	private BoxOBox midlet;
	/**
	 * Gates the back action in keyPressed: while false, key -7 and the corner tap do nothing.
	 */
	boolean backFlag;
	/**
	 * Number of wrapped lines after setText; 0 makes paint draw the single message instead of the
	 * line loop.
	 */
	private int linecount;
	private int topLine;
	/**
	 * Number of passes the last paint's line loop made; passed to drawScrollbar as the shown line
	 * count.
	 */
	private int visibleLines;
	private int screenW;
	private int screenH;
	private int lineSpacing = 4;
	private int[] bgColor = {255, 255, 255};
	private int[] textColor = {0, 0, 0};
	private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private Image aboutImage = null;
	private Image panelImage = null;
	/**
	 * Cleared after each scrollbar draw and by the about branch, set again by the fallback branch,
	 * so the bar only appears when that branch ran during the same paint.
	 */
	private boolean showScrollbar = true;
	private Image backImage = null;
	/**
	 * Set by showNotify; the next paint loads missing images, restarts sound and clears it.
	 */
	private boolean needsInit;
	/**
	 * Counts drag events so pointerDragged only checks the gesture every few events.
	 */
	private int drag;
	/**
	 * Row count of the level table, refreshed from session.unlockedLevel on each table pass in
	 * paint; the up and down keys do nothing while it is 0.
	 */
	private int noOfElements;
	/**
	 * Selected row index, kept in 0..noOfElements-1 by the wrapping arithmetic in keyPressed.
	 */
	private int currentMarker;
	/**
	 * firstMarker..lastMarker is the inclusive range of rows paint draws.
	 */
	private int firstMarker;
	private int lastMarker = 0;
	/**
	 * 1 after a down move and 0 after an up move; chooses the down or up arrow image in the table.
	 */
	private int scrollDown = 1;
	private int fontsize = 10;
	private int titleSize = 22;
	private int lineSpace = 15;
	private int startY = 20;
	private int backAreaW = 90;
	private int backAreaH = 20;
	private int offsetY = -10;
	private int rightMargin = 2;
	private int topSpacing = 10;
	private int rows = 6;
	private int cols = 5;
	private int sliderLength = 110;
	private int sliderX = 115;
	private int sliderY = 21;
	private int sliderW = 15;
	private int sliderPad = 7;
	private int rowHeight = 30;
	private int spacer = 1;
	private int ypos = 8;
	private int panelPadX = 7;
	private int panelPadW = 16;
	private int loadingW = 150;
	private int loadingH = 50;
	private int windowRows = 3;
	/**
	 * Position of the last pointer press; drags are measured against it, since pointerDragged
	 * never updates it.
	 */
	private int prevx;
	private int prevy;

    /**
     * Registers with the midlet and copies its width and height once, so screenW and screenH keep
     * those values from here on.
     */
    public GameScreen(BoxOBox midlet) {
        this.midlet = midlet;
        midlet.setScreen(this);
        screenW = this.midlet.width;
        screenH = this.midlet.height;
        setFullScreenMode(true);
    }

    /**
     * Wrap the text into lines that fit the screen width.
     * @param text Text to wrap.
     */
    public final void setText(String text) {
        int s = 0;
        int w = 0;
        int width = 0;
        // Line width budget: screen width minus one "M" of the canvas font and rightMargin, for
        // example 240 - 7 - 2 = 231, while word widths are measured with BitmapFont at argument
        // 16.
        int maxWidth = screenW - font.stringWidth("M") - rightMargin;
        topLine = 0;
        linecount = 0;
        lines[linecount] = "";
        // The appended space makes the last word end in the space branch, so it is added to the
        // last line before the loop ends.
        char[] src = (text + " ").toCharArray();
        boolean wordBreak = false;
        for (int i = 0; i < src.length; i++) {
          // w is the width of the current word up to and including src[i]; width holds the width
          // of the line built so far.
          w += BitmapFont.charWidth(src[i], 16);
          if (src[i] != '\r' && src[i] != '\n') {
            if (src[i] == ' ') {
              // A space closes the word: the characters from s through i are appended with one
              // space, w restarts and width becomes the whole line's width.
              lines[linecount] = lines[linecount] + new String(src, s, i - s) + " ";
              w = 0;
              width = BitmapFont.stringWidth(lines[linecount], 16);
              s = i + 1;
              wordBreak = true;
            } else if (w + width > maxWidth) {
              // wordBreak means the line already holds a complete word, so the partial word
              // ("worl" in the example) starts a new line whole; the rest of the word follows it
              // there.
              if (wordBreak) {
                // move the current word to the next line
                linecount++;
                growlines(linecount);
                lines[linecount] = new String(src, s, i - s);
                wordBreak = false;
              } else {
                // no space on this line, break inside the word
                lines[linecount] = lines[linecount] + new String(src, s, i - s);
                linecount++;
                growlines(linecount);
                lines[linecount] = "";
              }
              // src[i] is the first character of the new chunk: s points at it and w holds its
              // width.
              w = BitmapFont.charWidth(src[i], 16);
              width = BitmapFont.stringWidth(lines[linecount], 16);
              s = i;
            }
          } else {
            // CR or LF flushes the pending characters and starts an empty line; a CR LF pair
            // therefore passes through here twice and leaves an empty line between.
            lines[linecount] = lines[linecount] + new String(src,s,i-s);
            linecount++;
            growlines(linecount);
            lines[linecount] = "";
            width = 0;
            w = 0;    
            s = i+1;          
          }
        }
        // Counts the last line, which received the final space, and makes sure the next index
        // exists.
        linecount++;
        growlines(linecount);
    }
    
    /**
     * Grows only when l equals the array length, so callers must advance the index by one at a
     * time; the new array keeps all old entries and adds five empty slots.
     */
    private void growlines(int l) {
        if (l == lines.length ) {   
            String[] t = new String[lines.length+5];
            System.arraycopy(lines,0,t,0,lines.length);
            lines = t;
            System.gc();
        }
    }


    public final void keyPressed(int key) {
        if (getGameAction(key) == Canvas.UP) { 
            if (noOfElements > 0) {
                // Wraps upward; Java's % keeps the sign of a negative operand, hence the added
                // noOfElements: with current 0 and 7 elements, (-1 % 7 + 7) % 7 = 6.
                currentMarker = ((currentMarker - 1) % noOfElements + noOfElements) % noOfElements; 
                adjustMarkers();    
                scrollDown = 0;
                repaint();   
            }
        }  
         else if (getGameAction(key) == Canvas.DOWN) { 
            if (noOfElements > 0) {
                // Wraps downward: with 7 elements, 6 becomes 0.
                currentMarker = (currentMarker+1)% noOfElements ; 
                adjustMarkers();    
                scrollDown = 1;
                repaint();   
            }
        }            
        else if (key == -7) { 
            if(backFlag) { 
                // Leaving the about page (4) or the level table (8) switches the midlet to menu 6,
                // clears actionReady and preselects entry 1 or 3; any other menuNo is rebuilt
                // unchanged.
                if (midlet.menuNo == 4){
                    midlet.menu.actionReady = false;
                    midlet.menuNo = 6;
                    midlet.menu.setSelectedIndex(1);
                }
                if (midlet.menuNo == 8){
                    midlet.menu.actionReady = false;
                    midlet.menuNo = 6;
                    midlet.menu.setSelectedIndex(3);
                }
                
                midlet.addToMenu(midlet.menuNo);
                
                    midlet.display.setCurrent(midlet.menu);
            }
        }        
        // Every key, including unhandled ones, triggers a repaint.
        repaint();   
    }
    
    /**
     * Keeps the window firstMarker..lastMarker, at most windowRows rows, around currentMarker.
     * With 7 elements, going up from 0 gives current 6, last 6, first 4. Going down from 6 gives
     * current 0, first 0, last 2.
     */
    private void adjustMarkers() {
        
        if (currentMarker < firstMarker) {
            firstMarker = currentMarker;
            lastMarker = firstMarker + windowRows -1 ;
        } else if (currentMarker > lastMarker) {
            lastMarker = currentMarker;
            firstMarker = lastMarker - windowRows + 1 ; 
        } else if (lastMarker - firstMarker < windowRows -1){
            firstMarker--;
        }        
        
        
        // Clamps the window to valid indices when there are fewer elements than windowRows.
        if ( lastMarker >= noOfElements ) lastMarker = noOfElements -1; 
        if ( firstMarker < 0) firstMarker = 0 ;            
    }
    
    /**
     * Mark the resources for loading and add the back command
     * when the menu has one.
     */
    public final void showNotify() {
        /* Load resources. */
        needsInit = true;
        
        // The menu's images are released before it is asked about pointer support.
        midlet.menu.releaseImages();
        
        // The back command is added, with the midlet as listener, only when the menu reports
        // pointer support.
        if (midlet.menu.supportsPointer()) {
            /* Add the back command. */
            addCommand(midlet.backCommand);
            setCommandListener(midlet);
        }
    }
    
    public final void hideNotify() {
        // The images are dropped while hidden; the needsInit flag set by showNotify makes the next
        // paint load them again.
        releaseImages();
        System.gc();
    }
   
   /**
    * Draws this page.
    * @param g Graphics to draw this page on.
    */
    public final void paint(Graphics g) {
    	
    	// First paint after showNotify: each image is loaded only if null. Any load failure skips
    	// all later loads in this block silently, leaving those images null.
    	if (needsInit) { 
                g.setColor(0x00000000);
                g.drawRect(0,0,midlet.width,midlet.height);
                drawLoading(g);                
                try {
                    if (upImage == null) {
                        upImage = Image.createImage("/up.png");                
                    }
                    if (downImage == null) {
                        downImage = Image.createImage("/down.png");                
                    }
                    if (background == null) {
                        background = Image.createImage("/levelbag.jpg");                
                    }
                    if (transparentBox == null) {
                        transparentBox = Image.createImage("/transparent_box.png");                
                    }
                    if (aboutImage == null) {
                        aboutImage = Image.createImage("/aboutus.png");                
                    }          
                    if (panelImage == null) {
                        panelImage = Image.createImage("/text_box.png");                
                    }   
                    if (backImage == null) {
                        backImage = Image.createImage("/backbtn.png");                
                    }             
                }catch (Exception e){
                
                }

                // Sound is stopped and track 0 started once per showing, then the flag is cleared
                // so later paints skip this block.
                midlet.stopSound();                
                midlet.playSound(0);
                needsInit = false;
    	}
    	
        // row counter of the level table, kept across text lines
        int counter = 1;
        // The backlight is switched on again on every paint.
        BoxOBox.backLightOn();
    	// Clear the screen
            g.setColor(0x00000000);
    	    g.fillRect(0,0,midlet.width,midlet.height);
        
    	// Draw wrapped text.
    	int y =  startY;    	
    	g.setFont(font);
        g.drawImage(background,0,0,Graphics.LEFT | Graphics.TOP);
        int backX =0, backY=0;
        // Tiles transparentBox over a grid of cols by rows tiles (5 x 6 = 30), starting topSpacing
        // down. Both x and y advance by the tile's width.
        for (int ii = 0; ii < cols; ii++) {
            for (int jj = 0; jj < rows; jj++) {
                drawClipped( g,backX, topSpacing+backY,transparentBox ,0,0,transparentBox.getWidth(), transparentBox.getHeight());
                backY +=  transparentBox.getWidth() ;
            }
            backY = 0;
            backX +=  transparentBox.getWidth() ;
        }
        g.setFont(font);
    	// With no wrapped lines the message is centred horizontally at startY + lineSpacing/2, for
    	// example 20 + 2 = 22.
    	if(linecount == 0) {
    	    g.setColor(textColor[0],textColor[1],textColor[2]);
    	    g.drawString(message , (screenW - font.stringWidth(message))/2, y + (lineSpacing/2), Graphics.LEFT | Graphics.TOP);
    	} else {
    	    g.setColor(textColor[0],textColor[1],textColor[2]);
    	    int i;
    	    // Each pass advances y by lineSpace while y + lineSpace < screenH + offsetY; with
    	    // screenH 320 that allows y from 20 to 290, at most 19 passes. Each pass redraws the
    	    // whole page.
    	    for(i = 0; i  < linecount && y + lineSpace < screenH+offsetY;i++){
                    // About page: the scrollbar is suppressed, the title is centred above the
                    // centred about image, and the catch also covers a missing aboutImage.
                    if (midlet.menuNo == 4) {                  
                        try {
                            showScrollbar = false;
                            BitmapFont.drawText(g, "ABOUT US", (midlet.width - BitmapFont.stringWidth("ABOUT US",titleSize))/2, (midlet.height - aboutImage.getHeight()) /2 - fontsize , 0, titleSize , 2);     
                            g.drawImage(aboutImage,(midlet.width - aboutImage.getWidth()) /2,(midlet.height - aboutImage.getHeight()) /2,0);
                        } catch (Exception e) {
                        }
                    } else if (midlet.menuNo == 8) {                  
                        // Level table: the text panel is centred on screen, and the rows are
                        // placed relative to its top edge, (height - panelHeight) / 2.
                        g.drawImage(panelImage,(midlet.width - panelImage.getWidth()) /2,(midlet.height - panelImage.getHeight()) /2,0); 
                         
                        
                        int i1 = midlet.session.unlockedLevel;
                        noOfElements = i1;
                        
                        // Each pass widens the window downward by one row until it holds
                        // windowRows rows or reaches the last element.
                        if(lastMarker - firstMarker < windowRows-1){
                            if(lastMarker < noOfElements -1 ) {
                                lastMarker ++;
                            }
                        }
                        // Each drawn row uses the shared counter, so its text sits at panelTop +
                        // rowHeight * counter; the first row of a paint lands 30 pixels below the
                        // panel's top.
                        for(i1 = this.firstMarker ; i1 <= lastMarker; i1++) { 
                            
                            // Only the selected row draws the column header, the highlight bar and
                            // the scroll arrow, so all three are missing while the selected row
                            // lies outside firstMarker..lastMarker.
                            if (this.currentMarker == i1) {
                                g.setColor(0x0000FF);                                
                                // The header takes the top rowHeight pixels and is split into
                                // three columns of width / 3.
                                g.fillRect(0,0,midlet.width,rowHeight);                        
                                g.setColor(0x00000000);
                                // Four outlines offset by spacer give the header a two-pixel
                                // border; the three rectangles after them divide it into columns.
                                g.drawRect(spacer,0,midlet.width,rowHeight);
                                g.drawRect(0,0,midlet.width-spacer,rowHeight);
                                g.drawRect(0,spacer,midlet.width,rowHeight);
                                g.drawRect(0,0,midlet.width,rowHeight-spacer);
                                g.drawRect(0,0,midlet.width/3,rowHeight);
                                g.drawRect((midlet.width/3),0,midlet.width/3,rowHeight);
                                g.drawRect((2*midlet.width)/3,0,midlet.width/3,rowHeight);
                                g.setColor(0x0000FF);
                                // The highlight bar is inset panelPadX from the panel's left edge
                                // and panelPadW narrower than the panel. With ypos 8, rowHeight
                                // 30 and counter 2, its top is 52 pixels below the panel's top.
                                g.fillRect( ((midlet.width - panelImage.getWidth() )/2) + panelPadX,
                                                                            ((midlet.height - panelImage.getHeight()) /2) - ypos + rowHeight*counter,
                                                                            panelImage.getWidth() - panelPadW,rowHeight);
                                                                
                                g.setColor(0x00000000);
                                // As with the header, the bar's outline is drawn several times
                                // with one-pixel offsets to thicken it.
                                g.drawRect( ((midlet.width - panelImage.getWidth() )/2) + panelPadX + spacer,
                                                                            ((midlet.height - panelImage.getHeight()) /2) - ypos + rowHeight*counter,
                                                                            panelImage.getWidth() - panelPadW,rowHeight);
                                g.drawRect( ((midlet.width - panelImage.getWidth()) /2) + panelPadX,
                                                                            (((midlet.height - panelImage.getHeight()) /2) - ypos) + rowHeight*counter,
                                                                            ((panelImage.getWidth()) - spacer)- panelPadW,rowHeight);
                                g.drawRect( ((midlet.width - panelImage.getWidth()) /2) + panelPadX,
                                                                            (((((midlet.height - panelImage.getHeight()) /2) - ypos) + spacer) + rowHeight*counter),
                                                                            (panelImage.getWidth() - panelPadW),rowHeight);
                                g.drawRect( ((midlet.width - panelImage.getWidth()) /2) + panelPadX,
                                                                            (((midlet.height - panelImage.getHeight()) /2) - ypos) + rowHeight*counter,
                                                                            panelImage.getWidth() - panelPadW,(rowHeight-spacer));
                                // Header labels: "LEVEL" is centred in the first column at y (30 -
                                // 10) / 2 = 10. The other columns stack two words at 10 - 5 = 5
                                // and 10 + 5 = 15.
                                BitmapFont.drawText(g, "LEVEL", ((midlet.width/3 - BitmapFont.stringWidth("LEVEL",fontsize))/2),
                                                                                (rowHeight - fontsize)/2,
                                                                                0, 
                                                                                fontsize, 
                                                                                4);                                                                
                                BitmapFont.drawText(g, "BEST", (midlet.width/3) + ((midlet.width/3 - BitmapFont.stringWidth("BEST",fontsize))/2),
                                                                                ((rowHeight - fontsize)/2)-(fontsize/2),
                                                                                0, 
                                                                                fontsize, 
                                                                                4);      
                                BitmapFont.drawText(g, "TIME", (midlet.width/3) + ((midlet.width/3 - BitmapFont.stringWidth("TIME",fontsize))/2),
                                                                                ((rowHeight - fontsize)/2)+(fontsize/2),
                                                                                0, 
                                                                                fontsize, 
                                                                                4);      
                                BitmapFont.drawText(g, "LEVEL", ((2*midlet.width)/3) + ((midlet.width/3 - BitmapFont.stringWidth("LEVEL",fontsize))/2),
                                                                                ((rowHeight - fontsize)/2)-(fontsize/2),
                                                                                0, 
                                                                                fontsize, 
                                                                                4);     
                                BitmapFont.drawText(g, "TIME", ((2*midlet.width)/3) + ((midlet.width/3 - BitmapFont.stringWidth("TIME",fontsize))/2),
                                                                                ((rowHeight - fontsize)/2)+(fontsize/2),
                                                                                0, 
                                                                                fontsize, 
                                                                                4);                                                                                                                                                                                                                                                                                                                       
                                // The level number is shown 1-based, and both time arrays are read
                                // at i1 + 1 as well. The text starts ypos pixels below the bar's
                                // top.
                                BitmapFont.drawText(g, "" + (i1+1), ((midlet.width/3 - BitmapFont.stringWidth("" + (i1+1),fontsize))/2),
                                                                                (((((midlet.height - panelImage.getHeight()) /2))+ rowHeight*counter )),
                                                                                0, 
                                                                                fontsize, 
                                                                                4);                                                        
                                BitmapFont.drawText(g, "" + midlet.session.bestTimes[i1+1], (midlet.width/3) + ((midlet.width/3 - BitmapFont.stringWidth("" + midlet.session.bestTimes[i1+1],fontsize))/2), 
                                                                                (((((midlet.height - panelImage.getHeight()) /2))+ rowHeight*counter )),
                                                                                0, 
                                                                                fontsize, 
                                                                                4);       
                                BitmapFont.drawText(g, "" + midlet.session.lastTimes[i1+1], (((2*midlet.width)/3)) + ((midlet.width/3 - BitmapFont.stringWidth("" + midlet.session.lastTimes[i1+1],fontsize))/2), 
                                                                                (((((midlet.height - panelImage.getHeight()) /2))+ rowHeight*counter )),
                                                                                0, 
                                                                                fontsize, 
                                                                                4);           
                                // Arrows appear only when more levels are unlocked than fit in the
                                // window; scrollDown picks the image, which sits 5 pixels above
                                // the panel's bottom.
                                if (noOfElements > windowRows) {
                                    if (scrollDown ==1) {
                                        g.drawImage(downImage,(midlet.width - downImage.getWidth()) /2,(midlet.height - panelImage.getHeight()) /2 + panelImage.getHeight() - downImage.getHeight() - 5,0);                        
                                    } else {
                                        g.drawImage(upImage,(midlet.width - downImage.getWidth()) /2,(midlet.height - panelImage.getHeight()) /2 + panelImage.getHeight() - upImage.getHeight() - 5,0);                        
                                    }
                                }
                                // Requests another frame each time the selected row is drawn, so
                                // the table keeps repainting while it is shown.
                                repaint();
                            } else {                                                                                
                                
                                BitmapFont.drawText(g, "" + (i1+1), ((midlet.width/3 - BitmapFont.stringWidth("" + (i1+1),fontsize))/2),
                                                                                (((((midlet.height - panelImage.getHeight()) /2))+ rowHeight*counter )),
                                                                                0, 
                                                                                fontsize, 
                                                                                4   );     
                                BitmapFont.drawText(g, "" + midlet.session.bestTimes[i1+1], (midlet.width/3) + ((midlet.width/3 - BitmapFont.stringWidth("" + midlet.session.bestTimes[i1+1],fontsize))/2), 
                                                                                (((((midlet.height - panelImage.getHeight()) /2))+ rowHeight*counter )),
                                                                                0, 
                                                                                fontsize, 
                                                                                4 );             
                                BitmapFont.drawText(g, "" + midlet.session.lastTimes[i1+1], (((2*midlet.width)/3)) + ((midlet.width/3 - BitmapFont.stringWidth("" + midlet.session.lastTimes[i1+1],fontsize))/2), 
                                                                                (((((midlet.height - panelImage.getHeight()) /2))+ rowHeight * counter )),
                                                                                0, 
                                                                                fontsize, 
                                                                                4 );                                                                                    
                                                                                                                                                                                                                                                                                                                                                   
                            }
                            counter ++;
                        }
                    } else {
                        // Any other menu shows the loading box and lets the scrollbar be drawn for
                        // this paint.
                        showScrollbar = true;
                        drawLoading(g);    
                    }
                y += lineSpace;  
                // The back button image is anchored to the screen's bottom-right corner on every
                // pass.
                g.drawImage(backImage,midlet.width,midlet.height,Graphics.RIGHT | Graphics.BOTTOM);                                    
    	    }
    	    visibleLines = i;
    	}

    	// Draw scroll bar
    	if (showScrollbar) {
            try {
                // Total is linecount, the page size is sliderPad (7) lines and the position is
                // fixed at 0, so the thumb sits at the top unless the end rule in drawScrollbar
                // applies.
                drawScrollbar(g, sliderX,sliderY,sliderLength,linecount,sliderPad,0,visibleLines,sliderW);        
            } catch (Exception e) {
                e.printStackTrace();
            }
    	    showScrollbar = false;
    	}
    	
    }

    /**
     * Draw a vertical scroll bar.
     * @param x Left edge of the bar plus two.
     * @param y Top of the bar.
     * @param length Length of the bar.
     * @param total Number of lines.
     * @param pageLines Number of lines fitting on one page.
     * @param position First shown line.
     * @param visible Number of shown lines.
     * @param thumbLength Length of the slider.
     */
    private void drawScrollbar(Graphics g, int x, int y, int length, int total, int pageLines, int position, int visible, int thumbLength) {
        // Thumb travel is length minus thumb length, 110 - 15 = 95. Nothing is drawn unless total
        // exceeds pageLines; with 20 lines and 7 per page, hidden is 13 and thumbPos is 95 *
        // position / 13.
        int range = length - thumbLength;
        int hidden = total - pageLines;
        if (hidden > 0) {
            int thumbPos = range * position / hidden;
            // When the shown count equals total - 1 and is below a page, the thumb is pushed to
            // the bottom of its travel.
            if (visible < pageLines && visible == total - 1) {
                thumbPos = range;
            }
            g.setColor(60, 60, 60);
            // The track is 6 pixels wide, starting 2 pixels left of x (113 for x = 115); the thumb
            // is inset by one pixel.
            g.fillRect(x - 2, y, 6, length);
            g.setColor(255, 255, 128);
            g.drawRect(x - 2, y, 6, length);
            g.fillRect(x - 1, y + thumbPos + 1, 5, thumbLength - 1);
        }
    }

    private void drawLoading(Graphics g) {
        g.setColor(6,35,68);
        // A 150 x 50 rounded box centred on screen; setColor(255) as an RGB int gives a blue
        // outline, drawn one pixel smaller so it stays inside the fill.
        g.fillRoundRect((midlet.width - loadingW) /2 , (midlet.height - loadingH) /2, loadingW,loadingH,10,10);
        g.setColor(255);
        g.drawRoundRect((midlet.width - loadingW) /2 , (midlet.height - loadingH) /2, loadingW - 1,loadingH - 1,10,10);    
        
        // The text uses size titleSize but is centred vertically with fontsize.
        BitmapFont.drawText(g, "LOADING", (midlet.width - BitmapFont.stringWidth("LOADING",titleSize))/2, (midlet.height - fontsize) /2 , 0, titleSize , 2);                            
    }


	/**
	 * Set background color. The arguments are ignored and a fixed color is used.
	 * @param r Red. 0..255
	 * @param g Green. 0..255
	 * @param b Blue. 0..255
	 */
    public final void setBackgroundColor(int r, int g, int b) {
        bgColor[0] = 16;
        bgColor[1] = 52;
        bgColor[2] = 68;
    }
    
    /**
     * Set text color. The arguments are ignored and white is used.
     * @param r Red. 0..255
     * @param g Green. 0..255
     * @param b Blue. 0..255
     */
    public final void setTextColor(int r, int g, int b) {
        // The message is drawn in textColor, so before this call it is black.
        textColor[0] = 255;
        textColor[1] = 255;
        textColor[2] = 255;
    }
    
    /**
     * The press point is stored as the reference for later drag gestures.
     */
    public final void pointerPressed (int x, int y) {
        prevx = x;
        prevy = y;
        // a tap in the lower right corner acts as the back soft key
        if (prevx >= screenW - backAreaW && prevy >= screenH - backAreaH) {
            keyPressed(-7);
        }
    }
    
    public final void pointerDragged(int x, int y){
        // drag runs 0..5: the gesture is checked on the sixth drag event after the first press and
        // then on every fifth, each check reset to 0.
        if (drag > 4 ) {
            // More than 20 pixels up from the press point sends -2 and more than 20 down sends -1;
            // keyPressed moves the marker only if getGameAction maps these codes to DOWN and UP.
            if (prevy - y > 20) {
                keyPressed(-2);
            } else if ( y - prevy > 20) {
                keyPressed(-1);
            }
            drag = 0;            
        }        
        if (drag < 5 ) {
            drag ++;
        }
    }

    /**
     * Release the images to reclaim memory. This is done just before GC.
     */
    public final void releaseImages() {
        // All seven images are cleared; paint reloads them only after showNotify sets needsInit.
        background=null; 
        transparentBox=null;
        aboutImage=null;
        panelImage=null;
        upImage=null;
        backImage=null;        
        downImage=null;        
        
        System.gc();
    }

    private boolean drawClipped(final Graphics g, final int screenX, final int screenY, final Image image, final int imgX, final int imgY, final int imgW, final int imgH) {
    	boolean ok = true;
    	try {
            // The clip is limited to the imgW x imgH rectangle at the screen position, then reset
            // to the full screen; on any exception it returns false, which paint does not check.
            g.setClip(screenX,screenY, imgW, imgH);
            g.drawImage(image, screenX, screenY, 0);
            g.setClip(0,0, midlet.width, midlet.height );
    	} catch (Exception e) {
            ok = false;
    	}
    	return ok;
    }
}
