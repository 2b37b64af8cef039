/*
 * Keeps one shared record of eight progress counters plus an unlocked flag for each
 * GameData.achievements entry, unlocking achievements as counters change and queuing their indexes
 * as rewards. recordEvent and recordBest update a counter and then run checkAchievements. The
 * newReward flag stays set until consumeNewReward or hasPendingRewards clears it, while pollReward
 * hands out queued indexes oldest first and sets rewardReady. load and save share one layout,
 * eight ints followed by one boolean per achievement, so the achievements table must keep its
 * length between a save and a load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ProgressData {
	private int[] counters = new int[8];
	private boolean[] achieved; // by index;
	private Vector pendingRewards;
	private int lastReward;
	private boolean rewardReady;

	private static ProgressData instance = null;

	private boolean newReward;
	
	protected ProgressData() {
		int i;
		for (i = 0; i < 8; ++i) {
			counters[i] = 0;
		}
		achieved = new boolean[GameData.achievements.length];
		for (i = 0; i < GameData.achievements.length; ++i) {
			achieved[i] = false;
		}
		pendingRewards = null;
		newReward = false;
		rewardReady = false;
	}

	public static ProgressData getInstance() {
		if (instance == null) {
			instance = new ProgressData();
		}
		return instance;
	}

	/**
	 * Any read failure is swallowed, and the values not yet read keep their previous contents.
	 */
	public final void load(DataInputStream i_data) {
		try {
			int i;
			for (i = 0; i < 8; ++i) {
				counters[i] = i_data.readInt();
			}
			for (i = 0; i < GameData.achievements.length; ++i) {
				achieved[i] = i_data.readBoolean();
			}
		} catch (Exception e) {
		}
	}

	public final void save(DataOutputStream i_data) {
		try {
			int i;
			for (i = 0; i < 8; ++i) {
				i_data.writeInt(counters[i]);
			}
			for (i = 0; i < GameData.achievements.length; ++i) {
				i_data.writeBoolean(achieved[i]);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clears counters, flags, the reward queue and rewardReady; newReward is left as it is.
	 */
	public final void reset() {
		int i;
		for (i = 0; i < 8; ++i) {
			this.counters[i] = 0;
		}
		for (i = 0; i < GameData.achievements.length; ++i) {
			this.achieved[i] = false;
		}
		if (pendingRewards != null) {
			pendingRewards.removeAllElements();
		}
		rewardReady = false;
	}

	/**
	 * Every call adds one to counter 2 whatever the argument, then checks only the achievements
	 * tied to that counter.
	 */
	public final boolean recordEvent(int i_counter) {
      counters[2] += 1;
      boolean hasReward = checkAchievements(2);
      if (!newReward) {
         newReward = hasReward;
      }
      return newReward;
	}

	public final boolean recordBest(int i_counter, int i_score) {
		// Keeps the best value only: with counters[4] at 900, a score of 700 leaves it unchanged.
		// Indexes of -1 or 8 and above skip the update but still reach checkAchievements.
		if (i_counter != -1  && i_counter < 8) {
			if (i_score > counters[i_counter]) {
				counters[i_counter] = i_score;
			}
		}
		boolean hasReward = checkAchievements(i_counter);
		if (!newReward) {
			newReward = hasReward;
		}
		return newReward;
	}

	private boolean checkAchievements(int i_counter) {
		// Scans from the last entry down and unlocks at most one achievement per call. Each entry
		// holds its counter index and then a threshold, so an entry {3, 100} unlocks once
		// counters[3] reaches 100; other entries met by the same change wait for a later call.
		for (int i = GameData.achievements.length; --i >= 0;) {
			if ((!achieved[i]) && (GameData.achievements[i][0] == i_counter) && (counters[i_counter] >= GameData.achievements[i][1])) {
				achieved[i] = true;
				if (pendingRewards == null) {
					pendingRewards = new Vector();
				}
				pendingRewards.addElement(new Integer(i));
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns -1 when nothing is queued; otherwise it removes the oldest index, keeps it in
	 * lastReward and sets rewardReady until clearRewardReady.
	 */
	public final int pollReward() {
		if ((pendingRewards == null) || (pendingRewards.size() == 0)) {
			return -1;
		}
		lastReward = ((Integer)pendingRewards.elementAt(0)).intValue();
		pendingRewards.removeElementAt(0);
		rewardReady = true;
		return lastReward;
	}

	public final void clearRewards() {
		if (pendingRewards != null) {
			pendingRewards.removeAllElements();
		}
	}

	public final void clearRewardReady() {
		rewardReady = false;
	}

	public final boolean isRewardReady() {
		return rewardReady;
	}

	/**
	 * Clears newReward as a side effect, even when the queue is empty.
	 */
	public final boolean hasPendingRewards() {
		newReward = false;
		if ((pendingRewards == null) || (pendingRewards.size() == 0)) {
			return false;
		}
		return true;

	}

	public final boolean consumeNewReward() {
		boolean hadNewReward = newReward;
		newReward = false;
		return hadNewReward;
	}

	public final boolean isAchieved(int i_achievement) {
		return achieved[i_achievement];
	}

	public final int getCounter(int i_id) {
		return counters[i_id];
	}

	public static AnimationPlayer createRewardSprite() {
		return new AnimationPlayer(ImageCache.loadSprite(589827, true), true);
	}

	public static AnimationPlayer createSecondRewardSprite() {
		return new AnimationPlayer(ImageCache.loadSprite(589826, true), true);
	}
}
