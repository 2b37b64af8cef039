package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Badge
{

    private int index;
    private int kind;
    private AnimationPlayer activeSprite;
    private AnimationPlayer idleSprite;
    private int x;
    private int y;
    private int w;
    private int h2;
    private int dx;
    private int dy;
    private int[] frames;
    
    public Badge(int kind)
    {
        idleSprite = TileTable.getTile(458754);
        activeSprite = TileTable.getTile(458758);
        this.kind = kind;
    }

    public final void draw(Graphics g, int scrollX, int scrollY, int cameraX, int cameraY, int camerafloor)
    {
        if(index == -1)
            return;
        int dx = scrollX + ((0 - cameraX) * 15 >> 8);
        int dy = scrollY - ((0 - cameraY) * 15 >> 8) - camerafloor  + 26 - GameData.spawnTables[kind][index] * 52;
        idleSprite.draw(g, dx, dy);
    }

    public final void drawActive(Graphics g, int scrollX, int scrollY, int cameraX, int cameraY, int camerafloor)
    {
        if(index == -1)
            return;
        int dx = scrollX + ((0 - cameraX) * 15 >> 8);
        int dy = scrollY - ((0 - cameraY) * 15 >> 8) - camerafloor + 26 -  GameData.spawnTables[kind][index] * 52;
        activeSprite.draw(g, dx, dy);
    }

    public final void step(int dt)
    {
        idleSprite.advance(dt);
        activeSprite.advance(dt);
    }

    public final boolean advance(int currentFloor, int floorOffset)
    {
        boolean flag = false;
        while(index != -1 && floorOffset >= GameData.spawnTables[kind][index]) 
        {
            flag = true;
            index++;
            if(index == GameData.spawnTables[kind].length)
                index = -1;
        }
        if(currentFloor == 1 && flag)
            Assets.setMode(2);
        return flag;
    }

    public final int getIndex()
    {
        return index;
    }

    public final void setBounds(int x, int y, int w, int h, int dx, int dy, int[] frames)
    {
        this.x = x;
        this.y = y;
        this.w = w;
        h2 = h;
        this.dx = dx;
        this.dy = dy;
        this.frames = frames;
    }

    public final int getW()
    {
        return w;
    }

    public final int getH()
    {
        return h2;
    }

    public final int getDx()
    {
        return dx;
    }

    public final int[] getFrames()
    {
        return frames;
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    public final int getDy()
    {
        return dy;
    }
}
