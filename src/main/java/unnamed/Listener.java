/*
 * Receives key events with an event kind, and changes to a new state.
 */
package unnamed;

public interface Listener {

   public abstract void onInput(int keyCode, int action);

   public abstract void onStateChange(int newState);
}
