package unnamed;

public interface Listener {

   public abstract void onInput(int x, int y);

   public abstract void onStateChange(int newState);
}
