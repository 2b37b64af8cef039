/*
 * Callbacks through which a script runner drives a game's screens: loading steps counted per group
 * and per state, and menu construction from layout and style through titles, soft keys, items and
 * choice items. They also cover per-frame ticks, actions and branch conditions, key events,
 * suspend and resume, and drawing of states, menus, loading progress, transitions and fades.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface ScriptHost {

   /**
    * Pre-steps are counted per group, while post-steps and the prebuild check take a state.
    */
   public abstract int getPreCount(int group);

   public abstract void runPreStep(int group, int step);

   public abstract int getPostCount(int state);

   public abstract void runPostStep(int state, int step);

   public abstract boolean canPrebuild(int state);

   public abstract boolean isSameGroup(int groupA, int groupB);

   public abstract void clearGroup(int group);

   public abstract void setPaused(boolean paused);

   public abstract void attachMenu(int state, MenuList menu, int phase);

   public abstract void setMenuLayout(MenuList menu, int layoutMode, int itemCount, int align);

   public abstract void setMenuStyle(MenuList menu, int flags);

   public abstract String getText(int state, int textId, int item);

   public abstract void setTitle(MenuList menu, String title, Image image, int align);

   public abstract void setTitleSprite(MenuList menu, String title, AnimationPlayer sprite, int align);

   public abstract void setSoftKey(MenuList menu, int softKeyId, int slot);

   public abstract void addItem(int state, MenuList menu, int index, int type, String label, AnimationPlayer sprite, Image[] images, int action);

   /**
    * A choice item carries its own label art plus the labels, sprite and images of its selectable
    * values.
    */
   public abstract void addChoiceItem(int state, MenuList menu, int index, String label, AnimationPlayer labelSprite, Image[] labelImages, String[] choiceLabels, AnimationPlayer choiceSprite, Image[] choiceImages, int action);

   public abstract void layoutMenu(MenuList menu);

   /**
    * Receives the elapsed milliseconds on each call; DemoTest expects -1 and -2 from it in demo
    * state 27.
    */
   public abstract int tick(int state, int deltaMs);

   public abstract void runAction(int action);

   public abstract boolean evaluate(int branchState);

   public abstract boolean keepsHistory(int state);

   public abstract void notifyStateChange(int from, int to, MenuList menu);

   public abstract void onKey(int state, int code, int eventType);

   public abstract void suspend();

   public abstract void resume();

   public abstract void drawState(int state, Graphics g);

   public abstract void drawMenu(int state, Graphics g, MenuList menu);

   /**
    * Besides the progress, receives the group being loaded and the state that follows it.
    */
   public abstract void drawLoading(Graphics g, int progress, int group, int targetState);

   public abstract void drawTransition(int transitionMode, int from, int to, int elapsedMs, Graphics g);

   public abstract void drawFade(int transitionMode, int from, int to, int elapsedMs, Graphics g);
}
