/*
 * Runs a static initializer that builds a three-element int array local to that block.
 */
package unnamed;

public final class Defaults {
    static {
        int[] values = {458818, 589825, 393246};
    }
}
