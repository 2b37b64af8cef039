/*
 * Declares one callback that advances an implementer by a time step dt.
 */
package unnamed;

public interface Controller {

   public abstract void tick(int dt);
}
