/*
 * Represents one stacked block. It picks its model row from towerTypes by world and floor, holds
 * the position, velocity and swing angle its caller sets, and draws itself in world units scaled
 * by 15/256, with y pointing up. In states 1, 3 and 6 it is drawn hanging from the RopeSwing end
 * rather than at its own position. advance ticks a power-up overlay, which cycles through models
 * 24 to 27 in state 1, plus a one-shot effect and a flash timer. Model sprites live in one static
 * array that the first constructor call loads for every tower.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tower {
   /**
    * Each row holds the world, then the block position (-1 any floor, 0 floor 0, 1 top floor, 2
    * floors that are positive multiples of 5, 3 special roof), then the bonus kind returned by
    * getBonusKind; the row index also selects the entry in modelIds.
    */
   public static final int[][] towerTypes = new int[][]{
      {0,  -1,  0, 1, 3},
      {0,   1,  0, 1, 5},
      {0,   3,  1, 5, 20},
      {0,   2,  1, 5, 10},
      
      {0,   0,  0, 1, 3},
      {0,   0,  2, 1, 3},
      
      {1,  -1, 0, 1, 3},
      {1,  1, 0, 1, 5},
      {1,  3, 1, 5, 20},
      {1,  2, 1, 5, 10},
      
      {1,   0,  0, 1, 3},
      {1,   0, 2, 1, 3},
      
      {3,  -1,  0, 1, 3},
      {3,   1,  0, 1, 5},
      {3,   3,  1, 5, 20},
      {3,   2,  1, 5, 10},
      
      {3,   0,  0, 1, 3},
      {3,   0,  2, 1, 3},

      {2,  -1,  0, 0, 0},
      {2,   1,  0, 0, 0},
      {2,   3,  8, 5, 20},
      {2,   2,  7, 5, 5},
      
      {2,   0,  0, 0, 0},
      {2,   0,  2, 0, 0},
   };
   
   /**
    * Each row lists three towerTypes indexes from one world in the order any-floor row, top-floor
    * row, floor-0 row; for example {6, 7, 10} are rows of world 1.
    */
   public static final int[][] towerGroups = new int[][] {
      {0, 1, 4}, 
      {6, 7, 10},
      {18, 19, 22},
      {12, 13, 16},
   };
   
   /**
    * Entries 0 to 23 line up with towerTypes rows; entries 24 to 27 are the power-up models used
    * by setPowerUp.
    */
   private static final int[] modelIds = new int[]{
      393237,
      393247,
      393261,
      393262,
      393336,
      393337,
      393311,
      393313,
      393306,
      393310,
      393298,
      393347,
      393303,
      393309,
      393300,
      393302,
      393299,
      393338,
      393301,
      393312,
      393308,
      393305,
      393304,
      393339,
      458783,
      458787,
      458789,
      458788,
   };

   /**
    * Filled by the first constructor only: entry 0, entries 24 and up, and the rows whose world
    * equals Assets.getBuildingType() at that moment; other entries stay null.
    */
   public static AnimationPlayer[] models;
   
   private int type;
   
   private int posX;
   private int posY;
   
   private int velocityX;   
   private int velocityY;

   private int angle;
   private int targetAngle;
   private int baseY;
   private int stateTicks;
   private int state;
   
   private AnimationPlayer sprite;

   private AnimationPlayer powerUpSprite;
   private AnimationPlayer flashSprite;
   private boolean flashOn;
   private int flashTicks;
   private int powerUpKind;
   
   private int effectIndex;
   private int effectTicks;

   private AnimationPlayer effectSprite;
   private static final int[] effectSpriteIds = new int[]{
      524288,
   };
   private static final int[] effectFrames = new int[]{
         -1,
   };

   Tower() {
      if (models == null) {
         models = new AnimationPlayer[modelIds.length];
         for (int i = 0; i < modelIds.length; ++i) {
            if (i == 0 || i >= 24 || towerTypes[i][0] == Assets.getBuildingType()) {
               models[i] = TileTable.getTile(modelIds[i]);
            }
         }
      }
      setState(0);
      type = -1;
      flashSprite = TileTable.getTile(393293);
      flashSprite.select(0, -1, false);
      effectIndex = -1;
   }

   public final void drawTower(Graphics g, int x, int y, int cameraX, int cameraY, RopeSwing rope) {
		if ((state != 0) && (state != 4)) {
			// World to screen at 15/256: a posX 512 units right of the camera gives 30 px, and y
			// is subtracted so a larger posY sits higher.
			int drawX = (x + ((15 * (posX - cameraX)) >> 8));
			int drawY = (y - ((15 * (posY - cameraY)) >> 8));
			int imageId;
			// Any-floor and every-fifth-floor rows show one of seven frames by angle: 3 near
			// level, then 2, 1 and 0 as the angle passes 364, 1274 and 2184, and 4, 5 and 6 for
			// the matching negative angles. For example, 1500 gives frame 1.
			if ((towerTypes[type][1] == -1) || (towerTypes[type][1] == 2)) {
				imageId = 3;
				if (angle > 364) {
					if (angle >= 1274) {
						if (angle >= 2184) {
							imageId = 0;
						} else {
							imageId = 1;
						}
					} else {
						imageId = 2;
					}
				} else if (angle <= -1274) {
					if (angle <= -2184) {
						imageId = 6;
					} else {
						imageId = 5;
					}
				} else if (angle <= -364) {
					imageId = 4;
				}
				sprite.setFrame(imageId);
				if (powerUpSprite != null) {
					powerUpSprite.setFrame(imageId);
				}
			}
			g.setColor(0, 255, 0);
			// Hanging states: the block is drawn at the rope end, pushed along the swing angle by
			// the hook frame's Y offset; imageId is reused here as the vertical part of that
			// offset.
			if ((state == 1) || (state == 6) || (state == 3)) {
				imageId = (-rope.hookSprite.getFrame(0).getY() * RenderMath.cos(angle)) >> 10;
				drawY = (y - ((((rope.getEndY()) - (imageId << 8) / 15) - cameraY) * 15 >> 8));
				drawX = (x + (((rope.getEndX()) - cameraX) * 15 >> 8) + ((-rope.hookSprite.getFrame(0).getY() * RenderMath.sine(angle)) >> 10));
			}
			// Overlays go on in the order effect, power-up, flash, so the flash ends up on top.
			sprite.draw(g, drawX, drawY);
			if (effectIndex >= 0) {
				effectSprite.draw(g, drawX, drawY);
			}
			if (powerUpKind != -1) {
				powerUpSprite.draw(g, drawX, drawY);
			}
			if (flashOn) {
				flashSprite.drawFrame(g, drawX, drawY, flashTicks);
			}
		}
	}

	public final int advance(int deltaMs) {
		if (state == 0) {
			return -1;
		}
		stateTicks += deltaMs;
		int result = -1;
		// In state 1 the power-up steps 24, 25, 26, 27 and back to 24 once stateTicks passes 500;
		// setPowerUp resets stateTicks on each change. World 2 rows skip 27: from 26, next becomes
		// 28 and wraps to 24.
		if (state == 1) {
			if (hasPowerUp()) {
				if (stateTicks > 500) {
					int next = powerUpKind;
					if (powerUpKind < 27) {
						next = powerUpKind + 1;
					} else {
						next = 24;
					}
					if ((towerTypes[type][0] == 2) && (next == 27)) {
						if (++next >= 27) {
							next = 24;
						}
					}
					setPowerUp(next);
				}
			}
		}
		if (hasPowerUp()) {
			powerUpSprite.advance(deltaMs);
		}
		if (effectIndex >= 0) {
			effectTicks += deltaMs;
			effectSprite.seekFrame(effectTicks);
			// The effect plays once and is dropped when its tick count reaches the sequence
			// length.
			if (effectTicks >= effectSprite.getSequenceLength()) {
				effectIndex = -1;
			}
		}
		flashTicks += deltaMs;
		// The clamp keeps a negative delta or int wrap from giving the flash a negative frame
		// time.
		if (flashTicks < 0) {
			flashTicks = 0;
		}
		return result;
	}

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public final void setX(int x) {
      this.posX = x;
   }

   public final void setY(int y) {
      this.posY = y;
   }

   public final int getY() {
      return posY;
   }

   public final int getX() {
      return posX;
   }

   public final void setVelocity(int velocityX, int velocityY) {
      this.velocityX = velocityX;
      this.velocityY = velocityY;
   }

   public final int getVelocityX() {
      return velocityX;
   }

   public final int getVelocityY() {
      return velocityY;
   }

   public final void setBaseY(int baseY) {
      this.baseY = baseY;
   }

   public final int getBaseY() {
      return baseY;
   }

   /**
    * Angles carry 8 fractional bits: setAngle(5) stores 1280, while setRawAngle stores its value
    * unchanged, and drawTower's thresholds use this scaled form.
    */
   public final void setAngle(int angle) {
      this.angle = (angle << 8);
   }

   public final void setRawAngle(int raw) {
      this.angle = raw;
   }

   public final int getAngle() {
      return angle;
   }

   public final void setTargetAngle(int targetAngle) {
      this.targetAngle = (targetAngle << 8);
   }

   public final int getTargetAngle() {
      return targetAngle;
   }

   public final void setState(int state) {
      this.state = state;
      stateTicks = 0;
   }

   public final int getState() {
      return state;
   }

   /**
    * The index is ignored; this returns frame 0 of the current sprite.
    */
   public final Frame getFrame(int index) {
      return sprite.getFrame(0);
   }

   public final int getClipY() {
      return sprite.getClipY();
   }

   /**
    * Clears any power-up first, and swaps the sprite only when the row actually changes.
    */
   public final void setTowerType(int type) {
      setPowerUp(-1);
      if (type != this.type) {
         sprite = models[type];
         AnimationPlayer.setCacheFlag(true);
      }
      this.type = type;
      stateTicks = 0;
   }

   public final void configure(int levelType, int world, int floor, int population, int maxCombo) {
	  int blockPosition  = -1;

	  //-- get block positioning type.
	  if (floor == 0) {
	     blockPosition  = 0;
	  }
	  else {
		  if (levelType == 0) {
			 if (floor == GameData.floorCounts[world] - 1) {
		       blockPosition  = 1;
		       if (world == 2) {
		    	   if (maxCombo >= GameData.specialRoofGoals[2] && isGroupUnlocked(world)) {
		     			blockPosition  = 3;
		    	   }
		       }
		       else {
		    	   if (population >= GameData.specialRoofGoals[world] && isGroupUnlocked(world)) {
		     			blockPosition  = 3;
		    	   }
		       }
			}
		 }		  
	  }
	  //-- get the tower index
	  int typeIndex = -1;
      GameProgression gameProgression = GameProgression.getInstance();
	  // A row matches on its world and on being any-floor, having the exact position, or being
	  // every-fifth-floor on such a floor; outside level type 0 it must also be unlocked. Level
	  // type 0 keeps the last match, so world 0 floor 5 gives row 3 and floor 0 gives row 5; other
	  // level types stop at the first match that is not any-floor.
	  for (int i = 0; i < towerTypes.length; ++i) {	   
	    if (towerTypes[i][0] == world && (towerTypes[i][1] == -1 || towerTypes[i][1] == blockPosition || (towerTypes[i][1] == 2 && floor > 0 && (floor % 5 == 0)) ) && (levelType != 0 || gameProgression.isBlockUnlocked(GameScreen2.selected, i))) {
		    typeIndex = i;
		    
		    if(levelType != 0 && towerTypes[i][1] != -1) { //use first one in world
		    	break;
		    }
	    }
 	  }

	  if(typeIndex ==-1) {
		  String debugMsg = "towerType " + world;

		  debugMsg = "lookForBlockPosition " + blockPosition;
		  debugMsg = "gameMode " + levelType;

		  for(int i = 0; i< towerTypes.length; i++){
			  debugMsg = "gameProgression.isBlockUnlocked( Map.smSelectedArea, i ) " + gameProgression.isBlockUnlocked(GameScreen2.selected, i);
		  }
	  }

	  setTowerType(typeIndex);
   }

   public final int getTowerType() {
      return type;
   }

   /**
    * Positions 1 and 3 count as roofs; getRoofKind maps them to 1 and 2, and every other position
    * to 0.
    */
   public final boolean isRoof() {
      int pos = towerTypes[type][1];
      if (pos == 1 || pos == 3) {
         return true;
      }
      return false;
   }

   public final boolean isBase() {
      int pos = towerTypes[type][1];
      if (pos == 0) {
         return true;
      }
      return false;
   }

   public final int getRoofKind() {
      int pos = towerTypes[type][1];
      return (pos == 1) ? 1 : ((pos == 3) ? 2 : 0);
   }
      
   public final int getBonusKind() {
      return towerTypes[type][2];
   }
   
   /**
    * True when any special roof row (position 3) of the world is unlocked in the area
    * GameScreen2.selected.
    */
   private static boolean isGroupUnlocked(int world) {
	  for (int i = 0; i < towerTypes.length; ++i) {
		    if (towerTypes[i][0] == world && towerTypes[i][1] == 3 &&  GameProgression.getInstance().isBlockUnlocked(GameScreen2.selected, i) ) {
		    	return true;
		    }
	  }   
	  return false;
   }

   /**
    * -1 clears the overlay; asking again for the current index keeps the sprite and leaves
    * stateTicks running.
    */
   public final void setPowerUp(int index) {
      if ((index != -1) && (powerUpKind != index)) {
         powerUpKind = index;
         stateTicks = 0;
         powerUpSprite = models[index];
         AnimationPlayer.setCacheFlag(true);
      } else {
         powerUpKind = index;
      }
   }

   public final int getPowerUp() {
      return powerUpKind;
   }

   public final boolean hasPowerUp() {
      if (powerUpKind != -1) {
         return true;
      }
      return false;
   }

   /**
    * The timer restarts only when the flash was off, so repeated setFlash(true) calls keep a
    * single running flash.
    */
   public final void setFlash(boolean flash) {
      if (!flashOn) {
         flashTicks = 0;
      }
      flashOn = flash;
   }

   public final void clearEffect() {
      effectIndex = -1;
   }

   /**
    * Effect models start at 24, and effectSpriteIds has one entry, so 24 is the only value besides
    * -1 it can index; the sprite is fetched from TileTable on every start.
    */
   public final void startEffect(int effectModel) {
      effectTicks = 0;
      if (effectModel == -1) {
         effectIndex = -1;
      } else {
         effectIndex = effectModel - 24;
         effectSprite = TileTable.getTile(effectSpriteIds[effectIndex]);
         effectSprite.select(0, effectFrames[effectIndex], true);
      }
   }
}
