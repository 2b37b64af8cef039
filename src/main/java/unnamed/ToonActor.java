/*
 * Moves one figure along a keyframed curve relative to a tower floor, then lets it fall, plays the
 * base sprite once, or makes it vanish. startFloor and crash pick a path and enter state 1 or 5.
 * update moves offsetX and offsetY along the path each frame and switches state when the path ends
 * or the floor check fails. draw paints at those offsets plus a parallax shift of the origin. In
 * state 0 both draw and update return at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ToonActor
{

    private AnimationPlayer sprites[];
    private AnimationPlayer baseSprite;
    private int offsetX;
    private int offsetY;
    private int originX;
    private int originY;
    private int spriteIndex;
    private int prevX;
    private int prevY;
    private int floorIndex;
    private int frameTime;
    private int path;
    /**
     * Shared by all actors and cycled through 0..3 by startFloor, so path 4 is used only by crash.
     */
    private static int pathCounter = 0;
    private int state;
    private static final int spriteIds[] = {
        393246, 393340
    };
    private static final int pathDurations[] = {
        2000, 2000, 3000, 3000, 3000
    };
    /**
     * Each row holds five x,y points in thousandths of screen width and height. update blends four
     * points at a time into one of two curve segments.
     */
    private static final int keyframes[][] = {
        {
    
            -1000, -1000, -500, 250, -250, 333, 0, 500, 333, 700
        },
        {
            1000, -1000, 500, 250, 250, 333, 0, 500, -333, 700
        },
        {
            -1000, -166, -500, 0, 250, 333, 0, 500, -333, 700
        },
        {
            1000, -166, 500, 0, -250, 333, 0, 500, 333, 700
        },
        {
            0, -166, 0, 0, -250, 500, 250, 1000, -250, 1300
        }
    };
    

    ToonActor()
    {
        sprites = new AnimationPlayer[spriteIds.length];  
        for(int i = spriteIds.length - 1; i >= 0; i--)
            sprites[i] = TileTable.getTile(spriteIds[i]);

        baseSprite = TileTable.getTile(393359);
        setState(0);
    }

    public final void draw(Graphics g, int scrollX, int scrollY, int cameraX, int cameraY)
    {
        if(state == 0)
            return;
        int dx = scrollX + offsetX + ((originX - cameraX) * 15 >> 8);
        int dy = scrollY + offsetY - ((originY - cameraY) * 15 >> 8);
        if(frameTime >= 0)
            if(state == 4)
                baseSprite.drawFrame(g, dx, dy, frameTime);
            else
                sprites[spriteIndex].drawFrame(g, dx, dy, frameTime);
    }

    public final void update(int dt, int floor, Tower towers[])
    {
        if(state == 0)
            return;
        frameTime += dt;
        sprites[spriteIndex].advance(dt);
        if(state == 4)
        {
            // setState(4) zeroed frameTime, so this ends after one run of the base sprite's
            // sequence.
            if(frameTime >= baseSprite.getSequenceLength())
                setState(0);
            return;
        }
        if(state == 1 || state == 5)
        {
            int p = path;
            int limit = floorIndex;
            // floorIndex is the start floor plus one; a floor argument below it sends the actor
            // into the fall of state 2.
            if(state == 1 && limit > floor)
            {
                frameTime = 0;
                setState(2);
                return;
            }
            if(frameTime >= pathDurations[p])
            {
                if(state == 5)
                    setState(0);
                else
                    setState(4);
                return;
            }
            // progress along the current curve segment, 8-bit fixed point
            int scaledTime = frameTime * (keyframes[p].length - 6) / 2 << 8;
            int progress = scaledTime / pathDurations[p];
            int segment = 0;
            while(progress > 256) 
            {
                progress -= 256;
                segment += 2;
            }
            int towerIndex = Math.min(4, floor - 1) - (floor - limit);
            int extra = 0;
            if(towerIndex < towers.length && towerIndex >= 0)
                extra = 15 * towers[towerIndex].getX();
            int progressSq = progress * progress >> 8;
            int progressCube = progressSq * progress >> 8;
            int keys[] = keyframes[p];
            int screenW = GameScreen.getScreenWidth();
            int screenH = GameScreen.getScreenHeight();
            prevX = offsetX;
            prevY = offsetY;
            offsetX = RenderMath.interpolate(keys[segment] * screenW / 1000, keys[segment + 2] * screenW / 1000, keys[segment + 4] * screenW / 1000, keys[segment + 6] * screenW / 1000, progress, progressSq, progressCube);
            segment++;
            offsetY = RenderMath.interpolate(keys[segment] * screenH / 1000, keys[segment + 2] * screenH / 1000, keys[segment + 4] * screenH / 1000, keys[segment + 6] * screenH / 1000, progress, progressSq, progressCube);
            // prevX and prevY become velocities in pixels per second, which state 2 uses for the
            // fall; dt must not be zero here.
            prevX = (offsetX - prevX) * 1000 / dt;
            prevY = (offsetY - prevY) * 1000 / dt;
            // After segment++, a value of 3 means the second segment, which adds a growing share
            // of the tower's x, up to 15/256 of it.
            if(segment > 2)
                offsetX += extra * progress >> 8 >> 8;
        } else
        if(state == 2)
        {
            // Together with the addition at the top, frameTime grows by 2*dt per call here, so the
            // 4000 limit is reached after about 2000 ms.
            frameTime += dt;
            offsetX += prevX * dt / 1000;
            prevY = 150;
            offsetY += prevY * dt / 1000;
            if(frameTime > 4000)
            {
                setState(0);
                return;
            }
        }
    }

    public final void setState(int state)
    {
        if(state == 1 || state == 5)
        {
            spriteIndex = RenderMath.nextRandomBelow(spriteIds.length);
            sprites[spriteIndex].select(0, -1, false);
        } else
        if(state == 4)
        {
            baseSprite.select(0, 1, false);
            frameTime = 0;
        }
        this.state = state;
    }

    public final int getState()
    {
        return state;
    }

    public final void startFloor(int floor, int startX, int startY)
    {
        if(++pathCounter >= 4)
            pathCounter = 0;
        originX = startX;
        // The /15 << 8 undoes draw's *15 >> 8 scaling: on a 320 pixel screen, 640/3/15 << 8 =
        // 3584, which draw turns into a 210 pixel upward shift.
        originY = startY + ((GameScreen.getScreenHeight() << 1) / 3 / 15 << 8) - 443;
        floorIndex = floor + 1;
        setState(1);
        frameTime = 0;
        path = pathCounter;
    }

    public final void crash(int startX, int startY)
    {
    	originX = startX;
        originY = startY;
        setState(5);
        frameTime = 0;
        path = 4;
    }
}
