/*
 * Tracks one marker through the list of checkpoint floors for its kind, and draws it above the
 * next floor it has not reached. advance moves index forward as the step count passes floors, draw
 * and drawFront paint the back and front sprites at that floor's height, and step animates both.
 * The saveCheckpoint fields only hold values passed in, for later reading.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Badge
{

    /**
     * Index into GameData.checkpointFloors[kind]. It starts at 0 and becomes -1 once every
     * checkpoint is passed, which hides the marker.
     */
    private int index;
    private int kind;
    private AnimationPlayer frontSprite;
    private AnimationPlayer backSprite;
    private int lives;
    private int population;
    private int ammo;
    private int sway;
    private int baseX;
    private int netDelta;
    private int[] hitDeltas;
    
    public Badge(int kind)
    {
        backSprite = TileTable.getTile(458754);
        frontSprite = TileTable.getTile(458758);
        this.kind = kind;
    }

    public final void draw(Graphics g, int scrollX, int scrollY, int cameraX, int cameraY, int baseOffset)
    {
        if(index == -1)
            return;
        // Horizontal parallax of 15/256 of the camera offset: for cameraX 512 this is -7680 >> 8 =
        // -30 pixels.
        int dx = scrollX + ((0 - cameraX) * 15 >> 8);
        // Each floor raises the marker by 52 pixels, so floor 3 puts it 156 pixels up, moved back
        // down by 26.
        int dy = scrollY - ((0 - cameraY) * 15 >> 8) - baseOffset  + 26 - GameData.checkpointFloors[kind][index] * 52;
        backSprite.draw(g, dx, dy);
    }

    public final void drawFront(Graphics g, int scrollX, int scrollY, int cameraX, int cameraY, int baseOffset)
    {
        if(index == -1)
            return;
        int dx = scrollX + ((0 - cameraX) * 15 >> 8);
        int dy = scrollY - ((0 - cameraY) * 15 >> 8) - baseOffset + 26 -  GameData.checkpointFloors[kind][index] * 52;
        frontSprite.draw(g, dx, dy);
    }

    public final void step(int dt)
    {
        backSprite.advance(dt);
        frontSprite.advance(dt);
    }

    public final boolean advance(int levelType, int stepCount)
    {
        boolean reached = false;
        // Loops so that one call can pass several checkpoints when stepCount jumps, while the cue
        // below still plays once.
        while(index != -1 && stepCount >= GameData.checkpointFloors[kind][index]) 
        {
            reached = true;
            index++;
            // Past the last entry the index becomes -1, which ends the loop and stops drawing.
            if(index == GameData.checkpointFloors[kind].length)
                index = -1;
        }
        if(levelType == 1 && reached)
            Assets.playCue(2);
        return reached;
    }

    public final int getIndex()
    {
        return index;
    }

    public final void saveCheckpoint(int lives, int population, int ammo, int sway, int baseX, int netDelta, int[] hitDeltas)
    {
        this.lives = lives;
        this.population = population;
        this.ammo = ammo;
        this.sway = sway;
        this.baseX = baseX;
        this.netDelta = netDelta;
        // Keeps the array reference as given, so later changes made by the caller show through
        // getHitDeltas.
        this.hitDeltas = hitDeltas;
    }

    public final int getAmmo()
    {
        return ammo;
    }

    public final int getSway()
    {
        return sway;
    }

    public final int getBaseX()
    {
        return baseX;
    }

    public final int[] getHitDeltas()
    {
        return hitDeltas;
    }

    public final int getLives()
    {
        return lives;
    }

    public final int getPopulation()
    {
        return population;
    }

    public final int getNetDelta()
    {
        return netDelta;
    }
}
