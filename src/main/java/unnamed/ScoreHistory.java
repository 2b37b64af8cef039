/*
 * Records the times of events in the current run and keeps the run with the most entries under the
 * "GHST" record as shorts. It replays that run by revealing one icon for each saved time once
 * elapsed passes it. adjust appends elapsed / 100 or drops the last entry. store writes the run
 * only when it has more entries than the loaded history, so it must be called before restore,
 * which resets that count. restore reads the record once, takes the current run if it is longer,
 * and clears the run buffer and elapsed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ScoreHistory {
	private short[] savedValues;
	private int index;
	private int newCount;
	private short[] newValues;
	private int historyCount;
	
	public int elapsed;
	private int[] offsets;
	private AnimationPlayer iconSprite;

	public ScoreHistory() {
		savedValues = null;
		historyCount = 0;
		iconSprite = TileTable.getTile(393350);
	}

	public final void drawHistory(Graphics g, int baseOffset, int drawOffsetX, int drawOffsetY, int cameraY) {
		int drawX = drawOffsetX;
		// Camera shift at the 15/256 world-to-pixel scale: cameraY 512 gives -7680 >> 8 = -30, so
		// the column moves 30 px down.
		drawOffsetY -= 15 * (0 - cameraY) >> 8;	
		g.setColor(255, 0, 0);
        int visibleCount;
        
        //-- Iterate through saved values
		if (savedValues == null) {
			visibleCount = 0;
	    }
		else {
			//-- Worth showing?
		    if ((index < historyCount) && (elapsed > (savedValues[index] * 100))) {
			   ++index;
		    }

	        visibleCount = index;
		}

	    // Starts above so that the last icon lands at drawOffsetY - baseOffset; with three icons
	    // the first is drawn 104 px higher.
	    int drawY = drawOffsetY - baseOffset - ((visibleCount - 1) * 52);
	    int i = 0;

	    //-- Iterate through values to show
        while (i < visibleCount) {
           // The bottom icon uses offsets[0], which restore sets to 0, so only the icons above it
           // are jittered sideways.
           iconSprite.draw(g, drawX + this.offsets[visibleCount - 1 - i], drawY);
           ++i;
           drawY += 52;
        }
	}

	public final void clearStore() {
		GameScreen.saveRecord("GHST", null);
		savedValues = null;
		historyCount = 0;
		newCount = 0;
	}

	public final void store() {	
	  if(historyCount >= newCount) {
	    return;	    
	  }
	  
	  ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();		
	  DataOutputStream dataOutputStream = new DataOutputStream(byteArrayStream);
	  
	  try {
	    for (int i = 0; i < newCount; ++i) {
	      dataOutputStream.writeShort(newValues[i]);
	    }
	  } 
	  catch(IOException e) {}
	  
	  GameScreen.saveRecord("GHST", byteArrayStream.toByteArray());		  
	}

	public final void restore() {
      if (savedValues == null) {
        byte data[];
	   	data = GameScreen.readRecord("GHST");
	       	
	 	if (data != null) {	    
	 	  try {		    
		    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
		    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);						
		    
	    	//-- Read out all saved values	    	
	    	historyCount = data.length / 2;
	    	// historyCount is the number of shorts in the record, two bytes each, read into a
	    	// buffer with room for 500.
	    	savedValues = new short[500];
	    	
	    	for (int i = 0; i < historyCount; i++) {
	    	  savedValues[i] = dataInputStream.readShort();
	    	}
	 	  }
	 	  catch(IOException e) {}
		}
	
		offsets = new int[500];	    							    
		offsets[0] = 0;
		int i = 1;
		while (i < 500) {
		  offsets[i] = RenderMath.nextRandomBelow(26) - 13;
		  ++i;
		}
     }
     if (historyCount < newCount) {
		savedValues = newValues;
		historyCount = newCount;
	 }
		
     index = 0;
	 // newValues is first allocated here, so adjust needs restore to have run before it.
	 newValues = new short[500];
	 newCount = 0;
	 elapsed = 0;
   }

	public final void adjust(int delta) {
	   if (delta == 1) {
	      if (newCount < newValues.length) {
	         // Stored in hundreds of elapsed: 2350 becomes 23, and the icon later shows once
	         // elapsed passes 2300.
	         newValues[newCount++] = (short)(elapsed / 100);
	      }
	   } else if (newCount > 0) {
		  newCount--;
	   }
	}
}
