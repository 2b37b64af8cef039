/*
 * Simulates a swinging rope whose end carries a tower piece, and draws it. update advances the
 * elapsed time and reels the rope out while the tower is in state 6. It places the end on a
 * cosine/sine oscillation below anchorY, and in states 1 and 6 it pushes the end's position,
 * velocity and angle to the tower. render turns the same world values into screen lines plus a
 * cable rig or hook sprite. setup, adjust or resetPeriod must set a nonzero period before update
 * or setup compute a position, because the phase divides by it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RopeSwing
{
	private int reelLength, tick, anchorY, endX, endY, sway, ropeOffset;

	private int period, amplitudeX, amplitudeY;
	private int prevEndX = 0, prevEndY = 0, elapsed = 0;
	private int heightOffset;
	
	public AnimationPlayer hookSprite;
	private AnimationPlayer altSprite, tipSprite;

	RopeSwing()
	{
		hookSprite = TileTable.getTile(393236);
		altSprite  = TileTable.getTile(458792);
		tipSprite  = TileTable.getTile(458843);
	}

	public final void render(Graphics g, int colX, int colY, int camX, int camY, boolean showAlt, Tower tower)
	{
		// World to screen: an offset from the camera is scaled by 15/256, and Y is subtracted so
		// world Y points up; for example, endX - camX = 256 lands 15 px right of colX. The rope
		// always starts at world x 0.
		int startFX = colX +(15 *(0 - camX)  >> 8);
		int startFY = colY -(15 *(anchorY - camY) >> 8);
		int endFX   = colX +(15 *(endX - camX)  >> 8);
		int endFY   = colY -(15 *(endY - camY) >> 8);

		if(tower.isRoof() || tower.isBase())
		{
			Frame theFrame = tower.getFrame(0);

			int theHalfWidth = theFrame.getWidth();
			int theCableDrop = 0;

			// The cable drop defaults to the frame height plus 10; tower types 19 and 20 use the
			// clip Y instead, and bases other than type 23 use clip Y plus 6.
			if(theFrame.getHeight() > 0)
				theCableDrop = theFrame.getHeight() + 10;
			if(tower.getTowerType() == 19 || tower.getTowerType() == 20)
				theCableDrop = tower.getClipY();
			else if(tower.isBase() && tower.getTowerType() != 23)
				theCableDrop = tower.getClipY() + 6;

			g.setColor(5202537);
			// Roof and base ropes stop 30 px above the end, where the tip sprite sits; the second
			// line, one pixel right in another colour, gives the rope two tones.
			g.drawLine(startFX, startFY, endFX, endFY - 30);
			g.setColor(6915212);
			g.drawLine(startFX + 1, startFY, endFX + 1, endFY - 30);
			int towerState;

			// Roofs get the splayed cables in states 1, 3, 4 and 6, bases only in state 1.
			if(((towerState = tower.getState()) == 1 || towerState == 6 ||towerState == 3 || towerState == 4)&& (!tower.isBase() || towerState == 1))
			{
				g.setColor(5202537);
				g.drawLine(endFX, endFY - 30, (endFX - theHalfWidth), endFY + theCableDrop);
				g.drawLine(endFX, endFY - 30, (endFX + theHalfWidth), endFY + theCableDrop);
				g.setColor(6915212);
				g.drawLine(endFX + 1, endFY - 30, (endFX + 1 - theHalfWidth), endFY + theCableDrop);
				g.drawLine(endFX + 1, endFY - 30, (endFX + 1 + theHalfWidth), endFY + theCableDrop);
			}

			tipSprite.draw(g, endFX, endFY - 30);
		}
		else
		{
			// hook frame chosen from the sway angle
			int angle = sway << 8;
			// Frame 2 is the upright hook. Since angle is sway times 256, sway 5 gives 1280, which
			// picks frame 1, and sway -9 gives -2304, which picks frame 4.
			int frame = 2;
			
			if(angle > 910)
			{
				if(angle < 2184)
					frame = 1;
				else
					frame = 0;
			}
			else if(angle <= -910)
			{
				if(angle > -2184)
					frame = 3;
				else
					frame = 4;
			}

			g.setColor(5202537);
			g.drawLine(startFX, startFY, endFX, endFY);
			g.setColor(6915212);
			g.drawLine(startFX + 1, startFY, endFX + 1, endFY);
			
			altSprite.setFrame(frame);
			hookSprite.setFrame(frame);
			
			if(showAlt)
				altSprite.draw(g, endFX, endFY);
			else
				hookSprite.draw(g, endFX, endFY);
		}
	}

	public final void update(Tower tower, int deltaTime)
	{
		elapsed += deltaTime;
		if(tower.getState() == 6)
		{
			// Integer growth of two thirds of deltaTime per call, so a deltaTime of 1 adds
			// nothing; at the cap (1724 for roofs, 2464 otherwise) the tower moves to state 1.
			reelLength += deltaTime * 2 / 3;
			int maxLength = tower.isRoof() ? 1724 : 2464;
			if(reelLength >= maxLength)
			{
				reelLength = maxLength;
				tower.setState(1);
			}
		}
		// The phase is elapsed*200/period wrapped to 0..255, and the result is scaled by
		// amplitudeX and shifted right by 8.
		endX = amplitudeX * RenderMath.cos(((elapsed * 200) / period) % 256) >> 8;

		if(tower.isRoof())
		{
			sway = 0;
		}
		else
		{
			// For example, endX 128 gives sway -4.
			sway = -endX / 32;
		}

		int yOsc = -(amplitudeY * RenderMath.sine(((elapsed * 200) / period) % 256) >> 8);
		endY = anchorY - ropeOffset - (reelLength + heightOffset);
		endY += yOsc;
		// Keeps the velocity divisions below from dividing by zero.
		if(deltaTime <= 0)
			deltaTime = 1;
		if(tower.getState() == 1 || tower.getState() == 6)
		{
			// Vertical velocity is clamped to zero or below; horizontal velocity is the X step
			// times 104 per unit of time.
			int velY = Math.min(0, ((endY - prevEndY) << 8) / deltaTime);
			int velX =(((endX - prevEndX) << 3) * 13) / deltaTime;
			
			tower.setVelocity(velX, velY);
			tower.setPosition(endX, endY);
			tower.setAngle((sway * 80) / 100);
		}
		// Stored on every call, even when nothing goes to the tower, so the next velocity uses the
		// last frame's end.
		prevEndX = endX;
		prevEndY = endY;
	}

	public final void setup(int cameraY, int world)
	{
		tick = 0;
		setAnchorY(cameraY);
		reelLength = 2464;
		sway = 0;
		elapsed = 0;
		ropeOffset = 0;
		period = GameData.ropePeriods[world];
		amplitudeX = 128;
		amplitudeY = 64;
		// Screens taller than 320 px lower the rope end by the extra height.
		heightOffset = RenderMath.toFixedRatio(GameScreen.getScreenHeight() - 320);
		// elapsed is 0 here, so the phase is 0 and the end starts at the oscillation's phase-0
		// point.
		endX = amplitudeX * RenderMath.cos(((elapsed * 200) / period) % 256) >> 8;
		int yOsc  = -(amplitudeY *  RenderMath.sine(((elapsed * 200) / period) % 256) >> 8);
		endY = anchorY - ropeOffset - (reelLength + heightOffset) + yOsc;
	}

	public final void adjust(int mode, int world, int advancement, int maxAdvancement)
	{
		if(mode == 0)
		{
			if(advancement + 1 == maxAdvancement)
			{
				// The period moves linearly from table[world] toward table[world+2] over
				// floorCounts[world] steps, and the last step uses the roof tables. The amplitude
				// factor doubles at advancement 80; at 40 it is 150/100.
				period =(GameData.roofPeriods[world] - advancement * (GameData.roofPeriods[world] - GameData.roofPeriods[world + 2]) /GameData.floorCounts[world]);
				amplitudeX = GameData.roofAmplitudesX[world] * (100 + advancement * 100 / 80) / 100;
				amplitudeY = GameData.roofAmplitudesY[world] * (100 + advancement * 100 / 80) / 100;
			}
			else
			{
				period =(GameData.ropePeriods[world] - advancement * (GameData.ropePeriods[world] - GameData.ropePeriods[world + 2]) /GameData.floorCounts[world]);
				amplitudeX = GameData.ropeAmplitudesX[world] * (100 + advancement * 100 / 80) / 100;
				amplitudeY = GameData.ropeAmplitudesY[world] * (100 + advancement * 100 / 80) / 100;
			}
			setRopeOffset(-(advancement * 887 / 100));
		}
		else 
		{
			// In this mode the amplitude doubles only at advancement 200.
			amplitudeX = GameData.ropeAmplitudesX[world] * (100 + advancement * 100 / 200) / 100;
			amplitudeY = GameData.ropeAmplitudesY[world] * (100 + advancement * 100 / 200) / 100;
			if(advancement < 100)
				period = Math.max(GameData.ropePeriods[world + 2] ,GameData.ropePeriods[0] -(advancement *(GameData.ropePeriods[0] - GameData.ropePeriods[world + 2])/100)  );
			else
				setRopeOffset(-Math.min(256, 128 + (((advancement - 100) << 8) / 300)));
			setRopeOffset(-(advancement * 887 / 200));
		}
	}

	public final void setAnchorY(int cameraY)
	{
		anchorY = cameraY - RenderMath.toFixedRatio(GameScreen.getScreenHeight() * -23 / 100) + 443;
	}

	public final void setEnd(int newEndX, int newEndY)
	{
		endX = newEndX;
		endY = newEndY;
	}

	public final void resetPeriod(int item)
	{
		period = GameData.ropePeriods[item];
	}

	public final void setReelLength(int theLength)
	{
		reelLength = theLength;
	}

	private void setRopeOffset(int theOffset)
	{
			
		ropeOffset = theOffset;
	}

	public final int getEndX()
	{
		return endX;
	}
	
	public final int getEndY()
	{
		return endY;
	}

	public final int getSway()
	{
		return sway;
	}
	
	public final int getAnchorY()
	{
		return anchorY;
	}
};
