/*
 * Holds sprites for twenty slots, a 4 by 6 grid, a two-entry cursor and an item list; reset
 * returns all of these to their empty state.
 */
package unnamed;

import java.util.Vector;

public class SlotStore
{
    private static final int SLOT_IDS[] = {
		-1, -1, -1, -1, 
		-1, -1, -1, -1, 
		-1, -1, -1, -1, 
		-1, -1, -1, -1, 
		-1, -1, -1, -1
    };    

    private AnimationPlayer slots[];
    private Vector items = new Vector();
    
    
    int grid[][] = new int[4][6];
 
    private int cursor[] = new int[2];

    public SlotStore(int startx, int starty)
    {
        slots = new AnimationPlayer[SLOT_IDS.length];        
        for(int i = SLOT_IDS.length - 1; i >= 0; i--)
        {
            // Every id in SLOT_IDS is -1, for which getTile returns null, so the null check guards
            // select.
            slots[i] = TileTable.getTile(SLOT_IDS[i]);
            if(slots[i] != null)
                slots[i].select(0, 1, false);
        }    
        reset();
    }
    
    public void reset()
    {
        for(int i = 0; i < grid.length; i++)
            grid[i][2] = 0;

        for(int i = cursor.length - 1; i >= 0; i--)
            cursor[i] = -1;
        
        items.removeAllElements();
    }
            

}
