/*
 * Holds one shared game-progress record made of 42 progress ints addressed by index and 10 flag
 * ints. The flags form a two-word bit set for each of five districts. reset seeds the defaults and
 * unlocks tower group 0 everywhere. The unlock and query methods map a group to bit numbers
 * through Tower.towerGroups. load and save stream both arrays in the same order, so a saved record
 * reads back unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GameProgression {

	// 如果修改此处，请查调用此类的地方，同时修改！

  private static GameProgression instance = null;
  private int[] progress;
  private int[] flags;

  /**
   * The arrays must exist before reset runs, because reset writes into both of them.
   */
  protected GameProgression() {
    this.progress = new int[42];
    this.flags = new int[10];
    this.reset();
  }

  public static GameProgression getInstance() {
    if (instance == null) {
      instance = new GameProgression();
    }
    return instance;
  }

  public final void reset() {
    this.progress[40] = 0;
    this.progress[39] = 0;
    this.progress[38] = 0;
    this.progress[37] = 0;
    this.progress[36] = 0;

    int i;
    for (i = this.flags.length - 1; i >= 0; --i) {
      this.flags[i] = 0;
    }

    // Each pass ORs group 0's bits into all five districts, so after the loop group 0 is unlocked
    // in every district.
    for (i = 0; i < 5 ; ++i) {
    	this.unlockGroup(0);
    }

    this.progress[1] = 0;
    this.progress[2] = 0;
    this.progress[4] = 0;
    this.progress[6] = 1;
    this.progress[7] = 1;
    this.progress[5] = 1;
    this.progress[8] = 1;
    this.progress[0] = 1;
    this.progress[35] = 2;
  }

  public final void load(DataInputStream stream) {
    try {
      int i;
      // An exception stops reading, and entries not yet read keep their previous values.
      for (i = 0; i < 42; ++i) {
        this.progress[i] = stream.readInt();
      }

      for (i = this.flags.length - 1; i >= 0; --i) {
        this.flags[i] = stream.readInt();
      }
    } catch (Exception e) {
    }

  }

  public final void save(DataOutputStream stream) {
    try {
      int i;
      for (i = 0; i < 42; ++i) {
        stream.writeInt(this.progress[i]);
      }

      // Flags are written from the last index down, which matches the order load reads them in.
      for (i = this.flags.length - 1; i >= 0; --i) {
        stream.writeInt(this.flags[i]);
      }
    } catch (Exception e) {
    }

  }

  public final void addProgress(int index, int value) {
    this.progress[index] += value;
  }

  public final void setProgress(int index, int value) {
    this.progress[index] = value;
  }

  public final int getProgress(int index) {
    return this.progress[index];
  }

  /**
   * hitDeltas is copied into progress[15] onward, so it can hold at most 27 values before index 42
   * is passed.
   */
  public final void storeCheckpoint(int[] hitDeltas, int sway, int checkpoint, int netDelta, int baseX) {
    for (int i = 0; i < hitDeltas.length; ++i) {
    	// 各层的落点偏移
      this.progress[i + 15] = hitDeltas[i];
    }

    // 已到达的检查点
    this.progress[1] = checkpoint;
    
    // 摆动
    this.progress[2] = sway;
    
    // 累计偏移
    this.progress[13] = netDelta;
    this.progress[14] = baseX;
  }

  public final void unlockBlock(int slot, int bit) {
    // Each district owns flags[2*slot] for bits 0 to 24 and flags[2*slot+1] for bits 25 and up.
    // For example, slot 2 with bit 27 sets bit 2 of flags[5].
    slot <<= 1;
    if (bit < 25) {
      this.flags[slot] |= 1 << bit;
    } else {
      this.flags[slot + 1] |= 1 << bit - 25;
    }

  }

  public final boolean isBlockUnlocked(int slot, int bit) {
    slot <<= 1;
    if (bit < 25) {
      if ((this.flags[slot] & 1 << bit) == 0) {
        return false;
      }
    } else if ((this.flags[slot + 1] & 1 << bit - 25) == 0) {
      return false;
    }

    return true;
  }

  public final void unlockGroup(int group) {
    for (int district = 0; district < 5; ++district) {
      for (int i = Tower.towerGroups[group].length - 1; i >= 0; --i) {
        this.unlockBlock(district, Tower.towerGroups[group][i]);
      }
    }

  }

  public final boolean isGroupUnlocked(int district, int group) {
    // Only the first block bit of the group is tested.
    return this.isBlockUnlocked(district, Tower.towerGroups[group][0]);
  }

  /**
   * A group is playable from district GameData.firstDistricts[group] onward; isGroupAvailable
   * combines this check with the unlock bit.
   */
  public static boolean canPlay(int district, int group) {
    return district >= GameData.firstDistricts[group];
  }

  public final boolean isGroupAvailable(int district, int group) {
    return this.isBlockUnlocked(district, Tower.towerGroups[group][0]) && district >= GameData.firstDistricts[group];
  }

  // 重置区域的升级星级
  public final void resetDistrictUpgrades(int district) {
    // Bit g of this mask records that group g was unlocked before the district's two flag words
    // are cleared, so those groups can be unlocked again afterwards.
    int unlockedGroups = 0;

    for (int group = 0; group < 4; ++group) {
      if (this.isGroupUnlocked(district, group)) {
        unlockedGroups |= 1 << group;
      }
    }

    int index = district << 1;
    this.flags[index] = 0;
    this.flags[index + 1] = 0;

    for (int group = 0; group < 4; ++group) {
      if ((unlockedGroups & 1 << group) != 0) {
        this.unlockGroup(group);
      }
    }
    
    // Indexes 36 to 40 cover districts 0 to 4, the same range that reset zeroes.
    this.progress[district + 36] = 0;
  }

  /**
   * Searches the district in GameScreen2.selected. It returns 0 both when group 0 is the answer
   * and when no group matches.
   */
  public final int findNextLockedGroup() {
    for (int group = 0; group < 4; ++group) {
      if (canPlay(GameScreen2.selected, group) && !this.isGroupUnlocked(GameScreen2.selected, group)) {
        return group;
      }
    }

    return 0;
  }
}
